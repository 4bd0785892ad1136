package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import com.teldalia.kt.beens.FamliyNumberAllMessage;
import com.teldalia.kt.beens.QuietTimerAllMessage;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShakeAndVibrate {

	static Context context;


	public static final AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * socket数据输入流
	 */
	private volatile InputStream is;
	/**
	 * socket数据输出流
	 */
	private static volatile OutputStream os;


	public static class TrackerOnLineReq extends Packet {
		protected static final String CMD = "MOL";

		private String imei;

		public TrackerOnLineReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			TrackerState on = Utils.trackerState.get(imei);
			if (on != null) {
				on.setOnLineCode(1);
			} else {
				on = new TrackerState(imei, 0, 1, 1);
				Utils.trackerState.put(imei, on);
			}
			return super.respond(sav);
		}
	}

	public static class TrackerOffLineReq extends Packet {
		protected static final String CMD = "MFL";

		private String imei;

		public TrackerOffLineReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			imei = receiverTarget(sa[offset++]);
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			TrackerState on = Utils.trackerState.get(imei);
			if (on != null) {
				on.setOnLineCode(0);
			} else {
				on = new TrackerState(imei, 0, 0, 1);
				Utils.trackerState.put(imei, on);
			}
			return super.respond(sav);
		}
	}

	public static class TrackerDisableReq extends Packet {
		protected static final String CMD = "DISIABLE_FUNCTION";

		private String imei;

		public TrackerDisableReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			imei = sa[offset++];
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			Log.i("tag", CMD);
			TrackerState on = Utils.trackerState.get(imei);
			if (on != null) {
				on.setIsEnable(0); // 0 不能用， 1能用。
				Log.i("tag", "----  sCODE_DISABLE");
				SendBroadcasts.sendTrackerIsSetEnable(context, imei, 0);
			}

			return super.respond(sav);
		}
	}

	public static class TrackerEnableReq extends Packet {
		protected static final String CMD = "ENABLE_FUNCTION";

		private String imei;

		public TrackerEnableReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			imei = receiverTarget(sa[offset++]);
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			TrackerState on = Utils.trackerState.get(imei);
			if (on != null) {
				Log.i("tag", " ---- CODE_ENABLE");
				on.setIsEnable(1); // 0 不能用， 1能用。
				SendBroadcasts.sendTrackerIsSetEnable(context, imei, 1);
			}
			return super.respond(sav);
		}
	}

	public static class TrackerQueryFriendsReq extends Packet {
		protected static final String CMD = "LAF";

		private int code;

		private String friendsMessage;

		public TrackerQueryFriendsReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return super.encodeArgs();
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			code = Integer.parseInt(sa[offset++]);
			try {
				friendsMessage = sa[offset++];
			} catch (Exception e) {
				friendsMessage = null;
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			return super.respond(sav);
		}
	}

	public static class EnvironmentRes extends Packet {

		protected static final String CMD = "SHJ";

		@Override
		protected Packet dup() {
			return this;
		}

		public EnvironmentRes() {
			super(CMD);
		}

		private int code;

		private String time;

		private String target;

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {

			super.decodeArgs(sa, offset, length);
			code = Integer.parseInt(sa[offset++]);
			time = sa[offset++];

			target = sa[offset++];
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			return super.respond(sav);
		}
	}

	public void onDisconnected() {
		isConnected.set(false);
	}


    private void onSetFamiyResponeSuccess(final String imei, final long fumlut, final String famliyNumber) {
        String userId = Utils.getStringSharedPreferences(context, "userID");
        String userName = Utils.getStringSharedPreferences(context, "name");
        LoveAroundDataBase.getInstance(context).updateFamliyNumbersInfo(imei, fumlut, userId, userName, famliyNumber, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void err(int... err) {

            }

            @Override
            public void onChange(Object... change) {
                SendBroadcasts.sendBoastcastsByImei("com.example.utils.setFamilySuccess", imei, context);
            }
        });
    }

    private void onSetQuietTimeSuccess(final String imei, final long quitelut, final String quietTime) {
        String userId = Utils.getStringSharedPreferences(context, "userID");
        String userName = Utils.getStringSharedPreferences(context, "name");
        LoveAroundDataBase.getInstance(context).updateQuietTimesInfo(imei, quitelut, userId, userName, quietTime, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void err(int... err) {

            }

            @Override
            public void onChange(Object... change) {
                SendBroadcasts.sendBoastcastsByImei("com.example.utils.setQuiteTimeSuccess", imei, context);

            }
        });
    }

    private void onFamiyNumbersReceiver(String familyNumbers, final boolean isUpdate) {
        try {
            JSONArray familyNumberJsonArray = new JSONArray(familyNumbers);
            for (int i = 0; i < familyNumberJsonArray.length(); i++) {
                JSONObject js = familyNumberJsonArray.getJSONObject(i);
                final FamliyNumberAllMessage fam = new FamliyNumberAllMessage(js);
                LoveAroundDataBase.getInstance(context).updateFamliyNumbersInfo(fam.getImei(), fam.getLut(), fam.getUpdateUserId(), fam.getUpdateUserName(), fam.getAllnumbers(), new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void err(int... err) {

                    }

                    @Override
                    public void onChange(Object... change) {
                        if (isUpdate) {
                            SendBroadcasts.sendBoastcastsByImei("com.example.utils.setFamilyUpdate", fam.getImei(), context);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onQuiteTimeReceiver(String quiteTimes, final boolean isUpdate) {
        try {
            JSONArray familyNumbersJsonObject = new JSONArray(quiteTimes);
            for (int i = 0; i < familyNumbersJsonObject.length(); i++) {
                JSONObject js = familyNumbersJsonObject.getJSONObject(i);
                final QuietTimerAllMessage quite = new QuietTimerAllMessage(js);
                LoveAroundDataBase.getInstance(context).updateQuietTimesInfo(quite.getImei(), quite.getLut(), quite.getUpdateUserId(), quite.getUpdateUserName(), quite.getAllnumbers(), new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void err(int... err) {

                    }

                    @Override
                    public void onChange(Object... change) {
                        if (isUpdate) {
                            SendBroadcasts.sendBoastcastsByImei("com.example.utils.setQuiteTimeUpdate", quite.getImei(), context);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void saveMp3file(File file) {
	}


	/**
	 * 写入线程，用于往服务器写入发送的指令
	 */
	private static final class Writer implements Runnable {
		private final ShakeAndVibrate sav;

		public Writer(ShakeAndVibrate sav) {
			this.sav = sav;
		}

		@Override
		public void run() {
			while (sav.sending()) {
				;
			}
		}
	}

	/**
	 * 延迟线程，循环执行延迟发送
	 */
	private static final class Delay implements Runnable {
		private final ShakeAndVibrate sav;

		public Delay(ShakeAndVibrate sav) {
			this.sav = sav;
		}

		@Override
		public void run() {
			while (sav.delaying()) {
				;
			}
		}
	}

	

	private static final byte[] NULL_BUF = new byte[0];
	private static final Packet NULL_PACKET = new Packet("") {
		@Override
		protected Packet dup() {
			return this;
		}
	};

	/**
	 * 定义包体协议格式
	 */
	public static abstract class Packet {
		protected static final byte[] SEP = {0x26};
		protected static final String TITLE = "CWT";
		protected String cmd;
		protected byte[] payload;

		public Packet(String cmd) {
			this(cmd, NULL_BUF);
		}

		public Packet(String cmd, byte[] payload) {

			if (cmd == null)
				throw new NullPointerException("cmd can not be null");
			this.cmd = cmd;
			this.payload = payload;
		}

		public final void encode(OutputStream os) throws IOException {
			if (os == null) {
				Log.e(HTAG, os == null ? "true" : "false");
				return;
			}
			String args = null;
			synchronized (os) {
				os.write(TITLE.getBytes());
				args = encodeArgs();
				int length = cmd.length() + payload.length + args.getBytes().length;
				os.write(int0(length));

				os.write(int1(length));

				os.write(int2(length));

				os.write(int3(length));

				if (!"".equals(cmd))
					os.write(cmd.getBytes());
				Log.i("tag", length + "");
				Log.i("tag", int3(length) + "");
				Log.i("tag", int2(length) + "");
				Log.i("tag", int1(length) + "");
				Log.i("tag", int0(length) + "");
				Log.e("tag", "发送的命令：" + TITLE + int0(length) + int1(length) + int2(length) + int3(length) + cmd
						+ args.toString() + (payload.length == 0 ? "" : payload.length + "个语音字节"));
				if (!(args == null) && !"".equals(args))
					os.write(args.getBytes());
				if (payload.length > 0)
					os.write(payload);
			}

			os.flush();
		}

		public static final Packet decode(InputStream is) throws NullPointerException, IOException {

			if (is == null)
				throw new NullPointerException("InputStream can not be null");
			byte[] buf = new byte[7];
			int b, n = 0;
			boolean found = false;

			while (-1 != (b = is.read())) {
				if (n == buf.length - 1) {
					found = true;
					break;
				}
				buf[n++] = (byte) b;
			}

			if (found) {

				int length = getCount(buf[3], buf[4], buf[5], buf[6]); // 要读Packet的字节数.
				Log.e("tag", "收到命令头" + new String(buf, 0, n));
				Log.e("tag", "命令的长度：" + length);
				if (length == 0) {
					return NULL_PACKET;
				}
				if (length < 0) {
					throw new IOException("invalid packet length=" + length);
				}
				byte[] chunk = new byte[Math.min(length, 8192)];
				ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
				int remaining = length;
				while (remaining > 0) {
					if (-1 == (b = is.read(chunk, 0, Math.min(chunk.length, remaining))))
						break;
					received.write(chunk, 0, b);
					remaining -= b;
				}
				byte[] temp = received.toByteArray();
				n = temp.length;

				String pdu = new String(temp, 0, n);
				String[] sa = pdu.split("[" + "&" + "]");

				Log.e("tag", "命令的文本：" + pdu);

				Packet p = PACKET_FACTORY.get(sa[0]);
				if (p != null) {
					p.cmd = sa[0];
					p.decodeArgs(sa, 1, sa.length);
					if (p.cmd.equals("SAU")) {
						int index = ( sa[0] + sa[1] + sa[2]).length() + 3;
						byte[] tempVoice = new byte[temp.length - index];
						System.arraycopy(temp, index, tempVoice, 0, tempVoice.length);

						p.payload = tempVoice;
					} else if (p.cmd.equals("R_G_WEARER_AVATAR")) {
						if ("0".equals(sa[1])) {
							int index = ( sa[0] + sa[1] + sa[2] + sa[3]).length() + 4;
							byte[] tempVoice = new byte[temp.length - index];
							System.arraycopy(temp, index, tempVoice, 0, tempVoice.length);
							p.payload = tempVoice;
						}
					} else {
						p.payload = new byte[0];
					}
				} else {
					p = NULL_PACKET;
					Log.e("tag", sa[0] + ",命令不存在，不处理此命令...");
				}
				return p;
			}

			throw new IOException("header too long or reset by peer, length=" + n);
		}

		public Packet respond(ShakeAndVibrate sav) {

			return NULL_PACKET;
		}

		protected abstract Packet dup(); // extend for subclazz Packet

		protected String encodeArgs() {

			return "";
		}

		protected void decodeArgs(String[] sa, int offset, int length) {
		}
	}

    private static final Map<String, Packet> PACKET_FACTORY = new TreeMap<String, Packet>();
    private static Handler rspHandler = null;
    private static String HTAG = "ShakeAndVibrate";

    static {
        PACKET_FACTORY.put("RAM", new AlarmSetReq());
        PACKET_FACTORY.put("SAM", new AlarmSetRes());
        PACKET_FACTORY.put("ARE", new ConnectRes());
        PACKET_FACTORY.put("TLD", new NewDataReq());
        PACKET_FACTORY.put("SAE", new RecordSendEndReq());
        PACKET_FACTORY.put("ASA", new RecordSendEndRes());
        PACKET_FACTORY.put("RAU", new RecordSendStartReq());
        PACKET_FACTORY.put("ARA", new RecordSendStartRes());
        PACKET_FACTORY.put("SAU", new RecordSendVoice());
        PACKET_FACTORY.put("ACM", new SmsReceiverReq());
        PACKET_FACTORY.put("RGH", new TogetherReq());
        PACKET_FACTORY.put("SGH", new TogetherRes());
        PACKET_FACTORY.put(TrackerOffLineReq.CMD, new TrackerOffLineReq());
        PACKET_FACTORY.put(TrackerOnLineReq.CMD, new TrackerOnLineReq());
        PACKET_FACTORY.put(EnvironmentRes.CMD, new EnvironmentRes());
        PACKET_FACTORY.put("RAF", new AddFriendReq());
        PACKET_FACTORY.put("SAF", new AddFriendRes());
        PACKET_FACTORY.put("ARD", new VoiceReadReq());
        PACKET_FACTORY.put("QOL", new TrackerQueryOnLineReq());
        PACKET_FACTORY.put("KOT", new KotReq());
        PACKET_FACTORY.put(TrackerQueryFriendsReq.CMD, new TrackerQueryFriendsReq());
        PACKET_FACTORY.put(TrackerDisableReq.CMD, new TrackerDisableReq());
        PACKET_FACTORY.put(TrackerEnableReq.CMD, new TrackerEnableReq());
        PACKET_FACTORY.put("R_S_FN", new SetFamliyNumbersRes());
        PACKET_FACTORY.put("R_Q_FN", new QueryFamliyNumbersRes());
        PACKET_FACTORY.put("P_FN", new FamliyNumbersReceiverReq());
        PACKET_FACTORY.put("R_S_MUTE_RANGE", new SetQuietTimeRes());
        PACKET_FACTORY.put("R_Q_MUTE_RANGE", new QueryQuiteTimesRes());
        PACKET_FACTORY.put("P_MUTE_RANGE", new QuiteTimeReceiverReq());
        PACKET_FACTORY.put("S_DATETIME", new SetTrackTimeReq());
        PACKET_FACTORY.put("R_RESET_TRACKER", new RestSetRes());
        PACKET_FACTORY.put("P_MSG", new MessageReceiverReq());
        PACKET_FACTORY.put("R_S_WORK_MODE", new SetWorkModeRes());
        PACKET_FACTORY.put("R_Q_WORK_MODE", new QueryWorkModeRes());
        PACKET_FACTORY.put("R_U_PASSWORD", new ChangeWorkRsp());
        PACKET_FACTORY.put("R_G_ACT_CFG",new GetSportTargetRsp());
        PACKET_FACTORY.put("R_S_ACT_CFG",new SetSportTargetRsp());
        PACKET_FACTORY.put("R_G_DAILY_ACTIVITY",new GetDailyActivityRes());
        PACKET_FACTORY.put("R_CLEAN_DAILY_ACTIVITY",new CleanDailyActivityRes());
        PACKET_FACTORY.put("R_D_TRACKER_ACTIVITY",new DeleteTrackerActivityRes());
        PACKET_FACTORY.put("P_WORK_MODE", new PushWorkModeReq());
        PACKET_FACTORY.put("R_S_DATETIME", new SetTrackTimeRes());
        PACKET_FACTORY.put("R_G_TRACKER_VALIDATION_CODE", new GetTrackerValidationCodeRsp());
        PACKET_FACTORY.put("R_C_WEARER", new CreateWearerRsp());
        PACKET_FACTORY.put("R_D_WEARER", new DeleteWearerRsp());
        PACKET_FACTORY.put("R_C_WEARER_AVATAR", new CreateWearerAvatarRsp());
        PACKET_FACTORY.put("R_G_WEARER_AVATAR", new GetWearerAvatarRsp());
        PACKET_FACTORY.put("R_C_ALERT_AREA", new CreateAlertAreaRsp());
        PACKET_FACTORY.put("R_U_ALERT_AREA", new UpdateAlertAreaRsp());
        PACKET_FACTORY.put("R_G_ALERT_AREA", new GetAlertAreaReq());
        PACKET_FACTORY.put("R_Q_WEARER", new QueryWearerRsp());
        PACKET_FACTORY.put("R_U_WEARER", new UpdateWearerRsp());
        PACKET_FACTORY.put("R_Q_LOCATION", new QueryLocationRsp());
        PACKET_FACTORY.put("R_Q_TLL", new QueryLastNewPotionRes());
        PACKET_FACTORY.put("Q_TRACKER_INFO", new QueryWearerStatusReq());
        PACKET_FACTORY.put("R_Q_TRACKER_INFO", new QueryWearerStatusRes());
        PACKET_FACTORY.put("R_D_TRACKER_LOCATION", new DeleteTrackerLocationRsp());
    }
}
