package com.teldalia.kt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.DelayTimeBean;
import com.teldalia.kt.record.MyMediaPlaye;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.Host;

/** voice chat with the watch */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends RunningApp {

	/**
	 * The watch that the voices go to and come from: the key of server.delivered and of the chat
	 * query below.
	 */
	static final String AMY = "860860000000001";
	/**
	 * TIME_OUT is static and shared by every test, so its value is kept here, when the test object
	 * is made.
	 */
	long timeOut = DelayTimeBean.TIME_OUT;

	/**
	 * The first test lowers TIME_OUT to 1500; without this restore, later tests would time out
	 * after 1.5 s.
	 */
	@After
	public void timeOutBack() {
		DelayTimeBean.TIME_OUT = timeOut;
	}

	/**
	 * Fixed test bytes: i * seed wraps into a byte, so seed 7 at i = 40 gives 280, stored as 24.
	 * The same arguments always give the same bytes, so sent and received voices can be compared.
	 */
	static byte[] sound(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * seed);
		}
		return b;
	}

	/**
	 * Opens the chat from the home screen's voice button and waits up to 5 s for it to be on top.
	 */
	Activity chat() {
		HomeTest.home();
		HomeTest.press(R.id.ib_voice);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityChat, 5000));
		return Host.top();
	}

	/** hold the button, speak, release */
	static void talk(Activity chat, byte[] voice) throws Exception {
		// The long click starts the recording; the file is filled before the release so that what
		// is sent is exactly these bytes.
		chat.findViewById(R.id.btn_chat_add_new_recorder).performLongClick();
		// the microphone: what the recorder writes to its file
		Files.write(MyMediaPlaye.getInstance(chat, "demo").getLastFile().toPath(), voice);
		long t = SystemClock.uptimeMillis();
		// The down time is t and the event time is 3 s later, so the button is held for 3000 ms.
		chat.findViewById(R.id.btn_chat_add_new_recorder).dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	List<ChatBean> chats() {
		return LoveAroundDataBase.getInstance(app).queryChatInfo("demo", AMY);
	}

	@Test
	public void aVoiceIsSentAPartAskedForAgainIsResentAndNoAnswerTimesOut() throws Exception {
		Activity chat = chat();
		byte[] voice = sound(25000, 7);
		// The part with index 1 is lost once. The end of the transfer is then answered with that
		// part missing, and the voice arrives whole only if the app sends the part again.
		server.loseOnce = 1;
		talk(chat, voice);
		assertTrue(Host.waitFor(() -> server.delivered.containsKey(AMY), 10000));
		assertArrayEquals(voice, server.delivered.get(AMY).get(0));
		// Send state 2 is what a delivered voice shows here; state 1 is what a voice with no
		// answer shows below.
		assertTrue(Host.waitFor(() -> chats().size() == 1 && chats().get(0).getSendState() == 2, 5000));

		// With no answer to RAU, SAU or SAE and a 1.5 s timeout, the next voice fails quickly.
		server.deaf = true;
		DelayTimeBean.TIME_OUT = 1500;
		Host.waitFor(() -> false, 1100);
		talk(chat, sound(5000, 3));
		assertTrue(Host.waitFor(() -> chats().size() == 2 && chats().get(1).getSendState() == 1, 10000));

		// the failed one is sent again from its menu
		server.deaf = false;
		Host.waitFor(() -> false, 500);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		// Position 1 is the second, failed voice; the long press opens its menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_chat_time_dialog_resend).performClick();
		assertTrue(Host.waitFor(() -> chats().get(1).getSendState() == 2 && server.delivered.get(AMY).size() == 2, 10000));
	}

	@Test
	public void aVoiceFromTheWatchIsStoredNotifiedListedAndPlayedThenDeleted() throws Exception {
		Activity chat = chat();
		byte[] voice = sound(3000, 5);
		// 3000 bytes go out in 1024-byte parts: (3000 + 1023) / 1024 = 3 parts.
		server.sendVoice("demo", AMY, voice, 3);
		assertTrue(Host.waitFor(() -> chats().size() == 1, 10000));
		// an end for a voice that is not coming in is answered as done
		server.push("demo", "SAE&R999");
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("ASA&0&R999")), 5000));
		ChatBean in = chats().get(0);
		// A voice from the watch is stored unread (0) until it is played.
		assertEquals(0, in.getHasRead());
		File file = in.getRecordeFile(app);
		assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));

		// played on tap, and then it is read
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The media info above must be added first, or Robolectric's player has nothing to play
		// for this file.
		list.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> chats().get(0).getHasRead() == 1, 5000));

		// while another screen is open, a new voice is notified
		chat.finish();
		HomeTest.press(R.id.sild_object);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ObjectManagementActivity, 5000));
		server.sendVoice("demo", AMY, sound(2000, 9), 2);
		assertTrue(Host.waitFor(() -> chats().size() == 2, 10000));
		assertTrue(Host.waitFor(() -> GeofenceTest.notified(app, app.getString(R.string.notify_new_voice_msg)), 5000));
		Host.top().finish();

		// the last one played, then deleted from its menu (the long press is only the menu's);
		// the other one still plays
		Activity again = chat();
		assertTrue(Host.waitFor(() -> !MyMediaPlaye.getInstance(app).isMyPlaying(), 10000));
		ListView list2 = (ListView) again.findViewById(R.id.lv_chat_list);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chats().get(1).getRecordeFile(app).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		list2.performItemClick(null, 1, 1);
		assertTrue(Host.waitFor(() -> chats().get(1).getHasRead() == 1, 5000));
		assertTrue(Host.waitFor(() -> !MyMediaPlaye.getInstance(app).isMyPlaying(), 10000));
		assertTrue(list2.getOnItemLongClickListener().onItemLongClick(list2, null, 1, 1));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_chat_time_dialog_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		assertTrue(Host.waitFor(() -> chats().size() == 1, 5000));
		// After the delete, the remaining voice is at position 0.
		list2.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> MyMediaPlaye.getInstance(app).isMyPlaying(), 5000));
		assertTrue(Host.waitFor(() -> !MyMediaPlaye.getInstance(app).isMyPlaying(), 10000));
		server.sendVoice("demo", AMY, sound(1000, 11), 1);
		assertTrue(Host.waitFor(() -> chats().size() == 2 && list2.getAdapter().getCount() == 2, 10000));
		// The multi-delete entry puts the list in selection mode; the two taps select both rows,
		// then the delete is confirmed.
		list2.getOnItemLongClickListener().onItemLongClick(list2, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_chat_time_dialog_delete_multi).performClick();
		list2.performItemClick(null, 0, 0);
		list2.performItemClick(null, 1, 1);
		again.findViewById(R.id.tv_chat_main_multi_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		assertTrue(Host.waitFor(() -> chats().isEmpty(), 5000));
	}
}
