/*
 * Shows one student's name and phone, a dial button, a button that deletes one order record, and a
 * list of the student's past order times. The launching intent must carry the name, phone and
 * row_id extras. The phone selects the history from StudentDBManager, and row_id names the record
 * that the delete button removes. Leaving through delete or back both finish with a slide-out
 * animation.
 */
package xyz.allato.ttxc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.util.CalendarUtil;

public class StudentDetailActivity extends Activity {

    String name,phone;
    TextView nameView,phoneView;
    ViewGroup dailViewGroup,deleteOrderViewGroup;
    ListView orderHistoryListView;
    TextView orderHistoryTimesView;
    /**
     * Row id of the order record this screen was opened for; getLong gives 0 when the extra is
     * absent.
     */
    long orderHistory_rowId;

    /**
     * Lets the inner click listener pass the activity as a Context, where a plain this would be
     * the listener.
     */
    StudentDetailActivity _this = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        name = bundle.getString("name");
        phone = bundle.getString("phone");
        orderHistory_rowId = bundle.getLong("row_id");

        initView();

    }
    void initView(){
        initStudentInfoView();
        initViewClickListner();
        initOrderHistoryListView();
    }

    void initStudentInfoView(){

        nameView = (TextView) findViewById(R.id.student_detail_name);
        phoneView = (TextView) findViewById(R.id.student_detail_phone);

        nameView.setText(name);
        phoneView.setText(phone);

    }
    void initViewClickListner(){
        dailViewGroup = (ViewGroup) findViewById(R.id.student_detail_call);
        deleteOrderViewGroup = (ViewGroup) findViewById(R.id.student_detail_delete_order);
        dailViewGroup.setOnClickListener(new ViewOnClickListner());
        deleteOrderViewGroup.setOnClickListener(new ViewOnClickListner());
    }
    void initOrderHistoryListView(){
        orderHistoryListView =  (ListView)findViewById(R.id.student_detail_order_history_list);
        orderHistoryTimesView = (TextView)findViewById(R.id.student_detail_order_history_times);
        StudentDBManager studentDBManager = new StudentDBManager(this);
        // The times are in milliseconds, as they are fed to setTimeInMillis below.
        List<Long> list = studentDBManager.getOrderHistoryTimeByPhoneBeforeToday(phone);
        // The count is taken before the placeholder below is added, so an empty history shows 0,
        // not 1.
        orderHistoryTimesView.setText(String.valueOf(list.size()));

        if(list.size() == 0 ){
            // -1 marks a placeholder row that carries the no-record text, so the list is never
            // empty.
            list.add(-1L);
        }
        List<HashMap<String,String>> simpleList = new ArrayList<HashMap<String,String> >();
        for(Long time : list){
            HashMap<String,String> map = new HashMap<String, String>();
            // The placeholder map holds only itemDate; SimpleAdapter shows empty text for the
            // missing AM/PM and weekday keys.
            if(time == -1){
                map.put("itemDate",getResources().getString(R.string.no_order_record));
            }else{
                Calendar calendar = Calendar.getInstance();
                CalendarUtil calendarUtil = CalendarUtil.getInstace(this);

                calendar.setTimeInMillis(time);
                map.put("itemDate",calendarUtil.getOrderHistoryFormateTime(time));
                // Picks the AM or PM label from the time in the default time zone; a time at
                // 14:30, for example, gives the PM string.
                map.put("itemAM_PM",calendar.get(Calendar.AM_PM) == Calendar.AM ? getResources().getString(R.string.am_of_day) : getResources().getString(R.string.pm_of_day));
                map.put("itemWeekDay",calendarUtil.getWeekDay(time));
            }
            simpleList.add(map);
        }

        // The from keys and the to view ids pair by position: itemDate goes to the date view,
        // itemAM_PM to the am/pm view, and itemWeekDay to the week view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, simpleList, R.layout.student_detail_listview_item,
                new String[]{"itemDate", "itemAM_PM", "itemWeekDay"},
                new int[]{R.id.student_detail_list_item_date,R.id.student_detail_list_item_am_pm,R.id.student_detail_list_item_week});
        orderHistoryListView.setAdapter(simpleAdapter);
    }
    class ViewOnClickListner implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.student_detail_call:
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                    break;
                case R.id.student_detail_delete_order://删除订课记录，退到上一界面
                    StudentDBManager studentDBManager = new StudentDBManager(_this);
                    // Deletes the record by the row id taken from the intent, then closes this
                    // screen, because the record it shows no longer exists.
                    studentDBManager.deleteOrderHistoryByID(orderHistory_rowId);
                    backToPrevActivity();
                    break;
            }
        }
    }

    void backToPrevActivity(){
        finish();
        // Called right after finish so this exit uses the slide-right animations instead of the
        // default ones.
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }
    @Override
    public void onBackPressed() {
        backToPrevActivity();
    }
}
