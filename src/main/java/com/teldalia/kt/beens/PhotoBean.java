package com.teldalia.kt.beens;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wearer's avatar as the socket delivers it: a JSON description and the image bytes.
 */
public class PhotoBean {

	/** the order id of the request, which tells the wearer */
	public String childOrderId;
	private byte[] fileByte;

	/** null when the description is no JSON object or there is no image */
	public static PhotoBean jsonStrAndPayload2Bean(String jsonStr, byte[] payload) {
		if (jsonStr == null || payload == null || payload.length == 0) {
			return null;
		}
		try {
			// Only checked to parse; none of its values are kept.
			new JSONObject(jsonStr);
		} catch (JSONException e) {
			return null;
		}
		PhotoBean bean = new PhotoBean();
		// The payload is kept as given, not copied.
		bean.fileByte = payload;
		return bean;
	}

	public byte[] getFileByte() {
		return fileByte;
	}
}
