/*
 * Serializable base for pushed messages, with public fields for user, content, type, timestamp, a
 * raw data string and a read flag that starts as unread. getTypeByJsonStr reads only the "type"
 * key from raw JSON. parseData2TextList turns the data field, expected to hold a JSON array, into
 * PushMessageText items.
 */
package com.teldalia.kt.beens;

import com.teldalia.kt.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessage implements Serializable {
	private static String TAG = "PushMessage";

	/**
	 * 公告消息
	 */
	public static final int TYPE_TEXT_OF_MSG = 0;
	/**
	 * 平台软件消息
	 */
	public static final int TYPE_SOFT_OF_MSG = 1;

	/**
	 * 未读
	 */
	public static final int HAS_READ_FALSE = 0;
	/**
	 * 已读
	 */
	public static final int HAS_READ_TRUE = 1;

	public String user;
	public String content;
	public int type;
	public String timestamp;
	public String data;
	public int hasRead = HAS_READ_FALSE;

	/**
	 * Returns 0, the same value as TYPE_TEXT_OF_MSG, both when "type" is absent and when msgJson
	 * is not valid JSON.
	 */
	public static int getTypeByJsonStr(String msgJson) {
		JSONObject ob = null;
		int type = 0;
		try {
			ob = new JSONObject(msgJson);
			type = ob.optInt("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Returns null for null or empty data and for text that is not a JSON array. If a later
	 * element is not an object, only the items parsed before it are returned.
	 */
	public ArrayList<PushMessageText> parseData2TextList() {
		if (data == null || data.equals(""))
			return null;
		JSONArray array;
		ArrayList<PushMessageText> list = null;
		try {
			array = new JSONArray(data);
			list = new ArrayList<PushMessageText>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject ob = array.getJSONObject(i);
				PushMessageText text = new PushMessageText();
				text.setId(ob.optInt("id", 0));
				text.setTitle(ob.optString("title"));
				// Each element's "type" goes into type_text, not into the inherited type field.
				text.setType_text(ob.optInt("type", 0));
				text.setMessage(ob.optString("message", ""));
				text.setTimestamp(ob.optString("timestamp", ""));
				list.add(text);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parse Data2TextList error");
			e.printStackTrace();
		}
		return list;
	}

}
