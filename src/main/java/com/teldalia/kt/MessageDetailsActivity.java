package com.teldalia.kt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.beens.PushMessageText;
import com.e1858.wuye.R;

/**
 * 消息详情: one message of the message centre, given as "messageText".
 */
public class MessageDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);
		// Without the extra, the three fields keep their layout text and back still works.
		PushMessageText text = (PushMessageText) getIntent().getSerializableExtra("messageText");
		if (text != null) {
			((TextView) findViewById(R.id.tv_message_details_title)).setText(text.getTitle());
			((TextView) findViewById(R.id.tv_message_details_time)).setText(text.getTimestamp());
			((TextView) findViewById(R.id.tv_message_details_content)).setText(text.getMessage());
		}
		findViewById(R.id.line_message_details_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
