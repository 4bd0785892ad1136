/*
 * Shows a confirm dialog with OK and cancel buttons and a checkbox image bound to one stored
 * boolean preference. The image reflects the stored value when the dialog is built, and each tap
 * flips and saves that value. Both buttons call an optional callback and then dismiss.
 */
package com.teldalia.kt.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class DialogValidationCode extends Dialog {

	public DialogValidationCode(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	/**
	 * The context is passed in separately because the checkbox listener reads and writes the
	 * preference through it long after construction.
	 */
	public DialogValidationCode createDialog(final Context context, final IDialogCancel click) {

		if("sdk".equals("Mongolia"))
			setContentView(R.layout.dialog_validation_code);
		else
			setContentView(R.layout.dialog_validation_code);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		setCanceledOnTouchOutside(true);
		Button btnOk = (Button) findViewById(R.id.btn_dialog_validation_code_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_validation_code_cancel);
		final ImageView ivCheckBox = (ImageView) findViewById(R.id.iv_dialog_validation_code_cb);

		boolean pre = PreferenceUtil.getDialogValidationCodePref(context);
		// Picks the checked or unchecked drawable from the stored value, so the box opens in the
		// state last saved.
		ivCheckBox.setBackgroundResource(pre?R.drawable.login_sign_pwd_off_on:R.drawable.login_sign_pwd_off);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null click is allowed, and the button then only dismisses.
				if (click!=null){
					click.ok();
				}
				dismiss();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click!=null){
					click.cancel();
				}
				dismiss();
			}
		});

		ivCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current value again instead of keeping a local flag, so the stored
				// preference stays the single source of truth. For example, stored false becomes
				// true, is saved, and shows the checked image.
				boolean pre = PreferenceUtil.getDialogValidationCodePref(context);
				pre = !pre;
				PreferenceUtil.setDialogValidationCodePref(context,pre);
				ivCheckBox.setBackgroundResource(pre?R.drawable.login_sign_pwd_off_on:R.drawable.login_sign_pwd_off);
			}
		});
		// Turns off the platform's back-key cancel, leaving the buttons as the way to close the
		// dialog.
		setCancelable(false);

		return this;
	}


	public interface IDialogCancel {
		void ok();
		void cancel();
	}
}
