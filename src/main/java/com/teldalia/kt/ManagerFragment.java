/*
 * Lists the user's children from the shared ActivityPager.listChild with their cached avatars, and
 * opens a per-child dialog that starts the check, edit, set-time and OTA screens or queues reset
 * and delete requests through ShakeAndVibrate. Deletion has two phases: delChild records the
 * pending Child and queues a request, and completion can arrive through handler message 32814, a
 * broadcast carrying a "del" extra, or the delOk callback. Each success path calls notifyMessage1,
 * which removes the child from the local database, reloads the list and resets current_imei. The
 * progress dialog in customDialog is shared between the delete confirmation and all of these
 * completion paths.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.ble.OtaUpdataActiviyt;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ManagerFragment extends Fragment implements ObjectManagementActivity.ObjectManagerCallback {
	private static final String TAG = "ManagerFragment";
	// Request code used for both adding and editing a child, so onActivityResult reloads the list
	// after either screen returns.
	public static final int RESULT_ADD = 0;
	View v;
	private FragmentActivity activity;
	private MyAdapter adapter;
	ObjectManagementActivity.ObjectManagerCallback callback;
	OperateDialog myDialog;
	// Progress dialog shown while a delete is pending; each completion path dismisses it and sets
	// it to null so a later path does not dismiss it twice.
	private CustomProgressDialog customDialog;
	// Child whose delete request is outstanding; every success path reads it, so those paths rely
	// on delChild having run first.
	Child delChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityPager.ACTION_IMEI_CHANGE);
		filter.addAction("com.example.utils.download");
		filter.addAction(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity);
		// The receiver and the handler registered here are removed again in onDestroy, so they
		// stay live for the whole fragment lifetime rather than the view's.
		activity.registerReceiver(receiver, filter);
		ShakeAndVibrate.addResponHandler(handler);
		callback = this;
		
		// When the host was started with the extra noName equal to "noName", the add-child prompt
		// is shown at once.
		String noName = activity.getIntent().getStringExtra("noName");
		if ("noName".equals(noName)) {
			showDialog();	
		}
	}
	
	// The prompt's cancel button exits and its OK button opens ActivityAddChild; that result
	// returns to onActivityResult under RESULT_ADD.
	public void showDialog() {
		new ConfirmDialog(activity).createDialog(
				getString(R.string.has_no_child),
				getString(R.string.title_hint),
				getString(R.string.exit), new ConfirmDialog.OnBttonClick() {
					@Override
					public void clickcan() {
						// Finishes every non-null activity held in ActivityPager.listActivity
						// before finishing the host itself.
						for (Activity s : ActivityPager.listActivity) {
							if (s != null) {
								s.finish();
							}
						}

						activity.finish();
						if ("sdk".equals("ktwangK") || "sdk".equals("sdk")) {
						} else {
							ServiceUtils.stopLoveRoundService(activity);
							SocketUtils.stopSavService(activity);
							ShakeAndVibrate.loopState = false;
							System.exit(0);
						}
					}

					@Override
					public void clickOK() {
						Intent intent = new Intent(activity,
								ActivityAddChild.class);
						startActivityForResult(intent, RESULT_ADD);
					}
				}).show();
	}

	// Reloads listChild and noUsedmarkPid from the database for the user stored under key_user,
	// then rebuilds bitmapsMap keyed by IMEI. A stored image path that fails to decode is deleted
	// and downloaded again, and the download broadcast later refreshes the list. Children with a
	// null or empty path get no map entry, so the adapter shows the default drawable for them.
	private void initValues(Context context) {
		LoveAroundDataBase.getInstance(activity).queryAllChilds(
				Utils.getStringSharedPreferences(activity, "key_user"),
				ActivityPager.listChild, ActivityPager.noUsedmarkPid);
		// Clearing first drops bitmaps of children that are no longer in the list.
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
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the reload also runs when the add or edit screen is
		// cancelled.
		if (requestCode == RESULT_ADD) {
			initValues(activity);
			adapter.notifyDataSetChanged();
			// When the list holds exactly one child, for example the first one just added, its
			// IMEI becomes current_imei; with two or more children the stored choice is left
			// unchanged.
			if (ActivityPager.listChild.size() == 1) {
				Utils.setSharedPreferencesAll(activity,
						ActivityPager.listChild.size() > 0 ? ActivityPager.listChild
								.get(0).getImei() : "", "current_imei");
			}
		}
	}
	
	// These overrides only delegate to Fragment; OperateDialog's calls to startActivity and
	// startActivityForResult resolve to them, so results come back to this fragment.
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.child_list_layout, container, false);

		v.findViewById(R.id.line_manager_obj).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With children present the header button closes the host; with none it
						// shows the add-child prompt again instead of leaving.
						if (ActivityPager.listChild.size() > 0) {
							activity.finish();
						} else {
							showDialog();
						}
					}
				});

		v.findViewById(R.id.line_manager_obj_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adding is refused once the list holds more than 7 children, so this
						// button can grow the list to at most 8; at size 8 only the toast appears.
						if (ActivityPager.listChild.size() > 7) {
							Toast.makeText(activity, activity.getString(R.string.not_add_child), Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(activity,
								ActivityAddChild.class);
						startActivityForResult(intent, RESULT_ADD);
					}
				});

		// 对象列表
		ListView list = (ListView) v.findViewById(R.id.is_list);
		// The adapter reads ActivityPager.listChild directly, so every change to that list must be
		// followed by notifyDataSetChanged.
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("tag", ActivityPager.listChild.get(position).toString());
				// A new OperateDialog is built for each tap and bound to the tapped Child;
				// myDialog keeps only the latest one.
				myDialog = new OperateDialog(activity,
						ActivityPager.listChild.get(position));
				myDialog.show();
			}
		});
		return v;
	}

	@Override
	public void onDestroy() {
		// Must mirror the registrations in onCreate, otherwise the receiver and handler would keep
		// referencing this destroyed fragment.
		activity.unregisterReceiver(receiver);
		ShakeAndVibrate.removeResponHandler(handler);
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ActivityPager.listChild.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Child; callers index listChild directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			System.out.println("child.getName");
			// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.list_child_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.ic_image);
				holder.tv = (TextView) convertView
						.findViewById(R.id.ic_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Child child = ActivityPager.listChild.get(position);
			Bitmap bm = ActivityPager.bitmapsMap
					.get(child.getImei());
			// The avatar is looked up by IMEI in bitmapsMap, and the default drawable is used when
			// initValues stored none.
			if (bm != null) {
				holder.image.setImageBitmap(bm);
			} else {
				holder.image.setImageResource(R.drawable.defualt_img);
			}
			holder.tv.setText(child.getName());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView image;
		TextView tv;
		TextView tvBattery;
	}

	class OperateDialog extends Dialog implements View.OnClickListener {

		private Child child;

		/**
		 * Each of the seven buttons routes to onClick, which dispatches on the view id.
		 */
		public OperateDialog(Context context, Child child) {
			super(context, R.style.CustomProgressDialog);
			setCancelable(true);
			this.child = child;
			setContentView(R.layout.edit_single_child_dialog);
			WindowManager.LayoutParams lay = getWindow().getAttributes();
			Utils.setParams(lay, context, 0.5, 0.8);
			findViewById(R.id.od_check).setOnClickListener(this);
			findViewById(R.id.od_edit).setOnClickListener(this);
			findViewById(R.id.od_del).setOnClickListener(this);
			findViewById(R.id.od_obj_data).setOnClickListener(this);
			findViewById(R.id.od_reset_factory).setOnClickListener(this);
			findViewById(R.id.od_set_time).setOnClickListener(this);
			findViewById(R.id.od_ota_updata).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.od_check) {
				check();
			} else if (id == R.id.od_edit) {
				edit();
			} else if (id == R.id.od_del) {
				del();
			} else if (id == R.id.od_obj_data) {
				intentToObjMmsData();
			} else if (id == R.id.od_reset_factory) {
				reset();
			} else if (id == R.id.od_set_time) {
				setTime();
			} else if (id == R.id.od_ota_updata) {
				updataOTA();
			}
		}

		/**
		 * Returns without feedback when Utils.isHasBleSystemFeature reports no BLE support.
		 * Otherwise it opens OtaUpdataActiviyt for the first listBleFile entry whose IMEI matches
		 * this child and whose type is 0; if none matches, a toast appears and the dialog stays
		 * open.
		 */
		private void updataOTA() {
			if (!Utils.isHasBleSystemFeature(getActivity())) {
				return;
			}

			boolean find = false;
			for (UpdataBleFile ble : ActivityPager.listBleFile) {
				if (ble.getImei().equals(child.getImei())) {
					if (ble.getType() == 0) {
						find = true;
						Intent intent = new Intent(getActivity(),
								OtaUpdataActiviyt.class);
						intent.putExtra("updata", ble);
						startActivity(intent);
						break;
					}
				}
			}

			if (!find) {
				Toast.makeText(activity, getString(R.string.ble_is_new),
						Toast.LENGTH_LONG).show();
			} else {
				dismiss();
			}
		}

		private void check() {
			Intent intent = new Intent(activity, ActivityCheckChild.class);
			intent.putExtra("child", child);
			startActivity(intent);
			dismiss();
		}

		private void edit() {
			Intent intent = new Intent(activity, ActivityAddChild.class);
			intent.putExtra("child", child);
			// Editing reuses RESULT_ADD, so the list reload in onActivityResult also runs after an
			// edit.
			startActivityForResult(intent, RESULT_ADD);
			dismiss();
		}

		private void del() {
			// The dialog is dismissed before the confirmation appears; the Child stays captured by
			// this inner class.
			dismiss();
			new ConfirmDialog(activity)
					.createDialog(
							String.format(
									getString(R.string.dialog_confirm_delete_child),
									child.getName()),
							getString(R.string.title_delet_object),
							new ConfirmDialog.OnBttonClick() {
								@Override
								public void clickcan() {
								}

								@Override
								public void clickOK() {
									// Stored in the shared customDialog field so whichever
									// completion path fires first can close it.
									customDialog = new CustomProgressDialog(
											activity)
											.createDialog(R.drawable.refresh_normal);
									customDialog
											.setMessage(getString(R.string.dialog_message_del));
									customDialog.show();
									delChild(child, customDialog);
								}
							}).show();
		}

		private void reset() {
			dismiss();
			new ConfirmDialog(activity).createDialog(child.getName()
					+ getString(R.string.reset_factroy),
					getString(R.string.text_watch_reset_factory_jing_gao),
					new ConfirmDialog.OnBttonClick() {
						@Override
						public void clickcan() {
						}

						@Override
						public void clickOK() {
							// Only queues the reset request; the toast is shown immediately,
							// without waiting for any reply.
							ShakeAndVibrate.addReSetPackage(child.getImei());
							Toast.makeText(activity,
									getString(R.string.setting_message),
									Toast.LENGTH_SHORT).show();
						}
					}).show();
		}
		
		private void setTime() {
			Intent intent = new Intent(getActivity(), ActivitySetTime.class);
			intent.putExtra("child", child);
			startActivity(intent);
			dismiss();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back dismisses the dialog, and returning true for every key means the dialog
			// consumes all key events.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
			}
			return true;
		}

		public void intentToObjMmsData() {
		}

		public void notifyMessage() {
			LoveAroundDataBase.getInstance(activity)
					.deletInfo("imei", child.getImei(),
							"lovearound_data",
							new LoveAroundDataBase.InotifyDBhasChange() {
								@Override
								public void onChange(Object... obj) {
									initValues(activity);
									adapter.notifyDataSetChanged();
									Utils.setSharedPreferencesAll(
											activity,
											ActivityPager.listChild.size() > 0 ? ActivityPager.listChild
													.get(0).getImei() : "null",
											"current_imei");
									if (Utils
											.getStringSharedPreferences(
													activity, "key_blu")
											.equals(child.getImei())) {
										Log.e("tag",
												"删除对象时，关闭掉当前对象的蓝牙连接后台服务");
									}
									dismiss();
									customDialog.dismiss();
								}

								@Override
								public void err(int... code) {
									// 失败
									customDialog.dismiss();
								}
							});
		}

		// 记下待删除的对象，并向服务器发送删除请求
		private void delChild(Child child, final Dialog dialog) {
			// Only one pending delete is tracked; starting a second delete before the first
			// completes overwrites delChild.
			delChild = child;
			ShakeAndVibrate.addDeleteWearer(child.getId());
		}
	}
	
	// Receives messages from ShakeAndVibrate after registration in onCreate; each handled case
	// carries a String in msg.obj.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error case: closes the progress dialog, then shows and logs the text.
			case 31112:
				String error = (String) msg.obj;
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
					customDialog = null;
				}
				Toast.makeText(getActivity(), error + "", Toast.LENGTH_LONG)
						.show();
				Log.i(TAG, error);
				break;
			case 31111:
				String des = (String) msg.obj;
				Log.i(TAG,  des);
				break;
			// Success case, handled the same way as delOk: local removal through notifyMessage1,
			// then the progress dialog is closed.
			case 32814:
				String str = (String) msg.obj;
				Log.i(TAG, "服务器删除成功   ManagerFragment...界面收到》》"+delChild.getImei());
				notifyMessage1(delChild);
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
					customDialog = null;
				}
				Toast.makeText(getActivity(), "ok", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	
	// Deletes rows matching this child's IMEI from lovearound_data. On success it reloads the list
	// and stores the first remaining child's IMEI as current_imei, or the literal string "null"
	// when the list is empty; errors are ignored.
	public void notifyMessage1(Child child) {
		LoveAroundDataBase.getInstance(activity)
				.deletInfo("imei", child.getImei(),
						"lovearound_data",
						new LoveAroundDataBase.InotifyDBhasChange() {
							@Override
							public void onChange(Object... obj) {
								Log.d(TAG, "从数据库删除小孩数据成功。。。");
								initValues(activity);
								adapter.notifyDataSetChanged();
								Utils.setSharedPreferencesAll(
										activity,
										ActivityPager.listChild.size() > 0 ? ActivityPager.listChild
												.get(0).getImei() : "null",
										"current_imei");
							}

							@Override
							public void err(int... code) {
							}
						});
	}

	// Handles two actions. A download notice only refreshes the list so newly saved avatars can
	// appear, and the task action carries the delete outcome in its "del" extra.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent intent) {
			if ("com.example.utils.download".equals(intent.getAction())) {
				String imei = intent.getStringExtra("imei");
				Log.i("tag", "通知广播更新的imei:" + imei);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			// This is a separate check rather than an else branch, so a single intent is tested
			// against both actions.
			if (intent.getAction().equals(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity)) {
					String err = intent.getStringExtra("del");
					// Only the exact text "ok" counts as success; any other value is shown to the
					// user as the error message.
					if (err.equals("ok")) {
						Log.i(TAG, "服务器删除成功   ManagerFragment...界面收到》》"+delChild.getImei());
						notifyMessage1(delChild);
						if (customDialog != null && customDialog.isShowing()) {
							customDialog.dismiss();
							customDialog = null;
						}
					} else {
						if (customDialog != null && customDialog.isShowing()) {
							customDialog.dismiss();
							customDialog = null;
						}
						Toast.makeText(getActivity(), err + "", Toast.LENGTH_LONG)
						.show();
						Log.i(TAG, err);
					}
			}
		}
	};

	@Override
	public void delOk() {
			Log.i(TAG, "服务器删除成功   ManagerFragment...callback》》"+delChild.getImei());
			notifyMessage1(delChild);
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.dismiss();
				customDialog = null;
			}
			Toast.makeText(getActivity(), "ok", Toast.LENGTH_LONG)
			.show();
	}

	@Override
	public void delFaile(String errStr) {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
			customDialog = null;
		}
		Toast.makeText(getActivity(), errStr + "", Toast.LENGTH_LONG)
		.show();
		Log.i(TAG, "callback///"+errStr);
	}
}
