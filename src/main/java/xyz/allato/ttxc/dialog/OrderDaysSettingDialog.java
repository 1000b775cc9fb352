/*
 * Settings dialog for the "order days" value, built on CommonDialog's frame. A seek bar picks a
 * count, and a text view shows it. Seek bar progress runs 2 lower than the day count shown. The
 * stored value comes from AppConfig when the dialog opens. On confirm, the number in the text view
 * goes back to the caller under the key "order_days", and the dialog closes.
 */
package xyz.allato.ttxc.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.util.AppConfig;

public class OrderDaysSettingDialog extends CommonDialog implements SeekBar.OnSeekBarChangeListener{
    ViewGroup myContent;
    OrderDaysSettingDialog _this =this;
    SeekBar seekBar;
    TextView daysView;
    public OrderDaysSettingDialog(Context context, CommonDialogCallBack commonDialogCallBack) {
        super(context, commonDialogCallBack);
    }

    @Override
    public void setMyContentView(TextView titleView,
                                 ViewGroup contentViewGroup,
                                 View comfirmButton,
                                 LayoutInflater layoutInflater) {
        titleView.setText(getContext().getResources().getString(R.string.settings_order_days));

        myContent = (ViewGroup) layoutInflater.inflate(R.layout.dialog_settings_order_days, null);

        daysView = (TextView)myContent.findViewById(R.id.dialog_settings_order_day_text_view);
        seekBar = (SeekBar) myContent.findViewById(R.id.dialog_settings_order_day_seekbar);
        // The text is set before the seek bar, so daysView shows the stored value even when
        // setProgress leaves progress unchanged and fires no change event.
        initDaysView();
        initSeekBar();

        // Replaces CommonDialog's dismiss-only listener. It parses the displayed number, sends it
        // under "order_days", then dismisses.
        comfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("order_days",
                        Integer.valueOf(daysView.getText().toString()));
                commonDialogCallBack.commonDialogCallBack(contentValues);
                _this.dismiss();
            }
        });

        contentViewGroup.addView(myContent);
    }

    private void initDaysView(){
        int order_days = AppConfig.getShowDays();
        daysView.setText(String.valueOf(order_days));
    }

    private void initSeekBar(){
        seekBar.setOnSeekBarChangeListener(this);
        // Progress is the day count minus 2, so a stored value of 7 days sets progress 5.
        seekBar.setProgress((AppConfig.getShowDays()-2));
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reverses the offset: progress 0 shows 2 days, and progress 5 shows 7.
        int days_count = (progress+2);
        daysView.setText(String.valueOf(days_count));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
