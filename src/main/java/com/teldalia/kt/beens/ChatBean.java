package com.teldalia.kt.beens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One voice-chat message (table lovearound_voice). Its recording is the .amr file named by its
 * time in the user's record folder.
 */
public class ChatBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String imei;
	private String user;
	/** 1: sent by this user, 0: received from the watch */
	private int sourceSend;
	/** length of the recording, in ms */
	private long recordeTime;
	private long time;
	private int hasRead;
	private String sourceID;
	/** 0 sending, 1 failed, 2 sent */
	private int sendState;
	private int voiceType;
	private int delAuto;
	/**
	 * Neither flag is set by the constructor, so both start false.
	 */
	public boolean isMultiDel;
	public boolean isPlay;

	/**
	 * sourceID, sendState, voiceType and delAuto are not set here; sendState starts at 0, sending.
	 */
	public ChatBean(int id, String imei, String user, int sourceSend, long recordeTime, long time, int hasRead) {
		this.id = id;
		this.imei = imei;
		this.user = user;
		this.sourceSend = sourceSend;
		this.recordeTime = recordeTime;
		this.time = time;
		this.hasRead = hasRead;
	}

	public File getRecordeFile(Context context) {
		// The file name is the message time, so two messages of one user with the same time share
		// a file.
		return Utils.getRecorderFile(context, user, String.valueOf(time));
	}

	@SuppressLint("SimpleDateFormat")
	public String getTimeString() {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public String getRecordeTimeString() {
		// e.g. 3" for a three-second recording.
		return getRecordeTimeInt() + "\"";
	}

	/** the recording's length in whole seconds, at least 1 */
	public int getRecordeTimeInt() {
		// Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2, and 200 ms still gives
		// 1.
		return Math.max(1, (int) ((recordeTime + 500) / 1000));
	}

	public boolean getSourceSendBoolean() {
		return sourceSend == 1;
	}

	/** the user has no avatar of their own here: the row shows none */
	public Bitmap getUserBitmap() {
		return null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImei() {
		return imei;
	}

	public String getUser() {
		return user;
	}

	public int getSourceSend() {
		return sourceSend;
	}

	public long getRecordeTime() {
		return recordeTime;
	}

	public long getTime() {
		return time;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getVoiceType() {
		return voiceType;
	}

	public void setVoiceType(int voiceType) {
		this.voiceType = voiceType;
	}

	public int getDelAuto() {
		return delAuto;
	}

	public void setDelAuto(int delAuto) {
		this.delAuto = delAuto;
	}
}
