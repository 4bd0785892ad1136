package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.RecordVoice;
import com.teldalia.kt.beens.TrackerWorkMode;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * socket 工作核心代码
 */
@SuppressLint("DefaultLocale")
public class ShakeAndVibrate
{
    /** 振动请求 */
    public final static int MSG_VIBRATE_REQ = 10;
    // 振动应答
    public final static int MSG_VIBRATE_RES = 20;
    /** 已经登录 */
    public final static int MSG_CONNECT_RES = 30;
    /** 断开连接的响应 */
    public final static int MSG_DISCONNECT_RES = 40;

    
    public final static int MSG_STATUS_REQ = 50;

    public static final int MSG_QUERY_RES = 60;

    
    public final static int MSG_STATUS_RES = 70;

    public final static int MSG_STATUS_RES_END = 110;

    public final static int MSG_MINE_REQ = 80;

    public final static int MSG_FRIEND_REQ = 90;


    public final static int MSG_RECORD_REQ = 100;

    public final static int MSG_UPDATEUI_REQ = 120;
    
    public final static int PORT = 8080;
    /** socket连接超时时间 */
    private final static int CONNECT_TIMEOUT = 120000;
    /** socket空闲等待上限 */
    private final static int SO_TIMEOUT = 60000;
    /** 普通情况下，45秒一个心跳 */
    public final static int KEEP_ALIVE = 45000;
    /** 异常情况下，10秒一个心跳 */
    public final static int KEEP_ALIVE_ERR = 10000;
    public static int currentKeepAliveTime = KEEP_ALIVE;
    static Context context;
    private final String host;
    private final int port;


    public static boolean isActivityPager;
    /** 发送语音 */
    private static final String SEND_VOICE = "S";
    /** 接收语音 */
    private static final String RECEIVE_VOICE = "R";
    
    public static final String SEND_VOICE_GOUP_ID = "SG";

    private static final String TARGET_ID_TITILE = "T";
    /** 长连接逻辑返回码 */
    protected static final int CODE_OK = 0;
    protected static final int CODE_ERR = 1;
    protected static final int CODE_NOT_LINE = 2;

    /** 协议文本返回码 */
    protected static final String STR_CODE_OK = "0";
    protected static final String STR_CODE_NOT_LINE = "W001";
    protected static final String STR_CODE_SERVER_ERR = "E500";
    private static final String STR_CODE_NOFOUNT_ERR = "E105";

    protected final static BlockingQueue<Packet> outQ = new LinkedBlockingQueue<Packet>();
    protected final static DelayQueue<DelayTimeBean> DELAY_QUEUE = new DelayQueue<DelayTimeBean>();

    private final static Packet NULL_PACKET = new Packet("") {

		@Override
		protected Packet dup() {
			return NULL_PACKET;
		}
    	
    };

    /** 心跳包 */
    public static class PingReq extends Packet
    {
        protected static final String CMD = "";

        public PingReq()
        {
            super(CMD);
        }

        @Override
        protected Packet dup()
        {
            return this;
        }
    }

    /** 情景闹钟 */
    public static class AlarmSetReq extends Packet
    {
        protected static final String CMD = "RAM";
        private String timeId;
        private String target;
        private String message;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public AlarmSetReq()
        {
            super(CMD);
        }

        public AlarmSetReq(String target, String message)
        {
            super(CMD);
            timeId = Utils.getCurrentTime();
            this.target = ShakeAndVibrate.sendTarget(target);
            this.message = message;
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&%s&%s", timeId, target, message);
        }

        @Override
        protected void decodeArgs(String[] sa, int offset, int length)
        {
            timeId = sa[offset++];
            target = ShakeAndVibrate.receiverTarget(sa[offset++]);
            message = sa[offset++];
            super.decodeArgs(sa, offset, length);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav)
        {
            return new AlarmSetRes(0, target);
        }
    }

    /** 温度环境 */
    public static class EnvironmentReq extends Packet
    {
        protected static final String CMD = "RHJ";
        private String time;
        private String target;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public EnvironmentReq()
        {
            super(CMD);
        }

        public EnvironmentReq(String time, String target)
        {
            super(CMD);
            this.time = time;
            this.target = ShakeAndVibrate.sendTarget(target);
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&%s&%d", time, target, 15);
        }
    }

    /** 查询联系人列表 */
    public static class QueryFamliyNumbersReq extends Packet
    {
        protected static final String CMD = "Q_FN";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public QueryFamliyNumbersReq()
        {
            super(CMD);
        }

        public QueryFamliyNumbersReq(String timeId, String imei)
        {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }
    }

    /** 查询静音时间段 */
    public static class QueryQuiteTimesReq extends Packet
    {
        protected static final String CMD = "Q_MUTE_RANGE";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public QueryQuiteTimesReq()
        {
            super(CMD);
        }

        public QueryQuiteTimesReq(String timeId, String imei)
        {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }
    }

    /** 设置工作模式 */
    public static class SetWorkModeReq extends Packet
    {
        protected static final String CMD = "S_WORK_MODE";
        private String timeId;
        private String message;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public SetWorkModeReq()
        {
            super(CMD);
        }

        public SetWorkModeReq(String timeId, String message)
        {
            super(CMD);
            this.timeId = timeId;
            this.message = message;
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&%s", timeId, message);
        }
    }

    /** 查询工作模式 */
    public static class QueryWorkModeReq extends Packet
    {
        protected static final String CMD = "Q_WORK_MODE";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup()
        {
            return this;
        }

        public QueryWorkModeReq()
        {
            super(CMD);
        }

        public QueryWorkModeReq(String timeId, String imei)
        {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs()
        {
            // 未指定手表时只发送序号
            if (imei == null)
            {
                return String.format("&%s", timeId);
            }
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }
    }

    /** 添加手表 */
    public static class CreateWearerReq extends Packet
    {
        protected static final String CMD = "C_WEARER";
        private String orderId;
        private String jsonStr;

        public CreateWearerReq()
        {
            super(CMD);
        }

        public CreateWearerReq(String orderId, String jsonStr)
        {
            super(CMD);
            this.orderId = orderId;
            this.jsonStr = jsonStr;
        }

        @Override
        protected Packet dup()
        {
            return this;
        }

        @Override
        protected String encodeArgs()
        {
            return String.format("&%s&%s", orderId, jsonStr);
        }
    }


    protected final static Map<String, RecordVoice> FACTORY_VOICE = new TreeMap<String, RecordVoice>();
    private final AtomicBoolean isRunning;
    public static final AtomicBoolean isConnected = new AtomicBoolean(false);
    private volatile long lastReconnect;
    private static volatile Socket socket;
    private volatile InputStream is;
    private static volatile OutputStream os;
    private static volatile Thread writeThread;
    private static volatile Thread delayThread;
    public final static Map<String,String> mblStatusMap = new HashMap<String,String>();
    public static boolean loopState = true;

    
    public ShakeAndVibrate(Context context, Handler h, String host, int port, String key_user, String key_pwd)
    {
    	ShakeAndVibrate.context = context;
        this.host = host;
        this.port = port;
        isRunning = new AtomicBoolean(true);
        lastReconnect = 0;
    }
    public ShakeAndVibrate(Context context, Handler h, String key_user, String key_pwd)
    {
        this(context, h, Utils.getHostStr(context), PORT, key_user, key_pwd);
    }

    /**
     * 连接
     */
    public void loop()
    {
    	log("ShakeAndVibrate loop start");
        while (loopState)
        {
			try
			{
				if (!SocketUtils.hasNetwork(context)){
					
					// 外面忽略了，用内部状态变量通知
					log("has no network, stop");
	                isRunning.set(false);
					break;
					
				}

				isRunning.set(false);
				reconnect();
			}
			catch (InterruptedException e)
			{
				isRunning.set(false);
				// 请求停止线程
				break;
			}
			catch (Throwable e)
			{
				log("connect error: %s, retry...", e.toString());
				lastReconnect = System.currentTimeMillis();
				continue;
			}
			// 连接成功
			SocketUtils.unlock(context);
			processPackets();
        }
        try
		{
			stop();
		}
		catch (InterruptedException e)
		{
		}
        log("ShakeAndVibrate loop end");
    }

    /**
     * 核心代码
     */
    private void processPackets()
    {
     	log("", "");
    	int timeoutRetry = 0;
    	while (isRunning.get())
        {
            Packet req;
            Packet res;
            try
            {
            	
            	if(timeoutRetry > 1){

                	log("retry over times, reconnecting", timeoutRetry);
                    break;
            	}
            	else{
            		try{
            			Log.e("tag", "\u963b\u585e\u51c6\u5907\u8bfb\u670d\u52a1\u5668\u6570\u636e");
                        req = Packet.decode(is);
                        if(currentKeepAliveTime != KEEP_ALIVE){
                        	currentKeepAliveTime = KEEP_ALIVE;
                        }
            		}catch(SocketTimeoutException ex) {
            			ex.printStackTrace();
                    	log("read packet timeout in retry #%s", timeoutRetry);

                        currentKeepAliveTime = KEEP_ALIVE_ERR;

                    	timeoutRetry++;
                    	continue;
            		}catch(NullPointerException e){
            			isRunning.set(false);
            			return;
            		}catch(IOException i){
            			isRunning.set(false);
            			return;
            		}
            	}

                res = req.respond(this);

                if (NULL_PACKET != res) {
				       		// 返回数据
           		 			Log.e("tag", "\u6dfb\u52a0\u8fdb\u5305\u961f\u5217");
                    		outQ.put(res);
                }

            }
            catch (InterruptedException e)
            {
            	isRunning.set(false);
                break;
            }
            catch (Throwable e)
            {
            	e.printStackTrace();
                log("receiving error: %s, isRunning=%b retry", e.toString(), isRunning.get());
                lastReconnect = System.currentTimeMillis();
                break;
            }
        }
    }

    protected void stop() throws InterruptedException
    {
        isRunning.set(false);

        // 给界面返回链接错误
        onDisconnected();

        if (writeThread != null)
        {
            outQ.put(NULL_PACKET); // force wake up read
            if (writeThread != null)
            {
                writeThread.interrupt();
            }
            writeThread = null;
        }
        if (delayThread != null)
        {
            DELAY_QUEUE.put(new DelayTimeBean("STOP"));
            if (delayThread != null)
            {
                delayThread.interrupt();
            }
            delayThread = null;
        }

        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {

            }
            socket = null;
        }
        
        loopState = false;
		
        log("sav stopped");
    }

    // return true if keep queueing
    // return false if interrupted or should exit
    protected boolean sending()
    {
        try
        {
            Packet p = outQ.poll(currentKeepAliveTime, TimeUnit.MILLISECONDS);

            if (NULL_PACKET == p)
            {
                return true;
            }

            if (p == null)
            {

                p = new PingReq();

                Log.i("PingReq", "---p == null ,send heart");
            }
            else
            {

                if(TextUtils.isEmpty(p.cmd)){
                    Log.i("PingReq", "\u5fc3\u8df3\u4ee5\u5916\u7684\u547d\u4ee4\u4e0d\u5e94\u8be5\u51fa\u73b0cmd\u4e3a\u7a7a");
                    return true;
                }
            }

            p.encode(os);
            return true;
        }
        catch (InterruptedException e)
        {
            return false;
        }
        catch (IOException e)
        {  
            return true;
        }
    }
    
    protected boolean delaying()
    {
        try
        {
            DelayTimeBean s = DELAY_QUEUE.take();
            if (s == null)
            {
                return true;
            }
            if (!s.getId().equals("STOP"))
            {
                s.start();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            return false;
        }
    }

    private void log(String format, Object... args)
    {
    	Log.e("tag", String.format(format, args));
    }

    private void reconnect() throws InterruptedException, IOException
    {
    	log("connecting to %s:%d", host, port);

        long now = System.currentTimeMillis();
        while (!isRunning.get() && ((now - lastReconnect < KEEP_ALIVE)))
        {
            log("wait 15s and retry");
            Thread.sleep(5000);
            now = System.currentTimeMillis();
        }
        // 到这个地方，就代表 isRunning为true 或 超时
        if (isRunning.get())
        {
            return;
        }
        lastReconnect = now;

        if (!outQ.isEmpty())
        {
            outQ.clear();
        }
        if (writeThread != null)
        {
            writeThread.interrupt();
            writeThread = null;
        }
        if (delayThread != null)
        {
            delayThread.interrupt();
            delayThread = null;
        }

        try
        {
            if (is != null)
            {
                is.close();
                is = null;
            }
        }
        catch (Throwable e)
        {
        }
        try
        {
            if (os != null)
            {
                os.close();
                os = null;
            }
        }
        catch (Throwable e)
        {
        }
        try
        {
            if (socket != null && !socket.isClosed())
            {
                socket.close();
                socket = null;
            }
        }
        catch (Throwable e)
        {
        }
        log("reconnect()+\u51c6\u5907\u8fde\u63a5new Socket();");
        socket = new Socket();
        socket.setSoTimeout(SO_TIMEOUT);
        socket.connect(new InetSocketAddress(host, port), 0);
        log("connected to %s:%d", host, port);
        is = socket.getInputStream();
        os = socket.getOutputStream();

        String despwd = new DES().authcode(Utils.getStringSharedPreferences(context, "socket_pass"),
                "ENCODE", DES.getCodeKey());
        Packet p = new ConnectReq(Utils.getStringSharedPreferences(context, "key_user"),despwd);
        
        p.encode(os);
        os.flush();

        isRunning.set(true);
    }

    private static void addOutQ(Packet p){
    	
    	if(outQ != null){

			Log.d("Packet", "\u6dfb\u52a0\u8fdb\u53d1\u9001\u5305\u961f\u5217:cmd="+p.cmd);
	    	try {
				outQ.put(p);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    
    
    }
    
    
    public static void addDelayQ(DelayTimeBean d){
    	
    	if(DELAY_QUEUE != null){

			 Log.d("Packet", "\u6dfb\u52a0\u8fdb\u53d1\u9001\u5305\u961f\u5217:cmd="+d.getId());
    		
    		DELAY_QUEUE.put(d);
    	}
    	
    
    }
    
    private DelayTimeBean removeDelayQ(String id)
    {

        Iterator<DelayTimeBean> it = DELAY_QUEUE.iterator();
        DelayTimeBean d;
        while (it.hasNext())
        {
            d = it.next();
            if (d.getId().equals(id))
            {
                DELAY_QUEUE.remove(d);
                return d;
            }
            
        }
        return null;
    }


	public static void addSetWorkModePackage(TrackerWorkMode mode)		
    {
        final String timeId = Utils.getDalayTimeId();
        String message = mode.getMessage();
        
        addOutQ(new SetWorkModeReq(timeId, message));
        final TrackerWorkMode m = mode;
        DelayTimeBean dt = new DelayTimeBean(timeId, mode.getImei(), new IDelayChange() {

			@Override
			public void endDelay() {
				
				Log.e("tag", "\u5ef6\u65f6\u5904\u7406\u4fe1\u606f\uff1a"+timeId);
				SendBroadcasts.sendBoastcastsByImei("com.example.utils.setWorkModeOverTime", m.getImei(), context);
				
			}
		
		
		});
        
        addDelayQ(dt);
        
    }

    public static void addQueryWorkModePackage(String imei)
    {
        final String timeId = Utils.getDalayTimeId();
        addOutQ(new QueryWorkModeReq(timeId, imei));

    }

    public static void addLoginWorkPackage(String key_user, String key_pwd)
    {

        addOutQ(new ConnectReq(key_user,key_pwd));
        
        Log.v("tag", "addLoginWorkPackage");
    	
    }
    /**
     * @param chat 语音特殊信息
     * @param record 本地语音文件
     */
    public static void addRecordPacket(ChatBean chat, File record, long recordTime)
    {
    	addRecordPacket(chat.getImei(), chat.getId()+"", record, recordTime, "DF");
    	addDelayQ(new DelayTimeBean(chat.getId()+"", new IDelayChange() {


			@Override
			public void endDelay() {
				Log.e("tag", "else");
				
			}
		}));
    }
    /***
     *	如果是AM的话
     * @param imei
     * @param amRecord
     */    
    public static void addAmRecordPacket(String imei, File amRecord) {
    	addRecordPacket(imei, "AM"+System.currentTimeMillis(), amRecord, 0, "AM");
	}
    
    private static void addRecordPacket (String imei , String id, File record, long recordTime,String sourceType){
    	
   	 	List<byte[]> list = new ArrayList<byte[]>();
		int allLength = 0;
        try
        {
            // 取语音文件保存到缓存中
        	FileInputStream fis = new FileInputStream(record);
			byte[] buffer = new byte[1024 * 10];
			int length = 0;
			while ((length = fis.read(buffer)) != -1)
			{
				byte[] byTemp = new byte[length];
				System.arraycopy(buffer, 0, byTemp, 0, length);
				list.add(byTemp);
				allLength += length;
			}
			fis.close();
			
			
        }
        catch (FileNotFoundException e)
        {
        	e.printStackTrace();
        	return;
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	return;
        }
        
        if(list.size() == 0){
        	Log.e("tag", "\u6ca1\u6709\u8bed\u97f3\u5b57\u8282\uff0c\u4e0d\u53d1\u9001");
        	return;
        }
        RecordVoice re = new RecordVoice(list.size());
        re.setByte(list);
        re.setTarget(imei);
        re.setFileLength(allLength);

        
        FACTORY_VOICE.put(SEND_VOICE + id, re);
        addOutQ(new RecordSendStartReq(imei, id + "", allLength, list.size() , recordTime, sourceType));
        
    
    }

    /**
     * 情景闹钟
     */
    public static void addAlarmSetReqPackage(String taget, String message)
    {
        addOutQ(new AlarmSetReq(taget, message));
    }

    /**
     * 一起走
     */
    public static void addTogetherReqPackage(String taget, String latitude, String longitude, String address)
    {
        addOutQ(new TogetherReq(taget, latitude, longitude, address));
    }
    
    /**
     *  温度环境
     * @param taget
     */
    public static void addEnvironmentReqPackage(String taget , String time)
    {
    	
        addOutQ(new EnvironmentReq(time, taget));

    }
    
    /**
     * 跟踪器 封包
     */
    
    public static void addTrackerQueryOnLineReqPackage(String imei){
        addOutQ(new TrackerQueryOnLineReq(imei));
    }
    
    /**
     * 用于查询联系人列表
     */
    
    public static void addTrackerQueryFamliyNumbersPackage(String imei){
        addOutQ(new QueryFamliyNumbersReq(Utils.getDalayTimeId(), imei));
    }
    
    /**
     * 用于查询静音时间段
     */
    
    public static void addTrackerQueryQuiteTimesPackage(String imei){
        addOutQ(new QueryQuiteTimesReq(Utils.getDalayTimeId(), imei));
    }
    
    /**
     * 封包：跟踪器 查询自己的所有手表的信息的
     */
    public static void addTrackerQueryAllLastNewPotionsPackage(){
        addOutQ(new QueryLastNewPotionReq(Utils.getDalayTimeId()));
	}
    
    /**
     * 封包：跟踪器 查询指定手表的信息的
     */
    public static void addTrackerQueryLastNewPotionByImeiPackage(String imei){
        int num = new Random().nextInt(999999) + 1;  
        DecimalFormat decimalFormat = new DecimalFormat("000000");  
        String dcm = decimalFormat.format(num);
        addOutQ(new QueryLastNewPotionReq(Utils.getDalayTimeId() + dcm));
	}

    /**
     * 添加好友请求包
     * @param jsonStr
     */
    public static void addCreateWearer(String jsonStr) {
        addOutQ(new CreateWearerReq(Utils.getDalayTimeId(), jsonStr));
    }

    /**
     * 添加好友头像请求包
     * @param jsonStr
     */
    public static void addCreateWearerAvatar(String jsonStr, byte[] bitmap) {
        addOutQ(new CreateWearerAvatarReq(Utils.getDalayTimeId(), jsonStr, bitmap));
    }

    /**
     * 删除好友请求包
     * @param jsonStr
     */
    public static void addDeleteWearer(String jsonStr) {
        addOutQ(new DeleteWearerReq(Utils.getDalayTimeId(), jsonStr));
    }

    /**
     * 更新好友信息请求
     * @param jsonStr
     */
    public static void addUpdateWearer(String jsonStr) {
        addOutQ(new UpdateWearerReq(Utils.getDalayTimeId(), jsonStr));
    }

    /**
     * 新增区域请求
     * @param jsonStr
     */
    public static void addCreateAlertAreaRsp(String jsonStr) {
        addOutQ(new CreateAlertAreaReq(Utils.getDalayTimeId(), jsonStr));

    }

    /**
     * 更新区域请求
     * @param jsonStr
     */
    public static void addUpdateAlertAreaRsp(String jsonStr) {
        addOutQ(new UpdateAlertAreaReq(Utils.getDalayTimeId(), jsonStr));

    }

    /**
     * 查询所有手表请求
     */
    public static void addQueryWearerReq() {
        addOutQ(new QueryWearerReq(Utils.getDalayTimeId()));

    }

    /***
     * 获取区域列表
     * @param orderId 订单号
     * @param jsonStr 包含字段childId
     */
    public static void addGetAlertAreaRsp(String orderId, String jsonStr) {
        addOutQ(new GetAlertAreaReq(orderId, jsonStr));
    }

	public static void addQueryLocationRsp(String imei, int page, int pageSize) {
		addOutQ(new QueryLocationReq(Utils.getDalayTimeId(), imei, page, pageSize));
	}

	/**
	 * 查询手表状态
	 * @param imei
	 */
    public static void addQueryWearerStatusPacket(String imei) {
        addOutQ(new QueryWearerStatusReq(imei, Utils.getDalayTimeId()));
    }
}
