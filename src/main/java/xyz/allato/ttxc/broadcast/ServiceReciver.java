/*
 * Dispatches several broadcast actions. An outgoing call refreshes the recent-call list through
 * LoadData, and an order-history change or the refresh alarm calls the order-history listener. The
 * notification-control action passes a show/hide flag to the notification listener. Both listeners
 * are plain fields set through the setters and must be set before their actions arrive, because
 * onReceive calls them without a null check.
 */
package xyz.allato.ttxc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.util.Log;

import xyz.allato.ttxc.util.LoadData;

public class ServiceReciver extends BroadcastReceiver {
    /*
    * 此广播接收器接收一些广播,
    *
    * */
    public static final String REQUIRE_RECENT_CALL_LOG = "xyz.allato.ttxc.broadcast.REQUIRE_RECENT_CALL_LOG";
    /**
     * RESPONSE_RECENT_CALL_LOG and EXTRA_RECENT_CALL_LIST are the action and key that
     * ActivityRecentCallLogReciver reads.
     */
    public static final String RESPONSE_RECENT_CALL_LOG = "xyz.allato.ttxc.broadcast.RESPONSE_RECENT_CALL_LOG";
    public static final String EXTRA_RECENT_CALL_LIST = "recentCallList";
    public static final String ORDER_HSITORY_CHANGE = "xyz.allato.ttxc.broadcast.ORDER_HSITORY_CHANGE";
    public static final String ALARM_REFRESH_ORDER_ACIION = "xyz.allato.ttxc.broadcast.ALARM_REFRESH_ORDER_ACIION";
    public static final String CANCEL_NOTIFICATION = "xyz.allato.ttxc.broadcast.CANCEL_NOTIFICATION";

    public static final String EXTRA_CONTROL_NOTIFICATION = "control_notification";//用户关闭还是开启

    private OnOrderHistoryChangeListner onOrderHistoryChangeListner;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // The dialed number and OUTGOING_TYPE are passed so the list is refreshed for this new
            // outgoing call.
            LoadData.refreshRecentCallList(context, phoneNumber, CallLog.Calls.OUTGOING_TYPE);

        } else if (intent.getAction().equals(ORDER_HSITORY_CHANGE)) {
            onOrderHistoryChangeListner.OnOrderHistoryChange();
        } else if (intent.getAction().equals(ALARM_REFRESH_ORDER_ACIION)) {
            // The alarm action is handled just like an order-history change, only with an added
            // log line.
            Log.i("TTXC","ALARM_REFRESH_ORDER_ACIION");
            onOrderHistoryChangeListner.OnOrderHistoryChange();
        } else if (intent.getAction().equals(CANCEL_NOTIFICATION)) {
            // Defaults to true when the extra is absent.
            boolean control = intent.getBooleanExtra(EXTRA_CONTROL_NOTIFICATION,true);
            onControNotificationShowListner.onControlNotificationShow(control);
        }
    }

    public void setOnOrderHistoryChangeListner(OnOrderHistoryChangeListner onOrderHistoryChangeListner) {
        this.onOrderHistoryChangeListner = onOrderHistoryChangeListner;
    }

    public interface OnOrderHistoryChangeListner {
        void OnOrderHistoryChange();
    }

    //声明一个控制通知栏显示的接口
    private OnControNotificationShowListner onControNotificationShowListner;

    public void setOnControNotificationShowListner(OnControNotificationShowListner onControNotificationShowListner) {
        this.onControNotificationShowListner = onControNotificationShowListner;
    }

    public interface OnControNotificationShowListner {
        void onControlNotificationShow(boolean control);
    }
}
