/*
 * Shows a dialog that cannot be cancelled and offers two ways to get an image into
 * ActivityAddChild: picking one from the gallery (request code 2) or taking a photo with a camera
 * app (request code 1), which is told to write to IMG.jpg at the external storage root. Both
 * requests are started from the activity, so their results return to that activity's
 * onActivityResult.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.teldalia.kt.ActivityAddChild;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.io.File;

public class SelectImageDialog extends Dialog implements android.view.View.OnClickListener {
	private ActivityAddChild context;
	File tempFile;
	public SelectImageDialog(ActivityAddChild context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		tempFile = new File(Environment
				.getExternalStorageDirectory(), "IMG.jpg");
		setCancelable(false);
		setContentView(R.layout.select_image_dialog);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.4, 0.8);
		

		findViewById(R.id.sid_location).setOnClickListener(this);
		findViewById(R.id.sid_carmea).setOnClickListener(this);

	}

	@Override
	@SuppressLint("SdCardPath")
	public void onClick(View v) {
		int idd = v.getId();
		if (idd == R.id.sid_location) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			context.startActivityForResult(intent, 2);
		} else if (idd == R.id.sid_carmea) {
			Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));

			context.startActivityForResult(cameraintent, 1);
		}
		// The dialog dismisses itself after either choice, as the picker or the camera opens.
		dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// setCancelable(false) stops the back key from closing the dialog by default, so this
		// dismisses it explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
