/*
 * Wraps one inflated order row for a time slot. It draws the time as a round text image in two
 * colors inside a ViewFlipper, where index 1 is treated as the filled state. status records
 * whether the slot holds a name or phone. Tapping an empty slot opens RecentCallDialog; choosing
 * an entry stores an order through StudentDBManager, keeps the returned row id, flips the time
 * view and broadcasts the change. A long press on a filled slot opens DeleteOrderDialog, which
 * either deletes the row, clears the slot and notifies callBack, or opens the dialer. The detail
 * icon opens StudentDetailActivity, and setTimeVew must follow setTime because the constructor
 * draws the time before any is set.
 */
package xyz.allato.ttxc.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amulyakhare.textdrawable.TextDrawable;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.StudentDetailActivity;
import xyz.allato.ttxc.broadcast.ActivityRecentCallLogReciver;
import xyz.allato.ttxc.broadcast.ServiceReciver;
import xyz.allato.ttxc.db.OrderModule;
import xyz.allato.ttxc.db.StudentDBManager;
import xyz.allato.ttxc.dialog.DeleteOrderDialog;
import xyz.allato.ttxc.dialog.RecentCallDialog;
import xyz.allato.ttxc.util.LoadData;

public class OrderContentItemView implements RecentCallDialog.RecentCallItemClickCallBack, DeleteOrderDialog.IDeleteOrderDialogCallBack {
    private OrderContentItemView self = this;
    private static final int SHOW_TIME_VIEW_ANIM_ADD = 0;  //显示动画类型，添加类型
    private static final int SHOW_TIME_VIEW_ANIM_DEL = 1;  //显示动画类型，移除类型
    private static final int STATUS_NOT_SETTED = 0;        //设置状态，子类没有被设置
    private static final int STATUS_IS_SETTED = 1;         //设置状态，子类已经被设置
    /**
     * Defaults to 0, which is STATUS_NOT_SETTED, so a tap opens the recent-call dialog even before
     * setView has ever run.
     */
    private int status;
    private IOrderItemContentCallBack callBack;
    private ViewFlipper timeViewFilper;
    private RelativeLayout rootView;
    private ImageView timeImageViewUnSelected;
    private ImageView timeImageViewSelected;
    private ImageView toDetailImgView;
    private TextView nameTextView;
    private TextView phoneTextView;
    private Context context;
    /**
     * Stored as the order time when saveData writes the order.
     */
    private long realTime;       //用于上课时间存储
    private String time;         //用于时间文字显示
    private String name;         //用于name数据存储
    private String phone;        //用户phone数据存储
    /**
     * Filled from addOrder's return value in saveData, or through setRow_id. It is used by delete
     * and passed to the detail screen, and stays 0 if neither has set it.
     */
    private long row_id;         //用于订单所在表的_id数据存储
    private static ActivityRecentCallLogReciver activityRecentCallLogReciver;
    /**
     * Set as the root view's tag so the view can be recognized as an order row.
     */
    public static final String Tag = "order_content_item_view"; //用于子条目Tag存储

    public OrderContentItemView(Context context) {
        this.context = context;
        rootView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_order_content_item, null);
        rootView.setTag(Tag);      //设置Tag
        rootView.setOnClickListener(new OrderItemViewOnClickListener());    //设置点击事件
        rootView.setOnLongClickListener(new OrderItemViewOnLongClickListener());
        timeViewFilper = (ViewFlipper) rootView.findViewById(R.id.view_order_content_item_time_filper);
        timeImageViewUnSelected = (ImageView) rootView.findViewById(R.id.view_order_content_item_time_unselected);
        timeImageViewSelected = (ImageView) rootView.findViewById(R.id.view_order_content_item_time_selected);
        nameTextView = (TextView) rootView.findViewById(R.id.view_order_content_item_name);
        phoneTextView = (TextView) rootView.findViewById(R.id.view_order_content_item_phone);
        toDetailImgView = (ImageView) rootView.findViewById(R.id.view_order_content_item_detail_img);
        toDetailImgView.setOnClickListener(new ToDetailImgOnClickListner());       //设置学生详情事件
        // getTime() is still null at this point, so both time images have to be redrawn with
        // setTimeVew once setTime has been called.
        initTimeView();
    }

    void initTimeView() {
        timeImageViewUnSelected.setImageDrawable(getTimeDrawable(false));
        timeImageViewSelected.setImageDrawable(getTimeDrawable(true));
    }

    public long getRow_id() {
        return row_id;
    }

    public void setRow_id(long row_id) {
        this.row_id = row_id;
    }

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    //返回rootView
    public View getView() {
        return rootView;
    }

    //设置view
    public void setView() {
        // A slot counts as empty only when both name and phone are null. A name alone, with no
        // phone, counts as set.
        if (getName() == null && getPhone() == null) {
            //执行没设置的相应逻辑
            status = STATUS_NOT_SETTED;
            toDetailImgView.setVisibility(View.GONE);
            selectTimeView(false);
        } else {
            //执行已设置的相应逻辑
            status = STATUS_IS_SETTED;
            toDetailImgView.setVisibility(View.VISIBLE);
            selectTimeView(true);
        }
        nameTextView.setText(getName());
        phoneTextView.setText(getPhone());
    }

    /**
     * 设置时间是否显示被选中的样式
     *
     * @param isSelected 是否选中
     */
    private void selectTimeView(boolean isSelected) {
        // The guards make repeated calls harmless. For example, calling setView twice on a filled
        // slot leaves the flipper at index 1 and plays no second animation.
        int currentIdx = timeViewFilper.getDisplayedChild();
        if (isSelected) {
            if (currentIdx == 0) {
                timeViewFilper.setInAnimation(context, R.anim.time_view_bottom_in);
                timeViewFilper.setOutAnimation(context, R.anim.time_view_top_out);
                timeViewFilper.showNext();
            }
        } else {
            if (currentIdx == 1) {
                timeViewFilper.setInAnimation(context, R.anim.time_view_top_in);
                timeViewFilper.setOutAnimation(context, R.anim.time_view_bottom_out);
                timeViewFilper.showPrevious();
            }
        }
    }


    /**
     * 设置子View的时间显示
     */
    public void setTimeVew() {
        timeImageViewUnSelected.setImageDrawable(getTimeDrawable(false));
        timeImageViewSelected.setImageDrawable(getTimeDrawable(true));
    }

    public void setCallBack(IOrderItemContentCallBack callBack) {
        this.callBack = callBack;
    }

    //子条目回调函数的接口
    public interface IOrderItemContentCallBack {
        void OrderItemContentCallBack(int type);
    }

    //点击子条目回调函数
    @Override
    @TargetApi(16)
    public void OnRecentCallItemClicked(RecentCallDialog.RecentCallModule module) {
        // The chosen entry's name and phone are saved before setView, and before the broadcast, so
        // any receiver of the broadcast can already find the new row.
        setName(module.getName());
        setPhone(module.getPhone());
        saveData();
        setView();
        notifiDataChange();   /**当有数据改变的时候*/
    }

    private void saveData() {
        OrderModule orderModule = new OrderModule();
        orderModule.setName(getName());
        orderModule.setPhone(getPhone());
        orderModule.setOrderTime(getRealTime());
        StudentDBManager studentDBManager = new StudentDBManager(context);
        // The id returned here is what the later delete and the detail screen use to find this
        // order.
        row_id = studentDBManager.addOrder(orderModule);
        studentDBManager.close();
    }

    //删除子条目订单信息的回调函数
    @Override
    public void DeleteOrderDialogCallBack(int what) {
        // Other values are ignored. callBack must be set, or the delete throws after the database
        // row is already gone.
        if (what == DeleteOrderDialog.DELETE_ORDER) {
            //删除内容
            StudentDBManager studentDBManager = new StudentDBManager(context);
            // Removes the order by the row id stored when it was saved or set.
            studentDBManager.deleteOrderHistoryByID(self.row_id);
            studentDBManager.close();
            // Clearing both fields makes setView treat the slot as empty, which hides the detail
            // icon and flips the time view back to index 0.
            setName(null);
            setPhone(null);
            setView();
            notifiDataChange();  //当有数据改变的时候
            callBack.OrderItemContentCallBack(OrderContentPanelFragment.REFRESH_DATA);
        } else if (what == DeleteOrderDialog.Call_Person) {
            //拨打
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhone()));
            context.startActivity(intent);
        }
    }

    //点击进入详情的点击事件
    private class ToDetailImgOnClickListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The detail screen receives name, phone and row_id as extras. The cast below requires
            // context to be an Activity, otherwise it throws ClassCastException.
            Intent intent = new Intent(context.getApplicationContext(), StudentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", getName());
            bundle.putString("phone", getPhone());
            bundle.putLong("row_id", getRow_id());
            intent.putExtras(bundle);
            self.context.startActivity(intent);
            ((Activity) self.context).overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
        }
    }

    //根据是否选中绘制时间文字
    Drawable getTimeDrawable(boolean isSelected) {
        // This local copy takes the same value as the field and is used as the drawable's text.
        String time = getTime();
        int backgroun_color;
        Drawable drawable;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 14sp to pixels and truncates the result. For example, a scaled density of 3.0
        // gives 42 px.
        float textSizeSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        int textSize = (int) textSizeSp;
        // The two branches differ only in their background color: light_red for the selected image
        // and time_view_green for the unselected one.
        if (isSelected) {
            backgroun_color = context.getResources().getColor(R.color.light_red);
            drawable =
                    TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT)
                            .fontSize(textSize).bold().endConfig().buildRound(time, backgroun_color);
        } else {
            backgroun_color = context.getResources().getColor(R.color.time_view_green);
            drawable =
                    TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT)
                            .fontSize(textSize).bold().endConfig().buildRound(time, backgroun_color);
        }
        return drawable;
    }

    /***
     * 如果当数据改变的时候就发广播来提醒
     */
    private void notifiDataChange() {
        // Sends the ServiceReciver.ORDER_HSITORY_CHANGE action with no extras, so receivers learn
        // only that order data changed.
        Intent intent = new Intent(ServiceReciver.ORDER_HSITORY_CHANGE);
        context.sendBroadcast(intent);
    }

    /**
     * 子View点击事件
     */
    private class OrderItemViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps on a filled slot do nothing here. Filled slots respond to a long press instead.
            if (self.status == STATUS_NOT_SETTED) {
                showRecentCallDialog();
            }
        }

        private void showRecentCallDialog() {
            RecentCallDialog recentCallDialog = new RecentCallDialog(self.context);
            recentCallDialog.setCallBack(self);
            // The dialog gets the shared static LoadData.recentCallModuleList and reads that same
            // list object for its rows.
            recentCallDialog.setData(LoadData.recentCallModuleList).show();
        }
    }

    /**
     * 子View长按事件
     */
    private class OrderItemViewOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (self.status == STATUS_IS_SETTED) {
                new DeleteOrderDialog(context, self).show();
            }
            // Returning false leaves the long press unconsumed, so the click listener may still
            // run on release. With status set, that click does nothing.
            return false;
        }
    }
}
