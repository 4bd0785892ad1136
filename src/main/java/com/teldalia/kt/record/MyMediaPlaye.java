/*
 * Records microphone audio to AMR-NB files and plays recorded files back through one shared
 * instance. getInstance creates the object once and keeps the first Context. startRecord stops any
 * recording and playback, then prepares a recorder whose file becomes lastFile; recording() must
 * follow to actually start it, and stopRec ends it. startPlaying likewise stops the previous
 * player before building a new one, and reports events through an OnSetPress callback. The
 * recorder and the player are single slots, so each new recording or playback replaces the
 * previous one.
 */
package com.teldalia.kt.record;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.IOException;

public class MyMediaPlaye {
	/**
	 * Target of the current recording; startPlaying(OnSetPress) plays this file, and it stays null
	 * until a startRecord call gets a file from Utils.getRecorderFile.
	 */
	private File mRecAudioFile;
	private File mRecAudioPath;
	private MediaRecorder mRecorder;
	/**
	 * Static, so one player is shared by all instances; stopPlaying releases it and sets it back
	 * to null.
	 */
	private static MediaPlayer mPlayer;
	private File fPath, lastFile;

	public File getLastFile() {
		return lastFile;
	}

	private Context context;
	private boolean isChanging;
	private String user;

	private MyMediaPlaye() {
	}

	private MyMediaPlaye(Context c) {
		context = c;
	}

	/**
	 * Returns the recorder's peak amplitude since the previous call, or 0 when the call throws,
	 * which includes the case where mRecorder is null.
	 */
	public int getAmplitude() {
		try {
			return mRecorder.getMaxAmplitude();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	static int count = 0;
	public int amplitude;

	private int temp;

	/**
	 * Creates the singleton on first use; later calls ignore the Context they pass and keep the
	 * first one.
	 */
	public synchronized static MyMediaPlaye getInstance(Context c) {
		if (play == null) {
			play = new MyMediaPlaye(c);
		}
		return play;
	}

	/**
	 * Unlike the one-argument form, this overwrites user on every call, so the latest caller's
	 * user is what the next startRecord passes to Utils.getRecorderFile.
	 */
	public synchronized static MyMediaPlaye getInstance(Context c, String user) {
		if (play == null) {
			count++;
			play = new MyMediaPlaye(c);
		}
		play.user = user;
		return play;
	}

	public boolean isMyPlaying() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	private static MyMediaPlaye play;
	public static final String EXTRA_RECORDER_STATE = "recorder_state";
	public static final String EXTRA_MEDIA_STATE = "media_state";
	public static final int RECORDER_STATE_BEGING = 0;
	public static final int RECORDER_STATE_FINISH = 1;

	public static final int MEDIA_STATE_START = 0;
	public static final int MEDIA_STATE_STOP = 1;
	public static final int MEDIA_STATE_COMPLETE = 2;

	public static final String ACTION_INTENT_RECORDER_STATE = "com.teldalia.kt.record.recorder.state";
	Intent intentMedia;

	public boolean startRecord(MediaRecorder.OnInfoListener infoListerner) {
		return startRecord(null, infoListerner);

	}

	/**
	 * Stops any current recording and playback first so both slots are free. Without fileNa the
	 * name is the current time in milliseconds. Returns false when Utils.getRecorderFile yields
	 * null or prepare fails; after a failed prepare the recorder is reset, released and mRecorder
	 * is null again.
	 */
	public boolean startRecord(String fileNa,
			MediaRecorder.OnInfoListener infoListerner) {
		stopRec();
		stopPlaying();

		mRecAudioFile = Utils.getRecorderFile(context, user,
				fileNa != null ? fileNa : System.currentTimeMillis() + "");
		if (mRecAudioFile != null) {
			lastFile = mRecAudioFile;
			mRecorder = new MediaRecorder();
			mRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			Log.e("Jarvis", "输出文件路径:" + mRecAudioFile.getAbsolutePath());
			// Recording is capped at 14 000 ms, and reaching the cap is reported to the given
			// OnInfoListener.
			mRecorder.setMaxDuration(14 * 1000);
			mRecorder.setOnInfoListener(infoListerner);

			try {
				mRecorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
				return false;
			}
			return true;
		} else
			return false;
	}

	public int getAmp() {
		return amplitude;
	}

	private static final double EMA_FILTER = 0.6;

	private double mEMA = 0.0;

	/**
	 * Must follow a successful startRecord, which leaves the recorder prepared but not started; if
	 * start throws, the recorder is released and nulled, so a later stopRec does nothing.
	 */
	public void recording() {
		try {
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		Log.e("record", "start record:" + System.currentTimeMillis());
	}

	/**
	 * Playback callbacks: setStart receives the duration in milliseconds, setOnComPlete fires when
	 * playback ends, and err fires on a null or missing file or a failed load.
	 */
	public static interface OnSetPress {
		public void setStart(int max);

		public void setProgress(int press);

		public void setEnd();

		public void setOnComPlete();

		public void err();
	}

	public void startPlaying(OnSetPress press) {
		startPlaying(press, mRecAudioFile);
	}

	public void startPlaying(File fi) {
		startPlaying(nullPress, fi);
	}

	/**
	 * No-op callback used when a file is played without anyone listening for events.
	 */
	public static final OnSetPress nullPress = new OnSetPress() {

		@Override
		public void setStart(int max) {

		}

		@Override
		public void setProgress(int press) {

		}

		@Override
		public void setEnd() {

		}

		@Override
		public void setOnComPlete() {

		}

		@Override
		public void err() {

		}
	};

	/**
	 * Releases any earlier player before creating a new one. A null or missing file calls
	 * press.err and shows a toast without loading anything; an IOException while setting the
	 * source or preparing also calls press.err.
	 */
	public synchronized void startPlaying(final OnSetPress press, File file) {
		stopPlaying();

		mPlayer = new MediaPlayer();
		try {
			if (file == null) {
				press.err();
				Toast.makeText(context, "当前音频文件为空，请先录音后在播放", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!file.exists()) {
				press.err();
				Toast.makeText(context, "当前音频文件不存在！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mPlayer.setDataSource(file.getAbsolutePath());
			final AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			final float currentSound = am
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			final float maxSound = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				mPlayer.prepare();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer arg0) {
						mPlayer.start();
						// 播放器音量减一半
						mPlayer.setVolume(currentSound / 2, maxSound);
						press.setStart(mPlayer.getDuration());
						Log.e("MyMediaPlaye", "mPlayer.getDuration()="
								+ mPlayer.getDuration());
						// isChanging is set here once playback starts and cleared again by the
						// completion listener.
						isChanging = true;

					}
				});
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						isChanging = false;
						press.setOnComPlete();

					}
				});
		} catch (IOException e) {
			press.err();
			Log.e("startPlaying", "prepare() failed");
		}
	}

	/**
	 * stop can throw IllegalStateException when the player was never started; that is only logged,
	 * so release still runs and the slot is cleared.
	 */
	public void stopPlaying() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * stop() throws on a recorder that never started or has no data yet, so that error is
	 * swallowed and release() always runs.
	 */
	public void stopRec() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecAudioFile.getName();

			mRecorder.release();
			mRecorder = null;
		}
	}
}
