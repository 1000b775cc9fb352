/*
 * Background service that keeps an ongoing notification showing which hourly slots today and
 * tomorrow are booked, and keeps call-log and contact data loaded. onCreate schedules a daily
 * alarm broadcast, loads recent calls on a thread, registers ServiceReciver for order-change,
 * notification-toggle, alarm and outgoing-call actions, listens to call state, and observes the
 * call log and contacts. An order refresh goes from updateOrderTimeView's worker thread, which
 * fills a fresh map from the database, to orderHistoryHandler on the main thread, which stores it,
 * recolors each slot cell in the notification's RemoteViews and reposts it. addNotification must
 * have run before updateNotification, since it creates notification and manager.
 */
package xyz.allato.ttxc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.util.Hashtable;
import java.util.Map;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.db.OrderModule;
import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.util.AppConfig;
import xyz.allato.ttxc.util.CalendarUtil;
import xyz.allato.ttxc.util.LoadData;

public class MainService extends Service implements ServiceReciver.OnOrderHistoryChangeListner,ServiceReciver.OnControNotificationShowListner {
    /**
     * Outer instance kept for use inside anonymous Runnables and the content observer, where this
     * would refer to the inner object.
     */
    private MainService _this = this;
    /**
     * Both stay null until addNotification runs; updateNotification and the two recolor methods
     * use them without checking.
     */
    private Notification notification;
    private NotificationManager manager;

    /**
     * Replaced with a fresh map on each update, then with the map the handler receives.
     */
    private Map<Long, OrderModule> orderModuleMap;
    private ServiceReciver serviceReciver;
    private ContentObserver recentCallListContentObserver;

    /**
     * Only supplies the thread for the content observer: its onChange calls run on the looper this
     * Handler was created on, and handleMessage does nothing.
     */
    private Handler recentCallListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service works only when started.
        return  null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Receivers and observers are set up before the notification, and addNotification runs
        // before updateOrderTimeView so the handler finds a notification to recolor.
        initAlarmManager();
        initRecentCallLogList();
        initRegisterReciver();
        initListenTelePhoneState();
        initContentObserver();
        if(AppConfig.getShowNotification()) {
            addNotification();
            updateOrderTimeView();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and observer registrations made in onCreate.
        unregisterReceiver(serviceReciver);
        getContentResolver().unregisterContentObserver(recentCallListContentObserver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void initRecentCallLogList() {
        // The recent-call load runs on its own thread so onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoadData.initRecentCallList(_this);
            }
        }).start();
    }

    private void initRegisterReciver() {
        serviceReciver = new ServiceReciver();
        // Registers this service as the target of both listener interfaces before the receiver
        // starts getting broadcasts.
        serviceReciver.setOnOrderHistoryChangeListner(this);
        serviceReciver.setOnControNotificationShowListner(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceReciver.REQUIRE_RECENT_CALL_LOG);
        intentFilter.addAction(ServiceReciver.ORDER_HSITORY_CHANGE);
        intentFilter.addAction(ServiceReciver.CANCEL_NOTIFICATION);
        intentFilter.addAction(ServiceReciver.ALARM_REFRESH_ORDER_ACIION);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(serviceReciver, intentFilter);
    }

    /**
     * 定时应用发送广播执行刷新
     */
    private void initAlarmManager() {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(ServiceReciver.ALARM_REFRESH_ORDER_ACIION);
        // Request code 0 and flags 0 give the same PendingIntent each time for an equal intent, so
        // a later setRepeating with it replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(this,0,intent,0);

        // The first alarm is at the start of tomorrow, the same day that updateTomorrowTime uses,
        // and it then repeats every day. RTC alarms do not wake the device, so a broadcast due
        // while the device sleeps waits until it wakes.
        long alarmTime = CalendarUtil.getInstace(this).getMillis(CalendarUtil.TOMORROW,0);

        // Repeats once a day from the first time; on newer platforms setRepeating is inexact, so
        // delivery may drift.
        am.setRepeating(AlarmManager.RTC, alarmTime, AlarmManager.INTERVAL_DAY,pi);
    }

    private void initListenTelePhoneState() {
        TelephonyManager mTelephonyMgr = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes go to TeleListener, whose callback only forwards to the superclass.
        mTelephonyMgr.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initContentObserver() {
        recentCallListContentObserver = new ContentObserver(recentCallListHandler) {

            @Override
            public void onChange(boolean selfChange,Uri uri) {
                super.onChange(selfChange, uri);
                // One observer serves both registrations, so the URI authority decides the work:
                // contacts changes refresh names, anything else reloads the recent call list.
                if(uri.getAuthority().equals("com.android.contacts")) {
                    //通信录改变

                    LoadData.findName(_this);
                } else {
                    //通话记录改变
                    LoadData.initRecentCallList(_this);
                }

            }
        };
        // notifyForDescendants true makes changes to any entry under the URI reach onChange, not
        // just changes to the URI itself.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                recentCallListContentObserver);

        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,true,
                recentCallListContentObserver);
    }

    @Override
    public void OnOrderHistoryChange() {
        // Called when ServiceReciver reports an order change, such as the broadcast the order
        // panel sends on resume.
        updateOrderTimeView();
    }


    @Override
    public void onControlNotificationShow(boolean isShow) {
        // Showing again rebuilds the notification from scratch and then reloads orders so its slot
        // colors are current.
        if(isShow) {
            addNotification();
            updateOrderTimeView();
        }  else {
            // Uses the same id as manager.notify, which removes that one notification. manager is
            // unset when the notification was off at creation, so the service is asked directly.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.app_name);
        }
    }

    private void initOrderMap() {
        orderModuleMap = new Hashtable<>();
    }
    private void addNotification() {
        manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Icon, ticker text and timestamp; the layout set on the next line replaces the standard
        // content.
        notification = new Notification(R.mipmap.ic_logo_min,
                    getResources().getString(R.string.app_name),System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(),R.layout.notification_order);
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP makes a tap reuse MainActivity when it is already on top instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ONGOING_EVENT keeps the notification from being removed by the user's clear-all action.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        PendingIntent contextIntent = PendingIntent.getActivity(this,0,intent,0);
        notification.contentIntent = contextIntent;

        // The id R.string.app_name matches updateNotification and the cancel call, so every post
        // replaces this one notification.
        manager.notify(R.string.app_name,notification);
    }


    public void updateOrderTimeView() {
        // Checked again here, so order changes do nothing while the notification is turned off.
        if(AppConfig.getShowNotification()) {
            // Each update fills a new map on the worker thread and hands it on with the handler
            // message, so the notification never reads a map that a later update is filling.
            initOrderMap();
            // Captured in a final local because the Runnable cannot refer to a non-final variable,
            // and so later updates cannot swap the map out from under this load.
            final Map<Long, OrderModule> map = orderModuleMap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StudentDBManager studentDBManager = new StudentDBManager(_this);
                    studentDBManager.getOrderHistoryFromToday(map);
                    orderHistoryHandler.obtainMessage(0, map).sendToTarget();
                }
            }).start();
        }
    }

    private Handler orderHistoryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is ever sent, by updateOrderTimeView.
            switch (msg.what) {
                case 0:
                    orderModuleMap = (Map<Long, OrderModule>) msg.obj;
                    updateNotification();
                    break;
            }
        }
    };

    private void updateNotification() {
        // Today's and tomorrow's cells are recolored in the same RemoteViews, and then the
        // notification is posted again to show the changes.
        updateTodayTime();
        updateTomorrowTime();
        manager.notify(R.string.app_name,notification);
    }

    /**
     * For each configured hour, the cell turns grey when an order exists at that exact slot time
     * and stays main_color otherwise; hours 9 to 12 map to cells 9 to 12 and hours 13 to 18 to
     * cells 1 to 6.
     */
    private void updateTodayTime() {
        RemoteViews rv = notification.contentView;
        int order_start = AppConfig.getOderStartTime();
        int order_end = AppConfig.getOderEndTime();
        int main_color = getResources().getColor(R.color.main_color);
        int grey_color = getResources().getColor(R.color.grey_transperat);

        int viewId = R.id.notifi_today_9;
        int viewColor = main_color;
        // An hour outside 9 to 18 matches no case, so viewId and viewColor keep their previous
        // values and setInt repeats them, e.g. a start of 8 first paints cell 9 main_color, which
        // hour 9 then overwrites.
        for(int i = order_start; i <= order_end; i++) {
            // The lookup matches only when the key equals getMillis(TODAY, i) exactly.
            // updateTomorrowTime uses TOMORROW in the same way.
            OrderModule orderModule = orderModuleMap.get(CalendarUtil.getInstace(this).getMillis(CalendarUtil.TODAY,i));
            switch (i){
                case 9:
                    viewId = R.id.notifi_today_9;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 10:
                    viewId = R.id.notifi_today_10;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 11:
                    viewId = R.id.notifi_today_11;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 12:
                    viewId = R.id.notifi_today_12;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 13:
                    viewId = R.id.notifi_today_1;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 14:
                    viewId = R.id.notifi_today_2;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 15:
                    viewId = R.id.notifi_today_3;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 16:
                    viewId = R.id.notifi_today_4;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 17:
                    viewId = R.id.notifi_today_5;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 18:
                    viewId = R.id.notifi_today_6;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
            }
            // RemoteViews records a call to setBackgroundColor on that view, applied when the
            // notification is shown.
            rv.setInt(viewId,"setBackgroundColor",viewColor);
        }

    }


    /**
     * Same mapping as updateTodayTime, but looks up tomorrow's slot times and paints the tomorrow
     * cells.
     */
    private void updateTomorrowTime() {
        RemoteViews rv = notification.contentView;
        int order_start = AppConfig.getOderStartTime();
        int order_end = AppConfig.getOderEndTime();
        int main_color = getResources().getColor(R.color.main_color);
        int grey_color = getResources().getColor(R.color.grey_transperat);


        int viewId = R.id.notifi_tomorrow_9;
        int viewColor = main_color;
        for(int i = order_start; i <= order_end; i++) {
            // Slot key for hour i of tomorrow; a booking matches only when it is stored under
            // exactly this value.
            OrderModule orderModule = orderModuleMap.get(CalendarUtil.getInstace(this).getMillis(CalendarUtil.TOMORROW,i));
            switch (i){
                case 9:
                    viewId = R.id.notifi_tomorrow_9;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 10:
                    viewId = R.id.notifi_tomorrow_10;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 11:
                    viewId = R.id.notifi_tomorrow_11;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 12:
                    viewId = R.id.notifi_tomorrow_12;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 13:
                    viewId = R.id.notifi_tomorrow_1;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 14:
                    viewId = R.id.notifi_tomorrow_2;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 15:
                    viewId = R.id.notifi_tomorrow_3;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 16:
                    viewId = R.id.notifi_tomorrow_4;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 17:
                    viewId = R.id.notifi_tomorrow_5;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
                case 18:
                    viewId = R.id.notifi_tomorrow_6;
                    if(orderModule == null) {
                        viewColor = main_color;
                    } else {
                        viewColor = grey_color;
                    }
                    break;
            }
            // Applied once per loop pass, so the last case reached decides the cell's color.
            rv.setInt(viewId,"setBackgroundColor",viewColor);
        }
    }


    //来电/去电监听类
    class TeleListener extends PhoneStateListener {
        /**
         * Only forwards to the superclass; call state changes trigger no work of this service.
         */
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    }



}
