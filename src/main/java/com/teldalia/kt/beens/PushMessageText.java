/*
 * Concrete push message that adds id, title, type_text and message to the inherited fields.
 * parsePushMessageText builds one from a JSON string and the stored user.
 * PushMessage.parseData2TextList also fills instances field by field through the setters.
 */
package com.teldalia.kt.beens;

import android.content.Context;

import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageText extends PushMessage implements Serializable {
	private static final String TAG = "PushMessageText";

	public PushMessageText() {
		super();
	}

	private static final long serialVersionUID = -1181371523316736720L;

	private int id;
	private String title;
	private int type_text;
	private String message;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType_text() {
		return type_text;
	}

	public void setType_text(int type_text) {
		this.type_text = type_text;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 已读/未读
	 * 
	 * @param hasRead
	 */
	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public int getHasRead() {
		return hasRead;
	}

	@Override
	public String toString() {
		return "PushMessageText [content=" + content + ", type=" + type
				+ ", timestamp=" + timestamp + ", data=" + data + "]";
	}

	/**
	 * Returns null when jsonObj is not valid JSON, because the exception is raised before ppum is
	 * created. Otherwise, missing keys default to "" or 0 and the message starts unread. user is
	 * the shared-preference value stored under "key_user", read through Utils.
	 */
	public static PushMessage parsePushMessageText(Context context, String jsonObj) {
		PushMessageText ppum = null;
		JSONObject ob = null;
		try {
			ob = new JSONObject(jsonObj);
			ppum = new PushMessageText();
			ppum.user = Utils.getStringSharedPreferences(context,
					"key_user");
			ppum.content = ob.optString("content", "");
			ppum.type = ob.optInt("type", 0);
			ppum.timestamp = ob.optString("timestamp", "");
			ppum.data = ob.optString("data", "");
			ppum.hasRead = HAS_READ_FALSE;
		} catch (JSONException e) {
			Log.e(TAG, "parsePushMessageText ecetion");
			e.printStackTrace();
			return ppum;
		}
		Log.i(TAG, ppum.toString());
		return ppum;
	}

}
