/*
 * Builds the settings tab and keeps it in step with AppConfig. onCreateView wires the two rows and
 * the checkbox, then showSettings fills the labels from the stored values. Tapping a row opens a
 * dialog whose callback writes the chosen values into AppConfig, commits them and redraws the
 * labels. Toggling the checkbox stores the flag and broadcasts it, so a running MainService can
 * post or cancel its notification.
 */
package xyz.allato.ttxc.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.dialog.CommonDialog;
import xyz.allato.ttxc.dialog.OrderDaysSettingDialog;
import xyz.allato.ttxc.dialog.OrderTimeRangeSettingDialog;
import xyz.allato.ttxc.util.AppConfig;

/**
 * The settings tab: the order hours, the number of days shown and the slot notification, all
 * stored in AppConfig.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Both labels are set in onCreateView and read by showSettings, so showSettings can only run
     * once the view has been inflated.
     */
    private TextView timeRangeView;
    private TextView daysView;

    /**
     * Same factory as the other tabs; this tab takes no parameters.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        timeRangeView = (TextView) root.findViewById(R.id.setting_order_time_range_value);
        daysView = (TextView) root.findViewById(R.id.setting_order_days_value);
        root.findViewById(R.id.setting_order_time_range).setOnClickListener(this);
        root.findViewById(R.id.setting_order_days).setOnClickListener(this);
        CheckBox notificationView = (CheckBox) root.findViewById(R.id.setting_notification);
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged or send a broadcast.
        notificationView.setChecked(AppConfig.getShowNotification());
        notificationView.setOnCheckedChangeListener(this);
        showSettings();
        return root;
    }

    private void showSettings() {
        // Hours are shown as whole hours on both ends; for example, a start of 13 and an end of 16
        // give "13:00 - 16:00".
        timeRangeView.setText(AppConfig.getOderStartTime() + ":00 - " + AppConfig.getOderEndTime() + ":00");
        daysView.setText(String.valueOf(AppConfig.getShowDays()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_order_time_range:
                new OrderTimeRangeSettingDialog(getActivity(), new CommonDialog.CommonDialogCallBack() {
                    @Override
                    public void commonDialogCallBack(ContentValues cv) {
                        // The dialog must put both keys as integers, because each value is unboxed
                        // into putInt.
                        AppConfig.putInt(AppConfig.ORDER_START_TIME, cv.getAsInteger("order_start"));
                        AppConfig.putInt(AppConfig.ORDER_END_TIME, cv.getAsInteger("order_end"));
                        // One commit covers both hours, and the labels are then redrawn from
                        // AppConfig rather than from cv.
                        AppConfig.commit();
                        showSettings();
                    }
                }).show();
                break;
            case R.id.setting_order_days:
                new OrderDaysSettingDialog(getActivity(), new CommonDialog.CommonDialogCallBack() {
                    @Override
                    public void commonDialogCallBack(ContentValues cv) {
                        AppConfig.putInt(AppConfig.SHOW_DAYS, cv.getAsInteger("order_days"));
                        AppConfig.commit();
                        showSettings();
                    }
                }).show();
                break;
        }
    }

    /**
     * MainService hears CANCEL_NOTIFICATION and shows or cancels its notification.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored and committed before the intent goes out, so the stored value already
        // matches what the broadcast carries.
        AppConfig.putBoolean(AppConfig.SHOW_NOTIFICATION, isChecked);
        AppConfig.commit();
        Intent intent = new Intent(ServiceReciver.CANCEL_NOTIFICATION);
        intent.putExtra(ServiceReciver.EXTRA_CONTROL_NOTIFICATION, isChecked);
        // The broadcast is sent through getActivity(), so this only works while the fragment is
        // attached.
        getActivity().sendBroadcast(intent);
    }
}
