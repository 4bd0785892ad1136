/*
 * Holds one device's family-number list with its last-update value and updater, kept in two forms:
 * a parsed list of FamliyNumber entries and the JSON array text in allnumbers. Each constructor
 * fills both forms, either parsing the text with getList or rendering the list with
 * getFamliyNumberStr, so they agree at construction. The setters change a single field and do not
 * resync the other form. getSetFamliyMessageForLongsocket builds a separate outgoing payload that
 * wraps the entries under "fns" together with the imei.
 */
package com.teldalia.kt.beens;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamliyNumberAllMessage {
	private String imei;
	private long lut;
	private String updateUserName;
	private String updateUserId;
	private List<FamliyNumber> numberList;
	private String allnumbers;

	public FamliyNumberAllMessage(JSONObject allMessages) {
		this.imei = allMessages.optString("imei", "");
		// lut arrives as a string; a non-numeric value makes parseLong throw NumberFormatException
		// out of the constructor.
		this.lut = Long.parseLong(allMessages.optString("lut", "0"));
		this.updateUserId = allMessages.optString("userId", "");
		this.updateUserName = allMessages.optString("userName", "");
		numberList = new ArrayList<FamliyNumber>();
		allnumbers = allMessages.optJSONArray("fns").toString();
		getList(allnumbers, numberList);
	}
	
	public FamliyNumberAllMessage(String imei, long lut,
			String updateUserName, String updateUserId, List<FamliyNumber> numberList) {
		super();
		this.imei = imei;
		this.lut = lut;
		this.updateUserName = updateUserName;
		this.updateUserId = updateUserId;
		this.numberList = numberList;
		// An empty list yields "" rather than "[]", which getList later treats as having no
		// entries.
		this.allnumbers = getFamliyNumberStr(numberList);
	}

	public FamliyNumberAllMessage(String imei, long lut,
			String updateUserName, String updateUserId, String allnumbers) {
		super();
		this.imei = imei;
		this.lut = lut;
		this.updateUserName = updateUserName;
		this.updateUserId = updateUserId;
		numberList = new ArrayList<FamliyNumber>();
		this.allnumbers = allnumbers;
		getList(allnumbers, numberList);
	}

	/**
	 * Clears the given list in place and refills it from JSON array text. Null, empty or
	 * unparsable text leaves the list empty, and elements that are not objects are skipped. A
	 * missing "no" becomes 0 and a missing "mobile" becomes "".
	 */
	public static void getList(String allnumbers, List<FamliyNumber> list) {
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
			FamliyNumber famliy = new FamliyNumber(ob.optInt("no", 0),
					ob.optString("mobile", ""));
			list.add(famliy);
		}
	}
	
	/**
	 * Produces {"imei":…,"fns":[{"no":…,"mobile":…},…]}; if a JSON error occurs, the partly built
	 * object is still returned as text.
	 */
	public static String getSetFamliyMessageForLongsocket(String imei,List<FamliyNumber> numberList){
		 JSONObject mFamliyMessage = new JSONObject();
		 JSONArray mFamliyArray = new JSONArray();
	     try {
			mFamliyMessage.put("imei", imei);
			for(FamliyNumber famliy:numberList){
				JSONObject ob=new JSONObject();
				ob.put("no", famliy.getNo());
				ob.put("mobile", famliy.getMobile());
				mFamliyArray.put(ob);
			}
			mFamliyMessage.put("fns", mFamliyArray);
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 return mFamliyMessage.toString();
	}

	/**
	 * Writes "no" and "mobile" for each entry in list order. For example, one entry with no 1 and
	 * mobile "123" gives [{"no":1,"mobile":"123"}], and an empty list gives "".
	 */
	public static String getFamliyNumberStr(List<FamliyNumber> list) {
		if (list.size() == 0) {
			return "";
		}
		JSONArray array = new JSONArray();
		for (FamliyNumber famliy : list) {
			JSONObject ob = new JSONObject();
			try {
				ob.put("no", famliy.getNo());
				ob.put("mobile", famliy.getMobile());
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

	public List<FamliyNumber> getNumberList() {
		return numberList;
	}
	
	public void setNumberList(List<FamliyNumber> numberList) {
		this.numberList = numberList;
	}

	public String getAllnumbers() {
		return allnumbers;
	}

	public void setAllnumbers(String allnumbers) {
		this.allnumbers = allnumbers;
	}
}
