/*
 * Lets the player pick a payment method from a list shown in a DialogFragment. The static show()
 * stores the list and listener on a new fragment and adds it under the tag "PayListDialog".
 * onCreateView then builds the list, whose adapter reads the same methods field. Tapping a row
 * hands that PayMethod to the listener and closes the fragment.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayMethod;
import com.game.sdk.ui.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PayListDialog extends DialogFragment {
    /**
     * Null only on an instance the system recreated, since show() never leaves it null.
     */
    private List<PayMethod> methods;
    private PayMethodChangedListener changeListener;

    public interface PayMethodChangedListener{
        void onPayMethodChanged(PayMethod method);
    }

    private void closeSelf(){
        try{
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void show(Activity activity,List<PayMethod> methods,PayMethodChangedListener changeListener){
        PayListDialog dialog = new PayListDialog();
        // A null list becomes an empty one, so the fragment shows with no rows instead of closing
        // itself as though recreated.
        dialog.methods = methods == null ? new ArrayList<PayMethod>() : methods;
        dialog.changeListener = changeListener;
        dialog.show(activity.getFragmentManager(), "PayListDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system: the methods and listener that show() gave are gone, so it closes.
        if (methods == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return null;
        }
        UIUtils.adjustFullScreen(window);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Layout and view IDs are resolved by resource name through ResourceUtils.
        View root = inflater.inflate(ResourceUtils.getResourceID(getActivity(),"R.layout.ug_pay_methods_dialog"), container);
        ListView payMethodList = (ListView) root.findViewById(ResourceUtils.getResourceID(getActivity(),"R.id.ug_pay_list"));
        payMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes methods directly, matching getItemId, which returns the
                // position.
                PayMethod method = methods.get(position);
                if (changeListener != null){
                    changeListener.onPayMethodChanged(method);
                }
                // The listener runs before the fragment closes; closeSelf prints and swallows a
                // failed dismiss.
                closeSelf();
            }
        });
        payMethodList.setAdapter(new PayMethodListAdapter(getActivity()));

        return root;
    }

    /**
     * An inner class, so getCount, getItem and getView read the fragment's own methods list.
     */
    class PayMethodListAdapter extends BaseAdapter {
        private final Context context;

        public PayMethodListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return methods.size();
        }

        @Override
        public Object getItem(int position) {
            return methods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserListCache itemCache;
            // Rows are reused: a new row gets a UserListCache holding its two views as its tag,
            // and a recycled row gets them back from the tag instead of looking them up again.
            if (convertView == null) {
                // The inflater comes from the application, while resource IDs are looked up with
                // the adapter's context.
                LayoutInflater mInflater = (LayoutInflater)
                        UGApplicationWrapper.getCurrApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(
                        ResourceUtils.getResourceID(context,"R.layout.ug_pay_method_item"), null);
                itemCache = new UserListCache();
                itemCache.txtName = (TextView) convertView.findViewById(
                        ResourceUtils.getResourceID(context,"R.id.ug_pay_method_name"));
                itemCache.imgIcon = (ImageView) convertView.findViewById(
                        ResourceUtils.getResourceID(context,"R.id.ug_pay_icon"));
                convertView.setTag(itemCache);
            } else {
                itemCache = (UserListCache) convertView.getTag();
            }
            PayMethod method = methods.get(position);
            itemCache.txtName.setText(method.getName());
            // The icon name is built from the method value: a method of "x" looks up
            // "R.drawable.ug_icon_x".
            itemCache.imgIcon.setImageResource(
                    ResourceUtils.getResourceID(context,"R.drawable.ug_icon_" + method.getMethod()));
            return convertView;
        }

        class UserListCache {
            public TextView txtName;
            public ImageView imgIcon;
        }
    }
}
