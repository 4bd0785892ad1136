/*
 * Edits up to four quiet-time ranges for one device, identified by the "imei" extra, and sends
 * them to the long-socket server. initValues reads the saved ranges from the local database and
 * builds one inflated row per range through addItemQuite. Each row has start and end buttons, an
 * on/off switch and a delete icon. The cancel button toggles a delete mode that swaps each row's
 * switch for its delete icon and greys out the add and save controls. Saving runs appendMessage to
 * check the rows, then confirms and queues a package. The registered receiver turns the server's
 * result broadcasts into toasts, and an update result also reloads the ranges from the database.
 */
package com.teldalia.kt;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.beens.QuietTime;
import com.teldalia.kt.beens.QuietTimerAllMessage;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.interfaces.OnChangedListener;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.SlipButton;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置静音时段
 */
public class ActivitySetQuietTime1 extends BaseActivity implements
		View.OnClickListener {
	Button oneStart;// 第一个静音时段开始时间
	Button oneEnd;
	Button twoStart;
	Button twoEnd;
	Button threeStart;
	Button threeEnd;
	Button fourStart;
	Button fourEnd;
	Button set;// 设置按钮
	Button can;// 取消按钮
	public static final String ACTION_DEL_QUITE_TIME = "com.example.load.ui.delquite";
	public static final String ACTION_ADD_QUITE_TIME = "com.example.load.ui.addquite";
	private String imei;
	LinearLayout lineSure;
	/**
	 * 在这个布局中添加子项
	 */
	LinearLayout lineRoot;
	/**
	 * Row labels from the quite_time string array, indexed by row position, so the first row uses
	 * entry 0.
	 */
	private String[] quiteTimes;
	ImageButton ibBtnJia;
	/**
	 * Inflated rows in screen order. Its size drives the four-row limit and the enabled state of
	 * the add button, and its indexes give each row its label and its 1-based number in the sent
	 * package.
	 */
	private List<LinearLayout> linList = new ArrayList<LinearLayout>();
	/**
	 * One summary line per row, rebuilt by each appendMessage call and shown either in the save
	 * confirmation or in the invalid-range toast.
	 */
	private List<String> linString = new ArrayList<String>();
	/**
	 * True while the rows show delete icons instead of switches. While it is set, initValues
	 * leaves the rows alone and the back control asks for confirmation.
	 */
	private boolean isDelState = false;
	TextView tvNotice;// 提示
	TextView tvSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_quiet_time1);

		listQuite = new ArrayList<QuietTime>();
		imei = getIntent().getStringExtra("imei");

		tvNotice = (TextView) findViewById(R.id.tv_set_quiet_time1_notice);
		initWebits();
		lineSure = (LinearLayout) findViewById(R.id.line_silence_time_right);
		lineSure.setOnClickListener(this);
		tvNotice.setVisibility(linList.size() == 0 ? View.VISIBLE : View.GONE);
		// Must run after lineSure and tvSure are found, because addItemQuite changes the save
		// control's state for every row it builds. It also updates the notice set just above once
		// rows exist.
		initValues();
		initFilter();

		// Back control: in delete mode the user must confirm in a dialog before the screen closes;
		// otherwise it closes at once.
		findViewById(R.id.line_silence_time_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDelState) {
							new ConfirmDialog(ActivitySetQuietTime1.this)
									.createDialog(
											getString(R.string.set_quite_time_dialog_text),
											getString(R.string.text_notice),
											new ConfirmDialog.OnBttonClick() {

												@Override
												public void clickOK() {
													linList = null;
													linString = null;
													ActivitySetQuietTime1.this
															.finish();
												}

												@Override
												public void clickcan() {

												}
											}).show();
						} else {
							linList = null;
							linString = null;
							ActivitySetQuietTime1.this.finish();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initFilter, which runs from onCreate.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 注册接口
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The success, offline, error and timeout results only show a toast. The update result
			// also calls initValues, so the rows match the database after the server reports the
			// change.
			if ("com.example.utils.setQuiteTimeSuccess".equals(intent.getAction())) {
				Toast.makeText(context,
						getString(R.string.cmd_respone_success),
						Toast.LENGTH_LONG).show();
			} else if ("com.example.utils.setQuiteTimeNotLine".equals(intent
					.getAction())) {
				// The offline toast names the device from the broadcast's own extra, not from this
				// screen's imei field.
				String imei = intent.getStringExtra("imei");
				Toast.makeText(context,
						String.format(getString(R.string.cmd_not_line_respone),
								imei), Toast.LENGTH_LONG).show();
			} else if ("com.example.utils.setQuiteTimeSetErr".equals(intent
					.getAction())) {
				String message = intent.getStringExtra("message");
				Toast.makeText(
						context,
						String.format(getString(R.string.set_err),
								message), Toast.LENGTH_LONG).show();
			} else if ("com.example.utils.setQuiteTimeUpdate".equals(intent.getAction())) {
				Toast.makeText(context,
						getString(R.string.quite_time_update_success),
						Toast.LENGTH_LONG).show();
				initValues();
			} else if ("com.example.utils.setQuiteTimeOverTime".equals(intent
					.getAction())) {
				Toast.makeText(context, getString(R.string.set_over_time),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void initWebits() {
		ibBtnJia = (ImageButton) findViewById(R.id.ib_set_quiet_time_jia);
		quiteTimes = getResources().getStringArray(R.array.quite_time);
		can = (Button) findViewById(R.id.sqt_can);
		can.setOnClickListener(this);
		lineRoot = (LinearLayout) findViewById(R.id.sqt_lin_root);// 在这个布局中添加子项
		ibBtnJia.setOnClickListener(this);
		tvSure = (TextView) findViewById(R.id.tv_set_quite_time_save);
	}

	private void setJiaBtnCanState() {
		ibBtnJia.setEnabled(true);
		ibBtnJia.setBackgroundResource(R.drawable.set_quit_time_img_btn_selector);
	}

	private void setJiaBtnNoCanState() {
		ibBtnJia.setEnabled(false);
		ibBtnJia.setBackgroundResource(R.drawable.set_quit_time_add_normal_enable);
	}

	private void setSureBtnCanState() {
		lineSure.setEnabled(true);
		tvSure.setTextColor(Color.WHITE);
	}

	private void setSureBtnNoCanState() {
		lineSure.setEnabled(false);
		tvSure.setTextColor(Color.GRAY);
	}

	/**
	 * 从数据库取数据
	 */
	private List<QuietTime> listQuite; // 静音时段列表.
	private String currentDbValue;

	private void initValues() {
		// The stored string for this device is parsed into listQuite by
		// QuietTimerAllMessage.getList. It is then sorted by QuietTime's natural order, which is
		// the order the rows appear in.
		currentDbValue = LoveAroundDataBase.getInstance(this).queryQuiteTimesInfo(imei);
		Log.i("tag", "从数据库中获取静音时段 ： " + currentDbValue);
		
		QuietTimerAllMessage.getList(currentDbValue, listQuite);

		Collections.sort(listQuite);
		// In delete mode the current rows stay on screen untouched. Otherwise the layout and
		// linList are cleared first, so addItemQuite's four-row limit counts only the rebuilt
		// rows.
		if (!isDelState) {
			lineRoot.removeAllViews();
			linList.clear();
			for (QuietTime single : listQuite) {
				addItemQuite(lineRoot, single.getRange(), single.getEnable());
			}
		}
	}

	/**
	 * 注册设置静音时段结果的广播
	 */
	private void initFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.setQuiteTimeNotLine");
		filter.addAction("com.example.utils.setQuiteTimeOverTime");
		filter.addAction("com.example.utils.setQuiteTimeSetErr");
		filter.addAction("com.example.utils.setQuiteTimeSuccess");
		filter.addAction("com.example.utils.setQuiteTimeUpdate");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every row inflates buttons with these same ids, so one case serves the start and end
		// buttons of any row, and the pressed view is the one updated.
		case R.id.sqt_one_start:
		case R.id.sqt_one_end:
			int hourDefaule = 0;
			int minDefaule = 0;
			// Seeds the 24-hour picker from the button's text: "07:30" becomes "0730", which gives
			// hour 7 and minute 30. Any text that is not four characters once the colon is removed
			// leaves the picker at 00:00.
			String time = ((Button) v).getText().toString().trim().replace(":", "");
			if (!"".equals(time) && time.length() == 4) {
				hourDefaule = Integer.parseInt(time.substring(0, 2));
				minDefaule = Integer.parseInt(time.substring(2, 4));
			}

			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					((Button) v).setText(Utils.getFormartTime(hourOfDay,minute));
				}
			}, hourDefaule, minDefaule, true).show();
			break;
		case R.id.sqt_can:
			// Delete mode cannot be entered while there are no rows; leaving it is always allowed.
			if (linList.size() == 0 && !isDelState) {
				Toast.makeText(this,
						getString(R.string.set_quite_time_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			isDelState = !isDelState;
			// Entering delete mode greys out add and save, so rows cannot be added or sent while
			// they are being removed. Leaving it re-enables save, and re-enables add only when
			// fewer than four rows remain.
			if (isDelState) {
				can.setText(getString(R.string.message_can_quite_time_finish));
				setJiaBtnNoCanState();
				setSureBtnNoCanState();// 设置确定的灰色
			} else {
				can.setText(getString(R.string.message_can_quite_time));
				setSureBtnCanState();
				if (linList.size() >= 4) {
					setJiaBtnNoCanState();
				} else {
					setSureBtnCanState();
					setJiaBtnCanState();
				}
			}
			// For every current row, shows the delete icon in delete mode and the switch
			// otherwise.
			for (int i = 0; i < linList.size(); i++) {
				 linList.get(i).findViewById(R.id.sb_set_quite_time_jian_del)
				 .setVisibility(isDelState?View.GONE:View.VISIBLE);
				linList.get(i).findViewById(R.id.ib_set_quite_time_jian_1)
						.setVisibility(isDelState ? View.VISIBLE : View.GONE);
			}

			break;
		case R.id.line_silence_time_right:
			sendMessage();
			break;
		case R.id.ib_set_quiet_time_jia:
			addItemQuite(lineRoot, null, true);
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		StringBuffer sbMessage = new StringBuffer(); // 显示信息
		List<QuietTime> newQuietliet = new ArrayList<QuietTime>(); // 对象消息
		// There are three outcomes. If at least one row is valid, a confirmation lists every row
		// and, on OK, queues a package built from only the valid rows. If there are rows but all
		// are invalid, a toast lists them. If there are no rows at all, sendCanMessage clears the
		// device's quiet times.
		if (appendMessage(newQuietliet)) { // 增加消息
			sbMessage.append(getString(R.string.quite_time_set_times) + "\r\n");
			for (String s : linString)
				sbMessage.append(s + "\r\n");// 文本消息
			sbMessage.append("\r\n" +getString( R.string.dialog_confirm_send_mess_set));

			new ConfirmDialog(ActivitySetQuietTime1.this)
					.createDialog(sbMessage.toString(), getString(R.string.title_set_quite_times),
							new ConfirmDialog.OnBttonClick() {

								@Override
								public void clickOK() {
									// 发送静音时段的数据到长连接服务器
									ShakeAndVibrate
											.addQuiteTimePackage(
													imei,
													QuietTimerAllMessage
															.getSetQuiteMessageForLongsocket(
																	imei,
																	newQuietliet));
									Toast.makeText(
											ActivitySetQuietTime1.this,
											getString(R.string.setting_message),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void clickcan() {

								}
							}).show();
		} else {

			if (linString.size() != 0) {
				for (String s : linString)
					sbMessage.append(s + "\r\n");
				sbMessage.append(getString(R.string.message_no_quite_time));
				Toast.makeText(this, sbMessage.toString(), Toast.LENGTH_LONG).show();
			} else {
				sendCanMessage();
			}
		}
	}

	/**
	 * 发送取消的长连接消息
	 */
	private void sendCanMessage() {
		// Queues the same kind of package as sendMessage, but built from an empty list, once the
		// user confirms.
		new ConfirmDialog(ActivitySetQuietTime1.this).createDialog(
				getString(R.string.dialog_confirm_send_mess_clear_quite_times_socket),
				getString(R.string.message_can_quite_time),
				new ConfirmDialog.OnBttonClick() {

					@Override
					public void clickOK() {
						// 发送静音时段的数据到长连接服务器
						ShakeAndVibrate
								.addQuiteTimePackage(
										imei,
										QuietTimerAllMessage
												.getSetQuiteMessageForLongsocket(
														imei,
														new ArrayList<QuietTime>()));
						Toast.makeText(ActivitySetQuietTime1.this, getString(R.string.setting_message),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void clickcan() {

					}
				}).show();
	}

	/**
	 * Checks each row in screen order. Valid rows go into newQuietliet, every row gets a summary
	 * line in linString, and the result is true when at least one row is valid. A row is invalid
	 * when either time is empty or its start is not strictly before its end, so a range cannot
	 * cross midnight.
	 */
	private boolean appendMessage(List<QuietTime> newQuietliet) {
		boolean flag = false;
		linString.clear();
		for (LinearLayout lin : linList) {
			String textStartStr = ((Button) lin.findViewById(R.id.sqt_one_start)).getText()
					.toString().trim();
			String textEndStr = ((Button) lin.findViewById(R.id.sqt_one_end)).getText().toString()
					.trim();// 结束时间

			String textStart = textStartStr.replace(":", "");
			String textEnd = textEndStr.replace(":", "");
			SlipButton slipbtn = (SlipButton) lin.findViewById(R.id.sb_set_quite_time_jian_del);
			System.out.println("???-->" + listSlideBtnCheck.get(slipbtn));

			if (textStart == null || "".equals(textStart) || textEnd == null || "".equals(textEnd)
					|| !compayTwoTime(textStart, textEnd)) {
				linString.add(quiteTimes[linList.indexOf(lin)] + " " + textStartStr + "-"
						+ textEndStr + getString(R.string.quite_time_invalid));
			} else {
				// A valid row becomes a QuietTime with its 1-based position, its switch state and
				// both times joined without colons: "08:00" to "12:30" gives "08001230". Rows
				// whose switch is off are still sent, marked off.
				newQuietliet.add(new QuietTime(linList.indexOf(lin) + 1, slipbtn
						.isChecked(), textStart + textEnd));
				flag = true;
				
				linString.add(quiteTimes[linList.indexOf(lin)] + " " + textStartStr + "-"
						+ textEndStr + " "
						+ (slipbtn.isChecked() ? getString(R.string.quite_time_open) : getString(R.string.quite_time_close)));
			}
		}
		return flag;
	}

	/**
	 * 比较两个时间大小
	 */
	private boolean compayTwoTime(String start, String end) {
		// Compares hours first, and minutes only when the hours match. "0800" against "0801" is
		// true, while "0800" against "0800" and "0800" against "0759" are false. Any string not
		// exactly four characters long gives false.
		if (start.length() == 4 && end.length() == 4) {
			int startHour = Integer.parseInt(start.substring(0, 2));
			int endHour = Integer.parseInt(end.substring(0, 2));
			if (startHour < endHour) {
				return true;
			} else if (startHour == endHour) {
				int startMin = Integer.parseInt(start.substring(2, 4));
				int endMin = Integer.parseInt(end.substring(2, 4));
				if (startMin < endMin) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Latest state of each row's switch: set to true when the row is built and updated on each
	 * toggle. appendMessage reads the switch itself when it builds the package.
	 */
	Map<SlipButton, Boolean> listSlideBtnCheck = new HashMap<SlipButton, Boolean>();

	private void addItemQuite(LinearLayout root, String defaultTime, boolean checked) {
		// Caps the screen at four rows: a fifth call shows a toast and adds nothing.
		if (linList.size() > 3) {
			Toast.makeText(this,
					getString(R.string.quite_time_set_times_max),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(
				R.layout.set_quiet_time_item, null);
		// The row is added to linList before its label is set, so indexOf returns the new row's
		// position for the label lookup.
		linList.add(lin);
		root.addView(lin);
		((TextView) lin.findViewById(R.id.tv_set_quiet_time_1))
				.setText(quiteTimes[linList.indexOf(lin)]);
		Button btStart = (Button) lin.findViewById(R.id.sqt_one_start);
		btStart.setOnClickListener(this);
		btStart.setTextColor(Color.BLACK);
		final Button btEnd = (Button) lin.findViewById(R.id.sqt_one_end);
		btEnd.setOnClickListener(this);
		btEnd.setTextColor(Color.BLACK);
		ImageButton jian = (ImageButton) lin.findViewById(R.id.ib_set_quite_time_jian_1);
		final SlipButton sb = (SlipButton) lin.findViewById(R.id.sb_set_quite_time_jian_del);
		// The start and end buttons can be edited only while the row's switch is on, and the
		// change listener below keeps them in step.
		sb.setChecked(checked);
		btStart.setEnabled(checked);
		btEnd.setEnabled(checked);
		listSlideBtnCheck.put(sb, true);// 滑动开启
		// Fills both buttons from defaultTime. This is a stored range when rows are rebuilt from
		// the database, and null for a row added with the add button.
		Utils.setDefaultValue(btStart,btEnd,defaultTime);
		jian.setTag(lin);

		jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing a row relabels the remaining rows by their new positions, so the labels
				// stay consecutive from the first entry.
				linList.remove(lin);
				root.removeView(lin);
				for (int i = 0; i < linList.size(); i++) {
					((TextView) linList.get(i).findViewById(R.id.tv_set_quiet_time_1))
							.setText(quiteTimes[i]);
				}
				tvNotice.setVisibility(linList.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		sb.setOnChangedListener(new OnChangedListener() {
			
			@Override
			public void setPattView(boolean falg) {
				
			}
			
			@Override
			public void OnChanged(View v, boolean CheckState) {
				listSlideBtnCheck.put((SlipButton) v, CheckState);
				btStart.setEnabled(CheckState);
				btEnd.setEnabled(CheckState);
				
			}
		});

	
		tvNotice.setVisibility(linList.size() == 0 ? View.VISIBLE : View.GONE);

		// In delete mode a newly built row keeps add and save greyed out. Otherwise add stays
		// available below four rows, and the row shows its switch rather than its delete icon.
		if (isDelState) {
			// 增加的那个按钮不能用了
			setSureBtnNoCanState();
			setJiaBtnNoCanState();
		} else {

			if (linList.size() >= 4 || linList.size() == 0)
				setJiaBtnNoCanState();
			else {
				setSureBtnCanState();
				setJiaBtnCanState();
			}

			jian.setVisibility(View.GONE);
			sb.setVisibility(View.VISIBLE);
		}
	}
}
