/*
 * Asks the player to accept the user agreement and privacy policy before going on. showDialog sets
 * the URLs, orientation and listener. doShow then sizes and shows the window, and initViews wires
 * up the buttons and the two tappable links in the description. Agreeing dismisses the dialog and
 * then notifies the listener, while refusing finishes the activity and ends the process. Each link
 * opens a PrivacyDetailWebDialog on top of this one, which stays open underneath.
 */
package com.xxx.sdk.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;

public class PrivacyDialog {

    private String userUrl;
    private String privateUrl;
    private String orientation;
    private IProtocolListener listener;
    private Activity context;
    private AlertDialog ad;


    public PrivacyDialog(Activity context, int themeResId) {
        // If building the dialog fails, the error is printed and ad stays null. doShow then fails
        // inside its own try and nothing is shown.
        try {
            this.context = context;
            this.ad = new AlertDialog.Builder(this.context, themeResId).create();
            this.ad.setCancelable(false);
            this.ad.setCanceledOnTouchOutside(false);
            this.ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void doAgree() {
        // The dialog is closed before the listener is told, so onAgreed runs with this dialog
        // already dismissed.
        dismiss();
        if (null != this.listener) {
            this.listener.onAgreed();
        }
    }

    private void doShow() {
        try {
            ad.show();
            WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // narrower dialog when the game runs in landscape
            float tw = "landscape".equalsIgnoreCase(orientation) ? 0.6f : 0.9f;
            // The sizing matches the detail dialog: 0.6 of the screen width in landscape and 0.9
            // otherwise, including a null orientation. For example, a 1080-pixel width gives 972.
            lp.width = (int) (dm.widthPixels * tw);
            ad.getWindow().setAttributes(lp);
            Window window = ad.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setContentView(ResourceUtils.getResourceID(context, "R.layout.xg_protocol_dialog_layout"));

            initViews(window);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(Window window) {
        Button xg_protocol_ok = ResourceUtils.getViewByWindow(window, "R.id.xg_protocol_ok");
        Button xg_protocol_cancel = ResourceUtils.getViewByWindow(window, "R.id.xg_protocol_cancel");
        xg_protocol_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAgree();
            }
        });
        xg_protocol_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing finishes the activity and then ends the whole process with
                // System.exit(0).
                context.finish();
                System.exit(0);
            }
        });
        TextView xg_protocol_desc = ResourceUtils.getViewByWindow(window, "R.id.xg_protocol_desc");
        SpannableStringBuilder spb = new SpannableStringBuilder();

        // The description is the two strings joined together, and the link spans below index into
        // this joined text. If the two strings hold fewer than 40 characters combined, setSpan
        // throws, and doShow's catch prints the error after the buttons are already wired.
        spb.append(ResourceUtils.getString(window.getContext(), "R.string.xg_protocol_desc"));

        spb.append(ResourceUtils.getString(window.getContext(), "R.string.xg_protocol_desc_custom"));
        // fixed character ranges of the user agreement and privacy policy links
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the detail dialog with the localized user agreement title and URL, keeping
                // this dialog's orientation.
                PrivacyDetailWebDialog.showDialog(context, ResourceUtils.getString(context, "R.string.xg_protocol_user_simple"), userUrl, orientation);
            }
        }, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyDetailWebDialog.showDialog(context, ResourceUtils.getString(context, "R.string.xg_protocol_private_simple"), privateUrl, orientation);
            }
        }, 34, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xg_protocol_desc.setText(spb);
        // The colors cover the same end-exclusive ranges as the click spans, so each link is six
        // characters long: 25 to 30 and 34 to 39.
        spb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(context, "R.color.xg_title_blue")), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(context, "R.color.xg_title_blue")), 34, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes taps on ClickableSpan regions fire. Without it the
        // links render but do nothing.
        xg_protocol_desc.setMovementMethod(LinkMovementMethod.getInstance());
        xg_protocol_desc.setText(spb);
    }

    public static void showDialog(Activity context, String userUrl, String privateUrl, String orientation, IProtocolListener listener) {
        int theme = ResourceUtils.getResourceID(context, "R.style.xg_privacy_dialog");
        PrivacyDialog pdialog = new PrivacyDialog(context, theme);
        pdialog.listener = listener;
        pdialog.userUrl = userUrl;
        pdialog.privateUrl = privateUrl;
        pdialog.orientation = orientation;
        // With no listener, nothing is shown and the built dialog is left unused.
        if (null == listener) {
            return;
        }
        pdialog.doShow();
    }

    public void dismiss() {
        // A null ad means construction failed. Exceptions thrown while dismissing are printed and
        // swallowed.
        if (null == ad) {
            return;
        }
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
