/*
 * Shows a read-only detail screen for one Child, which the launching intent passes under "child".
 * The screen shows the photo from ActivityPager's shared bitmap cache, sex, relation, name,
 * birthday, height, weight, phones, IMEI and mark icon. Tapping the edit row or the info row opens
 * ActivityAddChild with request code RESULT_EDIT. When that returns, initValues reloads every
 * child for the stored user into ActivityPager's static lists and rebuilds the bitmap cache, and
 * then updataUi queries this one child again and redraws every field. A receiver for
 * ACTION_MESSAGE_ZDJT lives from onCreate to onDestroy and hands matching broadcasts to
 * SendMessage.receiverRegister.
 */
package com.teldalia.kt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.RelationBean;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class ActivityCheckChild extends BaseActivity implements View.OnClickListener {

	private Child child;
	private TextView mImeiView;
	
	private static final String ACTION_MESSAGE_ZDJT = "com.example.load.CheckChildActivity.zdjt";
	private TextView mPhoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_data_info_layout);
		tvSex= (TextView) findViewById(R.id.cc_sex_text);
		// Callers must put a Child under "child", because the next line dereferences it without a
		// null check.
		child = (Child) getIntent().getSerializableExtra("child");
		// The photo is not decoded here; it is looked up by IMEI in ActivityPager's cache, and if
		// nothing is cached the layout's image stays.
		if (!"".equals(child.getImageUrl())) {
			Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
			if (bm != null) {
				((ImageView) findViewById(R.id.cc_image)).setImageBitmap(bm);
			}
		}
		Log.e("tag", "child.getSex()=" + child.getSex());
		// Sex code 0 sets the girl drawable with the girl label; for any other code the sex image
		// is left as the layout defines it.
		if (child.getSex() == 0) {
			((ImageView) findViewById(R.id.cc_sex_image)).setImageResource(R.drawable.girl);
			tvSex.setText(getResources().getString(R.string.girl_text));
		} else {
			tvSex.setText(getResources().getString(R.string.boy_text));
		}
		// RelationBean turns the stored relationship id and picture id into the label and drawable
		// set a few lines below.
		relation = new RelationBean(this);
		relation.setNameId(child.getRelationship());
		relation.setPhotoId(child.getRelationshipPic());
		((TextView) findViewById(R.id.cc_name)).setText(child.getName());
		Log.i("name", "name=="+child.getName() + (TextView) findViewById(R.id.cc_name));
		((TextView) findViewById(R.id.cc_brith)).setText(child.getBirdth());
		((TextView) findViewById(R.id.cc_height)).setText(child.getHeight() + "cm");
		((TextView) findViewById(R.id.cc_weight)).setText(child.getWeight() + "kg");
		((TextView) findViewById(R.id.tv_child_data_info_relative)).setText(relation.getNameByNameId());
		((ImageView) findViewById(R.id.iv_child_data_info_show_photo)).setBackgroundResource(relation
				.getPhotoByPhotoId());
		mImeiView = (TextView) findViewById(R.id.cc_imei);
		mPhoneView = (TextView) findViewById(R.id.cc_phone);
		mPhoneView.setText(child.getPhone());
		((TextView) findViewById(R.id.cc_user_phone)).setText(child.getUserMobile());
		mImeiView.setText(child.getImei());
		tvTitle = (TextView) findViewById(R.id.cdi_title);
		tvTitle.setText(String.format(getString(R.string.title_object_data), child.getName()));
		butConn = (Button) findViewById(R.id.cc_btn_conn);
		lineBack = (LinearLayout) findViewById(R.id.cdi_line_see_obj);
		lineBack.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		ImageView mark = ((ImageView) findViewById(R.id.cc_mark_image));
		// getMarkPickID indexes MarkIcon.iconArray directly, so it must lie within the array's
		// bounds.
		Drawable srcDrawable = this.getResources().getDrawable(MarkIcon.iconArray[child.getMarkPickID()]);
		srcDrawable.setAlpha(255);
		mark.setBackgroundDrawable(srcDrawable);
		// These four views are hidden unconditionally on this screen, and updataUi never shows
		// them again.
		butConn.setVisibility(View.GONE);
		findViewById(R.id.cc_btn_zdjt).setVisibility(View.GONE);
		findViewById(R.id.cc_un1).setVisibility(View.GONE);
		findViewById(R.id.cc_un2).setVisibility(View.GONE);
		

		// 监听广播
		findViewById(R.id.cdif_edit).setOnClickListener(this);
			// Registered here and unregistered in onDestroy; the two calls must stay paired or
			// onDestroy would unregister a receiver that was never registered.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_MESSAGE_ZDJT);
			registerReceiver(receiver, filter);
		
		// Opens the same editor, with the same request code, as the cdif_edit branch in onClick.
		findViewById(R.id.line_check_obj_info).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentEdit = new Intent(ActivityCheckChild.this, ActivityAddChild.class);
						intentEdit.putExtra("child", child);
						startActivityForResult(intentEdit, RESULT_EDIT);
					}
				});
	}

	private Button butConn;
	private TextView tvState;
	private TextView tvTitle;
	TextView tvSex;
	RelationBean relation;
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// The back row closes the screen; the edit row starts ActivityAddChild for a result.
		if (v.getId() == R.id.cdi_line_see_obj) {// 返回
			finish();
		}else if(v.getId() == R.id.cdif_edit){//更改对象信息
			Intent intentEdit = new Intent(this, ActivityAddChild.class);
			intentEdit.putExtra("child", child);
			startActivityForResult(intentEdit, RESULT_EDIT);
		}
		 else if (v.getId() == R.id.cdif_edit) {// 编辑状态
			Intent intent = new Intent(this, ActivityAddChild.class);
			intent.putExtra("child", child);
			startActivityForResult(intent, RESULT_EDIT);
		}
	}


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 处理接收到的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ZDJT action is acted on; the receiver itself, the intent and the context
			// are handed on unchanged.
			if (ACTION_MESSAGE_ZDJT.equals(intent.getAction())) {
				SendMessage.receiverRegister(this, intent, context);
			}
		}
	};
	/**
	 * Used as the request code for ActivityAddChild and matched again in onActivityResult.
	 */
	public static final int RESULT_EDIT = 1;
	LinearLayout lineBack;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result code is not checked, so any return from the editor, cancel included, reloads
		// the data. If the editor sends back a non-empty "imei", say "A", that child is shown;
		// otherwise null is passed and updataUi falls back to the stored current IMEI.
		if (requestCode == RESULT_EDIT ) {
			if (null != data) {
				String imei = data.getStringExtra("imei");
				if(null != imei&& !"".equals(imei)){
					initValues(this, imei);
					return;
				}
			}
			
			initValues(this, null);
		}
	}

	private void initValues(Context context, String imei) {
		// ActivityPager's static listChild and noUsedmarkPid are passed to the query for the user
		// stored under "key_user", and then the bitmap cache is rebuilt from scratch. For each
		// non-empty image path the file is decoded; on failure delAllImage is called with that
		// path and downLoadImage with that child.
		final LoveAroundDataBase db = LoveAroundDataBase.getInstance(this);
		db.queryAllChilds(Utils.getStringSharedPreferences(this, "key_user"), ActivityPager.listChild, ActivityPager.noUsedmarkPid);
		ActivityPager.bitmapsMap.clear();
		for (Child child : ActivityPager.listChild) {
			String imageUrl = child.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl)) {
				Bitmap bm = BitmapFactory.decodeFile(imageUrl);
				if (bm != null) {
					ActivityPager.bitmapsMap.put(child.getImei(), bm);
				} else {
					ActivityPager.delAllImage(imageUrl);
					ActivityPager.downLoadImage(child, context);
				}
			}
		}
		
		// Runs after the cache is rebuilt, so the photo lookup sees the freshly decoded bitmaps.
		updataUi(imei);
	}
		

	private void updataUi(String imei) {
		if(null == imei){
			// With no IMEI from the editor, the shared-preferences value "current_imei" picks the
			// child.
			imei = Utils.getStringSharedPreferences(ActivityCheckChild.this, "current_imei");
		}
		// Replaces the field, so a later edit tap passes the refreshed child rather than the one
		// from the intent.
		child = LoveAroundDataBase.getInstance(this).queryChild(
				Utils.getStringSharedPreferences(ActivityCheckChild.this, "key_user"),
				imei);
		Log.e("tag",child.toString());
		relation = new RelationBean(this);
		relation.setNameId(child.getRelationship());
		relation.setPhotoId(child.getRelationshipPic());
		Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
		// Unlike onCreate, a missing bitmap resets the view to the default image, so an earlier
		// photo is not left showing.
		if (bm != null) {
			((ImageView) findViewById(R.id.cc_image)).setImageBitmap(bm);
		} else {
			((ImageView) findViewById(R.id.cc_image)).setImageResource(R.drawable.defualt_img);
		}
		Log.e("tag", "child.getSex()=" + child.getSex());
		// Both branches set the sex image here, because the view may still hold the girl drawable
		// from an earlier pass.
		if (child.getSex() == 0) {
			((ImageView) findViewById(R.id.cc_sex_image)).setImageResource(R.drawable.girl);
			tvSex.setText(getResources().getString(R.string.girl_text));
		} else {
			((ImageView) findViewById(R.id.cc_sex_image)).setImageResource(R.drawable.boy);
			tvSex.setText(getResources().getString(R.string.boy_text));
		}
		((TextView) findViewById(R.id.cc_name)).setText(child.getName());
		((TextView) findViewById(R.id.cc_brith)).setText(child.getBirdth());
		((TextView) findViewById(R.id.cc_height)).setText(child.getHeight() + "cm");
		((TextView) findViewById(R.id.cc_weight)).setText(child.getWeight() + "kg");
		((TextView) findViewById(R.id.cc_phone)).setText(child.getPhone());
		((TextView) findViewById(R.id.cc_imei)).setText(child.getImei());
		((TextView) findViewById(R.id.tv_child_data_info_relative)).setText(relation.getNameByNameId());
		((ImageView) findViewById(R.id.iv_child_data_info_show_photo)).setBackgroundResource(relation
				.getPhotoByPhotoId());
		tvTitle.setText(String.format(getString(R.string.title_object_data), child.getName()));
		((TextView) findViewById(R.id.cc_user_phone)).setText(child.getUserMobile());
		ImageView mark = ((ImageView) findViewById(R.id.cc_mark_image));
		Drawable srcDrawable = this.getResources().getDrawable(MarkIcon.iconArray[child.getMarkPickID()]);
		srcDrawable.setAlpha(255);
		mark.setBackgroundDrawable(srcDrawable);
		
	}
}
