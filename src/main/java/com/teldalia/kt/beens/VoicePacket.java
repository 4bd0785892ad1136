package com.teldalia.kt.beens;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a sent voice was: its chat id, the watch it went to, its size, chunk count, length and
 * type. Handed to MessageChatHandlerService.
 */
public class VoicePacket implements Parcelable {

	public final String chatId;
	public final String imei;
	public final int fileLength;
	public final int packages;
	public final long recordTime;
	public final String type;

	public VoicePacket(String chatId, String imei, int fileLength, int packages, long recordTime, String type) {
		this.chatId = chatId;
		this.imei = imei;
		this.fileLength = fileLength;
		this.packages = packages;
		this.recordTime = recordTime;
		this.type = type;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chatId);
		dest.writeString(imei);
		dest.writeInt(fileLength);
		dest.writeInt(packages);
		dest.writeLong(recordTime);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<VoicePacket> CREATOR = new Parcelable.Creator<VoicePacket>() {
		@Override
		public VoicePacket createFromParcel(Parcel in) {
			return new VoicePacket(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readLong(), in.readString());
		}

		@Override
		public VoicePacket[] newArray(int size) {
			return new VoicePacket[size];
		}
	};
}
