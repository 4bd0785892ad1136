/*
 * Builds several modal dialogs on one Dialog subclass. Each create method loads its own layout,
 * sizes the window through Utils.setParams, wires buttons that run a caller-supplied callback and
 * then dismiss, and returns this so the caller can call show() on the result. A builder must run
 * before the dialog is shown, because the layout and listeners exist only after it. Builders that
 * find a title and message store those views in shared fields, so the fields hold whatever the
 * last such builder found. The Bluetooth update builder also drives an inner list adapter whose
 * rows grey out once tapped, and the back key dismisses every one of these dialogs.
 */
package com.teldalia.kt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.ble.OtaUpdataActiviyt;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.io.Serializable;
import java.util.List;

public class ConfirmDialog extends Dialog {
	/**
	 * Kept for window sizing, string and layout lookups, and starting activities; the Bluetooth
	 * update builder also casts it to Activity.
	 */
	private Context context;

	public ConfirmDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
	}

	/**
	 * Passes null for both button labels, so both buttons keep the text from the layout.
	 */
	public ConfirmDialog createDialog(String message,String title,final OnBttonClick click) {
		createDialog(message,title,null,null, click);
		return this;
	}

	/**
	 * Only the cancel label is overridden; the OK button keeps its layout text.
	 */
	public ConfirmDialog createDialog(String message,String title,String canStr, final OnBttonClick click) {
		createDialog(message,title,null,canStr, click);
		return this;
	}
	
	/**
	 * A null okStr or canStr leaves that button's layout text unchanged. The callback runs before
	 * dismiss, and click is called without a null check, so callers must pass one.
	 */
	public ConfirmDialog createDialog(String message,String title,String okStr,String canStr, final OnBttonClick click) {
		setContentView(R.layout.dialog_confirm);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.dcon_title);
		tv_title.setText(title);
		tv_message = (TextView) findViewById(R.id.dcon_message);
		tv_message.setText(message);
		setCanceledOnTouchOutside(true);
		TextView tvOk=(TextView) findViewById(R.id.dcon_ok);
		if (okStr!=null) {
			tvOk.setText(okStr);
		}
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickOK();
				dismiss();

			}
		});
		TextView tvCan=(TextView) findViewById(R.id.dcon_can);
		if (canStr!=null) {
			tvCan.setText(canStr);
		}
		tvCan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickcan();
				dismiss();

			}
		});
		// Stops the platform's own back-key cancel. The onKeyDown override below still closes the
		// dialog on back via dismiss, and neither callback runs in that case.
		setCancelable(false);
		return this;
	}

	public interface OnBttonClick {
		void clickOK();

		void clickcan();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Uses a layout with no title or message set by code, so tv_title and tv_message are left as
	 * the last builder set them.
	 */
	public ConfirmDialog createDialog(final OnBttonClick click) {
		setContentView(R.layout.dialog_del_tra_his_loc);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		setCanceledOnTouchOutside(true);
		TextView tvOk=(TextView) findViewById(R.id.dcon_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickOK();
				dismiss();

			}
		});
		TextView tvCan=(TextView) findViewById(R.id.dcon_can);
		tvCan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickcan();
				dismiss();

			}
		});
		setCancelable(false);
		return this;
	}
	
	/**
	 * 带名称输入框的创建群组对话框
	 */
	public ConfirmDialog createGroupeDialog(String message, String title, String canStr, final OnBtnClickGetText click) {
		// The typed name is trimmed before delivery, so "  team " reaches clickOK as "team", and
		// blank input arrives as an empty string.
		setContentView(R.layout.dialog_create_group);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.tv_dialong_create_group_title);
		tv_title.setText(title);
		tv_message = (TextView) findViewById(R.id.tv_dialog_create_group_msg);
		tv_message.setText(message);
		final EditText etName=(EditText)findViewById(R.id.et_dialog_create_group_name);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btn_dialog_create_groupe_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.clickOK(etName.getText().toString().trim());
				dismiss();
			}
		});
		
		findViewById(R.id.btn_dialog_create_group_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.clickcan();
				dismiss();
			}
		});
		setCancelable(false);
		return this;
	}

	public interface OnBtnClickGetText{
		void clickOK(String msg);
		void clickcan();
	}

	/**
	 * Has a single OK button. A null click is allowed, and OK then only dismisses.
	 */
	public ConfirmDialog createOkDialog(String message,String title,final OnBttonClick click){
		setContentView(R.layout.dialog_ok_confirm);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.dcon_title);
		tv_title.setText(title);
		tv_message = (TextView) findViewById(R.id.dcon_message);
		tv_message.setText(message);
		findViewById(R.id.dcon_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click!=null) {
					click.clickOK();
				}
				dismiss();

			}
		});
		setCancelable(false);
		return this;
	}

	/**
	 * Builds the same layout and behaviour as createOkDialog.
	 */
	public ConfirmDialog createKotDialog(String message,String title,final OnBttonClick click){
		setContentView(R.layout.dialog_ok_confirm);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.dcon_title);
		tv_title.setText(title);
		tv_message = (TextView) findViewById(R.id.dcon_message);
		tv_message.setText(message);
		findViewById(R.id.dcon_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click!=null) {
					click.clickOK();
				}
				dismiss();

			}
		});
		setCancelable(false);
		return this;
	}

	public interface OnTimePick{
		void clickOk(int high ,int low);
	}

	/**
	 * The TimeView gets its listener, limits and units before initValue receives the defaults. OK
	 * passes getHigh and getLow to the callback, while cancel dismisses without calling it.
	 */
	public ConfirmDialog createTimePickerDialog(int hourDefault,int minDefault,final OnTimePick click){
		setContentView(R.layout.dialog_time_picker);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.dcon_title);

		final TimeView tView = (TimeView) findViewById(R.id.layout_time);
		tView.setLinstener();
		tView.setLimitValues(23, 59, 0, 0);
		tView.setShowLimitValues(23, 59, 0, 0);
		tView.setUnit(1, 1, "时", "分");
		tView.initValue(hourDefault,minDefault,false);
		findViewById(R.id.dcon_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickOk(tView.getHigh(),tView.getLow());
				dismiss();
			}
		});
		findViewById(R.id.dcon_can).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setCancelable(false);
		return this;
	}


	/**
	 * Sets up the same layout, TimeView configuration and buttons as createTimePickerDialog.
	 */
	public ConfirmDialog createAndroidTimePickerDialog(int hourDefault,int minDefault,final OnTimePick click){
		setContentView(R.layout.dialog_time_picker);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8);
		tv_title = (TextView) findViewById(R.id.dcon_title);

		final TimeView tView = (TimeView) findViewById(R.id.layout_time);
		tView.setLinstener();
		tView.setLimitValues(23, 59, 0, 0);
		tView.setShowLimitValues(23, 59, 0, 0);
		tView.setUnit(1, 1, "时", "分");
		tView.initValue(hourDefault,minDefault,false);
		findViewById(R.id.dcon_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.clickOk(tView.getHigh(),tView.getLow());
				dismiss();
			}
		});
		findViewById(R.id.dcon_can).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setCancelable(false);
		return this;
	}
	/**
	 * 蓝牙升级
	 */
	public ConfirmDialog createBleUpdataDialog(final List<UpdataBleFile> list){
		setContentView(R.layout.dialog_ble_updata);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context,0.8,0.8);
		findViewById(R.id.dbu_can).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		final ListView listView= (ListView) findViewById(R.id.dbu_list);
		// The adapter needs an Activity for its layout inflater, so this builder requires an
		// Activity context or the cast fails.
		final BleUpdataAdapter adapter=new BleUpdataAdapter(((Activity)context),list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row reacts only until it is marked clicked, after which further taps on it do
				// nothing.
				if (!list.get(position).isClick()){
					// type 0: bluetooth OTA update
					if (list.get(position).getType()==0){
						// Returning here or on the version check leaves the row unmarked, so the
						// user can tap it again later.
						if (!Utils.isHasBleSystemFeature(context)){
							return;
						}
						// API level 18 is the first Android release with Bluetooth Low Energy
						// support, so older devices get a toast instead.
						if (Build.VERSION.SDK_INT<18){
							Toast.makeText(context,context.getString(R.string.ble_notsuport),Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent=new Intent(context,OtaUpdataActiviyt.class);
						// The item is passed under the key "updata" as a Serializable extra, so
						// the element must actually implement Serializable for this cast to
						// succeed.
						intent.putExtra("updata",(Serializable) list.get(position));
						context.startActivity(intent);
					}
					// Rows of any other type are only marked, with no activity started. For
					// example, tapping a type 1 row just greys it out.
					list.get(position).setClick(true);
					// Makes the list redraw, so getView disables the text of the row just marked.
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		setCancelable(false);
		return this;
	}

	/**
	 * Shares the dialog's list rather than copying it, so setClick changes show up on the next
	 * redraw.
	 */
	class BleUpdataAdapter extends BaseAdapter {
		private Activity context;
		private List<UpdataBleFile> list;
		public BleUpdataAdapter(Activity context, List<UpdataBleFile> list){
			this.context=context;
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the holder stored in the view tag, which avoids a
			// findViewById on every bind.
			ViewHodler holder=null;
			if (convertView==null){
				convertView=context.getLayoutInflater().inflate(R.layout.item_ble_updata,null);
				holder=new ViewHodler();
				holder.title= (TextView) convertView.findViewById(R.id.ibu_text);
				convertView.setTag(holder);
			}else {
				holder=(ViewHodler)convertView.getTag();
			}
			// Shows the IMEI on one line and the message on the next. Type 1 gets the firmware
			// text, and every other type gets the BLE text.
			holder.title.setText(list.get(position).getImei()+"\r\n"+(
					list.get(position).getType()==1?context.getString(R.string.updata_message_firmware):context.getString(R.string.updata_message_ble)));
			// Clicked rows render disabled, which matches the click handler ignoring them.
			holder.title.setEnabled(!list.get(position).isClick());
			return convertView;
		}
	}
	class ViewHodler {
		TextView title;
	}

	/**
	 * 返回键监听处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses directly rather than cancelling, so no callback fires.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		// Returns true for every key, so no key event reaches the default handling.
		return true;
	}


	/**
	 * These are set by the builders that have a title and message. They hold the views from the
	 * most recent of those calls.
	 */
	TextView tv_title,tv_message;

}
