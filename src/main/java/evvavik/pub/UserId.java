/*
 * Builds a single-choice list of the stored users inside a ListActivity. initData collects each
 * user's display name through User and installs a ListAdapter, which it also keeps in a static
 * field. The adapter starts from the selection stored under the "userid" preference. Each row's
 * radio button gets its position as its view id, and the buttons act as one group because checking
 * one unchecks the previous row by that id. Checking a button saves the new user in preferences
 * and in ProductRef and loads that user. When Bluetooth is on and a device is connected, it may
 * also open the write-UID dialog.
 */
package evvavik.pub;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;

public class UserId {
    /**
     * Replaced on every initData call, so it holds only the adapter installed last.
     */
    public static ListAdapter userIdAdpter;

    /**
     * Names are added in index order 0..getUserCount-1, so list position i is user index i;
     * onCheckedChanged relies on this when it calls User.load with a button id.
     */
    public static void initData(ListActivity lv) {
        Vector<String> nameList = new Vector<>();
        for (int i=0; i < User.getUserCount(lv); i++) {
            nameList.add(User.load(lv, i).getDisplayName());
        }
        userIdAdpter = new ListAdapter(lv, nameList);
        lv.setListAdapter(userIdAdpter);
    }

    public static class ListAdapter extends BaseAdapter {
        /**
         * Caches a row's views and its two alternating backgrounds so a recycled row skips
         * findViewById and drawable lookups.
         */
        public class ViewHolder {
            public TextView idTextView;
            public TextView nameEditText;
            public RadioButton userCheckBox;
            public ImageView userIcon;
            public RelativeLayout background;
            public Drawable dr1;
            public Drawable dr2;
        }

        private LayoutInflater mInflater;
        private Vector<String> data;
        /**
         * selectedPosition is the row whose button is checked; savedPosition is the last value
         * getView wrote to preferences. Both start at 0, so a stored selection of 3 is written
         * once more on the first bind of row 3, and savedPosition becomes 3.
         */
        private int selectedPosition = 0;
        private int savedPosition = 0;
        private Activity activity;

        public ListAdapter(Context context, Vector<String> data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
            // The context must be an Activity; the listener uses it for findViewById and
            // preferences.
            this.activity = (Activity) context;
            this.selectedPosition = SharedPrefsUtil.getValue(context, "userid", 0);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * Ids equal positions, matching the ids given to the radio buttons.
         */
        public long getItemId(int position) {
            return position;
        }

        int cpostion = 0;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String name = data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_item, null);
                holder = new ViewHolder();
                holder.idTextView = convertView.findViewById(R.id.textViewID);
                holder.nameEditText = convertView.findViewById(R.id.editTextName);
                holder.userCheckBox = convertView.findViewById(R.id.radioButtonUser);
                holder.userIcon = convertView.findViewById(R.id.imageViewTitle);
                holder.background = convertView.findViewById(R.id.itemList);
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

                // Icon size and text sizes from ProductRef are applied only when a row is
                // inflated; recycled rows keep them.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ProductRef.userImg[0], ProductRef.userImg[1]);
                holder.userIcon.setLayoutParams(param);
                holder.idTextView.setTextSize(ProductRef.listTeatSize);
                holder.nameEditText.setTextSize(ProductRef.listTeatSize);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbering is 1-based, so position 0 shows "1.".
            holder.idTextView.setText(position + 1 + ".");
            holder.nameEditText.setText(name);
            // Recycled rows get a new id on every bind. onCheckedChanged and
            // findViewById(selectedPosition) both depend on id matching position.
            holder.userCheckBox.setId(position);
            // The listener is attached before setChecked below, so a check-state change made while
            // binding also runs onCheckedChanged.
            holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);

            // Icon, colour, alpha and enabled state are reset on every bind so a recycled row
            // shows no state left from its earlier position.
            holder.userIcon.setImageResource(R.drawable.title_user);
            holder.idTextView.setTextColor(0xFF000000);
            holder.userIcon.setAlpha(255);
            holder.userCheckBox.setEnabled(true);

            // Even positions use dr1 and odd ones dr2, giving alternating stripes.
            if (position % 2 == 0) { //even
                holder.background.setBackgroundDrawable(holder.dr1);
            } else { //odd
                holder.background.setBackgroundDrawable(holder.dr2);
            }

            // Only the selected row is checked. The savedPosition test limits the preference write
            // to one per change of selectedPosition.
            if (position == selectedPosition) {
                if (savedPosition != selectedPosition) {
                    savedPosition = selectedPosition;
                    SharedPrefsUtil.putValue(activity, "userid", selectedPosition);
                }

                holder.userCheckBox.setChecked(true);
            } else {
                holder.userCheckBox.setChecked(false);
            }
            return convertView;
        }


        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProductRef.clearBackScreenType();
                // Both flags are read before ProductRef.userId is overwritten below. Tapping row 2
                // while userId is 2 gives wantToSwitchUser true.
                boolean wantToSwitchUser = ProductRef.userId == buttonView.getId();
                boolean willEditUserId = ProductRef.editingUserId == buttonView.getId();

                if (isChecked) {
                    // the radio buttons live in separate rows, so uncheck the previous one by hand
                    if (selectedPosition != buttonView.getId()) {
                        // Works because ids equal positions. When the previous row is off-screen
                        // this returns null, and that row is unchecked on its next bind because
                        // selectedPosition has moved.
                        RadioButton rb = (RadioButton) activity.findViewById(selectedPosition);
                        if (rb != null) {
                            rb.setChecked(false);
                        }
                    }
                    selectedPosition = buttonView.getId();

                    // Saved at once, so a later adapter restores this selection in its
                    // constructor.
                    SharedPrefsUtil.putValue(activity, "userid", selectedPosition);
                    ProductRef.userId = selectedPosition;

                    User user = User.load(activity, ProductRef.userId);
                    ProductRef.userName = user.getDisplayName();
                    // CARDID keeps its earlier value when the user has no uid.
                    if (user.getUid() != null) {
                        SharedPrefsUtil.CARDID = user.getUid();
                    }



                    if (MyServiceWithBle.mBluetoothAdapter != null && MyServiceWithBle.mBluetoothAdapter.isEnabled() && ProductRef.bleConnected
                    ) {

                        // The dialog needs four things: a uid read from the device, a uid
                        // different from the user's first name, uid bytes for the user, and either
                        // this row being the id under edit or this row not being the current user.
                        // Example: userId 2 and a tap on row 4 give !wantToSwitchUser true, so the
                        // dialog can open.
                        if ((ProductRef.uidInDevice != null) && (willEditUserId || !wantToSwitchUser) &&
                                !ProductRef.uidInDevice.equals(user.getFirstName())
                                && (User.load(activity, ProductRef.userId).getUidBytes() != null)) {
                            EvvaVikActivity.activity.errDialog(POP.WRITE_UID_TO_DEVICE.ordinal());
                        }

                    } else {
                        // The device uid is cleared only when no device is connected; Bluetooth
                        // being off while bleConnected is still true keeps it.
                        if (!ProductRef.bleConnected) {
                            ProductRef.uidInDevice = null;
                        }
                    }
                }
            }
        };
    }
}
