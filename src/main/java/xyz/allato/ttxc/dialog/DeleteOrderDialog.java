/*
 * Shows a small popup with two choices for an order: delete it, or call the person. The popup
 * reports the choice as an int code through a callback. The outer object is not a Dialog itself.
 * Each show() call inflates the layout, wires both text views so they call the callback and then
 * dismiss, and builds a new inner dialog whose onCreate displays that layout. The inner dialog
 * reads the layout through the shared linearLayout field, so the inflation has to happen before
 * the inner dialog is shown.
 */
package xyz.allato.ttxc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.allato.ttxc.R;

//删除是弹出框显示，两个点击选择 Delete Order | Call Person

public class DeleteOrderDialog {
    private LinearLayout linearLayout;
    private OrderDeleteAlertDialog alertDialog;
    private Context context;
    public static final int DELETE_ORDER = 0;
    public static final int Call_Person = 1;
    private IDeleteOrderDialogCallBack callBack;
    private DeleteOrderDialog _this;
    public DeleteOrderDialog(Context context, IDeleteOrderDialogCallBack deleteOrderDialogCallBack){
        this.context = context;
        this.callBack = deleteOrderDialogCallBack;
        _this = this;
    }
    /**
     * A new layout and a new inner dialog are created on every call. linearLayout must be assigned
     * before alertDialog.show(), because the inner onCreate reads it.
     */
    public void  show(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_delete_order,null);

        TextView deleteTextView = (TextView) linearLayout.findViewById(R.id.dialog_delete_order_delete);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is read only when the view is clicked, which is after show() has
                // assigned it. The callback runs before the dismiss.
                callBack.DeleteOrderDialogCallBack(DELETE_ORDER);
                alertDialog.dismiss();
            }
        });
        TextView callPersonTextView = (TextView) linearLayout.findViewById(R.id.dialog_delete_order_call_person);
        callPersonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.DeleteOrderDialogCallBack(Call_Person);
                alertDialog.dismiss();
            }
        });
        alertDialog = new OrderDeleteAlertDialog(context);
        alertDialog.show();
    }
    /**
     * Shows with no title bar, a cleared background and a 0.6 dim, and displays whichever layout
     * the enclosing object inflated last.
     */
    private class OrderDeleteAlertDialog extends Dialog {
        public OrderDeleteAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(linearLayout);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            window.setBackgroundDrawable(new BitmapDrawable());
            layoutParams.dimAmount = 0.6f;
            window.setAttributes(layoutParams);
        }
    }
    /**
     * Receives DELETE_ORDER (0) or Call_Person (1), depending on which text was tapped.
     */
    public interface IDeleteOrderDialogCallBack{
        public void DeleteOrderDialogCallBack(int i);
    }
}
