/*
 * Drives a voice-chat screen for one device, identified by an IMEI. It loads stored voice messages
 * from the local database into a list, records a new clip while the talk button is held, and
 * plays, deletes or resends clips from that list. A long press starts recording, finger moves
 * decide between sending and cancelling, and release inserts the clip into the database and queues
 * it through ShakeAndVibrate.addRecordPacket. Broadcasts from the sending layer update each row's
 * send and read state in place. Every change to the shared mChatBeans list is followed by an
 * adapter refresh, and one Handler carries timer and callback work onto the main thread.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.record.MyMediaPlaye;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.GifMovieView;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most screen state lives in fields shared by the anonymous listeners, the adapter and the inner
 * dialog, so they all see each other's changes to mChatBeans, currentPlayPotion and
 * isDelMultiState directly.
 */
public class ActivityChat extends BaseActivity {

	/*-----------------------常量-----------------------------------------------------*/
	private static final String TAG = "ActivityChat";
	/**
	 * How far, in pixels, the finger must move above the top of the record button's parent before
	 * release cancels the clip instead of sending it; see mOnTouchListener.
	 */
	private final int ACTION_MOVE_Y_VALUE = 200;
	/**
	 * Message code that only asks mHandler to refresh the list adapter; it lies outside 1 to 6, so
	 * it never collides with the volume levels.
	 */
	private final int COMMON_HANDLER_WHAT = 10086;
	/**
	 * Divisor for the recorder amplitude in the volume meter: level = 5 * log10(amplitude / 600),
	 * so an amplitude of 6000 gives level 5.
	 */
	public static final int BASE_RADIO_VALUE = 600;// 设定基准值
	// --------------------这个参数作为基准参数，用来说明所有变量的参数-----------开始-------
	private int BASE_LAYOUT_PARAME_WIDTH;
	/**
	 * Bubble height is SCREEN_HEIGHT / 14, for example 1920 / 14 = 137 pixels.
	 */
	private final int BASE_LAYOUT_PARAME_HEIGHT = 14;
	/**
	 * Each unit of clip length adds width / 42 pixels to a bubble, for at most 15 units.
	 */
	private final int BASE_CHAT_BG_WIDTH = 42;
	/**
	 * Every bubble starts at width / 5 pixels, so a zero-length clip still gets a bubble of that
	 * width.
	 */
	private final int MIN_VOICE_BG_WIDTH = 5;
	public static final int BASE_RECORD_TIME_BG_PARAME_WIDTH = 4;
	// -----------------结束-------------------------------------
	private String RECORD_STATE_FLAG;// 增加标识符识别是长按录音的录音状态
	/**
	 * Filled together with SCREEN_HEIGHT by either screen-metric method.
	 */
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	/**
	 * 90 seconds in milliseconds, the delay used by sendTimeOverMessageDelayed.
	 */
	private final long SEND_TIME_OVER = 90 * 1000;// 90秒
	/*-----------------实体--------------------------------------------------------*/
	private ArrayList<ChatBean> mChatBeans;
	/**
	 * Volume meter frames indexed by level minus one: mHandler maps level 1 to index 0, up to
	 * level 6 to index 5.
	 */
	private static int[] imgVoiceBg = { R.drawable.common_recorder_voice_1, R.drawable.common_recorder_voice_2, R.drawable.common_recorder_voice_3, R.drawable.common_recorder_voice_4, R.drawable.common_recorder_voice_5, R.drawable.common_recorder_voice_6 };

	/*-------------------变量--------------------------------------------------------*/
	private Child mChild;
	private ListView mListView;
	private Button mBtnRecord;
	private FrameLayout mFramVoiceBg;
	private ImageView mImgRecordState;
	private LinearLayout mLineBack;
	private TextView mTextVoiceMsg, mTextName, mtvMultiDel;
	private String mUser;
	private String mImei;
	private long mRecodTime, mTimeRecoder;
	/**
	 * isLongClick is set by the long-click listener and gates the touch listener;
	 * isShowVoiceBackgound gates whether the timer posts volume levels and is turned off while the
	 * finger is in the cancel zone.
	 */
	private boolean isLongClick = false, isShowVoiceBackgound = false;
	/**
	 * Index of the row last started playing; it starts at 0 and can point past the end after
	 * deletions, so playRecorderFile resets it or checks its range before use.
	 */
	private int currentPlayPotion;

	/**
	 * Samples amplitude while recording; replaced in startRecorder and cancelled in endRecord.
	 */
	private Timer mTimer;

	/**
	 * Fallback avatar for incoming rows when no bitmap is cached for the current IMEI.
	 */
	Bitmap defaultBmp;

	/*------------------回调/广播---------------------------------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.defualt_img);
		// Both metric calls must run before the adapter lays out rows, since bubble sizes read
		// SCREEN_HEIGHT and BASE_LAYOUT_PARAME_WIDTH.
		getScreenWidthAndHeight();
		BASE_LAYOUT_PARAME_WIDTH = getScreenWidthAndWidth();
		// initData must run before initFindView, because the adapter and the title read mChatBeans
		// and mChild, which initData fills.
		initData();
		initFindView();
		// The listeners attach to views found by initFindView, so this order is fixed.
		initListener();
		initBroadcastFilter();
	}

	/**
	 * Starts a recording when the talk button is long-pressed. It first returns the current row to
	 * its still icon, then asks the recorder to start. Only on success does it switch the label,
	 * stamp the start time and show the volume overlay. isLongClick is set either way so that the
	 * touch listener tracks the rest of the gesture.
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			if (currentPlayPotion >= 0 && currentPlayPotion < mChatBeans.size()) {
				mChatBeans.get(currentPlayPotion).isPlay = true;
				mHandler.sendEmptyMessage(COMMON_HANDLER_WHAT);
			}
			boolean isOnStartRecorderSuccess = MyMediaPlaye.getInstance(ActivityChat.this, mUser).startRecord(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// When the recorder reaches its own maximum duration, the clip is finished and
					// sent, as if the finger had been released below the cancel line.
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						finishRecorder(mUser, mImei, true);
					}
				}
			});
			if (isOnStartRecorderSuccess) {
				MyMediaPlaye.getInstance(ActivityChat.this, mUser).recording();
				RECORD_STATE_FLAG = "talk";
				mBtnRecord.setText(getString(R.string.record_stoptalk));
				mRecodTime = System.currentTimeMillis();
				startRecorder();
			}
			isLongClick = true;
			return false;
		}
	};

	boolean isDelMultiState = false;

	/**
	 * Follows the finger while recording: moving far enough above the button switches the overlay
	 * to cancel mode, and lifting the finger either sends or discards the clip. Returning false
	 * lets the button keep handling the same events, which it needs to detect the long press.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		// Keeps the value from the most recent move event; ACTION_UP reads it, so a release with
		// no move in between reuses the last stored value.
		float motion_event_y;

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (isLongClick) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					// event.getY() is relative to the button and getY() is the button's offset in
					// its parent, so their sum is the finger's position in the parent, and
					// negating it makes upward distance positive. For example, a button at 1700
					// with the finger at -1950 in button coordinates gives 250, which passes 200
					// and shows the cancel icon.
					motion_event_y = -(event.getY() + mBtnRecord.getY());
					if (motion_event_y > ACTION_MOVE_Y_VALUE) {
						isShowVoiceBackgound = false;
						mImgRecordState.setBackgroundResource(R.drawable.action_move_cancel_bg);
						mTextVoiceMsg.setText(getString(R.string.text_cancel_sending_record));
					} else {
						isShowVoiceBackgound = true;
						mTextVoiceMsg.setText(getString(R.string.text_notice_sending_record));
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				{
					isLongClick = false;
					// Sends only when the last measured distance is below 200; at 200 or more the
					// file is deleted.
					finishRecorder(mUser, mImei, motion_event_y < ACTION_MOVE_Y_VALUE ? true : false);
				}
					break;
				}

			}
			return false;
		}
	};
	/**
	 * In multi-delete mode a tap toggles the row's mark and redraws; otherwise it plays or stops
	 * that row's clip.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			if (isDelMultiState) {
				mChatBeans.get(index).isMultiDel = !mChatBeans.get(index).isMultiDel;
				mBaseAdapter.notifyDataSetChanged();
			} else {
				playRecorderFile(index);
			}
		}
	};

	// -------------播放与暂停音乐的高度同步------------------------------------------------------

	public void playRecorderFile(final int position) {

		// Toggles playback for one row. If the file exists and this row is already playing,
		// playback stops and the still icon returns; otherwise playback starts and the callbacks
		// move the animation to this row. If the file is missing, a toast is shown and the row is
		// flagged once with delAuto 1 in the database, which getView draws as a deleted marker.
		final ChatBean chatBean = mChatBeans.get(position);

		final File f = chatBean.getRecordeFile(ActivityChat.this);
		if (f != null && f.exists()) {
			// The last played message may have been deleted since; then this one becomes current.
			if (currentPlayPotion >= mChatBeans.size()) {
				currentPlayPotion = position;
			}
			// After the reset above, currentPlayPotion is in range unless it is negative.
			if ((currentPlayPotion >= 0 && currentPlayPotion < mChatBeans.size())) {
				if (currentPlayPotion == position && MyMediaPlaye.getInstance(ActivityChat.this, mUser).isMyPlaying()) {
					Log.e("tag", "停止播放");
					MyMediaPlaye.getInstance(ActivityChat.this, mUser).stopPlaying();
					// In getView, isPlay true shows the still icon and hides the animated GIF;
					// false shows the animation.
					mChatBeans.get(currentPlayPotion).isPlay = true;
					mHandler.sendEmptyMessage(COMMON_HANDLER_WHAT);
				} else {
					Log.e("tag", "开始播放");
					MyMediaPlaye.getInstance(ActivityChat.this, mUser).startPlaying(new MyMediaPlaye.OnSetPress() {

						@Override
						public void setStart(int max) {
							if (currentPlayPotion < 0 || currentPlayPotion >= mChatBeans.size()) {
								return;
							}
							if (!mChatBeans.get(position).getSourceSendBoolean() && mChatBeans.get(position).getHasRead() == 0) {
								mChatBeans.get(position).setHasRead(1);
								LoveAroundDataBase.getInstance(ActivityChat.this).updateChatVoiceReaded(mUser, mChatBeans.get(position).getImei(), mChatBeans.get(position).getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {

									@Override
									public void onChange(Object... obj) {

									}

									@Override
									public void err(int... code) {

									}
								});
							}
							// Order matters: the old row is reset before currentPlayPotion is
							// overwritten, and when both are the same row the second line wins, so
							// that row animates.
							mChatBeans.get(currentPlayPotion).isPlay = true;
							mChatBeans.get(position).isPlay = false;
							currentPlayPotion = position;
							mHandler.sendEmptyMessage(COMMON_HANDLER_WHAT);

						}

						@Override
						public void setProgress(int press) {

						}

						@Override
						public void setEnd() {

						}

						@Override
						public void setOnComPlete() {
							mChatBeans.get(currentPlayPotion).isPlay = true;
							mHandler.sendEmptyMessage(COMMON_HANDLER_WHAT);
						}

						@Override
						public void err() {
							mChatBeans.get(currentPlayPotion).isPlay = true;
							mHandler.sendEmptyMessage(COMMON_HANDLER_WHAT);
						}

					}, f);

				}
			}
			return;
		}

		// Reached only when the clip file is absent; delAuto 1 is written only the first time, so
		// repeated taps do not rewrite the row.
		Toast.makeText(ActivityChat.this, getString(R.string.recorde_file_not_exit), Toast.LENGTH_SHORT).show();
		if (chatBean.getDelAuto() != 1) {
			chatBean.setDelAuto(1);
			LoveAroundDataBase.getInstance(this).updateChatDel(chatBean, new LoveAroundDataBase.InotifyDBhasChange() {

				@Override
				public void onChange(Object... obj) {
					mBaseAdapter.notifyDataSetChanged();
				}

				@Override
				public void err(int... code) {

				}
			});
		}
	}

	/**
	 * Handles the back bar and the multi-delete confirm bar. Deleting is refused with a toast
	 * while the player reports that it is playing.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.line_chat_main_back: {
				ActivityChat.this.finish();
			}

				break;
			case R.id.tv_chat_main_multi_del: {
				if (!MyMediaPlaye.getInstance(getApplicationContext()).isMyPlaying()){
					new ConfirmDialog(ActivityChat.this).createDialog(getString(R.string.text_del_recorde), getString(R.string._delete), new ConfirmDialog.OnBttonClick() {
						@Override
						public void clickcan() {

						}

						@Override
						public void clickOK() {
							// Collects every row marked in multi-delete mode and hands them to the
							// database in one call; the rows are removed from the list and the
							// mode is left only after the database reports success.
							final ArrayList<ChatBean> delMulBeans = new ArrayList<ChatBean>();
							for (ChatBean delBean : mChatBeans) {
								if (delBean.isMultiDel) {
									delMulBeans.add(delBean);
								}
								delBean.setDelAuto(2);
							}
							LoveAroundDataBase.getInstance(ActivityChat.this).updateChatDelAll(delMulBeans, new LoveAroundDataBase.InotifyDBhasChange() {

								@Override
								public void onChange(Object... obj) {
									mChatBeans.removeAll(delMulBeans);
									isDelMultiState = false;
									mtvMultiDel.setVisibility(View.GONE);
									mBaseAdapter.notifyDataSetChanged();
								}

								@Override
								public void err(int... code) {
									Toast.makeText(ActivityChat.this, "update error", 2000).show();
								}
							});

						}
					}).show();

				}else {
					Toast.makeText(ActivityChat.this, "播放状态中！不能删除。", 2000).show();
				}


			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A long press on a row opens the action dialog for that row; returning true consumes the
	 * press so the item click listener does not also fire.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long l) {
			new ItemLongClickDialog(ActivityChat.this, mChild, position).show();
			return true;
		}
	};

	/**
	 * Per-row action menu: play, delete, resend and enter multi-delete mode. It stores the row
	 * index at creation and reads mChatBeans at that index on each click, so the list must not
	 * change while the dialog is open.
	 */
	class ItemLongClickDialog extends Dialog implements View.OnClickListener {

		ChatBean chatBean;
		TextView play, del, reSend, delMulti;
		int position = 0;

		private ItemLongClickDialog(Context context, Child child, int position) {
			super(context, R.style.CustomProgressDialog);
			this.position = position;
			setCancelable(true);
			setContentView(R.layout.edit_chat_item_dialog);
			WindowManager.LayoutParams lay = getWindow().getAttributes();
			Utils.setParams(lay, context, 0.4, 0.8);
			TextView textView = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_name);
			textView.setText(mChild.getName() + "");
			play = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_play);
			del = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_delete);
			reSend = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_resend);
			delMulti = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_delete_multi);
			play.setOnClickListener(this);
			del.setOnClickListener(this);
			reSend.setOnClickListener(this);
			delMulti.setOnClickListener(this);
			initBtnState(mChatBeans.get(position));
		}

		/**
		 * Play and resend are disabled when the clip file is missing. Resend is also disabled
		 * unless the send state is 1, the state getView draws with the send-fail icon.
		 */
		private void initBtnState(ChatBean chatBean) {
			if (!chatBean.getRecordeFile(ActivityChat.this).exists()) {
				play.setEnabled(false);
				reSend.setEnabled(false);
			}
			if (!(chatBean.getSendState() == 1)) {
				reSend.setEnabled(false);
			}
		}

		@Override
		public void onClick(View v) {
			// Looked up again at click time rather than taken from construction.
			final ChatBean chatBean = mChatBeans.get(position);
			final File file = chatBean.getRecordeFile(ActivityChat.this);
			switch (v.getId()) {
			case R.id.tv_edit_chat_time_dialog_play:
				playRecorderFile(position);
				break;
			case R.id.tv_edit_chat_time_dialog_delete: {
				if (!MyMediaPlaye.getInstance(getApplicationContext()).isMyPlaying()){
					new ConfirmDialog(ActivityChat.this).createDialog(getString(R.string.text_del_recorde), getString(R.string._delete), new ConfirmDialog.OnBttonClick() {
						@Override
						public void clickcan() {

						}

						@Override
						public void clickOK() {
							// delAuto 2 is set before the database update, and the row leaves the
							// list only in the success callback.
							chatBean.setDelAuto(2);
							LoveAroundDataBase.getInstance(ActivityChat.this).updateChatDel(chatBean, new LoveAroundDataBase.InotifyDBhasChange() {

								@Override
								public void onChange(Object... obj) {
									mChatBeans.remove(position);
									mBaseAdapter.notifyDataSetChanged();
								}

								@Override
								public void err(int... code) {
									Toast.makeText(ActivityChat.this, "update error", 2000).show();
								}
							});

						}
					}).show();
				}else {
					Toast.makeText(ActivityChat.this, "播放状态中！不能删除。", 2000).show();
				}
				break;
			}
			case R.id.tv_edit_chat_time_dialog_resend: {
				// Repeats the checks from initBtnState. The database state is set to 0 first; on
				// success the packet is queued and the row shows the progress bar again, ready for
				// a later success or timeout broadcast.
				if (file.exists() && chatBean.getSendState() == 1) {

					LoveAroundDataBase.getInstance(ActivityChat.this).updateChatVoiceSendState(chatBean.getUser(), chatBean.getImei(), chatBean.getId() + "", 0, new LoveAroundDataBase.InotifyDBhasChange() {

						public void onChange(Object... obj) {
							ShakeAndVibrate.addRecordPacket(chatBean, file, mChatBeans.get(position).getRecordeTime());
							mChatBeans.get(position).setSendState(0);
							mBaseAdapter.notifyDataSetChanged();
						}

						@Override
						public void err(int... code) {

						}
					});

				}
				break;
			}
			case R.id.tv_edit_chat_time_dialog_delete_multi:
				// Enters multi-delete mode: every row shows a mark icon, the confirm bar appears,
				// and taps now toggle marks.
				isDelMultiState = true;
				mtvMultiDel.setVisibility(View.VISIBLE);
				mBaseAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Every button closes the dialog, including play and a refused delete.
			dismiss();
		}

	}

	// ------------------语音移动的效果---------------------------------
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Created during activity construction, so it runs on the main thread; the recording
		// TimerTask posts volume levels here instead of touching views itself. Codes 1 to 6 pick a
		// meter frame and COMMON_HANDLER_WHAT redraws the list. Anything else is dropped,
		// including the zero or negative levels from quiet input.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final int num = msg.what;
			if (num >= 1 && num <= 6) {// 音量级别1到6时更新录音图标
				mImgRecordState.setBackgroundResource(imgVoiceBg[num - 1]);
				return;
			}
			switch (msg.what) {
			case COMMON_HANDLER_WHAT:
				mBaseAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives send-result and incoming-message broadcasts. Success and incoming messages are
	 * applied only when their IMEI matches the current_imei preference; read receipts and timeouts
	 * rely on the update methods to match the IMEI themselves. The id extras for success and
	 * timeout are parsed with Integer.parseInt, which throws on non-numeric text.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.utils.sendVoiceOkImei".equals(action)) {// /成功了
				final String imei = intent.getStringExtra("imei");
				final String currentImei = Utils.getStringSharedPreferences(context, "current_imei");
				if (imei.equals(currentImei)) {
					final String id = intent.getStringExtra("id");
					updateListState(imei, Integer.parseInt(id));
				}

			} else if ("com.example.utils.sendVoiceNotOnLineImei".equals(action)) {
				// The not-online notice is shown whatever device it concerns.
				Toast.makeText(ActivityChat.this, getString(R.string.not_on_line_voice), Toast.LENGTH_SHORT).show();
			} else if ("com.example.utils.receiverVoiceOk".equals(action)) {
				// The incoming bean arrives as a serialized extra and is appended to the end of
				// the list.
				final ChatBean bean = (ChatBean) intent.getSerializableExtra("ChatBean");
				final String currentImei = Utils.getStringSharedPreferences(context, "current_imei");
				if (bean.getImei().equals(currentImei)) {
					updateList(bean);
				}
			} else if ("com.example.utils.receiverVoiceHasRead".equals(action)) {
				final String imei = intent.getStringExtra("imei");
				final String id = intent.getStringExtra("id");
				updateListRead(imei, id);
			} else if ("com.example.utils.sendVoiceOverTimeImei".equals(action)) {// 没发送
				final String imei = intent.getStringExtra("imei");
				final String id = intent.getStringExtra("id");
				updateListStateOverTime(imei, Integer.parseInt(id));
			}
		}
	};

	/*----------------------方法--------------------------------------------------------*/

	private void finishRecorder(String user, String imei, boolean isSend) {
		// Ends a recording: it stops the meter and the recorder, stores the elapsed milliseconds
		// in mTimeRecoder, then either turns the last file into a chat row or deletes it. The
		// "talk" check makes extra calls harmless when the max-duration callback and the finger
		// release both arrive.
		if ("talk".equals(RECORD_STATE_FLAG)) {
			RECORD_STATE_FLAG = "";
			mBtnRecord.setText(getString(R.string.record_talk));
			endRecord();
			MyMediaPlaye.getInstance(ActivityChat.this, user).stopRec();
			// Wall-clock time since the long press; a press at 1000 ms stopped at 7500 ms gives
			// 6500.
			mTimeRecoder = System.currentTimeMillis() - mRecodTime;
			final File f = MyMediaPlaye.getInstance(ActivityChat.this, user).getLastFile();
			if (isSend) {
				addNewChat(f);
			} else {
				if (f.exists()) {
					f.delete();
					mFramVoiceBg.setVisibility(View.GONE);
					mImgRecordState.setBackgroundResource(R.drawable.common_recorder_voice_1);
				}
			}
		}
	}

	/**
	 * Builds a ChatBean from the file name and the measured length, then inserts it. The name up
	 * to its first dot is parsed as a long, so "12345.amr" gives 12345, and a name without a dot
	 * or with non-digits throws. After the insert succeeds, the bean returned by the database is
	 * appended and the clip is queued. Returns true once the insert is requested, not when it
	 * finishes.
	 */
	private boolean addNewChat(final File f) {
		if (f == null) {
			return false;
		}
		String name = f.getName().substring(0, f.getName().indexOf("."));
		final ChatBean chatBean = new ChatBean(0, mImei, mUser, 1, mTimeRecoder, Long.parseLong(name), 0);
		LoveAroundDataBase.getInstance(this).insertChatBean(this, chatBean, new LoveAroundDataBase.InotifyDBhasChange() {

			@Override
			public void onChange(Object... obj) {
				updateList((ChatBean) obj[0]);

				ShakeAndVibrate.addRecordPacket(chatBean, f, mTimeRecoder);

			}

			@Override
			public void err(int... code) {

			}
		});
		return true;
	}

	/**
	 * Swaps in a fresh list from the database; the adapter reads the mChatBeans field on every
	 * call, so it uses the new list from then on.
	 */
	private void updateList(String imei) {
		mChatBeans.clear();
		mChatBeans = LoveAroundDataBase.getInstance(this).queryChatInfo(mUser, imei);
	}

	/**
	 * Appends a row and scrolls to the bottom; setSelection is given the size, one past the last
	 * index.
	 */
	private void updateList(ChatBean bean) {
		mChatBeans.add(bean);
		mBaseAdapter.notifyDataSetChanged();
		mListView.setSelection(mChatBeans.size());
	}

	/**
	 * Searches from the end, where new rows are added, and marks read the first row whose source
	 * id and IMEI both match.
	 */
	private void updateListRead(String imei, String sourceId) {
		final int size = mChatBeans.size();
		for (int i = size - 1; i >= 0; i--) {
			final ChatBean bean = mChatBeans.get(i);
			if (sourceId.equals(bean.getSourceID()) && imei.equals(bean.getImei())) {
				bean.setHasRead(1);
				mBaseAdapter.notifyDataSetChanged();
				mListView.setSelection(mChatBeans.size());
				break;
			}
		}
	}

	/**
	 * A success broadcast sets state 2, which getView draws as sent, with the unread marker until
	 * hasRead becomes 1.
	 */
	private void updateListState(String imei, int id) {

		updateListState(imei, id, 2);
	}

	private void updateListState(String imei, int id, int state) {
		final int size = mChatBeans.size();
		for (int i = size - 1; i >= 0; i--) {
			final ChatBean bean = mChatBeans.get(i);
			if (id == bean.getId() && imei.equals(bean.getImei())) {
				bean.setSendState(state);
				mBaseAdapter.notifyDataSetChanged();
				mListView.setSelection(mChatBeans.size());
				break;
			}
		}
	}

	/**
	 * On timeout, a row moves from 0 (progress bar) to 1 (failure icon) only if it is still 0, so
	 * a success broadcast that arrived first and set 2 is not overwritten.
	 */
	private void updateListStateOverTime(String imei, int id) {
		final int size = mChatBeans.size();
		for (int i = size - 1; i >= 0; i--) {
			final ChatBean bean = mChatBeans.get(i);
			if (id == bean.getId() && imei.equals(bean.getImei()) && bean.getSendState() == 0) {
				bean.setSendState(1);
				mBaseAdapter.notifyDataSetChanged();
				mListView.setSelection(mChatBeans.size());
				break;
			}
		}
	}

	/**
	 * Builds one row per ChatBean. Outgoing rows (getSourceSendBoolean true) use the right-hand
	 * views and show send state; incoming rows use the left-hand views and show read state. Rows
	 * are recycled, so each branch sets every view's visibility again, or a reused row would keep
	 * the previous row's state.
	 */
	BaseAdapter mBaseAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public ChatBean getItem(int position) {
			return mChatBeans.get(position);
		}

		@Override
		public int getCount() {
			return mChatBeans.size();
		}

		// Caches the looked-up views in the row's tag, so a recycled row skips findViewById.
		class ViewHolde {
			RelativeLayout rlTime;
			TextView tvTime;

			LinearLayout rlLeft;
			ImageView ivPhotoLeft;
			TextView tvTimeLeft;
			FrameLayout flLeft;
			GifMovieView gifLeft;
			ImageView ivLeft_, ivLeftRead;
			TextView tvDelIconLeft;

			LinearLayout rlRight;
			ImageView ivPhotoRight;
			TextView tvTimeRight;
			FrameLayout flRight;
			GifMovieView gifRight;
			ImageView ivRight_;
			ProgressBar pb;
			ImageView ivRightRead;
			TextView tvDelIconRight;
			ImageView ivDel;

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolde viewHolde = null;
			if (convertView == null) {
				viewHolde = new ViewHolde();
				convertView = LayoutInflater.from(ActivityChat.this).inflate(R.layout.item_chat_list, null);
				viewHolde.rlRight = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_right);
				viewHolde.rlLeft = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_left);

				viewHolde.ivPhotoRight = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_right);
				viewHolde.tvTimeRight = (TextView) convertView.findViewById(R.id.tv_item_chat_time_right);
				viewHolde.flRight = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_right);

				viewHolde.gifRight = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_right);
				viewHolde.ivRight_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_right_);
				viewHolde.pb = (ProgressBar) convertView.findViewById(R.id.pro_item_chat_msg_state_right);
				viewHolde.ivRightRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_right);
				viewHolde.tvDelIconRight = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_right);

				viewHolde.tvTime = (TextView) convertView.findViewById(R.id.tv_item_chat_time);
				viewHolde.ivPhotoLeft = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_left);
				viewHolde.tvTimeLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_time_left);
				viewHolde.flLeft = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_left);

				viewHolde.gifLeft = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_left);
				viewHolde.ivLeft_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_left_);
				viewHolde.ivLeftRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_left);
				viewHolde.tvDelIconLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_left);
				viewHolde.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_chat_del);

				convertView.setTag(viewHolde);

			} else {
				viewHolde = (ViewHolde) convertView.getTag();
			}

			viewHolde.tvTime.setText(mChatBeans.get(position).getTimeString());
			if (mChatBeans.get(position).getSourceSendBoolean()) {
				final ChatBean curBean = mChatBeans.get(position);
				viewHolde.rlLeft.setVisibility(View.GONE);
				viewHolde.rlRight.setVisibility(View.VISIBLE);
				viewHolde.tvTimeRight.setText(curBean.getRecordeTimeString());
				viewHolde.ivPhotoRight.setImageBitmap(curBean.getUserBitmap());
				// Width = width / 5 + (width / 42) * min(length, 15), using integer division. On a
				// 1080-pixel-wide screen, a length of 10 gives 216 + 25 * 10 = 466, and a length
				// of 20 is capped at 216 + 375 = 591.
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BASE_LAYOUT_PARAME_WIDTH / MIN_VOICE_BG_WIDTH + BASE_LAYOUT_PARAME_WIDTH / BASE_CHAT_BG_WIDTH * (curBean.getRecordeTimeInt() > 15 ? 15 : curBean.getRecordeTimeInt()), SCREEN_HEIGHT / BASE_LAYOUT_PARAME_HEIGHT);
				viewHolde.flRight.setLayoutParams(params);
				viewHolde.ivRight_.setVisibility(curBean.isPlay ? View.VISIBLE : View.GONE);
				viewHolde.gifRight.setVisibility(curBean.isPlay ? View.GONE : View.VISIBLE);
				// Send state 0 shows the progress bar, 2 shows the unread marker until hasRead is
				// 1, and any other value, such as 1, shows the failure icon.
				if (curBean.getSendState() == 0) {
					viewHolde.pb.setVisibility(View.VISIBLE);
					viewHolde.ivRightRead.setVisibility(View.GONE);
				} else if (curBean.getSendState() == 2) {
					viewHolde.pb.setVisibility(View.GONE);
					viewHolde.ivRightRead.setVisibility(View.VISIBLE);
					if (curBean.getHasRead() == 1) {
						viewHolde.ivRightRead.setVisibility(View.GONE);
					} else {
						viewHolde.ivRightRead.setBackgroundResource(R.drawable.chat_from_msg_never_reed);

					}
				} else {
					viewHolde.pb.setVisibility(View.GONE);
					viewHolde.ivRightRead.setBackgroundResource(R.drawable.chat_msg_send_fail);
					viewHolde.ivRightRead.setVisibility(View.VISIBLE);
				}

				// delAuto 1 marks a row whose file was found missing on play.
				if (mChatBeans.get(position).getDelAuto() == 1) {
					viewHolde.tvDelIconRight.setVisibility(View.VISIBLE);
				} else {
					viewHolde.tvDelIconRight.setVisibility(View.GONE);
				}

			} else {
				viewHolde.rlRight.setVisibility(View.GONE);
				viewHolde.rlLeft.setVisibility(View.VISIBLE);
				viewHolde.tvTimeLeft.setText(mChatBeans.get(position).getRecordeTimeString());

				Bitmap bt = null;
				try {
					// Incoming avatars come from a bitmap map in ActivityPager keyed by the
					// current IMEI; an exception during the lookup falls back to the default
					// bitmap.
					bt = ActivityPager.bitmapsMap.get(mImei);
				} catch (Exception e) {
				}
				if (bt != null) {
					viewHolde.ivPhotoLeft.setImageBitmap(bt);
				} else {
					viewHolde.ivPhotoLeft.setImageBitmap(defaultBmp);
				}
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BASE_LAYOUT_PARAME_WIDTH / MIN_VOICE_BG_WIDTH + BASE_LAYOUT_PARAME_WIDTH / BASE_CHAT_BG_WIDTH * (mChatBeans.get(position).getRecordeTimeInt() > 15 ? 15 : mChatBeans.get(position).getRecordeTimeInt()), SCREEN_HEIGHT / BASE_LAYOUT_PARAME_HEIGHT);
				viewHolde.flLeft.setLayoutParams(params);
				viewHolde.ivLeft_.setVisibility(mChatBeans.get(position).isPlay ? View.VISIBLE : View.GONE);
				viewHolde.gifLeft.setVisibility(mChatBeans.get(position).isPlay ? View.GONE : View.VISIBLE);
				// voiceType 1 selects a different bubble background for incoming clips.
				if (mChatBeans.get(position).getVoiceType() == 1) {
					viewHolde.flLeft.setBackgroundResource(R.drawable.hjjt_new_bg_selector);
				} else {
					viewHolde.flLeft.setBackgroundResource(R.drawable.item_chat_from_bg_selector);
				}
				if (mChatBeans.get(position).getHasRead() == 1) {
					viewHolde.ivLeftRead.setVisibility(View.GONE);
				} else {
					viewHolde.ivLeftRead.setVisibility(View.VISIBLE);
					viewHolde.ivLeftRead.setBackgroundResource(R.drawable.chat_from_msg_never_reed);

				}
				if (mChatBeans.get(position).getDelAuto() == 1) {
					viewHolde.tvDelIconLeft.setVisibility(View.VISIBLE);
				} else {
					viewHolde.tvDelIconLeft.setVisibility(View.GONE);
				}
			}
			// In multi-delete mode each row shows a mark icon that reflects isMultiDel; outside
			// that mode the icon is hidden.
			if (isDelMultiState) {
				viewHolde.ivDel.setVisibility(View.VISIBLE);
				if (mChatBeans.get(position).isMultiDel) {
					viewHolde.ivDel.setBackgroundResource(R.drawable.ic_chat_item_sel);
				} else {
					viewHolde.ivDel.setBackgroundResource(R.drawable.ic_chat_item_del_un_sel);
				}
			} else {
				viewHolde.ivDel.setVisibility(View.GONE);
			}

			return convertView;
		}

	};

	@Override
	public void onBackPressed() {
		// Back first leaves multi-delete mode, and closes the screen only when that mode is off.
		if (isDelMultiState) {
			isDelMultiState = false;
			mtvMultiDel.setVisibility(View.GONE);
			mBaseAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the volume overlay and samples amplitude every 15 ms after a 10 ms delay. Any earlier
	 * timer is cancelled first, so only one task posts levels. The task runs on the timer's own
	 * thread and only sends messages to mHandler.
	 */
	private void startRecorder() {
		isShowVoiceBackgound = true;
		mImgRecordState.setBackgroundResource(R.drawable.common_recorder_voice_1);
		mFramVoiceBg.setVisibility(View.VISIBLE);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (isShowVoiceBackgound) {
					// The level is 5 * log10(amplitude / 600) cast to int. 6000 gives 5, 60000
					// gives 10, which is dropped, and 600 or less gives 0 or below (log10 of 0 is
					// negative infinity, which casts to Integer.MIN_VALUE). mHandler ignores any
					// level outside 1 to 6.
					mHandler.sendEmptyMessage((int) (5 * Math.log10(MyMediaPlaye.getInstance(ActivityChat.this, mUser).getAmplitude() / ActivityChat.BASE_RADIO_VALUE)));
				}
			}
		}, 10, 15);
	}

	/**
	 * Stops sampling and hides the overlay; the meter image stays on the cancel icon until the
	 * next startRecorder resets it to the first frame.
	 */
	private void endRecord() {
		mImgRecordState.setBackgroundResource(R.drawable.action_move_cancel_bg);
		mFramVoiceBg.setVisibility(View.GONE);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The notification id is the last four characters of the child's IMEI, so an IMEI ending
		// in "0427" gives 427; a shorter or non-numeric IMEI throws.
		final int cc = Integer.parseInt(mChild.getImei().substring(mChild.getImei().length() - 4, mChild.getImei().length()));
		cancelNotify(cc);
		// Undoes the registration made in initBroadcastFilter during onCreate.
		unregisterReceiver(mBroadcastReceiver);
		MyMediaPlaye.getInstance(ActivityChat.this, mUser).stopPlaying();
	}

	private void initData() {
		// mUser and mImei must be read before the query that uses them. Messages are loaded for
		// the current_imei preference, while the notification id comes from the child passed in
		// the intent.
		mUser = Utils.getStringSharedPreferences(ActivityChat.this, "key_user");
		mImei = Utils.getStringSharedPreferences(ActivityChat.this, "current_imei");
		mChatBeans = LoveAroundDataBase.getInstance(ActivityChat.this).queryChatInfo(mUser, mImei);
		// The "child" extra must be present, because initFindView and onDestroy dereference
		// mChild.
		mChild = (Child) (getIntent().getSerializableExtra("child"));
		final int cc = Integer.parseInt(mChild.getImei().substring(mChild.getImei().length() - 4, mChild.getImei().length()));
		Log.i(TAG, "id>>>" + cc);
		cancelNotify(cc);
	}

	/**
	 * Clears the notification with that id only if the shared manager has been created.
	 */
	void cancelNotify(int cc) {
		if (NotifiMessage.mNotificationManager != null)
			NotifiMessage.mNotificationManager.cancel(cc);
	}

	/**
	 * mBroadcastReceiver tells these five actions apart.
	 */
	private void initBroadcastFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.sendVoiceOkImei");
		filter.addAction("com.example.utils.receiverVoiceOk");
		filter.addAction("com.example.utils.sendVoiceNotOnLineImei");
		filter.addAction("com.example.utils.sendVoiceOverTimeImei");
		filter.addAction("com.example.utils.receiverVoiceHasRead");

		Utils.registerAppReceiver(this, mBroadcastReceiver, filter);
	}

	/**
	 * Finds the views, attaches the adapter and scrolls to the newest row; the multi-delete bar
	 * starts hidden.
	 */
	private void initFindView() {
		mLineBack = (LinearLayout) findViewById(R.id.line_chat_main_back);
		mListView = (ListView) findViewById(R.id.lv_chat_list);
		mTextVoiceMsg = (TextView) findViewById(R.id.tv_chat_main_show_notice);
		mTextName = (TextView) findViewById(R.id.tv_chat_main_obj_name);
		mBtnRecord = (Button) findViewById(R.id.btn_chat_add_new_recorder);
		mFramVoiceBg = (FrameLayout) findViewById(R.id.line_chat_main_bg);
		mImgRecordState = (ImageView) findViewById(R.id.iv_chat_main_state);
		mListView.setAdapter(mBaseAdapter);
		mListView.setSelection(mChatBeans.size());
		mListView.setOnItemLongClickListener(onItemLongClickListener);
		mTextName.setText(mChild.getName());
		mtvMultiDel = (TextView) findViewById(R.id.tv_chat_main_multi_del);
		mtvMultiDel.setOnClickListener(mOnClickListener);
		mtvMultiDel.setVisibility(View.GONE);

	}

	/**
	 * Both the long-click and the touch listener go on the record button: the long click starts
	 * recording, and the touch listener follows and ends the same gesture.
	 */
	private void initListener() {
		mLineBack.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mBtnRecord.setOnLongClickListener(mOnLongClickListener);
		mBtnRecord.setOnTouchListener(mOnTouchListener);
	}

	/**
	 * Posts a message with the row id in arg2 and the IMEI in obj, delivered after SEND_TIME_OVER
	 * (90 seconds).
	 */
	private void sendTimeOverMessageDelayed(String imei, int id, int what) {
		Message msg = mHandler.obtainMessage(what);
		msg.arg2 = id;
		msg.obj = imei;
		mHandler.sendMessageDelayed(msg, SEND_TIME_OVER);
	}

	/**
	 * Both metric methods refresh both screen fields; they differ only in which value they return.
	 */
	public int getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		return SCREEN_HEIGHT;
	}

	public int getScreenWidthAndWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		return SCREEN_WIDTH;
	}
}
