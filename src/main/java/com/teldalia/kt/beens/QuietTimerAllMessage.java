/*
 * Holds one device's quiet-time periods with an imei, last-update value, updater name and id,
 * keeping the periods both as a QuietTime list and as JSON array text in allnumbers. The
 * constructors keep the two forms consistent by parsing the text with getList or by rendering the
 * list with getQuiteTimeStr. The setters change one form only. getSetQuiteMessageForLongsocket
 * builds the outgoing payload with the entries under "mrs".
 */
package com.teldalia.kt.beens;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuietTimerAllMessage {
	private String imei;
	private long lut;
	private String updateUserName;
	private String updateUserId;
	private List<QuietTime> quietList;
	private String allnumbers;

	public QuietTimerAllMessage(JSONObject allMessages) {
		this.imei = allMessages.optString("imei", "");
		// A non-numeric lut makes parseLong throw NumberFormatException from the constructor.
		this.lut = Long.parseLong(allMessages.optString("lut", "0"));
		this.updateUserId = allMessages.optString("userId", "");
		this.updateUserName = allMessages.optString("userName", "");
		quietList = new ArrayList<QuietTime>();
		// The "mrs" array's text is stored, then parsed into the list; with no array both are empty.
		JSONArray mrs = allMessages.optJSONArray("mrs");
		allnumbers = mrs == null ? "[]" : mrs.toString();
		getList(allnumbers, quietList);
	}

	public QuietTimerAllMessage(String imei, long lut,
			String updateUserName, String updateUserId, List<QuietTime> quietList) {
		super();
		this.imei = imei;
		this.lut = lut;
		this.updateUserName = updateUserName;
		this.updateUserId = updateUserId;
		this.quietList = quietList;
		// An empty list yields "", not "[]".
		this.allnumbers = getQuiteTimeStr(quietList);
	}

	public QuietTimerAllMessage(String imei, long lut,
			String updateUserName, String updateUserId, String allnumbers) {
		super();
		this.imei = imei;
		this.lut = lut;
		this.updateUserName = updateUserName;
		this.updateUserId = updateUserId;
		quietList = new ArrayList<QuietTime>();
		this.allnumbers = allnumbers;
		getList(allnumbers, quietList);
	}

	/**
	 * Clears the list in place and then refills it. Null, empty or unparsable text leaves the list
	 * empty, and non-object elements are skipped. Missing keys default to no 0, enable true and
	 * range "00000000", so an entry {"no":2} becomes period 2, enabled, with range "00000000".
	 */
	public static void getList(String allnumbers, List<QuietTime> list) {
		list.clear();
		if (allnumbers == null || "".equals(allnumbers)) {
			return;
		}
		JSONArray array;
		try {
			array = new JSONArray(allnumbers);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject ob;
			try {
				ob = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			QuietTime quiet = new QuietTime(ob.optInt("no", 0),
					ob.optBoolean("enable", true), ob.optString("range",
							"00000000"));
			list.add(quiet);
		}
	}
	
	/**
	 * Output shape is {"imei":…,"mrs":[{"no":…,"enable":…,"range":…},…]}; if a JSON error occurs,
	 * whatever was built so far is still returned.
	 */
	public static String getSetQuiteMessageForLongsocket(String imei,List<QuietTime> numberList){
		JSONObject mQuiteMessage = new JSONObject();
		JSONArray mQuiteArray = new JSONArray();
		try {
			mQuiteMessage.put("imei", imei);
			for(QuietTime quiet:numberList){
				JSONObject ob=new JSONObject();
				ob.put("no", quiet.getNo());
				ob.put("enable", quiet.getEnable());
				ob.put("range", quiet.getRange());
				mQuiteArray.put(ob);
			}
			mQuiteMessage.put("mrs", mQuiteArray);
	    } catch (JSONException e) {
			e.printStackTrace();
		}
		return mQuiteMessage.toString();
	}

	/**
	 * Writes no, enable and range for each period in list order, and returns "" rather than "[]"
	 * for an empty list.
	 */
	public static String getQuiteTimeStr(List<QuietTime> list) {
		if (list.size() == 0) {
			return "";
		}
		JSONArray array = new JSONArray();
		for (QuietTime quiet : list) {
			JSONObject ob = new JSONObject();
			try {
				ob.put("no", quiet.getNo());
				ob.put("enable", quiet.getEnable());
				ob.put("range", quiet.getRange());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(ob);
		}
		return array.toString();
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public long getLut() {
		return lut;
	}

	public void setLut(long lut) {
		this.lut = lut;
	}

	public String getUpdateUserName() {
		return updateUserName;
	}

	public void setUpdateUserName(String updateUserName) {
		this.updateUserName = updateUserName;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public List<QuietTime> getQuietList() {
		return quietList;
	}

	public void setQuietList(List<QuietTime> quietList) {
		this.quietList = quietList;
	}

	public String getAllnumbers() {
		return allnumbers;
	}

	public void setAllnumbers(String allnumbers) {
		this.allnumbers = allnumbers;
	}
}
