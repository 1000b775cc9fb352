/*
 * Shows one day's booking slots as a column of hourly rows, one per hour from AppConfig's start
 * hour to its end hour inclusive, with a morning header before the first row if it is before 13
 * and an afternoon header before the first row at 13 or later. Each resume redraws the date line
 * and starts a worker thread that reads order history into a map keyed by slot time in millis. The
 * main-thread handler then recomputes each row's slot time and, for REFRESH_DATA_AND_VIEW, copies
 * name, phone and row id from the map into the rows. Rows call back through
 * OrderItemContentCallBack to run the same load again.
 */
package xyz.allato.ttxc.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.db.OrderModule;
import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.util.AppConfig;
import xyz.allato.ttxc.util.CalendarUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderContentPanelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderContentPanelFragment extends Fragment implements OrderContentItemView.IOrderItemContentCallBack {
    /**
     * Bundle key for the day selector that newInstance stores and onCreate reads back into
     * WHICH_DAY.
     */
    private static final String ARG_WHICH_DAY = "which_day";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Day selector passed to CalendarUtil.getMillis and getDate; it stays 0 when the fragment has
     * no arguments, and getInt also yields 0 when the key is missing.
     */
    private int WHICH_DAY;
    private String mParam2;
    /**
     * Rows in hour order, so index i - order_start holds hour i; refreshTimeViewRealTime relies on
     * this to find each row without searching.
     */
    private List<OrderContentItemView> itemViewList;
    /**
     * Last map delivered by the handler, keyed by the same millis values that the rows hold as
     * their real time.
     */
    private Map<Long, OrderModule> orderModuleMap;
    private LinearLayout linearLayout;
    private View root;
    private Thread threadOrderData;


    /**
     * Message codes passed through initThread to msg.what: both replace the stored map and refresh
     * row times, but only REFRESH_DATA_AND_VIEW rewrites the row contents.
     */
    public static final int REFRESH_DATA_AND_VIEW = 0;
    public static final int REFRESH_DATA = 1;

    private static final int AM_OF_DAY = 0;
    private static final int PM_OF_DAY = 1;

    /**
     * Values go into the arguments Bundle rather than fields, so the framework can hand them back
     * to onCreate when it rebuilds the fragment.
     */
    public static OrderContentPanelFragment newInstance(int which_day,String param2) {
        OrderContentPanelFragment fragment = new OrderContentPanelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WHICH_DAY, which_day);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderContentPanelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            WHICH_DAY = getArguments().getInt(ARG_WHICH_DAY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here, before onCreateView, because createItemView adds every row to this list.
        itemViewList = new ArrayList<>();
        orderModuleMap = new Hashtable<>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because setDateView and refreshTimeViewRealTime look up child views in
        // it after creation.
        root = inflater.inflate(R.layout.fragment_order_content_panel, container, false);
        createItemView(root);
        return root;
    }

    void setDateView() {
        TextView dateView = (TextView)root.findViewById(R.id.order_content_date);
        CalendarUtil calendarUtil = CalendarUtil.getInstace(getActivity());
        // Hour 0 of the chosen day, used only to work out the weekday name shown after the date.
        long currentDayTimeMillis = calendarUtil.getMillis(WHICH_DAY, 0);
        String weekDay = calendarUtil.getWeekDay(currentDayTimeMillis);
        String date = calendarUtil.getDate(WHICH_DAY) + " "+weekDay;
        dateView.setText(date);

    }

    @Override
    public void onResume() {
        super.onResume();
        setDateView();

        // initThread only builds the Thread, so it must be started right after; a new Thread is
        // built on every resume.
        initThread(REFRESH_DATA_AND_VIEW);
        threadOrderData.start();
        getActivity().sendBroadcast(new Intent(ServiceReciver.ORDER_HSITORY_CHANGE));
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * 遍历，查询数据库orderMap  设置显示
     */
    public  void setViewData(Map<Long, OrderModule> map) {
        for(int i = 0; i < itemViewList.size();i++) {
            OrderContentItemView itemView = itemViewList.get(i);
            // A row whose slot time is not an exact key is cleared: null name and phone, row id
            // -1, so a cancelled booking disappears on the next refresh.
            if( !map.containsKey(itemView.getRealTime())) {
                itemView.setName(null);
                itemView.setPhone(null);
                itemView.setRow_id(-1L);
            } else {
                OrderModule orderModule = map.get(itemView.getRealTime());
                itemView.setName(orderModule.getName());
                itemView.setPhone(orderModule.getPhone());
                itemView.setRow_id(orderModule.getOrder_id());
            }
            itemView.setView();
        }
    }


    private void createItemView(View root) {
        linearLayout = (LinearLayout)root.findViewById(R.id.order_content_panel_linearlayout);
        int order_start = AppConfig.getOderStartTime();
        int order_end = AppConfig.getOderEndTime();
        boolean pm_add_flag = false;
        // With start 9 and end 18 this makes 10 rows, a morning header before 9 and an afternoon
        // header before 13; with start 14 there is no morning header and the afternoon header
        // comes before 14.
        for(int i = order_start; i <= order_end;i++) {
            final OrderContentItemView orderContentItemView = new OrderContentItemView(getActivity());

            if( i == order_start ) {
                if(i < 13) {
                    linearLayout.addView(addSplitView(AM_OF_DAY));
                }

            }
            //准备创建1点以后的分隔界面了
            if( i >= 13 && !pm_add_flag) {
                pm_add_flag = true;
                linearLayout.addView(addSplitView(PM_OF_DAY));
            }

            // Label in 12-hour form, e.g. hour 14 gives "2:00" and hour 12 gives "12:00".
            String time = Integer.toString(getTime(i))+":00";
            orderContentItemView.setTime(time);

            // This millis value is the key that setViewData looks up in the order map.
            long tm = CalendarUtil.getInstace(getActivity()).getMillis(WHICH_DAY,i);
            orderContentItemView.setRealTime(tm);
            orderContentItemView.setTimeVew();
            orderContentItemView.setCallBack(this);
            itemViewList.add(orderContentItemView);
            linearLayout.addView(orderContentItemView.getView());
        }
    }


    /**
     * 重新计算每个时间项对应的实际时间
     */
    private void refreshTimeViewRealTime() {
        linearLayout = (LinearLayout)root.findViewById(R.id.order_content_panel_linearlayout);
        int order_start = AppConfig.getOderStartTime();
        int order_end = AppConfig.getOderEndTime();
        for(int i = order_start; i <= order_end;i++) {
            // Row for hour i sits at i - order_start, e.g. hour 9 at index 0 when the start is 9.
            OrderContentItemView orderContentItemView = itemViewList.get(i-order_start);
            orderContentItemView.setRealTime(CalendarUtil.getInstace(getActivity()).getMillis(WHICH_DAY,i));
        }
    }


    /**
     * 14->2
     * @param tm 24小时制度 或取12小时制度
     * @return 12小时制的小时
     */
    private int getTime(int tm) {
        // Only hours above 12 are shifted: 13 becomes 1, while 12 and 0 are returned unchanged.
        if(tm > 12) {
            return tm - 12 ;
        } else {
            return tm;
        }
    }

    private View addSplitView(int am_or_pm) {
        // Inflated without a parent; the caller adds the returned view to the panel layout.
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_order_content_item_split, null);
        TextView textView = (TextView)linearLayout.findViewById(R.id.order_content_item_split_view);
        if(am_or_pm == AM_OF_DAY) {
            textView.setText(R.string.am_of_day);
        } else {
            textView.setText(R.string.pm_of_day);
        }

        return linearLayout;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Slot times are recomputed first so that setViewData compares the map against the
            // current day's millis.
            refreshTimeViewRealTime();
            orderModuleMap = (Map<Long, OrderModule>) msg.obj;
            switch (msg.what) {
                case REFRESH_DATA_AND_VIEW :
                    setViewData(orderModuleMap);
                    break;
                case REFRESH_DATA:
                    break;
            }
            // Clearing the field lets the next initThread call build a fresh Thread, because a
            // Thread can only be started once. An earlier load's message may have cleared it.
            if (threadOrderData != null) {
                threadOrderData.interrupt();
                threadOrderData = null;
            }
        }
    };

    /**
     * Builds but does not start the loader; the caller starts it, since a Thread can be started
     * only once.
     */
    public void initThread(final int what) {
        threadOrderData = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each load fills its own map on this worker thread and hands it to the handler,
                // which alone sets orderModuleMap on the other thread.
                Map<Long, OrderModule> map = new Hashtable<>();
                StudentDBManager studentDBManager = new StudentDBManager(getActivity());
                studentDBManager.getOrderHistoryFromToday(map);
                // The map travels in msg.obj and what is echoed as msg.what, which selects the
                // handler's branch.
                handler.obtainMessage(what, map).sendToTarget();
            }
        });

    }

    @Override
    public void OrderItemContentCallBack(int what) {
        initThread(what);
        threadOrderData.start();
    }
}
