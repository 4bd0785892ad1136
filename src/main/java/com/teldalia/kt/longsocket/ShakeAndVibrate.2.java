package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.FamliyNumberAllMessage;
import com.teldalia.kt.beens.QuietTimerAllMessage;
import com.teldalia.kt.beens.RecordVoice;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.beens.TrackerWorkMode;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.receiver.SmsRecevier;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShakeAndVibrate

{

	static Context context;
	/** 文件断点续传缓存key,value */
	protected final static Map<String, RecordVoice> FACTORY_VOICE = new TreeMap<String, RecordVoice>();
	/** 从对象的线程是否再运行 */
	private final AtomicBoolean isRunning;
	/** 网络是否已经连接 */
	public final static AtomicBoolean isConnected = new AtomicBoolean(false);
	public static boolean isActivityPager = false;
	private volatile static Thread writeThread;
	public static boolean loopState = true;

	/**
	 * 短信回复包
	 */
	public static class SmsSendReq extends Packet
	{
		protected static final String CMD = "CMD";
		private String cmdKey;
		private String imei;
		private String message;

		public SmsSendReq()
		{
			super("CMD");
		}

		public SmsSendReq(String cmdKey, String imei, String message)
		{
			super("CMD");
			this.cmdKey = cmdKey;
			this.imei = imei;
			this.message = message;
		}

		@Override
		protected Packet dup()
		{
			return this;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&%s&%s", LongSocketCmd.CMD_TITLE + cmdKey
					+ LongSocketCmd.CMD_SEPARATOR + Utils.getCurrentTime(), imei, message);
		}
	}

	/**
	 * 语音发送结束包
	 */
	public static class RecordSendEndReq extends Packet
	{
		protected static final String CMD = "SAE";
		private String id;

		@Override
		protected Packet dup()
		{
			return this;
		}

		public RecordSendEndReq()
		{
			super("SAE");
		}

		public RecordSendEndReq(String id)
		{
			super("SAE");
			this.id = id;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s", id);
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length)
		{
			id = sa[offset++];
			Log.e("tag", "接收到RecordSendEndReq：id=" + id);
			super.decodeArgs(sa, offset, length);
		}

		@Override
		public Packet respond(ShakeAndVibrate sav)
		{
			return sav.onReceiveVoiceEnd(id);
		}
	}

	/**
	 * 设置亲情号码包
	 */
	public static class SetFamliyNumbersReq extends Packet
	{
		protected static final String CMD = "S_FN";
		private String timeId;
		private String message;

		@Override
		protected Packet dup()
		{
			return this;
		}

		public SetFamliyNumbersReq()
		{
			super("S_FN");
		}

		public SetFamliyNumbersReq(String timeId, String message)
		{
			super("S_FN");
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&%s", timeId, message);
		}
	}

	/**
	 * 设置静音时段包
	 */
	public static class SetQuietTimeReq extends Packet
	{
		protected static final String CMD = "S_MUTE_RANGE";
		private String timeId;
		private String message;

		@Override
		protected Packet dup()
		{
			return this;
		}

		public SetQuietTimeReq()
		{
			super("S_MUTE_RANGE");
		}

		public SetQuietTimeReq(String timeId, String message)
		{
			super("S_MUTE_RANGE");
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&%s", timeId, message);
		}
	}

	/**
	 * 获取设备验证码包
	 */
	public static class GetTrackerValidationCodeReq extends Packet
	{
		protected static final String CMD = "G_TRACKER_VALIDATION_CODE";
		private String imei;
		private String orderId;

		public GetTrackerValidationCodeReq()
		{
			super("G_TRACKER_VALIDATION_CODE");
		}

		public GetTrackerValidationCodeReq(String imei, String orderId)
		{
			super("G_TRACKER_VALIDATION_CODE");
			this.imei = imei;
			this.orderId = orderId;
		}

		@Override
		protected Packet dup()
		{
			return this;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&{\"imei\":\"%s\"}", orderId, imei);
		}
	}

	/**
	 * 获取头像包
	 */
	public static class GetWearerAvatarReq extends Packet
	{
		protected static final String CMD = "G_WEARER_AVATAR";
		private String orderId;
		private String trackerId;

		public GetWearerAvatarReq()
		{
			super("G_WEARER_AVATAR");
		}

		public GetWearerAvatarReq(String orderId, String trackerId)
		{
			super("G_WEARER_AVATAR");
			this.orderId = orderId;
			this.trackerId = trackerId;
		}

		@Override
		protected Packet dup()
		{
			return this;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&%s", orderId, trackerId);
		}
	}

	/**
	 * 删除定位信息包
	 */
	public static class DeleteTrackerLocationReq extends Packet
	{
		protected static final String CMD = "D_TRACKER_LOCATION";
		private String orderId;
		private String imei;

		public DeleteTrackerLocationReq()
		{
			super("D_TRACKER_LOCATION");
		}

		public DeleteTrackerLocationReq(String imei, String orderId)
		{
			super("D_TRACKER_LOCATION");
			this.orderId = orderId;
			this.imei = imei;
		}

		@Override
		protected Packet dup()
		{
			return this;
		}

		@Override
		protected String encodeArgs()
		{
			return String.format("&%s&{\"imei\":\"%s\"}", orderId, imei);
		}
	}

	/**
	 * 短信回复接口
	 * 
	 * @param cmdKey
	 * @param imei
	 * @param message
	 */
	public static void addSmsSendPackage(String cmdKey, String imei, String message)
	{
		addOutQ(new SmsSendReq(cmdKey, imei, message));
	}

	/**
	 * 删除定位信息包
	 * 
	 * @param imei
	 */
	public static void addDelTraLocPackge(String imei)
	{
		addOutQ(new DeleteTrackerLocationReq(imei, Utils.getDalayTimeId()));
	}

	public static void addValidationCodePackage(String imei)
	{
		final String timeId = Utils.getDalayTimeId();
		addOutQ(new GetTrackerValidationCodeReq(imei, timeId));
		ShakeAndVibrate.addDelayQ(new DelayTimeBean(timeId, "process important message",
				new IDelayChange()
				{
					@Override
					public void endDelay()
					{
					}
				}));
	}

	/** 获取头像包体 **/
	public static void addGetWearerAvatarReqPackage(String orderId, String childId)
	{
		addOutQ(new GetWearerAvatarReq(orderId, childId));
	}

	/**
	 * 语音文件发送包
	 * 
	 * @param id
	 */
	private void startSendVoice(String id)
	{
		RecordVoice re = FACTORY_VOICE.get("S" + id);
		if (re != null)
		{
			for (int i = 0; i < re.getAllCount(); i++)
			{
				addOutQ(new RecordSendVoice(id, i + "", re.getByte(i)));
			}
		}
		addOutQ(new RecordSendEndReq(id));
	}

	/**
	 * 重新发送一部分语音包
	 * 
	 * @param id
	 */
	private void repertSendVoice(String id, String need)
	{
		String[] indexs = need.split("-");
		RecordVoice re = FACTORY_VOICE.get("S" + id);
		for (String s : indexs)
		{
			int i = Integer.parseInt(s);
			if (re == null || i < 0 || i >= re.getAllCount())
			{
				continue;
			}
			addOutQ(new RecordSendVoice(id, i + "", re.getByte(i)));
		}
		addOutQ(new RecordSendEndReq(id));
	}

	/**
	 * 语音开始反馈。申请建立缓存
	 * 
	 * @param id
	 * @param length
	 */
	private void onStartReceiverRecord(String target, String id, int fileLength, int length,
			long recordTime, String type)
	{
		RecordVoice re = new RecordVoice(length);
		re.setTarget(target);
		re.setRecordTime(recordTime);
		re.setFileLength(fileLength);
		re.setType(type);
		FACTORY_VOICE.put("R" + id, re);
	}

	/**
	 * 设置亲情号码，超时后发广播
	 * 
	 * @param imei
	 * @param message
	 */
	public static void addSetFamliyNumberPackage(final String imei, String message)
	{
		final String timeId = Utils.getDalayTimeId();
		addOutQ(new SetFamliyNumbersReq(timeId, message));
		addDelayQ(new DelayTimeBean(timeId, message, new IDelayChange()
		{
			@Override
			public void endDelay()
			{
				Log.e("tag", "延时处理信息：" + timeId);
				SendBroadcasts.sendBoastcastsByImei("com.example.utils.setFamilyOverTime", imei,
						context);
			}
		}));
	}

	public static void addSetTrackerTime(String imei, String time, String zoon)
	{
		addOutQ(new SetTrackTimeReq(Utils.getDalayTimeId(), imei, time, zoon));
	}

	/**
	 * 设置静音时段，超时后发广播
	 * 
	 * @param imei
	 * @param message
	 */
	public static void addQuiteTimePackage(final String imei, String message)
	{
		final String timeId = Utils.getDalayTimeId();
		addOutQ(new SetQuietTimeReq(timeId, message));
		addDelayQ(new DelayTimeBean(timeId, message, new IDelayChange()
		{
			@Override
			public void endDelay()
			{
				Log.e("tag", "延时处理信息：" + timeId);
				SendBroadcasts.sendBoastcastsByImei("com.example.utils.setQuiteTimeOverTime", imei,
						context);
			}
		}));
	}

	public static void addReSetPackage(String imei)
	{
		String timeId = Utils.getDalayTimeId();
		addOutQ(new RestSetReq(timeId, imei));
	}

	/**
	 * 语音包接收
	 * 
	 * @param lable
	 * @param index
	 * @param data
	 */
	private void onReceiverRecord(String lable, String index, byte[] data)
	{
		RecordVoice re = FACTORY_VOICE.get("R" + lable);
		if (re != null)
		{
			int i = Integer.parseInt(index);
			if (i >= 0 && i < re.getAllCount())
			{
				re.setByte(i, data);
			}
		}
	}

	/**
	 * 接收语音结束的时候，保存语音文件
	 * 
	 * @param lable
	 */
	private RecordSendEndRes onReceiveVoiceEnd(String lable)
	{
		RecordVoice re = FACTORY_VOICE.get("R" + lable);
		String need = re.getNeed();
		final String id = lable;
		if ("".equals(need))
		{
			saveVoice(re, lable);
			return new RecordSendEndRes(0, id, need);
		}
		else
		{
			return new RecordSendEndRes(1, id, need);
		}
	}

	/** 收到语音后缓存 **/
	private void saveVoice(final RecordVoice re, final String id)
	{
		final String user = Utils.getStringSharedPreferences(context, "key_user");
		if (re.getType().equals("AM"))
		{
			// 闹铃声音
			String targetImei = re.getTarget();
			File file = Utils.getRecorderFile(context, user, "ALARM_" + targetImei);
			re.saveFile(file);
			LoveAroundDataBase.getInstance(context).updataAlarmSourceInfo(re.getTarget(),
					"ALARM_" + re.getTarget(), new LoveAroundDataBase.InotifyDBhasChange()
					{
						@Override
						public void onChange(Object... t)
						{
							FACTORY_VOICE.remove("R" + id);
							SendBroadcasts.receiverAlarmVoiceOk(context, re.getTarget());// 发送广播通知;
						}

						@Override
						public void err(int... codes)
						{
						}
					});
		}
		else
		{
			long recodeTime = System.currentTimeMillis();
			File file = Utils.getRecorderFile(context, user, recodeTime + "");
			re.saveFile(file);
			final ChatBean chatBean = new ChatBean(0, re.getTarget(), user, 0,
					re.getRecordTime(), recodeTime, 0);
			if (re.getType().equals("HJ"))
			{
				chatBean.setVoiceType(1);
			}
			Log.e("tag", recodeTime + ";re.getType()=" + re.getType());
			chatBean.setSourceID(id);
			LoveAroundDataBase.getInstance(context).insertChatBean(context, chatBean,
					new LoveAroundDataBase.InotifyDBhasChange()
					{
						@Override
						public void onChange(Object... t)
						{
							FACTORY_VOICE.remove("R" + id);
							SendBroadcasts.receiverVoiceOk(context, chatBean);
							boolean x = !ActivityTaskUtil.isTopActivity(context,
									ActivityTaskUtil.ACTIVITY_TASK_ActivityChat);
							boolean y = !ActivityTaskUtil.isTopActivity(context,
									ActivityTaskUtil.ACTIVITY_TASK_ActivityPager);
							if ((x & y))
							{
								String imei = re.getTarget();
								String liste = imei.substring(imei.length() - 4, imei.length());
								int position = Integer.parseInt(liste);
								NotifiMessage.notifyVoice(context, position);
							}
						}

						@Override
						public void err(int... codes)
						{
						}
					});

		}
	}

	private void onReceiverSms(String message)
	{
		if (message.startsWith("tr.tracker.example") || message.startsWith("tr2.tracker.example"))
		{
			SmsRecevier.sendUrlByApp(context, message);
		}
		else if (message.startsWith("位置:tr.tracker.example")
				|| message.startsWith("位置:tr2.tracker.example"))
		{
			int start = message.indexOf(":") + 1;
			SmsRecevier.sendUrlByApp(context, message.substring(start));
		}
		else if (message.startsWith("kt") && message.endsWith("*"))
		{
			// kt*aaa*cccc*123*
			String[] result = message.split("[*]");// 解析短信内容
			Log.e("tag", result[1]);
			String cMd_cmd = result[1];
			SmsRecevier.Cmd cmd = SmsRecevier.PACKET_FACTORY.get(cMd_cmd);
			if (cmd != null)
				cmd.paserCmd(result, 2, context, null);
		}
		else if (SmsRecevier.isChTitle(message))
		{
			String[] result = message.split("[*]");// 解析短信内容
			Log.e("tag", result[0] + result[2]);
			String cMd_cmd = result[2];
			SmsRecevier.Cmd cmd = SmsRecevier.PACKET_FACTORY.get(cMd_cmd);
			if (cmd != null)
				cmd.paserCmd(result, 3, context, null);
		}
	}

	/**
	 * 更新语音已读
	 * 
	 * @param id
	 */
	private void onUpdateVoiceRead(final String id, final String imei)
	{// 更新读标志位
		LoveAroundDataBase.getInstance(context).updateChatVoiceReaded(
				Utils.getStringSharedPreferences(context, "key_user"), imei, id,
				new LoveAroundDataBase.InotifyDBhasChange()
				{
					@Override
					public void onChange(Object... t)
					{
						SendBroadcasts.sendVoiceHasRead(context, imei, id);
					}

					public void err(int... codes)
					{
					}
				});
	}

	/**
	 * 语音发送不在线。更新标志位
	 * 
	 * @param imei
	 * @param id
	 */
	private void sendVoiceNotOnline(final String imei, final String id)
	{
		LoveAroundDataBase.getInstance(context).updateChatVoiceSendState(
				Utils.getStringSharedPreferences(context, "key_user"), imei, id,
				2, new LoveAroundDataBase.InotifyDBhasChange()
				{
					public void onChange(Object... t)
					{
						SendBroadcasts.sendVoiceNotOnLine(context, imei, id);
					}

					public void err(int... codes)
					{
					}
				});
	}

	public boolean isruning()
	{
		return isRunning.get();
	}

	/**
	 * 踢掉
	 * 
	 * @param messageJson
	 */
	private void onKot(String messageJson)
	{
		if (isActivityPager)
		{
			Log.e("tag", "踢掉发广播");
			SendBroadcasts.sendSocketKot(context, messageJson);
		}
		else
		{
			Log.e("tag", "踢掉发通知,notification");
			NotifiMessage.notifyKotOffLine(context);
		}
		isRunning.set(false);
		isConnected.set(false);
		loopState = false;
		ServiceUtils.stopLoveRoundService(context);
		SocketUtils.stopSavService(context);
		Utils.thread_flag = false;

	}

	/**
	 * 握手成功
	 * 
	 * @param messageJson
	 */
	public void onConnected(String messageJson)
	{
		isConnected.set(true);
		Utils.thread_flag = true;
		if (writeThread == null)
		{
			writeThread = new Thread(new Writer(this));
			writeThread.start();
		}
		/* 延时线程 */
		if (delayThread == null)
		{
			delayThread = new Thread(new Delay(this));
			delayThread.start();
		}
		// 解析握手消息中携带的孩子的状态
		if (messageJson != null)
		{
			ToJson.parseContectMessage(messageJson, Utils.trackerState, context, true);
			SendBroadcasts.sendConnectSuccess(context);
			addTrackerQueryAllLastNewPotionsPackage();
		}

	}

	/**
	 * 发送设置成功。更新SQLite
	 * 
	 * @param jsonOBJ
	 * @param type
	 */
	private void onSetWorkModeSucceed(JSONObject jsonOBJ, final int type)
	{
		final TrackerWorkMode mode = TrackerWorkMode.getInstance(jsonOBJ);
		LoveAroundDataBase.getInstance(context).updateSetWorkModeInfo(mode,
				new LoveAroundDataBase.InotifyDBhasChange()
				{

					@Override
					public void onChange(Object... t)
					{
						if (type == 0)
						{
							SendBroadcasts.sendBoastcastsByImei("com.example.utils.setWorkModeSuccess",
									mode.getImei(), context);// 发送广播
						}
						else if (type == 2)
						{
							SendBroadcasts.sendBoastcastsByImei(
									"com.example.utils.setWorkModeUpdate", mode.getImei(), context);
						}
					}

					@Override
					public void err(int... codes)
					{
					}
				});
	}

	/**
	 * 解析短消息
	 * 
	 * @param message
	 */
	private void onparseMessage(String message)
	{
		JSONObject jsonOBJ;
		try
		{
			jsonOBJ = new JSONObject(message);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		int type = jsonOBJ.optInt("type", -1);
		JSONArray array = jsonOBJ.optJSONArray("data");
		if (type == 0)
		{
			SendBroadcasts.sendTextMessageBroadcast(context, message);
			Log.i("tag", "分配普通文本消息==" + message);
		}
		else if (type == 1)
		{
			if (!"sdk".equals("ktwangK"))
			{
				if ("sdk".equals("sdk"))
				{
					return;
				}
			}
			else
			{
				return;
			}
			// 做ble的更新工作
			startUpdataBleData(array);
		}

	}

	/**
	 * ble自动更新逻辑
	 */
	private void startUpdataBleData(JSONArray array)
	{
		final List<UpdataBleFile> list = new ArrayList<UpdataBleFile>();
		if (array == null)
			return;
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject item = array.optJSONObject(i);
			if (item != null)
			{
				String version = item.optString("version");
				int type = item.optInt("type", -1);
				String imeis = item.optString("imei");
				String message = item.optString("message");
				String productId = item.optString("productId");
				long timestamp = item.optLong("timestamp", 0);
				String url = item.optString("url");
				String[] imeisList = imeis.split(",");
				for (String imei : imeisList)
				{
					list.add(new UpdataBleFile(version, type, imei, message, productId, timestamp,
							url));
				}
			}
		}
		new Thread()
		{
			@Override
			public void run()
			{
				downLoadFile(0, list);
			}

		}.start();
	}

	/**
	 * 下载ble文件逻辑
	 */
	private void downLoadFile(final int index, final List<UpdataBleFile> list)
	{
		if (index == list.size())
		{
			Log.e("tag", "ble文件下载完成");
			LoveAroundDataBase.getInstance(context).updataBleUpdataMessage(list,
					new LoveAroundDataBase.InotifyDBhasChange()
					{
						@Override
						public void onChange(Object... t)
						{
							if (isActivityPager)
								SendBroadcasts.sendBleFileDownLoadAll(context);
						}

						@Override
						public void err(int... codes)
						{

						}
					});
		}
		else
		{
			UpdataBleFile ble = list.get(index);
			File file = UpdataBleFile.getSrcFile(context, ble.getProductId(), ble.getTimestamp()
					+ "");
			if (file != null && !file.exists() && ble.getType() == 0)
			{
				// 下载文件
				NetWork.downLoadFile(context, file, ble.getUrl(), new NetWork.INetWork()
				{
					@Override
					public void getNetSucceed(Object obj)
					{
						downLoadFile(index + 1, list);
					}
				});
			}
			else
			{
				downLoadFile(index + 1, list);// 没有升级或者存在文件，则统一到下一次load;
			}

		}
	}

	/**
	 * 更新所有的详情。
	 */
	private void updataLastMessage()
	{
		for (String imei : Utils.trackerState.keySet())
		{
			TrackerState state = Utils.trackerState.get(imei);
			FamliyNumberAllMessage familiyAllMessage = state.getFamliyMessage();
			if (familiyAllMessage != null)
			{
				LoveAroundDataBase.getInstance(context).updateFamliyNumbersInfo(imei,
						familiyAllMessage.getLut(), familiyAllMessage.getUpdateUserId(),
						familiyAllMessage.getUpdateUserName(), familiyAllMessage.getAllnumbers(),
						LoveAroundDataBase.nullDBChange);// 更新FamliyMessage;
			}
			QuietTimerAllMessage quietAllMessage = state.getQuietMessage();
			if (quietAllMessage != null)
			{
				LoveAroundDataBase.getInstance(context).updateQuietTimesInfo(imei,
						quietAllMessage.getLut(), quietAllMessage.getUpdateUserId(),
						quietAllMessage.getUpdateUserName(), quietAllMessage.getAllnumbers(),
						LoveAroundDataBase.nullDBChange);// 更新quietTimer
			}
		}

	}
}
