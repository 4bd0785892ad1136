/*
 * Shows a non-cancellable loading dialog: an image spinning under the round_loading animation,
 * plus an optional message line. Call createDialog first, since setMessage and setTextSize look up
 * a text view that exists only once its layout is loaded. The back key dismisses the dialog.
 */
package com.teldalia.kt.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class CustomProgressDialog extends Dialog {
	private Context context=null;
	private ImageView imageView=null;

	public CustomProgressDialog(Context context){
		// Falls back to the CustomProgressDialog style when no theme is given.
		this(context,R.style.CustomProgressDialog);
	}


	public CustomProgressDialog(Context context, int theme) {
		super(context,theme);
		this.context=context;
	}

	public CustomProgressDialog createDialog(int drawable){
		setContentView(R.layout.customprogressdialog);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.3, 0.8);
		imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView != null) {
			// Clears any animation left from an earlier createDialog on the same view before
			// starting a new one.
			imageView.clearAnimation();
		}
		imageView.setBackgroundResource(drawable);
		Animation anim1 = AnimationUtils.loadAnimation(context,R.anim.round_loading);
		// Fill-after keeps the image at the animation's end state once a run finishes, instead of
		// snapping back.
		anim1.setFillAfter(true);
		imageView.startAnimation(anim1);
		setCancelable(false);
		return this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 设置加载提示文字
	 * @param strMessage 提示文字
	 * @return 当前对话框
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// Looks the view up on every call. It is only found after createDialog has loaded the
		// layout.
		TextView tvMsgText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsgText.setText(strMessage);
		return this;
	}
	
	public void setTextSize(float size){
		TextView tvMsgText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsgText.setTextSize(size);
	}

	/**
	 * 返回键监听处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		// Consumes every key, and back closes the dialog through dismiss.
		return true;
	}
}
