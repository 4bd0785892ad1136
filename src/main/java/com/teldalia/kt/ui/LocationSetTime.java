/*
 * Lets the user choose a location update interval with a TimeSeekBar, whose position indexes a
 * fixed table of minute values. createDialog inflates the layout and wires the bar and the confirm
 * button, so it must run before show. Moving the bar updates a text label. Confirming shows the
 * chosen value in a toast, passes it to OnBttonClick and dismisses the dialog.
 */
package com.teldalia.kt.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class LocationSetTime extends Dialog {

    private Context context;

    public LocationSetTime(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }

    public LocationSetTime createDialog(final OnBttonClick onBttonClick) {
        setContentView(R.layout.dialog_updata_location);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        Utils.setParams(lay, context, 0.9);
        tvShowMin = (TextView) findViewById(R.id.tv_dialog_show_min);
        bar = (TimeSeekBar) findViewById(R.id.bar);
        bar.setPosition(0);
        // Deferred with post so that it runs in a later pass of the bar's message loop, not inside
        // createDialog.
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.initWebit(0);
            }
        });
        bar.setIchange(new TimeSeekBar.Ichange() {
            @Override
            public void change(int press) {
                // The label shows the value the bar reports, formatted into the string resource,
                // not the matching table entry.
                tvShowMin.setText(String.format(context.getResources().getString(R.string.follow_time_text), press));
            }
        });
        btnSure = (Button) findViewById(R.id.btn_dialog_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bar.getValue() indexes arr, so it must stay between 0 and 4; position 2 gives
                // 10.
                Toast.makeText(context, String.valueOf(arr[bar.getValue()]), Toast.LENGTH_LONG).show();
                onBttonClick.clickOK(arr[bar.getValue()]);
                dismiss();
            }
        });
        return this;
    }

    TextView tvShowMin;
    Button btnSure;
    TimeSeekBar bar;
    /**
     * Values on offer, in order of bar position.
     */
    private int arr[] = { 3, 5, 10, 20, 30 };

    public interface OnBttonClick {

        /**
         * 点击确定
         */
        void clickOK(int value);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Consumes every key; back dismisses even without a cancel setting.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return true;
    }

}
