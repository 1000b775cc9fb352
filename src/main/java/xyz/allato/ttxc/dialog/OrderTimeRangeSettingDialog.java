/*
 * Settings dialog, built on CommonDialog's frame, that picks a start and an end value for the
 * order range with two NumberPickers running from 0 to 23. Both pickers open on the values stored
 * in AppConfig. Whenever the start picker changes, the lowest value the end picker allows is moved
 * to follow it. On confirm, both values go back to the caller under "order_start" and "order_end",
 * and the dialog closes.
 */
package xyz.allato.ttxc.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.util.AppConfig;

public class OrderTimeRangeSettingDialog extends CommonDialog implements NumberPicker.OnValueChangeListener{
    ViewGroup myContent;
    OrderTimeRangeSettingDialog _this = this;
    NumberPicker startPicker;
    NumberPicker endPicker;
    public OrderTimeRangeSettingDialog(Context context, CommonDialogCallBack commonDialogCallBack) {
        super(context, commonDialogCallBack);
    }

    @Override
    public void setMyContentView(TextView titleView,
                                 ViewGroup contentViewGroup,
                                 View comfirmButton,
                                 LayoutInflater layoutInflater) {
        titleView.setText(getContext().getResources().getString(R.string.settings_order_time_range));

        myContent = (ViewGroup) layoutInflater.inflate(R.layout.dialog_settings_order_time_range, null);

        initView();

        // Replaces CommonDialog's dismiss-only listener. It sends the two current picker values,
        // then dismisses.
        comfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("order_start", startPicker.getValue());
                contentValues.put("order_end", endPicker.getValue());
                commonDialogCallBack.commonDialogCallBack(contentValues);
                _this.dismiss();
            }
        });

        contentViewGroup.addView(myContent);
    }

    private void initView(){
        startPicker = (NumberPicker) myContent.findViewById(R.id.dialog_settings_order_time_start);
        endPicker = (NumberPicker) myContent.findViewById(R.id.dialog_settings_order_time_end);

        startPicker.setMaxValue(23);
        startPicker.setMinValue(0);
        // Only the start picker registers this listener, so changes to the end picker trigger
        // nothing.
        startPicker.setValue(AppConfig.getOderStartTime());
        startPicker.setOnValueChangedListener(this);

        endPicker.setMaxValue(23);

        // The end picker's minimum is one above the stored start, clamped to 23: a start of 9
        // gives 10, and a start of 23 gives 23.
        int end_val =AppConfig.getOderStartTime()+1;
        if(end_val>23){
            end_val=23;
        }
        endPicker.setMinValue(end_val);
        endPicker.setValue(AppConfig.getOderEndTime());
    }
    /**
     * Once the user changes the start, the end minimum becomes the start value itself, not start +
     * 1. For example, a new start of 14 lets the end go down to 14.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if(picker.getId()==R.id.dialog_settings_order_time_start){
            int start_val = picker.getValue();
            endPicker.setMinValue(start_val);
        }
    }
}
