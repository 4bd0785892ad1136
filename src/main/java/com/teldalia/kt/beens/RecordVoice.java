package com.teldalia.kt.beens;

import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A voice file on its way over the socket, as a fixed number of byte chunks.
 */
public class RecordVoice {

	private final byte[][] bytes;
	private String target;
	private String type;
	private String chatId;
	private long recordTime;
	private int fileLength;

	public RecordVoice(int allCount) {
		// The chunk count is fixed here; every chunk starts null.
		bytes = new byte[allCount][];
	}

	public int getAllCount() {
		return bytes.length;
	}

	public byte[] getByte(int index) {
		// An index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
		return bytes[index];
	}

	public void setByte(int index, byte[] data) {
		bytes[index] = data;
	}

	public void setByte(List<byte[]> list) {
		// List entries past the count are ignored; slots the list does not reach stay null.
		for (int i = 0; i < list.size() && i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
	}

	/** "" when every chunk has come, else the missing indexes joined by "-" */
	public String getNeed() {
		StringBuilder need = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == null) {
				// e.g. 5 chunks with 1 and 3 missing gives "1-3".
				need.append(need.length() == 0 ? "" : "-").append(i);
			}
		}
		return need.toString();
	}

	/** writes the chunks in order to the file */
	public void saveFile(File file) {
		if (file == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			for (byte[] b : bytes) {
				// Missing chunks are skipped, so a file written before getNeed() is "" comes out
				// short.
				if (b != null) {
					fos.write(b);
				}
			}
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Parcelable getVoicePacket() {
		// packages is the chunk count.
		return new VoicePacket(chatId, target, fileLength, bytes.length, recordTime, type);
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
}
