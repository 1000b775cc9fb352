/*
 * Receives the recent-call-log response broadcast, takes the serialized list of RecentCallModule
 * items from its extra, and hands it to the callback given at construction.
 */
package xyz.allato.ttxc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import xyz.allato.ttxc.dialog.RecentCallDialog;

public class ActivityRecentCallLogReciver extends BroadcastReceiver {

    ReciverCallBack reciverCallBack;
    public interface ReciverCallBack{
        void OnReciveCallLogList(List<RecentCallDialog.RecentCallModule> list);
    }
    public ActivityRecentCallLogReciver(ReciverCallBack reciverCallBack) {
        this.reciverCallBack = reciverCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored; getSerializableExtra returns null if the list extra is
        // absent, and that null is passed on.
        if (intent.getAction().equals(ServiceReciver.RESPONSE_RECENT_CALL_LOG)) {
            List<RecentCallDialog.RecentCallModule> list = (List<RecentCallDialog.RecentCallModule>) intent.getSerializableExtra(ServiceReciver.EXTRA_RECENT_CALL_LIST);
            reciverCallBack.OnReciveCallLogList(list);
        }
    }
}
