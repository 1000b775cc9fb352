/*
 * Builds and shows a dialog that lists recent calls and hands the tapped entry back to the caller.
 * show() inflates the panel layout, binds its ListView to the inner adapter, wires row and cancel
 * clicks, and only then creates RecentCallAlertDialog, whose onCreate installs that same inflated
 * panel as its content. The adapter and the row listener reach the outer instance's list and
 * callback fields, so they always read whatever list is currently set. The callback must be set
 * before any row is tapped, because onItemClick calls it without a null check.
 */
package xyz.allato.ttxc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import xyz.allato.ttxc.R;

/**
 * Shows recent calls in a list dialog. Call setData and setCallBack before show(). Tapping a row
 * passes that entry to the callback and closes the dialog.
 */
public class RecentCallDialog {
    /**
     * Inner classes use this to reach the outer fields. It refers to the same object as
     * RecentCallDialog.this.
     */
    private RecentCallDialog self = this;
    private Context context;
    private RecentCallAlertDialog alertDialog;
    private RecentCallItemClickCallBack callback;
    /**
     * Starts as an empty list, so the dialog shows zero rows if setData is never called. setData
     * stores the caller's list reference itself, so later changes the caller makes to that list
     * reach the adapter.
     */
    private List<RecentCallModule> list = new ArrayList<>();
    /**
     * Assigned in show() and read by RecentCallAlertDialog.onCreate, so it has to be inflated
     * before the dialog is first shown.
     */
    private LinearLayout linearLayout;

    public RecentCallDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained, as in setData(list).show(). A null list makes getCount
     * throw as soon as the list view asks for its rows.
     */
    public RecentCallDialog setData(List<RecentCallModule> list) {
        this.list = list;
        return this;
    }

    public RecentCallDialog setCallBack(RecentCallItemClickCallBack callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the panel is later handed to the dialog through
        // setContentView.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_recent_call_panel_layout, null);
        ListView listView = (ListView) linearLayout.findViewById(R.id.dialog_recent_call_list_view);
        listView.setAdapter(new RecentCallDialogListAdapter());
        listView.setOnItemClickListener(new RecentCallItemOnclickListener());
        TextView cancelTextView = (TextView) linearLayout.findViewById(R.id.dialog_cancel_button);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned further down in show(). This listener can only run after
                // the dialog is visible, so the field is set by then.
                alertDialog.dismiss();
            }
        });

        // Created after linearLayout is assigned, because onCreate runs on the first show() and
        // calls setContentView(linearLayout).
        alertDialog = new RecentCallAlertDialog(context);
        alertDialog.show();
    }

    private class RecentCallItemOnclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list the adapter draws, so the tapped row maps to the
            // entry shown in it. The callback runs before the dialog closes.
            callback.OnRecentCallItemClicked(self.list.get(position));
            alertDialog.dismiss();
        }
    }

    /**
     * Holds one recent-call entry. type is compared against the CallLog.Calls type constants to
     * choose a row icon. The four-argument constructor leaves type at 0.
     */
    public static class RecentCallModule implements Serializable {
        private int type;
        private String name;
        private String phone;
        private String formatTime;
        private int id;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getFormatTime() {
            return formatTime;
        }

        public void setFormatTime(String formatTime) {
            this.formatTime = formatTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public RecentCallModule() {

        }

        public RecentCallModule(String name, String phone, String time, int id) {
            this.name = name;
            this.phone = phone;
            this.formatTime = time;
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality rests on the phone number alone. Two entries with the same phone but
            // different names are equal, and the method returns false as soon as either side's
            // phone is null. Different phones fall through to Object.equals, which compares
            // identity.
            if (obj instanceof RecentCallModule) {
                RecentCallModule recentCallModule = (RecentCallModule) obj;
                if (recentCallModule.getPhone() == null || getPhone() == null) {
                    return false;
                }

                if (recentCallModule.getPhone().equals(getPhone())) {
                    return true;
                }
            }

            return super.equals(obj);
        }

        @Override
        public String toString() {
            // The phone number stands in as the entry's text. It is null when no phone is set.
            return getPhone();
        }
    }

    private class RecentCallDialogListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The size is read on each call, so the row count follows the list field currently
            // set.
            return self.list.size();
        }

        @Override
        public Object getItem(int position) {
            return self.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click listener relies on position, not on this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) self.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_recent_call_item_layout, parent, false);
            setViewContent(relativeLayout, position);
            return relativeLayout;
        }

        private void setViewContent(View root, int position) {
            TextView nameTextView = (TextView) root.findViewById(R.id.dialog_recent_call_item_name);
            TextView phoneTextView = (TextView) root.findViewById(R.id.dialog_recent_call_item_phone);
            TextView timeTextView = (TextView) root.findViewById(R.id.dialog_recent_call_item_call_time);
            ImageView typeImageView = (ImageView) root.findViewById(R.id.dialog_recent_call_item_type_img);
            nameTextView.setText(self.list.get(position).getName());
            phoneTextView.setText(self.list.get(position).getPhone());
            timeTextView.setText(self.list.get(position).getFormatTime());
            // Any type other than the three handled below, such as the 0 left by the four-argument
            // constructor, keeps imgResource at 0.
            int imgResource = 0;
            switch (self.list.get(position).getType()) {
                case CallLog.Calls.INCOMING_TYPE:
                    imgResource = R.mipmap.ic_incoming_call;
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    imgResource = R.mipmap.ic_out_going_call;
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    imgResource = R.mipmap.ic_missing_call;
                    break;
            }
            typeImageView.setImageResource(imgResource);
        }
    }

    /**
     * Implemented by the caller to receive the entry whose row was tapped.
     */
    public interface RecentCallItemClickCallBack {
        void OnRecentCallItemClicked(RecentCallModule module);
    }

    private class RecentCallAlertDialog extends Dialog {
        public RecentCallAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Must come before setContentView, since window features have to be requested before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(linearLayout);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // An empty BitmapDrawable replaces the dialog's default window background, so only the
            // panel layout's own drawing shows.
            window.setBackgroundDrawable(new BitmapDrawable());
            // Sets the dim level for what lies behind the dialog, on a scale from 0 (none) to 1
            // (fully dark).
            layoutParams.dimAmount = 0.6f;
            window.setAttributes(layoutParams);
        }
    }
}
