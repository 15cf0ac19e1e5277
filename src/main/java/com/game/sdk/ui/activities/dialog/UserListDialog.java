/*
 * Lists the saved login accounts from AccountStore in a dialog fragment, where the user can pick
 * one or switch on remove mode and delete entries. show() is the entry point: it stores the
 * account list and listener on the instance before showing, and onCreateView builds the list from
 * them. Picking a row reports it through onAccountChanged and closes the dialog. Deleting a row
 * removes it from the store, reloads the list and reports onAccountRemoved while the dialog stays
 * open. The adapter reads users and isRemoveMode on every getView, so both changes take effect
 * once the adapter is invalidated.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.AccountStore.UserAccountItem;
import com.game.sdk.ui.utils.TimeUtils;
import com.game.sdk.ui.utils.UIUtils;

import java.util.List;

public class UserListDialog extends DialogFragment {

    /**
     * Set by show() and replaced after each removal; the adapter and both click listeners index
     * into it by position.
     */
    private List<UserAccountItem> users;
    private UserListAdapter listAdapter;
    /**
     * Toggled by the remove button; decides whether each row's delete icon is visible.
     */
    private boolean isRemoveMode = false;
    private UserAccountChangedListener changeListener;

    /**
     * The list and listener are assigned directly instead of through fragment arguments, so they
     * live only on this instance.
     */
    public static UserListDialog show(Activity activity, UserAccountChangedListener listener) {
        UserListDialog dialog = new UserListDialog();
        dialog.users = AccountStore.getInstance().getAccountList();
        dialog.changeListener = listener;
        dialog.show(activity.getFragmentManager(), "UserListDialog");
        return dialog;
    }

    public void closeSelf() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system: the accounts and listener that show() gave are gone, so it closes.
        if (users == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        if (getDialog().getWindow() == null) {
            return null;
        }
        // The title feature has to be requested before any content is added to the window, which
        // is why this comes before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        UIUtils.adjustFullScreen(getDialog().getWindow());

        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.ug_user_list_dialog"), container);

        // Each tap flips isRemoveMode and swaps the button background between the normal and
        // pressed remove drawables. Invalidating the adapter then redraws the rows with their
        // delete icons shown or hidden.
        final Button btnRemove = (Button) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_btn_remove"));
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isRemoveMode) {
                        isRemoveMode = false;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(), "R.drawable.ug_common_remove"));
                    } else {
                        isRemoveMode = true;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(), "R.drawable.ug_common_remove_pressed"));
                    }

                    listAdapter.notifyDataSetInvalidated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ListView listView = (ListView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_account_list"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes users directly, the same list the adapter draws from, so a
                // tap returns the row it displayed.
                UserAccountItem item = users.get(position);
                if (changeListener != null) {
                    changeListener.onAccountChanged(item);
                }
                closeSelf();
            }
        });

        listAdapter = new UserListAdapter(getActivity());
        listView.setAdapter(listAdapter);

        return view;
    }

    /**
     * One listener is shared by every row's delete icon; the row is identified by the position
     * stored as the view's tag in getView. The list is reloaded from AccountStore rather than
     * edited locally, so the dialog shows exactly what the store now holds.
     */
    private final View.OnClickListener onRemoveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            UserAccountItem item = users.get(position);
            AccountStore.getInstance().removeAccount(item);
            users = AccountStore.getInstance().getAccountList();
            listAdapter.notifyDataSetInvalidated();
            if (changeListener != null) {
                changeListener.onAccountRemoved(item);
            }
        }
    };

    class UserListAdapter extends BaseAdapter {

        private Context context;

        public UserListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; nothing here relies on ids staying stable
            // across removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserListCache listCache = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) UGApplicationWrapper.getCurrApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(ResourceUtils.getResourceID(this.context, "R.layout.ug_user_list_item"), null);
                listCache = new UserListCache();
                listCache.txtUsername = (TextView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_account_name"));
                listCache.btnRemove = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_del_button"));
                listCache.imgLoginType = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_login_type_img"));
                listCache.txtLastTime = (TextView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_account_last_time"));
                convertView.setTag(listCache);
            } else {
                listCache = (UserListCache) convertView.getTag();
            }

            UserAccountItem item = users.get(position);

            // The login type picks the row icon. Type 2 also shows its name through
            // GUtils.markPhone, and any type not listed gets the generic user icon.
            switch (item.getLoginType()) {

                case 4:
                    listCache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_wx"));
                    listCache.txtUsername.setText(item.getName());
                    break;

                case 8:
                    listCache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_qq"));
                    listCache.txtUsername.setText(item.getName());
                    break;

                case 2:
                    listCache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_common_iphone"));
                    listCache.txtUsername.setText(GUtils.markPhone(item.getName()));
                    break;

                case 6:
                    listCache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_tap"));
                    listCache.txtUsername.setText(item.getName());
                    break;

                default:
                    listCache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_user"));
                    listCache.txtUsername.setText(item.getName());
                    break;
            }
            // The relative last-login text from TimeUtils is placed into the ug_last_login_time
            // format string.
            listCache.txtLastTime.setText(String.format(ResourceUtils.getString(context, "R.string.ug_last_login_time"), TimeUtils.formatLastTime(context, item.getLastLoginTime())));


            // The tag is rewritten on every bind because a recycled row can move to a different
            // position.
            listCache.btnRemove.setTag(position);
            listCache.btnRemove.setOnClickListener(onRemoveClickListener);

            // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift when
            // remove mode is toggled.
            if (isRemoveMode) {
                listCache.btnRemove.setVisibility(View.VISIBLE);
            } else {
                listCache.btnRemove.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * View holder kept as the row's tag, caching the four child views of one row.
         */
        class UserListCache {
            public TextView txtUsername;
            public ImageView btnRemove;
            public ImageView imgLoginType;
            public TextView txtLastTime;
        }
    }

    /**
     * onAccountRemoved fires after the store has dropped the account and the dialog stays open;
     * onAccountChanged fires for a picked row just before the dialog closes.
     */
    public interface UserAccountChangedListener {
        void onAccountRemoved(UserAccountItem accountItem);

        void onAccountChanged(UserAccountItem accountItem);
    }

}
