package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.PushMessageText;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailsTest {

	@Test
	public void aListedMessageOpensItsDetail() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Host.install(app);
		Utils.setSharedPreferencesAll(app, "u", "key_user");
		String json = new org.json.JSONObject().put("type", 0).put("content", "c").put("timestamp", "261213080000")
				.put("data", "[{\"id\":1,\"title\":\"Hello\",\"type\":0,\"message\":\"School ends early\",\"timestamp\":\"261213080000\"}]").toString();
		PushMessageText text = (PushMessageText) PushMessageText.parsePushMessageText(app, json);
		text.user = "u";
		LoveAroundDataBase.getInstance(app).insertOnePushMessage2Db(text);

		MyMessageActivity list = Host.launch(MyMessageActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.lv_my_message);
		lv.measure(0, 0);
		lv.layout(0, 0, 320, 400);
		lv.getChildAt(0).findViewById(R.id.layoutItem).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof MessageDetailsActivity, 5000));
		assertEquals("School ends early", ((TextView) Host.top().findViewById(R.id.tv_message_details_content)).getText().toString());
	}
}
