package com.teldalia.kt.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teldalia.kt.beens.VoicePacket;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.DataBroadcasts;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Hands the chat events that the socket reports on to the chat screen: a voice's new send state
 * (2 sent, other values not sent) for the chat id and the watch of its VoicePacket.
 */
public class MessageChatHandlerService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra(DataBroadcasts.EXTRA_DATA_TYPE, -1) == DataBroadcasts.MESSAGE_VALUE_NOTIFY_VOICE_SEND_STATE) {
			VoicePacket packet = intent.getParcelableExtra(VoicePacket.class.getName());
			String id = intent.getStringExtra(LoveAroundDataBase.IDNUMBER);
			// An event without its packet or chat id is dropped, and the service still stops.
			if (packet != null && id != null) {
				// Only 2 counts as sent. Any other state, including a missing extra read as 0, is
				// reported as a timeout.
				if (intent.getIntExtra(DataBroadcasts.EXTRA_DATA_STATE, 0) == 2) {
					SendBroadcasts.sendVoiceOk(this, packet.imei, id);
				} else {
					SendBroadcasts.sendVoiceOverTime(this, packet.imei, id);
				}
			}
		}
		// Stopping by this startId leaves the service running if a later start has already
		// arrived.
		stopSelf(startId);
		// Not restarted after being killed, so an event lost that way is not delivered again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
