/*
 * Shows a non-cancelable loading dialog with a spinning image and a message line. createDialog
 * must run first: it sets the content view, sizes the window through Utils.setParams, sets the
 * image drawable and starts the round_loading animation. setMessage and setTextSize only find
 * their TextView once that content view is set. The back key still closes the dialog, through
 * onKeyDown.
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

public class WebPageLoadProgressDialog extends Dialog {

    private Context context = null;
    private ImageView imageView = null;

    public WebPageLoadProgressDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
    }

    public WebPageLoadProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * drawable is a resource id that becomes the image background. The method returns this so
     * calls can be chained, as in createDialog(id).setMessage(text).
     */
    public WebPageLoadProgressDialog createDialog(int drawable) {
        this.setContentView(R.layout.webpageloadprogressdialog);

        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        Utils.setParams(lay, context, 0.3, 0.8);

        imageView = (ImageView) findViewById(R.id.loadingImageView);

        if (imageView != null) {
            imageView.clearAnimation();
        }
        imageView.setBackgroundResource(drawable);
        Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.round_loading);

        // setFillAfter keeps the image in the animation's end state once the animation stops.
        anim1.setFillAfter(true);
        imageView.startAnimation(anim1);

        this.setCancelable(false);

        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public WebPageLoadProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(strMessage);

        return this;
    }

    public void setTextSize(float size) {
        TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setTextSize(size);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }

        return true;
    }

}
