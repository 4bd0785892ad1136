/*
 * Shows a dialog with a title, a message and a prefilled text field, and passes the edited text
 * back through PriorityListener when OK is pressed. The constructor only stores the context.
 * createDialog inflates the layout, sizes the window and wires both buttons, so it must run before
 * show and before the view fields are used.
 */
package com.teldalia.kt.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class InputDialog extends Dialog {

    private Context context;

    public InputDialog(Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
    }

    public InputDialog createDialog(String title, String message, String target, String okStr, String canStr,
                                    final PriorityListener listener) {
        setContentView(R.layout.input_dialog);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        Utils.setParams(lay, context, 0.8);

        // title
        tv_title = (TextView) findViewById(R.id.dcon_title);
        tv_title.setText(title);
        // message
        tv_message = (TextView) findViewById(R.id.dcon_message);
        tv_message.setText(message);
        // input text
        targetEditText = (EditText) findViewById(R.id.target_input_view);
        targetEditText.setText(target);
        // Puts the cursor after the prefilled text so that typing appends to it.
        targetEditText.setSelection(targetEditText.length());
        // ok
        TextView tvOk = (TextView) findViewById(R.id.btn_ok);
        // A null label keeps the layout's own text.
        if (okStr != null) {
            tvOk.setText(okStr);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so createDialog needs a non-null
                // listener. It receives the raw text, not trimmed.
                listener.refreshPriorityUI(targetEditText.getText().toString());
                InputDialog.this.dismiss();
            }
        });
        // cancel
        TextView tvCan = (TextView) findViewById(R.id.btn_cancel);
        if (canStr != null) {
            tvCan.setText(canStr);
        }
        tvCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.this.dismiss();
            }
        });
        // Back and outside taps do not close the dialog, so the two buttons are the only way out;
        // both dismiss, but only OK reports.
        this.setCancelable(false);
        return this;
    }

    EditText targetEditText;
    TextView tv_title;
    TextView tv_message;

    public interface PriorityListener {

        /**
         * 确定时回传输入内容
         */
        void refreshPriorityUI(String input);
    }

}
