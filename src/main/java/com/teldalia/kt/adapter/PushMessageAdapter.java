/*
 * Backs a list of push messages, reusing each row's child views through a ViewHolder stored in the
 * row's tag. The static MyMessageActivity.isDeleteState flag, read on every bind, decides what a
 * row does. In delete mode, the delete button removes the message from LoveAroundDataBase by
 * current user and timestamp, then sends message 0 to the static handler. Otherwise, tapping the
 * row marks the message read and opens MessageDetailsActivity with the message under
 * "messageText". A handler must be registered through addRespondHandler before any delete button
 * is clicked.
 */
package com.teldalia.kt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.kt.MessageDetailsActivity;
import com.teldalia.kt.MyMessageActivity;
import com.teldalia.kt.beens.PushMessageText;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;

public class PushMessageAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<PushMessageText> messageTexts = new ArrayList<PushMessageText>();
	/**
	 * Static, so one handler is shared by every adapter instance; the last one registered receives
	 * the delete notices.
	 */
	private static Handler handler = null;

	/**
	 * Keeps the caller's list itself rather than a copy and redraws, so later changes made by
	 * either side show up here.
	 */
	public void setMessageTexts(ArrayList<PushMessageText> messageTexts) {
		this.messageTexts =messageTexts;
		notifyDataSetChanged();
	}

	public static void addRespondHandler(Handler handler) {
		PushMessageAdapter.handler = handler;
	}
	public PushMessageAdapter(Context context){
		this.context = context;
	}
	
	public int getCount() {
		return messageTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return messageTexts.get(position);
	}

	/**
	 * Row ids are just positions, so an id is only valid until the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when nothing is recycled; a recycled row reuses the holder in
		// its tag and skips the findViewById lookups.
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_message, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layoutItem);
			holder.title = (TextView) convertView.findViewById(R.id.titleItem);
			holder.time = (TextView) convertView.findViewById(R.id.timeItem);
			holder.content = (TextView) convertView.findViewById(R.id.contentItem);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.deleteItem);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(messageTexts.get(position).getTitle());
		// Read messages get a gray title and unread ones black; both branches set a color so a
		// recycled row never keeps the previous message's color.
		if(PushMessageText.HAS_READ_TRUE == messageTexts.get(position).getHasRead()){
			holder.title.setTextColor(context.getResources().getColor(R.color.text_gray));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.text_black));
		}
		holder.time.setText(messageTexts.get(position).getTimestamp());
		holder.content.setText(messageTexts.get(position).getMessage());
		//删除模式条目不可点击
		if(MyMessageActivity.isDeleteState){
			holder.deleteBtn.setBackgroundResource(R.drawable.set_quit_time_plus_normal);
			holder.deleteBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Deletes by the user id saved under "key_user" plus the message timestamp, so
					// the timestamp serves as the per-user key.
					long result = LoveAroundDataBase.getInstance(context).
					deletePushMessageTextbyTimeStemp(Utils.getStringSharedPreferences(context,"key_user"),messageTexts.get(position).getTimestamp());
					if(0!=result){
						Log.i("tag", "成功删除一条消息");
					}else{
						Log.i("tag", "删除消息失败");
					}
					// Sent whether or not the delete succeeded; this adapter's list is left
					// untouched, so the row stays until new data arrives through setMessageTexts.
					handler.obtainMessage(0).sendToTarget();
				}
			});
		}else{
			holder.deleteBtn.setBackgroundResource(R.drawable.more);
			// A recycled row may still hold the delete listener of delete mode.
			holder.deleteBtn.setOnClickListener(null);
			holder.layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Re-checked on click because a layout listener set outside delete mode stays
					// on the row after the mode switches.
					if(!MyMessageActivity.isDeleteState){
						// Changes only the in-memory object, which greys the title at once; this
						// listener writes nothing to the database.
						messageTexts.get(position).setHasRead(PushMessageText.HAS_READ_TRUE);
						PushMessageAdapter.this.notifyDataSetChanged();
						Intent intent = new Intent(context,MessageDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("messageText", messageTexts.get(position));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
				
			});
		}
		return convertView;
	}
	/**
	 * Caches the five child views of one inflated row.
	 */
	private class ViewHolder{
		private LinearLayout layout;
		private TextView title,time,content;
		private TextView deleteBtn;
	}
}
