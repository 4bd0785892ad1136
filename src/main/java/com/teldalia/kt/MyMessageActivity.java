/*
 * Shows the current user's push messages as a list, with a delete mode and a clear-all action. On
 * create, rspHandler is registered with PushMessageAdapter and sent message 0. That message reads
 * the stored push messages for the user saved under "key_user", turns each one into text entries,
 * and passes them to the adapter. The adapter and the handler share the messageTexts list, and the
 * static isDeleteState flag switches how rows are drawn. Clear-all resets the screen at once and
 * deletes the stored rows on a background thread.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teldalia.kt.adapter.PushMessageAdapter;
import com.teldalia.kt.beens.PushMessage;
import com.teldalia.kt.beens.PushMessageText;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private Button btn_delete;
	private Button btn_clear;
	private RelativeLayout rl_have_message;
	private RelativeLayout rl_no_message;
	/**
	 * The flag is static, so it outlives this instance. It is reset to false by the back button,
	 * the back key and clear-all, so a new opening does not start in delete mode.
	 */
	public static boolean isDeleteState = false;
	private PushMessageAdapter adapter;
	/**
	 * This one list instance is cleared, refilled and handed to the adapter. Its size decides
	 * whether the delete button does anything.
	 */
	private ArrayList<PushMessageText> messageTexts = new ArrayList<PushMessageText>();
	private static final String TAG = "MyMessageActivity";
	private ListView lv_Message;  //消息列表

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		// Registering the handler lets the adapter post messages to it. Message 0 reloads the list
		// from the database.
		PushMessageAdapter.addRespondHandler(rspHandler);
		setView();
		// The reload is queued instead of run directly. It therefore runs on the main looper after
		// onCreate returns, by which time setView has built the adapter and the layouts the
		// handler uses.
		rspHandler.obtainMessage(0).sendToTarget();
		ActivityPager.listActivity.add(this);
	}

	private void setView() {
		rl_have_message = (RelativeLayout) findViewById(R.id.rl_my_message_list);
		rl_no_message = (RelativeLayout) findViewById(R.id.rl_no_message);
		ll_back = (LinearLayout) findViewById(R.id.line_my_message_back);
		ll_back.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_my_message_delete);
		btn_delete.setOnClickListener(this);
		btn_clear = (Button) findViewById(R.id.btn_my_message_clear);
		btn_clear.setOnClickListener(this);
		lv_Message = (ListView) findViewById(R.id.lv_my_message);
		
		adapter = new PushMessageAdapter(MyMessageActivity.this);
		lv_Message.setAdapter(adapter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityPager.listActivity.remove(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.line_my_message_back) {  //返回
			isDeleteState = false;
			finish();
		} else if (id == R.id.btn_my_message_delete) { //删除
			// On an empty list the delete button does nothing, so delete mode can't be entered
			// with nothing to delete.
			if (0 == messageTexts.size()) {
				return;
			}
			
			// In delete mode a press leaves the mode and hides clear; otherwise it enters the mode
			// and shows clear. notifyDataSetChanged redraws the rows so they follow the new flag.
			if (isDeleteState) {
				btn_delete.setText(R.string.message_can_quite_time);
				btn_clear.setVisibility(View.GONE);
				isDeleteState = false;
				adapter.notifyDataSetChanged();
				
			} else {
				btn_delete.setText(R.string.message_can_quite_time_finish);
				btn_clear.setVisibility(View.VISIBLE);
				isDeleteState = true;
				adapter.notifyDataSetChanged();
				
			}
		} else if (id == R.id.btn_my_message_clear) {  //清空
			// The list and views are reset first, so the screen shows no messages before the
			// database delete has finished.
			messageTexts.clear();
			rl_have_message.setVisibility(View.GONE);
			rl_no_message.setVisibility(View.VISIBLE);
			btn_clear.setVisibility(View.GONE);
			isDeleteState = false;
			btn_delete.setText(R.string.message_can_quite_time);
			adapter.setMessageTexts(messageTexts);
			
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					long flag = LoveAroundDataBase
							.getInstance(MyMessageActivity.this).deletePushMessageTextbyUser(
									Utils.getStringSharedPreferences(
											MyMessageActivity.this,
											"key_user"));
					// A nonzero result is only logged; a zero result is ignored without notice.
					if (flag != 0) {
						Log.i("tag", "已清空所有数据");
					}
				}
			}).start();
		}
	}
	
	//点击物理按键
	public boolean onKeyDown(int keyCode,KeyEvent event) {  
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			isDeleteState = false;
			finish();
		}
		
	    return super.onKeyDown(keyCode, event);  
	}  

	/**
	 * 从数据库查询消息后通过Handle来更新界面
	 */
	@SuppressLint("HandlerLeak")
	Handler rspHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Log.i("tag", "-----去数据库查询消息条数");
				// Clearing first stops a repeated message 0 from duplicating entries. One
				// PushMessage can add several texts.
				messageTexts.clear();
				List<PushMessage> messages = LoveAroundDataBase
						.getInstance(MyMessageActivity.this).queryAllPushMessageTextbyUser(
								Utils.getStringSharedPreferences(
										MyMessageActivity.this, "key_user"));
				for (PushMessage pushMessage:messages) {
					messageTexts.addAll(pushMessage.parseData2TextList());
					// The unread counter is set to 0 only inside the loop, so it stays unchanged
					// when no stored messages are found.
					BaseMapFragment.messageNeverReadCounter = 0;
					Log.i("tag", messageTexts.toString());
				}
				// The adapter gets the list only when it has entries; an empty result just
				// switches to the no-message layout.
				if (messageTexts.size() != 0) {
					rl_have_message.setVisibility(View.VISIBLE);
					rl_no_message.setVisibility(View.GONE);
					adapter.setMessageTexts(messageTexts);
				} else {
					rl_have_message.setVisibility(View.GONE);
					rl_no_message.setVisibility(View.VISIBLE);
				}
				
				Log.i("tag", "--------刷新消息列表");
				break;
			}
		}
	};
	
}
