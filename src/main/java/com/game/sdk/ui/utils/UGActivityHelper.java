/*
 * Static helpers that the screens call to check for an empty field, to toggle password visibility
 * and to start a screen for a result.
 */
package com.game.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.game.sdk.common.utils.ResourceUtils;

/**
 * Small helpers shared by the SDK's screens.
 */
public class UGActivityHelper {

    /**
     * Returns true when the field is empty; the tip, a "R.string.x" name or plain text, is then
     * shown and the field takes the focus.
     */
    public static boolean checkEmpty(Context context, EditText editText, String tip) {
        // TextUtils.isEmpty treats null and length 0 as empty, so a field holding only spaces
        // counts as filled.
        if (TextUtils.isEmpty(editText.getText())) {
            ResourceUtils.showTip(context, tip);
            editText.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Shows the password in clear text or hides it, keeping the cursor at the end. The eye icon
     * (ug_password_show / ug_password_hidden) is set by the caller.
     */
    public static void switchPasswordVisibility(EditText editText, boolean visible) {
        // A null field is ignored instead of throwing.
        if (editText == null) {
            return;
        }
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor after the last character again once the display mode has changed.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Starts another SDK screen from this one with the given request code.
     */
    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        // The answer comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
