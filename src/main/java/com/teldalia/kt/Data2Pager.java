/*
 * Fragment that shows one child's profile: photo, sex icon, name, birth, height, weight, phone,
 * IMEI and mark icon. The child is looked up in LoveAroundDataBase by the stored "key_user" and
 * "current_imei". It redraws in onResume and whenever an ACTION_IMEI_CHANGE broadcast arrives. A
 * download broadcast swaps in the photo for the named IMEI, and the zdjt action is forwarded to
 * SendMessage.receiverRegister. The static listChild, noUsedmarkPid and bitmapsMap in
 * ActivityPager are shared with other screens; onActivityResult reloads them from the database.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class Data2Pager extends Fragment implements View.OnClickListener {
	/**
	 * Root view; it is null until onCreateView runs, which is why the receiver checks it before
	 * touching views.
	 */
	View v;

	private Activity context;
	private static final String ACTION_MESSAGE_ZDJT ="com.example.load.zdjt";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityPager.ACTION_IMEI_CHANGE);
		filter.addAction("com.example.utils.download");
        filter.addAction(Data2Pager.ACTION_MESSAGE_ZDJT);
		// Registered on the host activity in onCreate and removed in onDestroy, so broadcasts are
		// received while the fragment has no view.
		context.registerReceiver(receiver, filter);
	}

	@SuppressLint("WrongViewCast")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.child_data_info_layout, container, false);
		Log.e("tag", "v=" + (v == null));
		// The cdi_lin block is always hidden when the view is built.
		RelativeLayout lin = (RelativeLayout) v.findViewById(R.id.cdi_lin);
		lin.setVisibility(View.GONE);
		Button butConn = (Button) v.findViewById(R.id.cc_btn_conn);
		butConn.setOnClickListener(this);
		v.findViewById(R.id.cdif_edit).setOnClickListener(this);
		v.findViewById(R.id.cc_btn_zdjt).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		updataUi();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ActivityPager.ACTION_IMEI_CHANGE.equals(intent.getAction())) {
				if (v != null) {
					updataUi();
				}
			}else if("com.example.utils.download".equals(intent.getAction())){
				String imei = intent.getStringExtra("imei");
				Log.e("tag", "通知广播更新的imei:" + imei);
				// Only a bitmap already in the shared cache is used; on a miss the current image
				// stays as it is.
				Bitmap bm = ActivityPager.bitmapsMap.get(imei);
				if (bm != null && v != null) {
					ImageView iv = (ImageView) v.findViewById(R.id.cc_image);
					iv.setImageBitmap(bm);
				}
			}else if(Data2Pager.ACTION_MESSAGE_ZDJT.equals(intent.getAction())){
			    SendMessage.receiverRegister(this, intent, context);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			int tt = data.getIntExtra("data", 0);
			Log.e("tag", "data回传了" + tt);
			initValues(getActivity());

		        // After the reload, exactly one child means it becomes "current_imei" without a
		        // choice; with more children the stored IMEI is left unchanged.
		        if (ActivityPager.listChild.size() == 1) {
					Utils.setSharedPreferencesAll(
							getActivity(),
							ActivityPager.listChild.size() > 0 ? ActivityPager.listChild
									.get(0).getImei() : "null", "current_imei");

				}

		}
	}

	private void initValues(Context context) {
		// Fills ActivityPager.listChild and noUsedmarkPid for the stored account; the bitmap cache
		// is then cleared and rebuilt from each child's image file.
		LoveAroundDataBase.getInstance(getActivity()).queryAllChilds(
				Utils.getStringSharedPreferences(getActivity(),
						"key_user"), ActivityPager.listChild,
						ActivityPager.noUsedmarkPid);
		ActivityPager.bitmapsMap.clear();

		for (Child child : ActivityPager.listChild) {
			String imageUrl = child.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl)) {
				// decodeFile gives null for a missing or unreadable file; that child's image is
				// then deleted and downloaded again. A child with an empty imageUrl gets no cache
				// entry, so updataUi shows the default picture.
				Bitmap bm = BitmapFactory.decodeFile(imageUrl);
				if (bm != null) {
					ActivityPager.bitmapsMap.put(child.getImei(), bm);
					continue;
				}
				//本地文件不可用，删除旧图片并重新下载
				ActivityPager.delAllImage(imageUrl);
				ActivityPager.downLoadImage(child, context);
			}
		}

	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void updataUi() {
		// The child is queried again on every call, so edits saved in the database appear on the
		// next resume.
		child = LoveAroundDataBase.getInstance(context).queryChild(
				Utils.getStringSharedPreferences(context,
						"key_user"),
				Utils.getStringSharedPreferences(context, "current_imei"));
		Log.e("tag", child.toString());
		// 获取头像图标
		Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
		if (bm != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.cc_image);
			iv.setImageBitmap(bm);
		} else {
			ImageView iv = (ImageView) v.findViewById(R.id.cc_image);
			iv.setImageResource(R.drawable.defualt_img);
		}
		Log.e("tag", "child.getSex()=" + child.getSex());
		// Sex value 0 shows the girl icon; any other value shows the boy icon.
		if (child.getSex() == 0) {
			ImageView iv = (ImageView) v.findViewById(R.id.cc_sex_image);
			iv.setImageResource(R.drawable.girl);
		} else {
			ImageView iv = (ImageView) v.findViewById(R.id.cc_sex_image);
			iv.setImageResource(R.drawable.boy);
		}
		// 设置字段值
		((TextView) v.findViewById(R.id.cc_name)).setText(child.getName());
		((TextView) v.findViewById(R.id.cc_brith)).setText(child.getBirdth());
		((TextView) v.findViewById(R.id.cc_height)).setText(child.getHeight()
				+ "cm");
		((TextView) v.findViewById(R.id.cc_weight)).setText(child.getWeight()
				+ "kg");
		((TextView) v.findViewById(R.id.cc_phone)).setText(child.getPhone());
		((TextView) v.findViewById(R.id.cc_imei)).setText(child.getImei());

		ImageView mark = (ImageView) v.findViewById(R.id.cc_mark_image);
		// getMarkPickID is used directly as an index into MarkIcon.iconArray, so it must lie
		// within that array's bounds.
		Drawable srcDrawable = getResources().getDrawable(
				MarkIcon.iconArray[child.getMarkPickID()]);
		srcDrawable.setAlpha(255);
		mark.setBackgroundDrawable(srcDrawable);
	}

    /**
     * Last child drawn by updataUi.
     */
    Child child;

}
