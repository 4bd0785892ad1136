/*
 * Keeps one long-lived TCP connection to a server and carries a text protocol over it. Each frame
 * is the ASCII title CWT, a four-byte little-endian length, then the command name, '&'-separated
 * arguments and an optional binary payload. loop() calls reconnect(), which opens the socket and
 * writes the login request directly, and then processPackets(), which blocks reading frames,
 * decodes each through PACKET_FACTORY and puts whatever respond() returns on the static outQ. A
 * successful login reply makes onConnected() start a writer thread and a delay thread: the writer
 * drains outQ and sends a ping when the queue stays empty, and the delay thread fires timeout
 * beans from DELAY_QUEUE that matching responses remove by time id. The static add methods are how
 * the rest of the app sends requests, and voice clips travel as start, chunk and end frames cached
 * in FACTORY_VOICE.
 */
package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.FamliyNumberAllMessage;
import com.teldalia.kt.beens.PhotoBean;
import com.teldalia.kt.beens.QuietTimerAllMessage;
import com.teldalia.kt.beens.RecordVoice;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.beens.TrackerWorkMode;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.beens.ValidationCode;
import com.teldalia.kt.beens.VoicePacket;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.receiver.SmsRecevier;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.services.MessageChatHandlerService;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.DataBroadcasts;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;

import java.io.ByteArrayOutputStream;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    
    /**
     * Default port used by the four-argument constructor, which also takes its host from
     * Utils.getHostStr.
     */
    public final static int PORT = 8080;
    /** socket连接超时时间 */
    private final static int CONNECT_TIMEOUT = 120000;
    /** socket空闲等待上限 */
    private final static int SO_TIMEOUT = 60000;
    /** 普通情况下，45秒一个心跳 */
    public final static int KEEP_ALIVE = 45000;
    /** 异常情况下，10秒一个心跳 */
    public final static int KEEP_ALIVE_ERR = 10000;
    /**
     * Timeout that sending() passes to outQ.poll, so it sets how long the writer waits with an
     * empty queue before it sends a ping. processPackets() drops it to KEEP_ALIVE_ERR after a read
     * timeout and puts it back to KEEP_ALIVE after the next frame that reads without a timeout.
     */
    public static int currentKeepAliveTime = KEEP_ALIVE;
    /**
     * Static and shared by every instance, the static helpers and all nested packet classes; each
     * construction overwrites it with the newest context.
     */
    static Context context;
    private final String host;
    private final int port;


    /**
     * Read by onKot() and downLoadFile(): when true a kick is sent as a broadcast and a finished
     * download is announced; when false onKot() posts a notification instead.
     */
    public static boolean isActivityPager;
    /** 发送语音 */
    private static final String SEND_VOICE = "S";
    /** 接收语音 */
    private static final String RECEIVE_VOICE = "R";
    
    /**
     * RecordSendEndRes checks for ids that start with this prefix and sends the group variant of
     * the voice-sent broadcast for them.
     */
    public static final String SEND_VOICE_GOUP_ID = "SG";

    /**
     * Prefix that sendTarget() puts in front of every outgoing target id and receiverTarget()
     * takes out of incoming ones.
     */
    private static final String TARGET_ID_TITILE = "T";
    /** 长连接逻辑返回码 */
    protected static final int CODE_OK = 0;
    /**
     * CODE_ERR is what onReceiveVoiceEnd() answers when chunks are missing, together with the list
     * of missing chunk numbers; SmsReceiverReq treats a numeric code of 2 as a reply that also
     * carries an imei.
     */
    protected static final int CODE_ERR = 1;
    protected static final int CODE_NOT_LINE = 2;

    /** 协议文本返回码 */
    protected static final String STR_CODE_OK = "0";
    /**
     * Text code that the set-family, set-quiet-time and set-work-mode responses turn into a
     * not-online broadcast for the watch.
     */
    protected static final String STR_CODE_NOT_LINE = "W001";
    /**
     * Text code that the same set responses turn into an error broadcast carrying the server's
     * message field.
     */
    protected static final String STR_CODE_SERVER_ERR = "E500";
    /**
     * Login reply code that ConnectRes sends to the login screen as message 105 with the error
     * text.
     */
    private static final String STR_CODE_NOFOUNT_ERR = "E105";

    /**
     * Static, so it outlives any one connection. Add helpers and the reader thread put packets
     * here and the writer thread takes them in order. reconnect() clears it, so requests queued
     * before a reconnect are dropped. The queue is unbounded, so put() never waits for space.
     */
    protected final static BlockingQueue<Packet> outQ = new LinkedBlockingQueue<Packet>();
    /**
     * Holds timeout beans. A DelayQueue only hands out an element once its delay has run out, so
     * take() in delaying() blocks until the earliest pending timeout is due.
     */
    protected final static DelayQueue<DelayTimeBean> DELAY_QUEUE = new DelayQueue<DelayTimeBean>();
    /**
     * Default payload, so payload.length is 0 for packets without binary data and encode() can
     * read it without a null check.
     */
    private static final byte[] NULL_BUF = new byte[0];


    /**
     * Sentinel that means "nothing to send". decode() returns it for zero-length and unknown
     * frames, the default respond() returns it, and stop() queues it to wake the writer. Callers
     * compare it by identity, and its dup() returns the same object.
     */
    private final static Packet NULL_PACKET = new Packet("") {

		@Override
		protected Packet dup() {
			return NULL_PACKET;
		}
    	
    };

    /** 心跳包 */
    public static class PingReq extends Packet
    {
        /**
         * An empty command with no arguments encodes to a frame whose length field is 0, which is
         * exactly the length decode() turns back into NULL_PACKET.
         */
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
    /**
     * 设置闹钟
     *
     */
    public static class AlarmSetReq extends Packet {
        protected final static String CMD = "RAM";

        @Override
        protected Packet dup() {
            return this;
        }

        public AlarmSetReq() {
            super(CMD);
        }

        /**
         * Stamps the request with the current time as its time id and prefixes every target with
         * T.
         */
        public AlarmSetReq(String target, String message) {
            super(CMD);
            this.timeId = Utils.getCurrentTime();
            this.target = sendTarget(target);
            this.message = message;
        }

        @Override
        protected String encodeArgs() {
            // Produces "&timeId&Ttarget&message"; the message goes out as given, so a '&' inside
            // it would become an extra field for a reader that splits on '&'.
            return String.format("&%s&%s&%s", timeId, target, message);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            // Fields arrive in the order time id, target, message; the target loses its T prefix
            // here.
            timeId = parts[i++];
            target = ShakeAndVibrate.receiverTarget(parts[i++]);
            this.message = parts[i++];

            super.decodeArgs(parts, i, j);

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Acknowledges every incoming alarm with code 0; AlarmSetRes puts the T prefix back on
            // the target that decodeArgs stripped.
            return new AlarmSetRes(CODE_OK, this.target);
        }

        private String target;
        private String message;
        private String timeId;
    }

    /** 温度环境 */
    /**
     * 环境信息
     *
     */
    public static class EnvironmentReq extends Packet {
        protected final static String CMD = "RHJ";

        @Override
        protected Packet dup() {
            return this;
        }

        public EnvironmentReq() {
            super(CMD);
        }

        public EnvironmentReq(String time, String target) {
            super(CMD);
            this.time = time;
            this.target = sendTarget(target);
        }

        @Override
        protected String encodeArgs() {
            // Produces "&time&Ttarget&15"; the third field is always the literal 15.
            return String.format("&%s&%s&%d", time, target, 15);
        }

        private String time;
        private String target;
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
            // The imei is placed inside a one-key JSON object, for example
            // "&id&{\"imei\":\"123\"}"; it is inserted without escaping.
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
            // Same layout as the family-number query: the time id, then a JSON object holding only
            // the imei.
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
            // The message is passed through as the second field; addSetWorkModePackage builds it
            // from TrackerWorkMode.getMessage().
            return String.format("&%s&%s", timeId, message);
        }
    }

    /**
     * 查询工作模式请求
     */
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
            // The JSON part is added only when imei is set. Otherwise just the time id is
            // sent.
            if (imei == null)
            {
                return String.format("&%s", timeId);
            }
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }
    }

    // 创建小孩信息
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
            // Order id, then the JSON text from the caller, each after its own '&'.
            return String.format("&%s&%s", orderId, jsonStr);
        }
    }
	/** 文件断点续传缓存key,value */
	protected final static Map<String, RecordVoice> FACTORY_VOICE = new TreeMap<String, RecordVoice>();
	/** 从对象的线程是否再运行 */
	private final AtomicBoolean isRunning;
	/** 网络是否已经连接 */
	public final static AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Time of the last connect attempt or failure. reconnect() waits until KEEP_ALIVE milliseconds
     * have passed since this moment before it opens a new socket.
     */
    private volatile long lastReconnect;
    /**
     * Static like os and the thread fields, so every instance shares one socket and stop() or
     * reconnect() on any instance closes it.
     */
    private static volatile Socket socket;
	/**
	 * socket数据输入流
	 */
	private volatile InputStream is;
	/**
	 * socket数据输出流
	 */
	private static volatile OutputStream os;
    /**
     * Null means no writer is running. onConnected() only starts one while this is null, and
     * reconnect() and stop() interrupt it and set it back to null.
     */
    private static volatile Thread writeThread;
    /**
     * Same rule as writeThread, for the thread that runs delaying().
     */
    private static volatile Thread delayThread;
    public final static Map<String,String> mblStatusMap = new HashMap<String,String>();
    /**
     * Static, and both stop() and onKot() clear it, so after either one any later loop() call
     * leaves its while loop at once unless something sets the flag back to true.
     */
    public static boolean loopState = true;

    
    /**
     * Only the context, host and port are kept; the context goes into the static field every
     * packet class reads. lastReconnect starts at 0 so the first reconnect() does not wait.
     */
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
        // Fills in the host from Utils.getHostStr and the fixed PORT.
        this(context, h, Utils.getHostStr(context), PORT, key_user, key_pwd);
    }

    /**
     * 连接
     */
    public void loop()
    {
    	log("ShakeAndVibrate loop start");
        // Each pass is one connection lifetime: check the network, reconnect, then read until the
        // connection fails.
        while (loopState)
        {
			try
			{
				// Without a network the loop ends for good; isRunning is cleared so isruning()
				// reports the stop to callers.
				if (!SocketUtils.hasNetwork(context)){
					
					// 外面忽略了，用内部状态变量通知
					log("has no network, stop");
	                isRunning.set(false);
					break;
					
				}

				// Clearing isRunning first makes reconnect() tear down and open a new socket
				// instead of returning early; reconnect() sets the flag again once the login
				// request is written.
				isRunning.set(false);
				reconnect();
			}
			catch (InterruptedException e)
			{
				// An interrupt while reconnect() sleeps is the only way the shown code leaves the
				// loop without losing the network or clearing loopState.
				isRunning.set(false);
				// 请求停止线程
				break;
			}
			catch (Throwable e)
			{
				log("connect error: %s, retry...", e.toString());
				// Recording the failure time makes the next reconnect() wait up to KEEP_ALIVE
				// before trying again, so a server that is down is retried at most about every 45
				// seconds.
				lastReconnect = System.currentTimeMillis();
				continue;
			}
			// 连接成功
			SocketUtils.unlock(context);
			// Returns when the connection dies or a read fails; the loop then goes round and
			// reconnects.
			processPackets();
        }
        try
		{
			// Runs once the loop ends, closing the socket and stopping the writer and delay
			// threads.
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
    	// Counts read timeouts for this connection; a later successful read does not reset it.
    	// With SO_TIMEOUT at 60 s, two timeouts, whether back to back or not, end the connection.
    	int timeoutRetry = 0;
    	while (isRunning.get())
        {
            Packet req;
            Packet res;
            try
            {
            	
            	// The check runs before each read, so the loop breaks on the pass after the second
            	// timeout.
            	if(timeoutRetry > 1){

                	log("retry over times, reconnecting", timeoutRetry);
                    break;
            	}
            	else{
            		try{
            			Log.e("tag", "\u963b\u585e\u51c6\u5907\u8bfb\u670d\u52a1\u5668\u6570\u636e");
                        // Blocks for up to SO_TIMEOUT. The packet returned is the shared instance
                        // from PACKET_FACTORY, refilled by this frame.
                        req = Packet.decode(is);
                        // Any frame that arrives puts the ping interval back to the normal 45 s.
                        if(currentKeepAliveTime != KEEP_ALIVE){
                        	currentKeepAliveTime = KEEP_ALIVE;
                        }
            		}catch(SocketTimeoutException ex) {
            			ex.printStackTrace();
                    	log("read packet timeout in retry #%s", timeoutRetry);

                        // After a silent minute the writer's poll times out after 10 s instead of
                        // 45 s, so pings go out more often.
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

                // respond() runs on this reader thread, and all decoded packets are shared
                // instances, so replies must be produced before the next decode() overwrites them.
                res = req.respond(this);

                // Most incoming packets have nothing to answer; only the ones whose respond()
                // builds a new packet, such as the voice start, end and alarm replies, get
                // anything queued.
                if (NULL_PACKET != res) {
				       		// 返回数据
           		 			Log.e("tag", "\u6dfb\u52a0\u8fdb\u5305\u961f\u5217");
                    		outQ.put(res);
                }

            }
            catch (InterruptedException e)
            {
            	// An interrupt ends this connection; loop() then runs its next pass.
            	isRunning.set(false);
                break;
            }
            catch (Throwable e)
            {
            	// Any other failure, such as NumberFormatException from a code field or an array
            	// index past the end of a short frame in decodeArgs, abandons this connection and
            	// lets loop() reconnect.
            	e.printStackTrace();
                log("receiving error: %s, isRunning=%b retry", e.toString(), isRunning.get());
                lastReconnect = System.currentTimeMillis();
                break;
            }
        }
    }

    protected void stop() throws InterruptedException
    {
        // Clearing isRunning first makes processPackets stop at its next check.
        isRunning.set(false);

        // 给界面返回链接错误
        onDisconnected();

        if (writeThread != null)
        {
            // Wakes the writer if it is blocked in poll(); sending() returns true for the
            // sentinel, and the interrupt that follows makes its next poll throw, which ends the
            // writer.
            outQ.put(NULL_PACKET); // force wake up read
            if (writeThread != null)
            {
                writeThread.interrupt();
            }
            writeThread = null;
        }
        if (delayThread != null)
        {
            // A bean with id STOP makes delaying() return false once take() hands it out; the
            // interrupt ends a take() that is still waiting.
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
                // Closing the socket also breaks a read that is blocked in processPackets.
                // Failures on close are ignored because the socket is being thrown away anyway.
                socket.close();
            }
            catch (IOException e)
            {

            }
            socket = null;
        }
        
        // Keeps loop() from starting another connection.
        loopState = false;
		
        log("sav stopped");
    }

    // return true if keep queueing
    // return false if interrupted or should exit
    protected boolean sending()
    {
        try
        {
            // Waits up to currentKeepAliveTime, 45 s normally or 10 s after a read timeout, and
            // returns null if nothing was queued in that time.
            Packet p = outQ.poll(currentKeepAliveTime, TimeUnit.MILLISECONDS);

            // The wake-up sentinel from stop() is never written.
            if (NULL_PACKET == p)
            {
                return true;
            }

            if (p == null)
            {

                // A ping is built only when the queue stayed empty, so traffic that keeps flowing
                // means no pings are sent.
                p = new PingReq();

                Log.i("PingReq", "---p == null ,send heart");
            }
            else
            {

                // A queued packet with an empty command, including a PingReq put on the queue, is
                // skipped: only the ping built after an empty poll is sent.
                if(TextUtils.isEmpty(p.cmd)){
                    Log.i("PingReq", "\u5fc3\u8df3\u4ee5\u5916\u7684\u547d\u4ee4\u4e0d\u5e94\u8be5\u51fa\u73b0cmd\u4e3a\u7a7a");
                    return true;
                }
            }

            // os is static and may still be null before the first connection; encode() then logs
            // and returns, and the packet is lost.
            p.encode(os);
            return true;
        }
        catch (InterruptedException e)
        {
            // An interrupt is the only way the writer thread ends.
            return false;
        }
        catch (IOException e)
        {  
            // A failed write drops that packet and keeps the writer running.
            return true;
        }
    }
    
    protected boolean delaying()
    {
        try
        {
            // take() never returns null: it blocks until the earliest bean's delay has run out and
            // removes that bean from the queue.
            DelayTimeBean s = DELAY_QUEUE.take();
            if (s == null)
            {
                return true;
            }
            if (!s.getId().equals("STOP"))
            {
                // A bean handed out here has already left the queue, so removeDelayQ() can no
                // longer find it and a late reply for that id is ignored.
                s.start();
                return true;
            }
            else
            {
                // Only the STOP bean queued by stop() ends the delay thread this way.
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
        // Waits in 5 s sleeps while KEEP_ALIVE has not yet passed since lastReconnect. After a
        // failure at time 0 the loop sleeps nine times and tries again at about 45 s. With
        // lastReconnect still 0 the first call does not wait.
        while (!isRunning.get() && ((now - lastReconnect < KEEP_ALIVE)))
        {
            log("wait 15s and retry");
            Thread.sleep(5000);
            now = System.currentTimeMillis();
        }
        // 到这个地方，就代表 isRunning为true 或 超时
        if (isRunning.get())
        {
            // Another path already set isRunning, so there is nothing to reconnect.
            return;
        }
        lastReconnect = now;

        if (!outQ.isEmpty())
        {
            // Requests queued while disconnected are thrown away here and never sent.
            outQ.clear();
        }
        if (writeThread != null)
        {
            // The old writer and delay threads are stopped and their fields set to null, so
            // onConnected() starts fresh ones after the next successful login.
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
            // The old stream and socket are closed before the new socket is made; errors on close
            // are ignored.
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
        // Reads block for at most 60 s before SocketTimeoutException, which processPackets counts
        // as a retry.
        socket.setSoTimeout(SO_TIMEOUT);
        // A connect timeout of 0 means no limit, so connect() waits until the platform gives up.
        socket.connect(new InetSocketAddress(host, port), 0);
        log("connected to %s:%d", host, port);
        is = socket.getInputStream();
        os = socket.getOutputStream();

        // The user and password come from shared preferences under key_user and socket_pass, not
        // from the constructor arguments. The password goes through DES.authcode in ENCODE mode
        // with DES.getCodeKey() before it is sent.
        String despwd = new DES().authcode(Utils.getStringSharedPreferences(context, "socket_pass"),
                "ENCODE", DES.getCodeKey());
        Packet p = new ConnectReq(Utils.getStringSharedPreferences(context, "key_user"),despwd);
        
        // The login request is written straight to the stream because the writer thread is only
        // started after the server accepts the login.
        p.encode(os);
        os.flush();

        // Setting isRunning after the login is written lets processPackets start reading the
        // reply.
        isRunning.set(true);
    }

    /**
     * Every static add helper goes through here; the writer sends packets in the order they
     * arrive.
     */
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
    
    
    /**
     * Beans queued here fire through delaying() once their delay, set by DelayTimeBean, runs out.
     */
    public static void addDelayQ(DelayTimeBean d){
    	
    	if(DELAY_QUEUE != null){

			 Log.d("Packet", "\u6dfb\u52a0\u8fdb\u53d1\u9001\u5305\u961f\u5217:cmd="+d.getId());
    		
    		DELAY_QUEUE.put(d);
    	}
    	
    
    }
    
    /**
     * Linear scan that removes the first bean with the given id. It returns null when the bean has
     * already fired or was never queued, which is how response handlers know to ignore a late
     * reply.
     */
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
        // The same time id goes into the request and the delay bean, so SetWorkModeRes can cancel
        // the timeout by it.
        final String timeId = Utils.getDalayTimeId();
        String message = mode.getMessage();
        
        addOutQ(new SetWorkModeReq(timeId, message));
        final TrackerWorkMode m = mode;
        // The bean's message is the watch imei; SetWorkModeRes reads it back as the imei for its
        // not-online and error broadcasts. If no reply comes before the delay runs out, a
        // setWorkModeOverTime broadcast goes out for that imei.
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
        // No timeout bean here; QueryWorkModeRes writes whatever modes come back into the
        // database.
        addOutQ(new QueryWorkModeReq(timeId, imei));

    }

    public static void addLoginWorkPackage(String key_user, String key_pwd)
    {

        // Unlike reconnect(), this login request goes through outQ, so it is only sent while a
        // writer thread is running.
        addOutQ(new ConnectReq(key_user,key_pwd));
        
        Log.v("tag", "addLoginWorkPackage");
    	
    }
    /**
     * @param chat 语音特殊信息
     * @param record 本地语音文件
     */
    public static void addRecordPacket(ChatBean chat, File record, long recordTime)
    {
    	// The chat id in decimal becomes the voice id, and the source type is DF.
    	addRecordPacket(chat.getImei(), chat.getId()+"", record, recordTime, "DF");
    	// The bean uses the same id as the voice, so RecordSendEndRes cancels it on success. If it
    	// fires first, the chat row's send state is set to 1 and a voice-timeout broadcast goes
    	// out.
    	addDelayQ(new DelayTimeBean(chat.getId()+"", new IDelayChange() {

			@Override
			public void endDelay() {
				Log.e("tag", "else");
				LoveAroundDataBase.getInstance(ShakeAndVibrate.context).updateChatVoiceSendState(Utils.getStringSharedPreferences(ShakeAndVibrate.context, "key_user"), chat.getImei(), new StringBuilder(String.valueOf(chat.getId())).toString(), 1, new LoveAroundDataBase.InotifyDBhasChange() {
					@Override
					public void onChange(Object... obj) {
						SendBroadcasts.sendVoiceOverTime(ShakeAndVibrate.context, chat.getImei(), new StringBuilder(String.valueOf(chat.getId())).toString());
					}

					@Override
					public void err(int... errorType) {
					}
				});
			}
		}));
    }
    /***
     *	如果是AM的话
     * @param imei
     * @param amRecord
     */    
    public static void addAmRecordPacket(String imei, File amRecord) {
    	// The id is AM plus the current millis and the record time is 0. RecordSendEndRes
    	// recognises the AM prefix and skips the chat database update; no timeout bean is queued.
    	addRecordPacket(imei, "AM"+System.currentTimeMillis(), amRecord, 0, "AM");
	}
    
    private static void addRecordPacket (String imei , String id, File record, long recordTime,String sourceType){
    	
   	 	List<byte[]> list = new ArrayList<byte[]>();
		int allLength = 0;
        try
        {
            // 取语音文件保存到缓存中
        	FileInputStream fis = new FileInputStream(record);
			// The file is cut into chunks of at most 10240 bytes, each copied to its exact read
			// length. A 25000-byte file gives chunks of 10240, 10240 and 4520 bytes, so three
			// chunks and allLength 25000.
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
        	// A missing or unreadable file sends nothing and leaves no cache entry.
        	return;
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	return;
        }
        
        // An empty file sends nothing.
        if(list.size() == 0){
        	Log.e("tag", "\u6ca1\u6709\u8bed\u97f3\u5b57\u8282\uff0c\u4e0d\u53d1\u9001");
        	return;
        }
        RecordVoice re = new RecordVoice(list.size());
        re.setByte(list);
        re.setTarget(imei);
        re.setFileLength(allLength);
        re.setChatId(id);

        
        // Outgoing clips are cached under the S prefix so they never collide with incoming clips
        // under R that use the same id.
        FACTORY_VOICE.put(SEND_VOICE + id, re);
        // Only the start frame, with total bytes and chunk count, is queued now. The chunks follow
        // when the server's ARA reply reaches RecordSendStartRes.respond.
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
        // The fourth argument fills TogetherReq's time field, which encodeArgs sends as the first
        // protocol field.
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
        // Without an imei, QueryLastNewPotionReq sends only the time id.
        addOutQ(new QueryLastNewPotionReq(Utils.getDalayTimeId()));
	}
    
    /**
     * 封包：跟踪器 查询指定手表的信息的
     */
    public static void addTrackerQueryLastNewPotionByImeiPackage(String imei){
        // Adds a six-digit zero-padded random suffix from 000001 to 999999 to the time id, so the
        // number 42 becomes "000042".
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
        // The image bytes become the payload, sent after "&orderId&json&".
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
    public static void addCreateAlertAreaReq(String jsonStr) {
        addOutQ(new CreateAlertAreaReq(Utils.getDalayTimeId(), jsonStr));

    }

    /**
     * 更新区域请求
     * @param jsonStr
     */
    public static void addUpdateAlertAreaReq(String jsonStr) {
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
    public static void addGetAlertAreaReq(String orderId, String jsonStr) {
        // The caller supplies the order id here, unlike the other helpers, which make one with
        // Utils.getDalayTimeId.
        addOutQ(new GetAlertAreaReq(orderId, jsonStr));
    }

	public static void addQueryLocationReq(String imei, int page, int pageSize) {
		// Page and page size go into the request's JSON as numbers.
		addOutQ(new QueryLocationReq(Utils.getDalayTimeId(), imei, page, pageSize));
	}

	/**
	 * 查询手表状态
	 * @param imei
	 */
    public static void addQueryWearerStatusPacket(String imei) {
        addOutQ(new QueryWearerStatusReq(imei, Utils.getDalayTimeId()));
    }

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
			// The first field is CMD_TITLE, the command key, CMD_SEPARATOR and the current time.
			// SmsReceiverReq later matches replies by the CMD_TITLE prefix of that order id.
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
			// Only the voice id is sent; the far side answers with an ASA frame listing any chunks
			// it is missing.
			return String.format("&%s", id);
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length)
		{
			// An incoming end frame from the far side, handled by onReceiveVoiceEnd.
			id = sa[offset++];
			Log.e("tag", "接收到RecordSendEndReq：id=" + id);
			super.decodeArgs(sa, offset, length);
		}

		@Override
		public Packet respond(ShakeAndVibrate sav)
		{
			// The ASA reply is queued by processPackets. It carries code 0 and an empty list when
			// complete, or CODE_ERR and the missing chunk numbers.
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
			// The message is JSON holding imei and fns. addSetFamliyNumberPackage stores the same
			// text in the delay bean, where SetFamliyNumbersRes reads it back.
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
			// The order id comes first and the imei goes in a one-key JSON object.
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
			// The tracker id is sent as plain text, not wrapped in JSON.
			return String.format("&%s&%s", orderId, trackerId);
		}
	}

	// 删除一个wearer的最新位置记录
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
			// The argument order of the constructor is imei then order id, but the encoded order
			// is order id then imei.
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
		// The time id doubles as the order id, so GetTrackerValidationCodeRsp can remove this
		// bean.
		final String timeId = Utils.getDalayTimeId();
		addOutQ(new GetTrackerValidationCodeReq(imei, timeId));
		// The callback does nothing, so a timeout here only takes the bean out of the queue.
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
		RecordVoice re = FACTORY_VOICE.get(SEND_VOICE + id);
		if (re != null)
		{
			// Chunk numbers are sent as decimal strings starting at 0.
			for (int i = 0; i < re.getAllCount(); i++)
			{
				addOutQ(new RecordSendVoice(id, i + "", re.getByte(i)));
			}
		}
		// The end frame is queued even when no cache entry exists, for example after the clip was
		// already acknowledged. Since the writer keeps queue order, it always follows the chunks
		// queued above.
		addOutQ(new RecordSendEndReq(id));
	}

	/**
	 * 重新发送一部分语音包
	 * 
	 * @param id
	 */
	private void repertSendVoice(String id, String need)
	{
		// The need string lists chunk numbers joined by '-': "1-3" resends chunks 1 and 3 and then
		// a new end frame.
		String[] indexs = need.split("-");
		RecordVoice re = FACTORY_VOICE.get(SEND_VOICE + id);
		for (String s : indexs)
		{
			// A non-numeric entry throws NumberFormatException out of respond(), which ends the
			// connection in processPackets.
			int i = Integer.parseInt(s);
			// Numbers outside 0 to count-1, and everything when the clip is no longer cached, are
			// skipped.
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
		// Sized to the announced chunk count. A second start for the same id replaces the entry
		// and drops chunks already received.
		RecordVoice re = new RecordVoice(length);
		re.setTarget(target);
		re.setRecordTime(recordTime);
		re.setFileLength(fileLength);
		re.setType(type);
		FACTORY_VOICE.put(RECEIVE_VOICE + id, re);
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
		// The delay bean keeps the JSON that was sent so SetFamliyNumbersRes can read the imei and
		// numbers back. If no reply arrives in time, a setFamilyOverTime broadcast goes out for
		// the imei.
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
		// No timeout bean; SetTrackTimeRes only decodes the reply.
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
		// Same pattern as the family numbers: the delay bean keeps the JSON with imei and mrs, and
		// a timeout sends setQuiteTimeOverTime.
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
		// Chunks for a clip with no start frame are ignored.
		RecordVoice re = FACTORY_VOICE.get(RECEIVE_VOICE + lable);
		if (re != null)
		{
			int i = Integer.parseInt(index);
			// Chunk numbers outside 0 to count-1 are ignored; a repeated number overwrites the
			// earlier chunk.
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
		RecordVoice re = FACTORY_VOICE.get(RECEIVE_VOICE + lable);
		final String id = lable;
		// An end for a voice that is no longer being received, such as a repeated end after the
		// voice was saved, is answered as done, so the sender stops; no part of it is left to ask for.
		if (re == null)
		{
			// Answered as done, so the sender stops resending, without checking anything.
			return new RecordSendEndRes(CODE_OK, id, "");
		}
		// The list of chunk numbers not yet filled; an empty string means every chunk arrived.
		String need = re.getNeed();
		if ("".equals(need))
		{
			saveVoice(re, lable);
			return new RecordSendEndRes(CODE_OK, id, need);
		}
		else
		{
			// The need list goes back to the sender, whose repertSendVoice resends just those
			// chunks.
			return new RecordSendEndRes(CODE_ERR, id, need);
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
			// Alarm sounds are saved under a fixed name per watch, ALARM_ plus the target, so a
			// new one replaces the old file.
			File file = Utils.getRecorderFile(context, user, "ALARM_" + targetImei);
			re.saveFile(file);
			LoveAroundDataBase.getInstance(context).updataAlarmSourceInfo(re.getTarget(),
					"ALARM_" + re.getTarget(), new LoveAroundDataBase.InotifyDBhasChange()
					{
						@Override
						public void onChange(Object... t)
						{
							// The cache entry is removed only after the database confirms the
							// update.
							FACTORY_VOICE.remove(RECEIVE_VOICE + id);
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
			// Chat voices are named by the current millis, which also becomes the chat's receive
			// time.
			File file = Utils.getRecorderFile(context, user, recodeTime + "");
			re.saveFile(file);
			final ChatBean chatBean = new ChatBean(0, re.getTarget(), user, 0,
					re.getRecordTime(), recodeTime, 0);
			// Type HJ marks the chat bean with voice type 1.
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
							FACTORY_VOICE.remove(RECEIVE_VOICE + id);
							SendBroadcasts.receiverVoiceOk(context, chatBean);
							boolean x = !ActivityTaskUtil.isTopActivity(context,
									ActivityTaskUtil.ACTIVITY_TASK_ActivityChat);
							boolean y = !ActivityTaskUtil.isTopActivity(context,
									ActivityTaskUtil.ACTIVITY_TASK_ActivityPager);
							// Notifies only when neither the chat activity nor the pager activity
							// is on top.
							if ((x & y))
							{
								String imei = re.getTarget();
								// The last four digits of the target become the notification
								// position: a target ending in 0123 gives 123. A target shorter
								// than four characters throws.
								String lastFour = imei.substring(imei.length() - 4, imei.length());
								int position = Integer.parseInt(lastFour);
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
			// Keeps everything after the first ':' and passes it on.
			int start = message.indexOf(":") + 1;
			SmsRecevier.sendUrlByApp(context, message.substring(start));
		}
		else if (message.startsWith(SmsRecevier.Cmd.CMD_TITLE) && message.endsWith(SmsRecevier.Cmd.CMD_SPLIT))
		{
			// kt*aaa*cccc*123*
			String[] result = message.split("[*]");// 解析短信内容
			// With the form in the comment above, the split gives kt, aaa, cccc, 123; index 1
			// selects the command and its arguments start at index 2.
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
			// In this form the command key is at index 2 and the arguments start at index 3.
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
		// Marks the voice as read for the logged-in user and announces it only after the database
		// confirms.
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
		// Sets the send state of the voice to 2 and then broadcasts that the target was not
		// online.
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
		// The UI is told through a broadcast while the pager is marked visible, otherwise through
		// a notification.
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
		// Clearing isRunning ends processPackets after this respond returns, and clearing
		// loopState makes loop() leave and call stop(). Both services are stopped after the flags
		// are cleared.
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
		// The checks keep a second login reply on the same connection from starting duplicate
		// threads.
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
			// The login message's tracker states are merged into Utils.trackerState. Then the
			// connect-success broadcast goes out and a query for every watch's latest position is
			// queued.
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
		// The type decides the broadcast after the database update: 0 sends setWorkModeSuccess, 2
		// sends setWorkModeUpdate, and 1, used for query replies, sends nothing.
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
		// A missing type reads as -1 and is ignored; data is null when absent.
		int type = jsonOBJ.optInt("type", -1);
		JSONArray array = jsonOBJ.optJSONArray("data");
		if (type == 0)
		{
			// Type 0 is plain text passed on whole as a broadcast.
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
		// A message without a data array starts no download.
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
				// Each comma-separated imei gets its own entry: an item with imei "a,b" adds two
				// entries that share version, url and timestamp.
				String[] imeisList = imeis.split(",");
				for (String imei : imeisList)
				{
					list.add(new UpdataBleFile(version, type, imei, message, productId, timestamp,
							url));
				}
			}
		}
		// Downloads run on a new thread, one file at a time.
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
		// After the last entry, the whole list is written to the database; the pager is told only
		// if it is marked visible.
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
			// Only type-0 entries whose file is missing are downloaded. Two entries for the same
			// product and timestamp download once, because the second one finds the file the first
			// one saved.
			if (file != null && !file.exists() && ble.getType() == 0)
			{
				// 下载文件
				NetWork.downLoadFile(context, file, ble.getUrl(), new NetWork.INetWork()
				{
					@Override
					public void getNetSucceed(Object obj)
					{
						// The next entry starts only from the success callback, so each download
						// finishes before the next begins.
						downLoadFile(index + 1, list);
					}
				});
			}
			else
			{
				// Skipped entries recurse at once, so a long run of them nests one call per entry.
				downLoadFile(index + 1, list);// 没有升级或者存在文件，则统一到下一次load;
			}

		}
	}

	/**
	 * 更新所有的详情。
	 */
	private void updataLastMessage()
	{
		// Copies the family-number and quiet-time data held in memory for each watch into the
		// database, with a callback that takes no action.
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
	public static class TrackerOnLineReq extends Packet {
		protected static final String CMD = "MOL";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerOnLineReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			// The imei loses its T prefix; super.decodeArgs does nothing.
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			// A known watch is marked online; an unknown one is added to Utils.trackerState as a
			// new entry.
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {
				tracker.setOnLineCode(TrackerState.CODE_ON_LINE);
			} else {
				Utils.trackerState.put(imei, new TrackerState(imei, 0, 1, 1));
			}
			
			return super.respond(owner);
		}

	}

	public static class TrackerOffLineReq extends Packet {
		protected static final String CMD = "MFL";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerOffLineReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// 将状态传过去
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {
				tracker.setOnLineCode(TrackerState.CODE_OFF_LINE);
			} else {
				final TrackerState tracker1 = new TrackerState(imei, 0,
						0, 1);
				Utils.trackerState.put(imei, tracker1);
			}
			return super.respond(owner);
		}

	}

	public static class TrackerDisableReq extends Packet {
		protected static final String CMD = "DISIABLE_FUNCTION";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerDisableReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = sa[offset++];

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			Log.i("tag", "DISIABLE_FUNCTION");
			// Only watches already in Utils.trackerState are updated and announced; other ids are
			// ignored.
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {
				tracker.setIsEnable(TrackerState.CODE_DISABLE); // 0 不能用， 1能用。
				Log.i("tag", "----  sCODE_DISABLE");
				SendBroadcasts.sendTrackerIsSetEnable(context, imei,
						0);
			}
			return super.respond(owner);
		}

	}

	public static class TrackerEnableReq extends Packet {
		protected static final String CMD = "ENABLE_FUNCTION";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerEnableReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// Mirror of the disable handler: the watch is marked enabled and the broadcast carries
			// 1.
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {

				Log.i("tag", " ---- CODE_ENABLE");
				tracker.setIsEnable(TrackerState.CODE_ENABLE); // 0 不能用， 1能用。
				SendBroadcasts.sendTrackerIsSetEnable(context, imei,
						1);
			}
			return super.respond(owner);
		}

	}
	public static class TrackerQueryFriendsReq extends Packet {
		protected static final String CMD = "LAF";



		private String friendsMessage;
		private int code;
		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerQueryFriendsReq() {
			super(CMD);
		}
		@Override
		protected String encodeArgs() {
			return super.encodeArgs();
		}
		@Override
		protected void decodeArgs(String[] sa, int offset, int end) {
			super.decodeArgs(sa, offset, end);

			// A non-numeric code throws NumberFormatException out of decode.
			code = Integer.parseInt(sa[offset++]);
			try {
				// The message field is optional; when it is missing the array index fails and the
				// field becomes null.
				friendsMessage = sa[offset++];
			} catch (Exception e) {
				friendsMessage = null;
			}
		}
		@Override
		public Packet respond(ShakeAndVibrate owner) {
			return super.respond(owner);
		}
	}

    /**
     * 环境信息--应答
     *
     */
    public static class EnvironmentRes extends Packet {
        protected final static String CMD = "SHJ";

        @Override
        protected Packet dup() {
            return this;
        }

        public EnvironmentRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            // Fields are code, time and target; the target keeps any T prefix.
            code = Integer.parseInt(parts[i++]);
            time = parts[i++];
            target = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {

            return super.respond(sav);
        }

        private int code;
        private String time;
        private String target;
    }

	public void onDisconnected() {
		// Only the flag changes; the socket and threads are not touched.
		isConnected.set(false);
	}


    private void onSetFamiyResponeSuccess(final String imei, final long fumlut, final String famliyNumber) {
        // The record is stamped with the logged-in user's id and name from preferences and the lut
        // time from the server, then announced as setFamilySuccess.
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
        // Same as the family case, for quiet times, with a setQuiteTimeSuccess broadcast.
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
            // Each array element describes one watch and becomes one database update. A JSON error
            // stops the remaining elements, though updates already started still run.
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
                        // Only pushes (P_FN) pass true and send setFamilyUpdate; query replies
                        // only update the database.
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
            // Same shape as onFamiyNumbersReceiver, for quiet-time data.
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
			// The loop ends only when sending() returns false, which happens when the thread is
			// interrupted.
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
			// The loop ends when delaying() takes the STOP bean or the thread is interrupted.
			while (sav.delaying()) {
				;
			}
		}
	}

	/**
	 * 定义包体协议格式
	 */
	public static abstract class Packet {
		protected static final byte[] SEP = {0x26};
		/**
		 * The three-byte title that starts every frame. decode() reads it as part of the
		 * seven-byte header but does not check it.
		 */
		protected static final String TITLE = "CWT";
		/**
		 * Not final, because decode() puts the received command into the shared instance.
		 */
		protected String cmd;
		protected byte[] payload;

		public Packet(String cmd) {
			this(cmd, NULL_BUF);
		}

		public Packet(String cmd, byte[] payload) {

			// A null command is rejected at once.
			if (cmd == null)
				throw new NullPointerException("cmd can not be null");
			this.cmd = cmd;
			this.payload = payload;
		}

		public final void encode(OutputStream os) throws IOException {
			// Without a stream the packet is logged and dropped, with no exception.
			if (os == null) {
				Log.e(HTAG, os == null ? "true" : "false");
				return;
			}
			String args = null;
			// Locking on the stream keeps a login written by reconnect() and packets from the
			// writer thread from mixing within a frame.
			synchronized (os) {
				os.write(TITLE.getBytes());
				args = encodeArgs();
				// The length counts the command, the argument bytes and the payload, not the title
				// or the length field. For "SAE" with "&42" it is 3 + 3 = 6.
				int length = cmd.length() + payload.length + args.getBytes().length;
				// The low byte goes first, so 300 is written as 44, 1, 0, 0.
				os.write(int0(length));

				os.write(int1(length));

				os.write(int2(length));

				os.write(int3(length));

				// The ping has an empty command and no arguments, so its frame is just the title
				// and four zero bytes.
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
				// Binary data follows the arguments directly; frames such as SAU end their
				// arguments with '&' so the payload starts right after it.
				if (payload.length > 0)
					os.write(payload);
			}

			os.flush();
		}

		public static final Packet decode(InputStream is) throws NullPointerException, IOException {

			if (is == null)
				throw new NullPointerException("InputStream can not be null");
			// The header is seven bytes: three title bytes and four length bytes.
			byte[] buf = new byte[7];
			int b, n = 0;
			boolean found = false;

			// Reads one byte at a time until the seventh byte is stored; if the stream ends
			// sooner, found stays false and an IOException reports how many bytes came.
			while (-1 != (b = is.read())) {
				if (n == buf.length - 1) {
					buf[n++] = (byte) b;
					found = true;
					break;
				}
				buf[n++] = (byte) b;
			}

			if (found) {

				// buf[3] is the low byte, matching encode(): 44, 1, 0, 0 gives 44 + 256 = 300.
				int length = getCount(buf[3], buf[4], buf[5], buf[6]); // 要读Packet的字节数.
				Log.e("tag", "收到命令头" + new String(buf, 0, n));
				Log.e("tag", "命令的长度：" + length);
				// Zero length is a ping from the server and produces no reply.
				if (length == 0) {
					return NULL_PACKET;
				}
				// A top length byte of 128 or more makes the int negative, which is treated as a
				// broken stream.
				if (length < 0) {
					throw new IOException("invalid packet length=" + length);
				}
				// Reads in pieces of at most 8192 bytes until the declared length arrives. If the
				// stream ends early, the loop stops with what it has and that shorter frame is
				// parsed.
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

				// The whole body, payload included, is turned into text with the platform charset,
				// and split() drops trailing empty fields.
				String pdu = new String(temp, 0, n);
				String[] sa = pdu.split("[" + "&" + "]");

				Log.e("tag", "命令的文本：" + pdu);

				// One shared instance per command is refilled on every frame, so fields a branch
				// of decodeArgs does not set keep their values from the previous frame with that
				// command.
				Packet p = PACKET_FACTORY.get(sa[0]);
				if (p != null) {
					p.cmd = sa[0];
					p.decodeArgs(sa, 1, sa.length);
					if (p.cmd.equals("SAU")) {
						// The payload starts after the three text fields and three '&': for
						// "SAU&12&3&" the offset is 3 + 2 + 1 + 3 = 9. The count is in characters,
						// so it matches the byte offset only for single-byte text.
						int index = ( sa[0] + sa[1] + sa[2]).length() + 3;
						byte[] tempVoice = new byte[temp.length - index];
						System.arraycopy(temp, index, tempVoice, 0, tempVoice.length);

						p.payload = tempVoice;
					} else if (p.cmd.equals("R_G_WEARER_AVATAR")) {
						// The avatar bytes are cut out only for a code-0 reply, after four fields
						// and four '&'.
						if (STR_CODE_OK.equals(sa[1])) {
							int index = ( sa[0] + sa[1] + sa[2] + sa[3]).length() + 4;
							byte[] tempVoice = new byte[temp.length - index];
							System.arraycopy(temp, index, tempVoice, 0, tempVoice.length);
							p.payload = tempVoice;
						}
					} else {
						p.payload = new byte[0];
					}
				} else {
					// Commands missing from PACKET_FACTORY are logged and produce no reply.
					p = NULL_PACKET;
					Log.e("tag", sa[0] + ",命令不存在，不处理此命令...");
				}
				return p;
			}

			// Reached when the stream ended before the seventh header byte.
			throw new IOException("header too long or reset by peer, length=" + n);
		}

		public Packet respond(ShakeAndVibrate sav) {

			// The default answer is nothing, shown by the sentinel that processPackets does not
			// queue.
			return NULL_PACKET;
		}

		/**
		 * Every shown subclass returns itself except ConnectReq, which builds a new instance.
		 */
		protected abstract Packet dup(); // extend for subclazz Packet

		/**
		 * Packets that send no arguments encode only the command.
		 */
		protected String encodeArgs() {

			return "";
		}

		protected void decodeArgs(String[] sa, int offset, int length) {
		}
	}

    /**
     * Only commands registered in the static block below are decoded; any other frame becomes
     * NULL_PACKET.
     */
    private static final Map<String, Packet> PACKET_FACTORY = new TreeMap<String, Packet>();
    /**
     * The one UI handler that responses report to; checkHandlerAndActivity() checks it before each
     * send.
     */
    private static Handler rspHandler = null;
    private static String HTAG = "ShakeAndVibrate";

    static {
        // Keys are the command texts as they arrive; each value is the single instance decode()
        // reuses.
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
        PACKET_FACTORY.put("R_G_ALERT_AREA", new GetAlertAreaRsp());
        PACKET_FACTORY.put("R_Q_WEARER", new QueryWearerRsp());
        PACKET_FACTORY.put("R_U_WEARER", new UpdateWearerRsp());
        PACKET_FACTORY.put("R_Q_LOCATION", new QueryLocationRsp());
        PACKET_FACTORY.put("R_Q_TLL", new QueryLastNewPotionRes());
        PACKET_FACTORY.put("Q_TRACKER_INFO", new QueryWearerStatusReq());
        PACKET_FACTORY.put("R_Q_TRACKER_INFO", new QueryWearerStatusRes());
        PACKET_FACTORY.put("R_D_TRACKER_LOCATION", new DeleteTrackerLocationRsp());
    }

    /*
     * Nested packet types for the long socket protocol, each with its encoding and its response handling.
     */

	@SuppressLint("DefaultLocale")
	public static class ConnectReq extends Packet {
		protected static final String CMD = "REQ";
		protected String user;
		protected String pass;
		protected String versionName;

		public ConnectReq() {
			super(CMD);
		}

		public ConnectReq(final String user, final String pass) {
			super(CMD);
			this.user = user;
			this.pass = pass;

		}

		@Override
		protected String encodeArgs() {
			// The app's version name from the package manager is used, with "1.0.1" if the package
			// is not found.
			try {
				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionName = "1.0.1";
			}
			if ("sdk".equals("ktwangK") || "sdk".equals("sdk")) {
				versionName = "2015_02_07";
			}
			// Fields in order: 1, 1.0.2, user, password, a '|'-joined client description with the
			// Android release and the version name, then the locale from Utils.getLocale.
			return String.format("&1&1.0.2&%s&%s&Android %s|%s|%s|teldalia&%s",
					user, pass, Build.VERSION.RELEASE, versionName,
					"sdk", Utils.getLocale(context));
		}

		@Override
		protected Packet dup() {
			// Unlike the other packets, this one returns a fresh instance.
			return new ConnectReq();
		}
	}

	public static class ConnectRes extends Packet {
		protected static final String CMD = "ARE";
		private static final int OK = 0;
		private String userId;
		private String time;
		private String token;
		private String messageJson;
		private String  errMessage;

		protected String version;
		protected String code;
		private String error = null;

		public ConnectRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			// Code "0" is followed by version, user id, time, token and the login message JSON.
			code = sa[offset++];
			if (STR_CODE_OK.equals(code)) {

				version = sa[offset++];

				userId = sa[offset++];
				time = sa[offset++];
				token = sa[offset++];
				messageJson = sa[offset++];
				Log.i("ShakeAndVibrate", "version==" + version);
			} else {
				// On failure the code is followed by two fields; the second one is kept as the
				// error text.
				error = sa[offset++];
				error = sa[offset++];
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			if (STR_CODE_OK.equals(code)) {
				Log.e("tag", "登录成功");
				Log.d(HTAG, "respond CODE_OK");
				Log.d(HTAG, "checkHandlerAndActivity ACTIVITY_TASK_LogInActivity wk");

				// a service that restarts by itself has no screen's handler yet
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					// The login screen gets message 0 with "0" as its object.
					sendHandler2Activity(0, "0");
				}
				// A successful login resets the keep-alive interval to KEEP_ALIVE, the same value
				// the field starts with.
				currentKeepAliveTime = KEEP_ALIVE;
			// Starts the writer and delay threads and applies the login message.
			owner.onConnected(messageJson);
			} else if(STR_CODE_NOFOUNT_ERR.equals(code)){
				// An E105 reply goes to the login screen as message 105; any other failure goes as
				// message 1. Both mark the connection as down.
				owner.onDisconnected();
				Log.i("tag","code1=="+code);
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					Log.i("tag","code2=="+code);
					sendHandler2Activity(105, error);
				}
			} else {
				owner.onDisconnected();
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(1, error);
				}
				Log.e("tag", "err code:" + code);
			}
			return super.respond(owner);
		}
	}
	public static class KotReq extends Packet{
		protected static final String CMD = "KOT";

		public KotReq() {
			super(CMD);
		}

		private String msg;
		private String msgJson;

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int end) {
			super.decodeArgs(sa, offset, end);
		// The message is read only when the frame has exactly one argument after the command; a
		// bad JSON leaves msg as it was.
		if (sa.length==2) {
			msgJson=sa[1];
			try {
				JSONObject obj=new JSONObject(msgJson);
				 msg=obj.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		}

		@Override
		public Packet respond(ShakeAndVibrate owner) {
			Log.e("tag","收到踢掉本用户的连接包");
			if("sdk".equals("ktwangK")||"sdk".equals("sdk")) {
				return super.respond(owner);
			}
			owner.onKot(msg);
			return super.respond(owner);
		}
	}

	public static class SmsReceiverReq extends Packet {
		protected static final String CMD = "ACM";
		@Override
		protected Packet dup() {
			return this;
		}

		public SmsReceiverReq() {
			super(CMD);
		}
		private String orderId;
		private String imei;
		private String message;
		private int code; 

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);

			// Codes 0 and 2 carry an order id and, if present, an imei without its T prefix; any
			// other code clears the order id so respond() does nothing.
			code = Integer.parseInt(sa[offset++]);
			if (code == CODE_OK || 2 == code) {
				orderId = sa[offset++];
				 if (offset <= end - 1) {
						imei = receiverTarget(sa[offset++]);
					} else {
						imei="";
					}

			} else {

				orderId = "";

			}

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			// Only replies to commands sent through SmsSendReq, whose order ids start with
			// CMD_TITLE, are passed on.
			if (!"".equals(orderId) && orderId.startsWith(LongSocketCmd.CMD_TITLE)) {
				if (code == CODE_OK) {
					LongSocketCmd.sendCmdResultOk(context, orderId);
				} else if (2 == code) {
					LongSocketCmd.sendCmdResult(context, orderId, imei);
				}

			}

			return super.respond(owner);
		}

	}

	public static class TrackerQueryOnLineReq extends Packet {
		protected static final String CMD = "QOL";

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerQueryOnLineReq() {
			super(CMD);
		}

		private String imeis;

		public TrackerQueryOnLineReq(final String imeis) {
			super(CMD);
			// Several imeis separated by ';' are each given the T prefix.
			this.imeis = sendTarget(imeis);
		}

		private String onLineMessage;
		private String onDisableMessage;

		@Override
		protected String encodeArgs() {
			return String.format("&%s", imeis);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			super.decodeArgs(sa, offset, end);
			// The online list is required; the disabled list may be missing and then reads as "".
			onLineMessage = sa[offset++];
			if (offset <= end - 1) {
				onDisableMessage = sa[offset++];
			} else {
				onDisableMessage = "";
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			// Both lists are merged into Utils.trackerState.
			ToJson.parseAddOnLineMessage(onLineMessage, Utils.trackerState,
					onDisableMessage);

			return super.respond(owner);
		}

	}






	public static class NewDataReq extends Packet {
		protected static final String CMD = "TLD";

		@Override
		protected Packet dup() {
			return this;
		}

		public NewDataReq() {
			super(CMD);
		}
		private String jsonData;

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			// The single argument is a JSON object; respond() hands it to
			// LoveRoundService.parseLatestData with 1, and a JSON error is only logged.
			jsonData = sa[offset++];
			for (int i = 0; i < sa.length; i++) {
				Log.i("tag","--sa["+i+"] = "+sa[i]);
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			try {
				JSONObject json=new JSONObject(jsonData);
				LoveRoundService.parseLatestData(json, context, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.respond(owner);
		}

	}

	public static class RecordSendStartReq extends Packet {
		protected static final String CMD = "RAU";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendStartReq() {
			super(CMD);
		}

		public RecordSendStartReq(String target, final String id,
								  final int fileLength, final int packages, final long recordTime) {
			super(CMD);
			this.target = ShakeAndVibrate.sendTarget(target);
			this.id = id;
			this.fileLength = fileLength;
			this.packages = packages;
			this.recordTime = recordTime;
		}
		public RecordSendStartReq(String target, final String id,
								  final int fileLength, final int packages, final long recordTime, String type) {
			super(CMD);
			this.target = ShakeAndVibrate.sendTarget(target);
			this.id = id;
			this.fileLength = fileLength;
			this.packages = packages;
			this.recordTime = recordTime;
			this.type = type;
		}

		private String target;
		private int packages;
		private int fileLength;
		private String id;
		private long recordTime;
		private String type;


		@Override
		protected String encodeArgs() {
			// Encodes as "&Ttarget&id&fileLength&packages&recordTime&type".
			return String.format("&%s&%s&%d&%d&%s&%s", target, id, fileLength,
					packages, recordTime + "", type);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			target = receiverTarget(sa[offset++]);
			id = sa[offset++];
			fileLength = Integer.parseInt(sa[offset++]);
			packages = Integer.parseInt(sa[offset++]);
			try{
				// The received record time is multiplied by 1000, so "15" becomes 15000; a missing
				// or non-numeric value becomes 0.
				recordTime = Long.parseLong(sa[offset++]) * 1000;
			}
			catch (Exception e){
				recordTime = 0;
			}
			// The type field is optional.
			if (offset < end) {
				type = sa[offset++];
			}
			Log.e("tag", "接收到RecordSendStartReq：target=" + target + ";id=" + id
					+ ";length=" + end+";recordTime:"+recordTime+";type:"+type);
			super.decodeArgs(sa, offset, end);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// targetMyImei maps each member of a listed group to the first id of that group, so
			// clips from those ids are stored under one watch.
			owner.onStartReceiverRecord(targetMyImei(target), id, fileLength,
					packages, recordTime,type);
			// The start is always accepted with code 0, and the cache entry exists before the
			// reply goes out.
			return new RecordSendStartRes(CODE_OK, id);
		}

	}

	public static class RecordSendStartRes extends Packet {
		protected static final String CMD = "ARA";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendStartRes() {
			super(CMD);
		}

		public RecordSendStartRes(final int code, final String id) {
			super(CMD);
			this.code = code;
			this.id = id;
		}

		private int code;
		private String id;
		private String target;

		@Override
		protected String encodeArgs() {
			// Sent as "&code&id".
			return String.format("&%d&%s", code, id);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			code = Integer.parseInt(sa[offset++]);
			id = sa[offset++];
			// A target is read only with code 0 and exactly one more field; its presence means
			// that target was not online.
			if (code == CODE_OK && offset == end - 1) {
				target = receiverTarget(sa[offset++]);
			} else {
				target = null;
			}
			super.decodeArgs(sa, offset, end);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			if (code == CODE_OK) {
				if (target != null) {
					Log.e("tag", target + "该对象不在线");
					// Separators are stripped before the database update, so "12;" becomes "12".
					owner.sendVoiceNotOnline(target.replace(";", ""), id);
				}
				// Sending starts even when the target was reported offline.
				owner.startSendVoice(id);
			}
			return super.respond(owner);
		}

	}

	public static class RecordSendVoice extends Packet {
		protected static final String CMD = "SAU";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendVoice() {
			super(CMD);
		}

		public RecordSendVoice(final String id, final String part,
				final byte[] data) {
			super(CMD);
			this.id = id;
			this.part = part;
			// The chunk bytes become the payload that encode() writes after the arguments.
			payload = data;
		}

		private String id;
		private String part;

		@Override
		protected String encodeArgs() {
			// The trailing '&' ends the text part, so the far side finds the chunk right after it,
			// the same way decode() does with its offset.
			return String.format("&%s&%s&", id, part);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			id = sa[offset++];
			part = sa[offset++];
			Log.e("tag", "接收到RecordSendVoice：target=" + ";id=" + part + ";length="
					+ payload.length);
			super.decodeArgs(sa, offset, end);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// The chunk goes into the receive cache under this id.
			owner.onReceiverRecord(id, part, payload);
			return super.respond(owner);
		}

	}

	public static class RecordSendEndRes extends Packet {
		protected static final String CMD = "ASA";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendEndRes() {
			super(CMD);
		}

		public RecordSendEndRes(final int code, final String id, final String need) {
			super(CMD);
			this.code = code;
			this.id = id;
			this.need = need;
		}

		private int code;
		String id;
		private String need;

		@Override
		protected String encodeArgs() {
			// On success the need field is empty, which encodes as "&0&id&".
			return String.format("&%d&%s&%s", code, id, need);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			super.decodeArgs(sa, offset, end);
			code = Integer.parseInt(sa[offset++]);
			id = sa[offset++];
			// A need list is present only when the code is not 0.
			if (code == CODE_OK) {
				need = "";
			} else {
				need = sa[offset++];
			}
			Log.e("tag", "接收到RecordSendEndRes：code=" + code + ";id=" + id
					+ ";need=" + need);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			if (code == CODE_OK) {
				// The pending voice is stored under SEND_VOICE plus the id, so lookups must use the same
				// prefix. Removing it here makes a repeated success reply for the same id a no-op.
				final RecordVoice rv = FACTORY_VOICE.remove(SEND_VOICE + id);
				if (rv != null) {
					owner.removeDelayQ(id);
					// AM clips skip the chat database; they only leave the cache.
					if (id.startsWith("AM")) {
						Log.e("tag","闹钟语音资源发送完毕");
					} else{
						// The chat row is set to send state 2, and the clip's chat id and voice
						// packet go to MessageChatHandlerService after the database confirms.
						LoveAroundDataBase.getInstance(context).updateChatVoiceSendState(
								Utils.getStringSharedPreferences(ShakeAndVibrate.context, "key_user"),
								rv.getTarget(), id, 2,new LoveAroundDataBase.InotifyDBhasChange() {

									@Override
									public void onChange(Object... obj)
									{
										if (id.startsWith("SG")) {
											SendBroadcasts.sendGroupVoiceOk(ShakeAndVibrate.context, rv.getTarget(), id);
										} else {
											SendBroadcasts.sendVoiceOk(ShakeAndVibrate.context, rv.getTarget(), id);
										}
										Intent i = new Intent(ShakeAndVibrate.context,MessageChatHandlerService.class);
										Bundle bundle = new Bundle();
										bundle.putInt(DataBroadcasts.EXTRA_DATA_TYPE, DataBroadcasts.MESSAGE_VALUE_NOTIFY_VOICE_SEND_STATE);
										bundle.putInt(DataBroadcasts.EXTRA_DATA_STATE, 2); 
										bundle.putString(LoveAroundDataBase.IDNUMBER, rv.getChatId());
										bundle.putParcelable(VoicePacket.class.getName(), rv.getVoicePacket()); 
										i.putExtras(bundle);
										ShakeAndVibrate.context.startService(i);
									}

									@Override
									public void err(int... errorType) {
									}
								});
					}
				}
			} else {
				// A failure reply resends only the listed chunks and another end frame.
				owner.repertSendVoice(id, need);
			}
			return super.respond(owner);
		}

	}

    // ---------------------------------------------------------------------------------------------

    /**
     * 上申学生地址位置
     *
     */
    public static class TogetherReq extends Packet {
        protected final static String CMD = "RGH";

        @Override
        protected Packet dup() {
            return this;
        }

        public TogetherReq() {
            super(CMD);
        }

        public TogetherReq(String target, String lat, String lon, String time) {
            super(CMD);
            this.target = sendTarget(target);
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }

        @Override
        protected String encodeArgs() {

            int readTime = 15;
            int checkTime = 30;
            String timeID = time;
            // The third field is a star-separated text: with lon 120.1 and lat 30.2 it reads
            // "kt*jh*120.1*30.2*15*30*".
            return String.format("&%s&%s&%s", timeID, target, "kt*jh*"
                    + lon + "*" + lat + "*" + readTime + "*" + checkTime + "*");
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            // Fields arrive as target, lat, lon and time; the target loses its T prefix.
            target = ShakeAndVibrate.receiverTarget(parts[i++]);
            lat = parts[i++];
            lon = parts[i++];
            time = parts[i++];
            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Answered with code 0 and empty position fields; TogetherRes puts the T prefix back
            // on the target.
            return new TogetherRes(CODE_OK, this.target, "", "", "");
        }

        private String target;
        private String lat;
        private String lon;
        private String time;
    }

    /**
     * 上申学生地址位置--应答
     *
     */
    public static class TogetherRes extends Packet {
        protected final static String CMD = "SGH";

        @Override
        protected Packet dup() {
            return this;
        }

        public TogetherRes() {
            super(CMD);
        }

        public TogetherRes(int code, String tartget, String lat, String lon,
                           String time) {
            super(CMD);
            this.code = code;
            this.tartget = sendTarget(tartget);
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&code&Ttarget&lat&lon&time".
            return String.format("&%d&%s&%s&%s&%s", code, tartget, lat, lon,
                    time);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            // Only the code and the target are read back; the other fields keep the values they
            // had.
            code = Integer.parseInt(parts[i++]);

            tartget = ShakeAndVibrate.receiverTarget(parts[i++]);
            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String tartget;
        private String lat;
        private String lon;
        private String time;
    }

    /**
     * 语音播放已读
     *
     */
    public static class VoiceReadReq extends Packet {
        protected final static String CMD = "ARD";

        @Override
        protected Packet dup() {
            return this;
        }

        public VoiceReadReq() {
            super(CMD);
        }

        public VoiceReadReq(String id, String target) {
            super(CMD);
            this.id = id;
            this.target = sendTarget(target);
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&id&Ttarget".
            return String.format("&%s&%s", id, target);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            id = parts[i++];
            target = receiverTarget(parts[i++]);
            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Marks the voice with this id as read for the target.
            sav.onUpdateVoiceRead(id, target);
            return super.respond(sav);
        }

        private String id;
        private String target;
    }

    /**
     * 上申学生添加好友
     *
     */
    public static class AddFriendReq extends Packet {
        protected final static String CMD = "RAF";

        @Override
        protected Packet dup() {
            return this;
        }

        public AddFriendReq() {
            super(CMD);
        }

        public AddFriendReq(String target, String friends) {
            super(CMD);
            this.timeId = Utils.getCurrentTime();
            this.target = sendTarget(target);
            this.friends = friends;
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&timeId&Ttarget&friends".
            return String.format("&%s&%s&%s", timeId, target, friends);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            // Incoming fields are time id, friends and the adding user; no target is read.
            timeId = parts[i++];
            friends = parts[i++];
            addFrienduser = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private String timeId;
        private String target;
        private String friends;
        private String addFrienduser;
    }

    /**
     * 上申学生添加好友--应答
     *
     */
    public static class AddFriendRes extends Packet {
        protected final static String CMD = "SAF";

        @Override
        protected Packet dup() {
            return this;
        }

        public AddFriendRes() {
            super(CMD);
        }

        public AddFriendRes(int code, String timeId, String friends,
                            String addFrienduser) {
            super(CMD);
            this.code = code;
            this.timeId = timeId;
            this.friends = friends;
            this.addFrienduser = addFrienduser;
        }

        @Override
        protected String encodeArgs() {
            String message = "";
            // A success reply lists friends then the adding user; a failure puts the adding user
            // third and a fixed refusal text fourth.
            if (code == CODE_OK) {
                message = String.format("&%d&%s&%s&%s", code, timeId, friends,
                        addFrienduser);
            } else {
                message = String.format("&%d&%s&%s&%s", code, timeId,
                        addFrienduser, "不允许");
            }
            return message;
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            code = Integer.parseInt(parts[i++]);
            timeId = parts[i++];
            // The target is optional and becomes null when the frame ends after the time id.
            if (i < j) {
                target = parts[i++];
            } else {
                target = null;
            }

            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String timeId;
        private String target;
        private String friends;
        private String addFrienduser;
    }

    /**
     * 设置闹钟--应答
     *
     */
    public static class AlarmSetRes extends Packet {
        protected final static String CMD = "SAM";

        @Override
        protected Packet dup() {
            return this;
        }

        public AlarmSetRes() {
            super(CMD);
        }

        public AlarmSetRes(int code, String tartget) {
            super(CMD);
            this.code = code;
            this.tartget = sendTarget(tartget);
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&code&Ttarget".
            return String.format("&%d&%s", code, tartget);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            code = Integer.parseInt(parts[i++]);
            timeId = parts[i++];

            try {
                // A missing target field ends in an exception, which is caught and gives null.
                tartget = ShakeAndVibrate.receiverTarget(parts[i++]);
            } catch (Exception e) {
                tartget = null;
            }

            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String tartget, timeId;
    }

    public static class SetFamliyNumbersRes extends Packet {
        protected final static String CMD = "R_S_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetFamliyNumbersRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            // All three fields are required: code, time id and message.
            code = parts[i++];
            timeId = parts[i++];
            message = parts[i++];

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Only a reply whose timeout bean is still queued is acted on; once the bean has
            // fired, delaying() has already taken it out of the queue.
            DelayTimeBean dalay = sav.removeDelayQ(timeId);

            if (dalay != null) {

                Log.e("tag", "延时包中的信息：" + dalay.getId() + ";" + dalay.getMessage());

                JSONObject js = null;
                String imei = null;
                String famliyNumbers = null;
                try {
                    // The imei and fns array come from the JSON saved in the bean when the request
                    // was sent, not from the reply.
                    js = new JSONObject(dalay.getMessage());
                    imei = js.getString("imei");
                    famliyNumbers = js.getJSONArray("fns").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(sav);
                }

                if (STR_CODE_OK.equals(code)) {
                    // On success the message field is the lut time as a long; non-numeric text
                    // throws out of respond().
                    long time = Long.parseLong(message);
                    sav.onSetFamiyResponeSuccess(imei, time, famliyNumbers);
                } else if (STR_CODE_NOT_LINE.equals(code)) {
                    // 手表不在线
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setFamilyNotLine", imei,
                            context);
                } else if (STR_CODE_SERVER_ERR.equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setFamilySetErr", imei, message, context);
                }

            }

            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    public static class FamliyNumbersReceiverReq extends Packet {
        protected final static String CMD = "P_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public FamliyNumbersReceiverReq() {
            super(CMD);

        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Pushes pass true so a setFamilyUpdate broadcast follows the database update.
            sav.onFamiyNumbersReceiver(message, true);
            return super.respond(sav);
        }

        private String message;

    }

    public static class QueryFamliyNumbersRes extends Packet {
        protected final static String CMD = "R_Q_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryFamliyNumbersRes() {
            super(CMD);

        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

            code = parts[i++];
            // The time id and message are present only on code 0.
            if (STR_CODE_OK.equals(code)) {
                timeId = parts[i++];
                message = parts[i++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            if (STR_CODE_OK.equals(code)) {
                sav.onFamiyNumbersReceiver(message, false);
            }
            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    public static class SetQuietTimeRes extends Packet {
        protected final static String CMD = "R_S_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetQuietTimeRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = parts[i++];
            timeId = parts[i++];
            message = parts[i++];

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Same flow as SetFamliyNumbersRes, reading the mrs array from the saved JSON.
            DelayTimeBean dalay = sav.removeDelayQ(timeId);

            if (dalay != null) {

                Log.e("tag", "延时包中的信息：" + dalay.getId() + ";" + dalay.getMessage());

                JSONObject js = null;
                String imei = null;
                String quiteTime = null;
                try {
                    js = new JSONObject(dalay.getMessage());
                    imei = js.getString("imei");
                    quiteTime = js.getJSONArray("mrs").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(sav);
                }

                if (STR_CODE_OK.equals(code)) {
                    long time = Long.parseLong(message);
                    sav.onSetQuietTimeSuccess(imei, time, quiteTime);
                } else if (STR_CODE_NOT_LINE.equals(code)) {
                    // 手表不在线
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setQuiteTimeNotLine", imei, context);
                } else if (STR_CODE_SERVER_ERR.equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setQuiteTimeSetErr", imei, message, context);
                }

            }

            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    public static class QuiteTimeReceiverReq extends Packet {
        protected final static String CMD = "P_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public QuiteTimeReceiverReq() {
            super(CMD);

        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // Pushes pass true so a setQuiteTimeUpdate broadcast follows.
            sav.onQuiteTimeReceiver(message, true);
            return super.respond(sav);
        }

        private String message;

    }

    public static class QueryQuiteTimesRes extends Packet {
        protected final static String CMD = "R_Q_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryQuiteTimesRes() {
            super(CMD);

        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

            code = parts[i++];
            // The time id and message are present only on code 0; query replies only update the
            // database.
            if (STR_CODE_OK.equals(code)) {
                timeId = parts[i++];
                message = parts[i++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            if (STR_CODE_OK.equals(code)) {
                sav.onQuiteTimeReceiver(message, false);
            }
            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    // --------------------------------------手表时间设置

    public static class SetTrackTimeReq extends Packet {
        protected final static String CMD = "S_DATETIME";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetTrackTimeReq() {
            super(CMD);
        }

        public SetTrackTimeReq(String timeId, String imei, String time, String zoon) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
            this.time = time;
            this.zoon = zoon;
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&timeId&imei&time&zoon" without the T prefix.
            return String.format("&%s&%s&%s&%s", timeId, imei, time, zoon);
        }

        private String timeId;
        private String imei;
        private String time;
        private String zoon;
    }

    public static class SetTrackTimeRes extends Packet {
        protected final static String CMD = "R_S_DATETIME";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetTrackTimeRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {

            return super.respond(sav);
        }

    }

    // --------------------------------------手表重启

    public static class RestSetReq extends Packet {
        protected final static String CMD = "RESET_TRACKER";

        @Override
        protected Packet dup() {
            return this;
        }

        public RestSetReq() {
            super(CMD);
        }

        public RestSetReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs() {
            // Sent as "&timeId&imei".
            return String.format("&%s&%s", timeId, imei);
        }

        private String timeId;
        private String imei;
    }

    public static class RestSetRes extends Packet {
        protected final static String CMD = "R_RESET_TRACKER";

        @Override
        protected Packet dup() {
            return this;
        }

        public RestSetRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = parts[i++];// 错误码
            timeId = parts[i++];

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // The reset reply is only logged.
            Log.e("tag", code + ":" + timeId);
            return super.respond(sav);
        }

        private String code;
        private String timeId;
    }

    // --------------------------------------消息推送

    public static class MessageReceiverReq extends Packet {
        protected final static String CMD = "P_MSG";

        @Override
        protected Packet dup() {
            return this;
        }

        public MessageReceiverReq() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // The message is parsed as JSON and handled by its type field.
            sav.onparseMessage(message);
            return super.respond(sav);
        }

        private String message;
    }

    /**
     * 查询工作模式响应
     */
    public static class QueryWorkModeRes extends Packet {
        protected static final String CMD = "R_Q_WORK_MODE";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryWorkModeRes() {
            super(CMD);
        }
        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            // Only code "0" carries a message; the other codes leave it from the previous frame.
            if (STR_CODE_OK.equals(code)) {
                message = args[offset++];
            } else if (STR_CODE_NOT_LINE.equals(code)) {

            } else if (STR_CODE_SERVER_ERR.equals(code)) {

            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            if (STR_CODE_OK.equals(code)) {
                JSONArray JArray ;
                try {
                    JArray= new JSONArray(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(instance);
                }
                // Each mode in the array is written with type 1; a bad element is skipped and the
                // rest still run.
                for(int i=0;i<JArray.length();i++){
                    JSONObject job;
                    try {
                        job = JArray.getJSONObject(i);
                        instance.onSetWorkModeSucceed(job, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (STR_CODE_NOT_LINE.equals(code)) {

            } else if (STR_CODE_SERVER_ERR.equals(code)) {
            }
            return super.respond(instance);
        }
    }

    /**
     * 设置工作模式相应
     */
    public static class SetWorkModeRes extends Packet {
        protected static final String CMD = "R_S_WORK_MODE";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public SetWorkModeRes() {
            super(CMD);
        }
        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            // Code 0 and E500 carry a message; W001 carries none.
            if (STR_CODE_OK.equals(code)) {
                message = args[offset++];
            } else if (STR_CODE_NOT_LINE.equals(code)) {

            } else if (STR_CODE_SERVER_ERR.equals(code)) {
                message = args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // A reply whose timeout already fired finds no bean and is ignored.
            DelayTimeBean dl=instance.removeDelayQ(timeId);
            if(dl!=null){
                if (STR_CODE_OK.equals(code)) {
                    JSONObject job;
                    try {
                        job = new JSONObject(message);
                        instance.onSetWorkModeSucceed(job, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return super.respond(instance);
                    }
                } else if (STR_CODE_NOT_LINE.equals(code)) {
                    // The bean's message is the imei stored by addSetWorkModePackage.
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setWorkModeNotLine", dl.getMessage(), context);
                } else if (STR_CODE_SERVER_ERR.equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setWorkModeSetErr", dl.getMessage(), message, context);
                }
            }

            return super.respond(instance);
        }
    }

    /**
     * 推送工作模式
     */
    public static class PushWorkModeReq extends Packet {
        protected static final String CMD = "P_WORK_MODE";

        private String message;
        @Override
        protected Packet dup() {
            return this;
        }

        public PushWorkModeReq() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            message = args[offset++];
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            JSONArray JArray ;
            try {
                JArray= new JSONArray(message);
            } catch (JSONException e) {
                e.printStackTrace();
                return super.respond(instance);
            }
            for(int i=0;i<JArray.length();i++){
                JSONObject job;
                try {
                    job = JArray.getJSONObject(i);
                    // Pushed modes use type 2, which announces setWorkModeUpdate for each watch.
                    instance.onSetWorkModeSucceed(job, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return super.respond(instance);
        }
    }

    /**
     * 查询最新的位置请求
     */
    public static class QueryLastNewPotionReq extends Packet {
        protected static final String CMD = "Q_TLL";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryLastNewPotionReq() {
            super(CMD);
        }
        public QueryLastNewPotionReq(String timeId){
            super(CMD);
            this.timeId = timeId;
            this.imei = null;
        }
        public QueryLastNewPotionReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs() {
            Log.i("location", "-----------发送的命令--"+String.format("&%s&{\"imei\":\"%s\"}", timeId, imei));
            // Without an imei only the time id is sent; with one it is wrapped in JSON.
            if (imei != null) {
                return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
            } else {
                return String.format("&%s", timeId);
            }
        }
    }

    /**
     * 查询最新的位置相应
     */
    public static class QueryLastNewPotionRes extends Packet {
        protected static final String CMD = "R_Q_TLL";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryLastNewPotionRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            if (STR_CODE_OK.equals(code)) {
                message = args[offset++];
            }
        }
        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // On code 0 the array is handed to LoveRoundService, then the all-trackers location
            // activity gets message 32205 if it is on top.
            if (STR_CODE_OK.equals(code)) {
                JSONArray JArray ;
                try {
                    JArray= new JSONArray(message);

                    LoveRoundService.parseQueryLastNewPotions(context, JArray);
                    if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityAllTrackerLocationBaidu)){
                        sendHandler2Activity(32205, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return super.respond(instance);
        }
    }

	private static byte int3(int number) {
		// Bytes 3 to 0 of the int: 300 gives int3 0, int2 0, int1 1 and int0 44.
		return (byte) (number >> 24);
	}
	
	private static byte int2(int number) {
		return (byte) (number >> 16);
	}

	private static byte int1(int number) {
		return (byte) (number >> 8);
	}
	
	private static byte int0(int number) {
		return (byte) (number);
	}
	
	private static int getCount(byte byte3, byte byte2, byte byte1, byte byte0 ) {
		// byte3 is the least significant byte and byte0 the most, matching the order encode()
		// writes: (44, 1, 0, 0) gives 300.
		return (changNum(byte3)) + (changNum(byte2) << 8) + (changNum(byte1) << 16) + (changNum(byte0) << 24);
	}

	@SuppressWarnings("unused")
	private static int changNum(byte intValue){  
		// Turns a signed byte into 0 to 255: -56 becomes 200, while 0 to 127 stay the same.
		int result = intValue;
		int tempInt = result%256;
		if(result < 0){
			if(tempInt >= -128){
				result = tempInt + 256;
			}else{
				result = tempInt;
			}
		}else{
			if(tempInt > 127){
				result = tempInt - 256;
			}else{
				result = tempInt;
			}
		}
		return result;
	}

	public static String sendTarget(String cimei) {
		String cimeiTemp ;
		// Puts T before each ';'-separated id. "123" gives "T123" and "a;b" gives "Ta;Tb". split()
		// drops trailing empties, so "a;" has one part and becomes "Ta;".
		String[] arraystr = cimei.split(";");
		if(arraystr.length == 1){
			cimeiTemp = TARGET_ID_TITILE+cimei;
		}else{
			StringBuffer cimeiTempbuffer = new StringBuffer();
			for (String stemp : arraystr) {
				cimeiTempbuffer.append(TARGET_ID_TITILE+stemp+";");
			}
			// ";" splits into no parts, which leaves the buffer empty and gives "T;".
			if(cimeiTempbuffer.length() > 0){
				cimeiTemp = cimeiTempbuffer.substring(0, cimeiTempbuffer.length()-1);
			}else{
				cimeiTemp = TARGET_ID_TITILE+cimei;
			}
		}
		return cimeiTemp;
	}

	@SuppressWarnings("unused")
	private static String receiverTarget(String cimei) {
		// replaceAll removes every T in the text, not just the first: "T12;T34" becomes "12;34".
		if(cimei.startsWith(TARGET_ID_TITILE)){
			return cimei.replaceAll(TARGET_ID_TITILE, "");
		}else{
			return cimei;
		}
	}

	public static boolean isLowerTimeSet(String cimei) {
		// True when the watch is unknown, has no bVer, has a bVer of 1000 or less, or has a bVer
		// that does not parse; "1001" gives false.
		boolean isLowerTimeSet = true;
		TrackerState trackerState = Utils.trackerState.get(cimei);
		if(trackerState != null && trackerState.getbVer() != null){
			try {
				int bver = Integer.parseInt(trackerState.getbVer());
				Log.d(HTAG, "bver>>>"+bver);
				if(bver <= 1000){
					isLowerTimeSet = true;
				}else{
					isLowerTimeSet = false;
				}
			} catch (Exception e) {
				// 错误的认为设备版本过低
				e.printStackTrace();
				isLowerTimeSet = true;
			}
		}
		return isLowerTimeSet;
	}

	/**
	 * 添加用来处理视图的handler
	 * @param handler
	 */
	public static void addResponHandler(Handler handler) {
		// Replaces any handler set earlier; responses then report to this one.
		rspHandler = handler;
	}

	/** A closing screen takes its handler out, unless a later screen has replaced it. */
	public static void removeResponHandler(Handler handler) {
		if (rspHandler == handler) {
			rspHandler = null;
		}
	}

	public static boolean isOnLine(String cimei) {
		return isHuLanOnLine(cimei);
	}

    /**
     * 根据trackerState中的数据判断设备在线
     */
    private static boolean isHuLanOnLine(String imei){

        TrackerState state = Utils.trackerState.get(imei);

        Log.e("tag", "onLineStateList.size()="+Utils.trackerState.size() +"state==null:"+(state==null)+";imei:"+imei+";"+(state!=null?state.getOnLineCode():null));
        // Online means a known watch whose code is anything but CODE_OFF_LINE; unknown watches
        // count as offline.
        if(state!=null&&state.getOnLineCode()!=TrackerState.CODE_OFF_LINE){
            Log.e("tag", state.toString());
            return true;
        }else{
            Log.e("tag", state!=null?state.toString():"state==null");
            return false;
        }
    }

	/**
	 * 判断设备是否启用，无状态时视为启用
	 */
	public static boolean isSetEnable(String IMEI){
		TrackerState trackerState = Utils.trackerState.get(IMEI);
		// Unknown watches count as enabled; known ones only when marked CODE_ENABLE.
		if(trackerState != null){
			if(trackerState.getIsEnable() == TrackerState.CODE_ENABLE){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

    public static String targetMyImei(String imei){
        // Each listed group has four ids, and every member maps to the group's first id; any other
        // id is returned unchanged.
        if(imei.startsWith("8608600000006")){
            if("860860000000666".equals(imei)||
                    "860860000000667".equals(imei)||
                    "860860000000668".equals(imei)||
                    "860860000000669".equals(imei)){
                return "860860000000666";
            }
            if("860860000000670".equals(imei)||
                    "860860000000671".equals(imei)||
                    "860860000000672".equals(imei)||
                    "860860000000673".equals(imei)){
                return "860860000000670";
            }
            if("860860000000674".equals(imei)||
                    "860860000000675".equals(imei)||
                    "860860000000676".equals(imei)||
                    "860860000000677".equals(imei)){
                return "860860000000674";
            }
            if("860860000000678".equals(imei)||
                    "860860000000679".equals(imei)||
                    "860860000000680".equals(imei)||
                    "860860000000681".equals(imei)){
                return "860860000000678";
            }
            if("860860000000682".equals(imei)||
                    "860860000000683".equals(imei)||
                    "860860000000684".equals(imei)||
                    "860860000000685".equals(imei)){
                return "860860000000682";
            }
            if("860860000000686".equals(imei)||
                    "860860000000687".equals(imei)||
                    "860860000000688".equals(imei)||
                    "860860000000689".equals(imei)){
                return "860860000000686";
            }
        }else if(imei.startsWith("864078010003")){
            if("864078010003011".equals(imei)||
                    "864078010003029".equals(imei)||
                    "864078010003037".equals(imei)||
                    "864078010003045".equals(imei)){
                return "864078010003011";
            }
            if("864078010003052".equals(imei)||
                    "864078010003060".equals(imei)||
                    "864078010003078".equals(imei)||
                    "864078010003086".equals(imei)){
                return "864078010003052";
            }
            if("864078010003094".equals(imei)||
                    "864078010003102".equals(imei)||
                    "864078010003110".equals(imei)||
                    "864078010003128".equals(imei)){
                return "864078010003094";
            }
            if("864078010003136".equals(imei)||
                    "864078010003144".equals(imei)||
                    "864078010003151".equals(imei)||
                    "864078010003169".equals(imei)){
                return "864078010003136";
            }
            if("864078010003177".equals(imei)||
                    "864078010003185".equals(imei)||
                    "864078010003193".equals(imei)||
                    "864078010003201".equals(imei)){
                return "864078010003177";
            }
            if("864078010003219".equals(imei)||
                    "864078010003227".equals(imei)||
                    "864078010003235".equals(imei)||
                    "864078010003243".equals(imei)){
                return "864078010003219";
            }
        }
        return imei;
    }
    public static boolean targetNoImei(String imei){
        // False for the second to fourth members of the groups in targetMyImei, true for group
        // heads and every other id.
        if(imei.startsWith("8608600000006")){
            if("860860000000667".equals(imei)||
                    "860860000000668".equals(imei)||
                    "860860000000669".equals(imei)){
                return false;
            }
            if("860860000000671".equals(imei)||
                    "860860000000672".equals(imei)||
                    "860860000000673".equals(imei)){
                return false;
            }
            if("860860000000675".equals(imei)||
                    "860860000000676".equals(imei)||
                    "860860000000677".equals(imei)){
                return false;
            }
            if("860860000000679".equals(imei)||
                    "860860000000680".equals(imei)||
                    "860860000000681".equals(imei)){
                return false;
            }
            if("860860000000683".equals(imei)||
                    "860860000000684".equals(imei)||
                    "860860000000685".equals(imei)){
                return false;
            }
            if("860860000000687".equals(imei)||
                    "860860000000688".equals(imei)||
                    "860860000000689".equals(imei)){
                return false;
            }
        }else if(imei.startsWith("864078010003")){
            if("864078010003029".equals(imei)||
                    "864078010003037".equals(imei)||
                    "864078010003045".equals(imei)){
                return false;
            }
            if("864078010003060".equals(imei)||
                    "864078010003078".equals(imei)||
                    "864078010003086".equals(imei)){
                return false;
            }
            if("864078010003102".equals(imei)||
                    "864078010003110".equals(imei)||
                    "864078010003128".equals(imei)){
                return false;
            }
            if("864078010003144".equals(imei)||
                    "864078010003151".equals(imei)||
                    "864078010003169".equals(imei)){
                return false;
            }
            if("864078010003185".equals(imei)||
                    "864078010003193".equals(imei)||
                    "864078010003201".equals(imei)){
                return false;
            }
            if("864078010003227".equals(imei)||
                    "864078010003235".equals(imei)||
                    "864078010003243".equals(imei)){
                return false;
            }
        }
        return true;
    }

	private static boolean checkHandlerAndActivity(String activity) {
		boolean flg = false;
		// The login activity only needs a handler; every other activity must also be on top.
		if(activity.equals(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)){
			if(rspHandler != null ){
				flg = true;
			}
		}else if(rspHandler != null && ActivityTaskUtil.isTopActivity(context, activity)){
			flg = true;
		}
		return flg;
	}

	private static void sendHandler2Activity(int what, Object obj) {
		// Throws if no handler is set, which is why every caller checks first.
		rspHandler.obtainMessage(what, obj).sendToTarget();
	}

    public static class GetTrackerValidationCodeRsp extends Packet{

        protected static final String CMD = "R_G_TRACKER_VALIDATION_CODE";
        private String resultCode;
        private String imei;
        private String jsonStr;
        private String orderId;
        private String errorStr;

        public GetTrackerValidationCodeRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            // On code "0" the third field is the code JSON, otherwise error text.
            resultCode = args[offset++];
            orderId = args[offset++];
            if (resultCode.equals("0")) {
                jsonStr = args[offset++];
            } else {
                errorStr= args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // The timeout bean from addValidationCodePackage is removed whether or not the request
            // succeeded.
            instance.removeDelayQ(orderId);
            // The add-child activity gets message 32803 with the parsed code, or 31112 with the
            // error; a code that does not parse sends nothing.
            if (resultCode.equals("0")) {
                ValidationCode validationCode = ValidationCode.parseJsonStr2Code(jsonStr);
                if (validationCode != null) {
                    Log.i(HTAG, "验证码创建时间" + validationCode.getCreatedTime() + "验证码有效时间:" + validationCode.getSurvival() + ","+"当前activity栈:"+ActivityTaskUtil.getTopActivity(context));
                    if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)){
                        sendHandler2Activity(32803, validationCode);
                    }
                }
            } else {
                if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)){
                    sendHandler2Activity(31112, errorStr);
                }
            }
            return super.respond(instance);
        }
    }

    public static class ChangeWorkRsp extends Packet{

        protected static final String CMD = "R_U_PASSWORD";
        private String resultCode;
        private String orderID;
        private String errorStr;

        public ChangeWorkRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            // Error text is present only when the code is not "0".
            resultCode = args[offset++];
            orderID = args[offset++];
            if (!resultCode.equals("0")) {
                errorStr = args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // Either way the result goes out as a broadcast: the server's error text, or the app's
            // success string.
            if (!resultCode.equals("0")) {
                Log.i(HTAG, "errorStr>>" + errorStr);
                SendBroadcasts.sendPasswordChangeResult(context, errorStr);
            } else {
                Log.i(HTAG, "修改密码成功");
                SendBroadcasts.sendPasswordChangeResult(context, context.getString(R.string.change_password_success));
            }
            return super.respond(instance);
        }
    }
    public static void addChangeWorkPackage(String newPassword, String oldPassword) {
        // The time id is the first field, followed by a JSON with both passwords.
        String timeId = Utils.getDalayTimeId();
        ChangeWorkReq changeWorkReq = new ChangeWorkReq(timeId, newPassword, oldPassword);
        addOutQ(changeWorkReq);
    }

    public static class ChangeWorkReq extends Packet{
        protected static final String CMD = "U_PASSWORD";
        private String timeId;
        private String newPassword;
        private String oldPassword;

        @Override
        protected Packet dup() {
            return this;
        }

        public ChangeWorkReq() {
            super(CMD);
        }

        public ChangeWorkReq(String timeId, String newPassword, String oldPassword) {
            super(CMD);
            this.timeId = timeId;
            this.newPassword = newPassword;
            this.oldPassword = oldPassword;
        }

        @Override
        protected String encodeArgs() {
            // Passwords are put into the JSON without escaping, so a '"' inside one changes the
            // JSON's shape.
            return String.format("&%s&{\"newPassword\":\"%s\",\"oldPassword\":\"%s\"}", timeId,newPassword ,oldPassword);
        }
    }

    public static class PushWearerRsp extends Packet {

        protected static final String CMD = "P_WEARER";
        private String jsonStr;

        public PushWearerRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            jsonStr = args[offset++];
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            return super.respond(instance);
        }
    }

    public static class QueryWearerReq extends Packet {

        protected static final String CMD = "Q_WEARER";
        private String orderId;

        public QueryWearerReq() {
            super(CMD);
        }

        public QueryWearerReq(String orderId) {
            super(CMD);
            this.orderId = orderId;
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected String encodeArgs() {
            // Only the order id is sent.
            return String.format("&%s", orderId);
        }
    }

    /**
     * 提供协议数据的定义，封装，解包，生成处理过程
     */


	public static class QueryWearerRsp extends Packet {
		protected static final String CMD = "R_Q_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public QueryWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			// Code "0" carries the watch list JSON, otherwise error text.
			resultCode = sa[offset++];
			orderId = sa[offset++];
			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// Goes to the handler whenever one is set, because the login activity check needs
				// no activity on top.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(32805, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}


	// 获取对象请求
	public static class GetWearerReq extends Packet {
		protected static final String CMD = "G_WEARER";
		private String orderId;
		private String imei;

		public GetWearerReq() {
			super(CMD);
		}

		public GetWearerReq(String imei, String orderId) {
			super(CMD);
			this.imei = imei;
			this.orderId = orderId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Order id then imei, both as plain text.
			return String.format("&%s&%s", orderId, imei);

		}
	}

	// rsp
	public static class GetWearerRsp extends Packet {
		protected static final String CMD = "R_G_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public GetWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			return super.respond(sav);
		}
	}

	/**
	 * 注册小孩，服务器返回对象信息
	 */
	public static class CreateWearerRsp extends Packet {
		protected static final String CMD = "R_C_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public CreateWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			// Code "0" carries the created watch JSON, otherwise error text.
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i(HTAG, "添加对象响应》》" + jsonStr);
				// The add-child activity gets 31810 with the JSON on success and 31112 with the
				// error otherwise.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(31810, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					Log.i(HTAG, "发送添加小孩的handler。。。error");
					sendHandler2Activity(31112, errorStr);
				} else {
					Log.d(HTAG,"handler==null?"+rspHandler);
				}
			}
			return super.respond(sav);
		}
	}

	// 更新小孩信息
	public static class UpdateWearerReq extends Packet {
		protected static final String CMD = "U_WEARER";
		private String orderId;
		private String jsonStr;

		public UpdateWearerReq() {
			super(CMD);
		}

		public UpdateWearerReq(String orderId, String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Order id then the JSON from the caller.
			return String.format("&%s&%s", orderId, jsonStr);
		}
	}

	public static class UpdateWearerRsp extends Packet {
		protected static final String CMD = "R_U_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public UpdateWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// The add-child activity gets 32812 on success and 31112 on failure.
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(32812, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}

	// 删除小孩信息
	public static class DeleteWearerReq extends Packet {
		protected static final String CMD = "D_WEARER";
		private String orderId;
		private String jsonStr;

		public DeleteWearerReq() {
			super(CMD);
		}

		public DeleteWearerReq(String orderId, String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Same layout as the update request.
			return String.format("&%s&%s", orderId, jsonStr);

		}
	}

	public static class DeleteWearerRsp extends Packet {
		protected static final String CMD = "R_D_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public DeleteWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			// A successful delete carries no JSON; only failures add error text.
			if (!resultCode.equals("0")) {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// Results go out as broadcasts, sent only while the object management activity has
				// a handler and is on top.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity)) {
					Log.d(HTAG,"删除对象成功，发送消息到ACTIVITY_TASK_ObjectManagementActivity");
					SendBroadcasts.sendDelObj(context,"ok");
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity)) {
					SendBroadcasts.sendDelObj(context,errorStr);
				}
			}
			return super.respond(sav);
		}
	}

	// 创建小孩头像
	public static class CreateWearerAvatarReq extends Packet {
		protected static final String CMD = "C_WEARER_AVATAR";
		private String orderId;
		private String jsonStr;

		public CreateWearerAvatarReq() {
			super(CMD);
		}

		public CreateWearerAvatarReq(String orderId, String jsonStr, byte[] bitmap) {
			// The image bytes are the payload, written after the trailing '&' of the arguments.
			super(CMD, bitmap);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
			this.payload = bitmap;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s&", orderId, jsonStr);
		}
	}

	public static class CreateWearerAvatarRsp extends Packet {
		protected static final String CMD = "R_C_WEARER_AVATAR";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public CreateWearerAvatarRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// The add-child activity gets 32816 on success and 31111 on failure.
			if (resultCode.equals("0")) {
				Log.i(HTAG, "响应上传配待头像对象:" + jsonStr);
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(32816, jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(31111, errorStr);
				}
			}
			return super.respond(sav);
		}
	}

	/**
	 * 返回头像对象，头像数据在payload中，组装成PhotoBean后发送到页面
	 */
	public static class GetWearerAvatarRsp extends Packet {
		protected static final String CMD = "R_G_WEARER_AVATAR";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		private byte[] bitmap;

		public GetWearerAvatarRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// On code 0 decode() has already cut the image bytes out as the payload.
				bitmap = payload;
				Log.d(HTAG, "bitmap>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bitmap.length);
				
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					// 进行图片对象的处理
					PhotoBean photo;
					// The JSON and image bytes become a PhotoBean tagged with the order id; if
					// that fails, nothing is sent to the pager.
					photo = PhotoBean.jsonStrAndPayload2Bean(jsonStr, bitmap);
					if (photo != null) {
						Log.i(HTAG, "图片对象 photo不为空，正常发送handler");
						photo.childOrderId = orderId;
						sendHandler2Activity(32818, photo);
					}else{
						Log.d(HTAG, "图片对象photo为空。。。");
					}
				}
			}
			return super.respond(sav);
		}
	}
	
	
	//创建安全区域
	public static class CreateAlertAreaReq extends Packet{
		protected static final String CMD = "C_ALERT_AREA";
		private String orderId;
		private String jsonStr;

		public CreateAlertAreaReq() {
			super(CMD);
		}

		public CreateAlertAreaReq(String orderId, String json) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = json;
		}
		
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Order id then the area JSON.
			return 	String.format("&%s&%s", orderId,jsonStr);
		}
		
	}
	
	public static class CreateAlertAreaRsp extends Packet{
		protected static final String CMD = "R_C_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		
		public CreateAlertAreaRsp() {
			super(CMD);
		}

		public CreateAlertAreaRsp(String orderId, String json) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = json;
		}
		
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// The area-setting activity gets 32113 with the JSON on success and 31112 on
				// failure.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(32113,jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class UpdateAlertAreaReq extends Packet{
		protected static final String CMD = "U_ALERT_AREA";
		private String orderId;
		private String jsonStr;
		
		public UpdateAlertAreaReq() {
			super(CMD);
		}
		
		public UpdateAlertAreaReq(String orderId,String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected String encodeArgs() {
			// Same layout as the create request.
			return String.format("&%s&%s", orderId, jsonStr);
		}
		
	}
	
	public static class UpdateAlertAreaRsp extends Packet{
		protected static final String CMD = "R_U_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		
		public UpdateAlertAreaRsp() {
			super(CMD);
		}
		
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			
			if (resultCode.equals("0")) {
				jsonStr = "update";
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
			
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// Updates reuse the create message 32113, so the activity handles both the same
				// way.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					Log.i(HTAG, "修改的json:"+jsonStr);
					sendHandler2Activity(32113,jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class GetAlertAreaReq extends Packet{
		protected static final String CMD = "G_ALERT_AREA";
		private String orderId;
		private String childId;

		public GetAlertAreaReq() {
			super(CMD);
		}

		public GetAlertAreaReq(String orderId, String childId) {
			super(CMD);
			this.orderId = orderId;
			this.childId = childId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Order id then the child id as plain text.
			return String.format("&%s&%s", orderId, childId);
		}
	}
	
	public static class GetAlertAreaRsp extends Packet{
		protected static final String CMD = "R_G_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public GetAlertAreaRsp() {
			super(CMD);
		}
		
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			
			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
			
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					// The page receives orderId and jsonStr joined by "#", so the receiver must
					// split on the first "#".
					sendHandler2Activity(32119, orderId+"#"+jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class QueryLocationReq extends Packet{
		protected static final String CMD = "Q_LOCATION";
		private String orderId;
		private String imei;
		private int page;
		private int pageSize;

		public QueryLocationReq() {
			super(CMD);
		}

		public QueryLocationReq(String orderId, String imei,int page,int pageSize) {
			super(CMD);
			this.orderId = orderId;
			this.imei = imei;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// For imei 123, page 2 and size 20 the JSON is {"imei":"123","page":2,"pageSize":20}.
			return String.format("&%s&{\"imei\":\"%s\",\"page\":%d,\"pageSize\":%d}", orderId, imei,page,pageSize);
		}
	}
	
	interface IConnect{
		void success(Object... objects);
	}

	public static class QueryWearerStatusReq extends Packet {
		protected final static String CMD = "Q_TRACKER_INFO";

		private String imei, orderId;

		public QueryWearerStatusReq() {
			super(CMD);
		}

		public QueryWearerStatusReq(String imei, String orderId) {
			super(CMD);
			this.orderId = orderId;
			this.imei = imei;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			Log.i(HTAG,"添加小孩成功后，发送的命令----" + orderId+ "/"+ imei + "/" + String.format("&%s&{\"imei\":\"%s\"}", orderId, imei));
			// Order id, then the imei in a one-key JSON object.
			return String.format("&%s&{\"imei\":\"%s\"}", orderId, imei);
		}

	}

	//解析返回的数据
	public static class QueryWearerStatusRes extends Packet {
		protected final static String CMD = "R_Q_TRACKER_INFO";

		private String orderId;
		private String resultCode;
		private String errorStr;
		private String jsonStr;

		public QueryWearerStatusRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			orderId = args[offset++];
			if (resultCode.equals("0")) {
				jsonStr = args[offset++];
			} else {
				errorStr = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				String bVer ;
				String imei ;
				String sVer ;
				String productId;
				try {
					JSONObject jSO = new JSONObject(jsonStr);
					bVer = jSO.optString("bVer");
					imei = jSO.optString("imei");
					sVer = jSO.optString("sVer");
					// productId defaults to KT01S and is upper-cased.
					productId = jSO.optString("productId","KT01S").toUpperCase();
					TrackerState state = null;
					// An unknown watch is added as enabled and online with its versions and
					// product.
					if(Utils.trackerState.get(imei) == null){							
						state = new TrackerState();
						state.setImei(imei);
						state.setbVer(bVer);
						state.setProduceId(productId);
						state.setIsEnable(TrackerState.CODE_ENABLE);
						state.setOnLineCode(TrackerState.CODE_ON_LINE);
						state.setsVer(sVer);
						Utils.trackerState.put(imei, state);
					}else{
						// A known watch is updated by wrapping the JSON in an array and passing
						// false to parseContectMessage.
						JSONArray array = new JSONArray();
						array.put(new JSONObject(jsonStr));
						ToJson.parseContectMessage(array.toString(), Utils.trackerState, context,false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
								
			} else {
				Log.i(HTAG, "请求数据状态失败");
			}
			// the add-child page hands the new watch back once its state is in
			if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
				// The add-child activity gets 32820 whether or not the query worked.
				sendHandler2Activity(32820, jsonStr);
			}

			return super.respond(sav);
		}
	}

	public static class QueryLocationRsp extends Packet {
		protected final static String CMD = "R_Q_LOCATION";

		private String orderId;
		private String resultCode;
		private String errorStr;
		private String jsonStr;

		public QueryLocationRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			orderId = args[offset++];
			if (resultCode.equals("0")) {
				jsonStr = args[offset++];
			} else {
				errorStr = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {

				// The history-location activity only gets the result while a Utils flag is set and
				// that activity is on top.
				if(Utils.isLoadBaidu && checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityHistoryLocationBaidu)){
					sendHandler2Activity(32207, jsonStr);
				}
			} else {
				if(Utils.isLoadBaidu && checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityHistoryLocationBaidu)){
					sendHandler2Activity(31112, errorStr);
				}
			}

			return super.respond(sav);
		}
	}

	// 设置或读取目标运动量 
	public static void addGetSportTargetPackage(String wearerId) {
		String timeId = Utils.getDalayTimeId();
		Log.i("tag","addGetSportTargetPackage+timeId=" + timeId);
		// The time id goes first and the wearer id second, both as plain text.
		addOutQ(new GetSportTargetReq(timeId,wearerId));
	}
	public static class GetSportTargetReq extends Packet {
		public final static String CMD = "G_ACT_CFG";
		
		public String wearerId;
		
		private String timeId;

		public GetSportTargetReq(String cmd) {
			super(CMD);
		}

		public GetSportTargetReq(String timeId, String wearerId) {
			super(CMD);
			this.timeId= timeId;
			this.wearerId = wearerId;
		}

		@Override
		protected String encodeArgs() {
			// Sent as "&timeId&wearerId".
			return String.format("&%s&%s", timeId, wearerId);
		}

		@Override
		protected Packet dup() {
			return this;
		}
	}

	public static class GetSportTargetRsp extends Packet {
		protected final static String CMD = "R_G_ACT_CFG";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public GetSportTargetRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				jsonString = args[offset++];
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			testSportPackage();
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				// The sport activity gets 32121 with the JSON on success and 31112 on failure.
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32121, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	
	public static void addSetSportTargetPackage(String wearerId,String targetString) {
		String timeId = Utils.getDalayTimeId();
		Log.i("tag","addSetSportTargetPackage+" + targetString + "timeId=" + timeId);
		// Sends the target together with a new time id.
		addOutQ(new SetSportTargetReq(timeId,wearerId,targetString));
	}
	public static void testSportPackage(){
		Log.d("tag","testSportPackage发送测试消息处理");
		if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
			String jsonString = "{\"wearerId\":63328765715333120, \"stepsTarget\":2500}";
			sendHandler2Activity(32121, jsonString);
		}
	}
	public static class SetSportTargetReq extends Packet {
		public final static String CMD = "S_ACT_CFG";

		public String wearerId;
		private String target;
		private String timeId;
		
		public SetSportTargetReq(String cmd) {
			super(CMD);
		}

		public SetSportTargetReq(String timeId, String wearerId,String target) {
			super(CMD);
			this.timeId = timeId;
			this.wearerId = wearerId;
			this.target = target;
		}

		@Override
		protected String encodeArgs() {
	 		// Wearer id and target are not quoted, so both must be numeric: 12 and 2500 give
	 		// {"wearerId":12,"stepsTarget":2500}.
	 		return String.format("&%s&{\"wearerId\":%s,\"stepsTarget\":%s}", timeId,wearerId,target);
		}

		@Override
		protected Packet dup() {
			return this;
		}
	}

	public static class SetSportTargetRsp extends Packet {
		protected final static String CMD = "R_S_ACT_CFG";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public SetSportTargetRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			// A success reply carries no data; a fixed text is sent to the activity.
			if (resultCode.equals("0")) {
				jsonString = "运动量设置成功";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","SetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					// 32122 on success, 31112 with the error otherwise.
					sendHandler2Activity(32122, jsonString);
				}
			} else {
				Log.i("tag","SetSportTargetRsp失败");

				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//获取每日运动量
	public static void addGetDailyActivityPackage(String wearerId,String dateFrom,String dateTo) {
		Log.i("tag","addDailyActivityPackage+dateFrom:" + dateFrom + "dateTo:" + dateTo);
		addOutQ(new GetDailyActivityReq(Utils.getDalayTimeId(),wearerId,dateFrom,dateTo));
	}
	public static class GetDailyActivityReq extends Packet {
		protected final static String CMD = "G_DAILY_ACTIVITY";
		private String timeId;
		private String wearerId;//宝贝ID，长整型
		private String dateFrom;//开始日期，yyyyMMdd格式，字符串，例如”20140120"
		private String dateTo;  //结束日期（包含该日期），yyyyMMdd格式，字符串，例如”20140121"
		
		public GetDailyActivityReq(String cmd) {
			super(CMD);
		}

		public GetDailyActivityReq(String timeId,String wearerId,String dateFrom,String dateTo ) {
			super(CMD);
			this.timeId =timeId;
			this.wearerId = wearerId;
			this.dateFrom = dateFrom;
			this.dateTo = dateTo;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Dates are quoted strings in yyyyMMdd form and the wearer id is a bare number:
			// {"wearerId":12,"dateFrom":"20140120","dateTo":"20140121"}.
			return String.format("&%s&{\"wearerId\":%s,\"dateFrom\":\"%s\",\"dateTo\":\"%s\"}", timeId,wearerId,dateFrom,dateTo);
		}
	}

	
	public static class GetDailyActivityRes extends Packet {
		protected final static String CMD = "R_G_DAILY_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;
	
		public GetDailyActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				jsonString = args[offset++];
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			testDailyActivity();
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					// 32123 with the daily list on success, 31112 otherwise.
					sendHandler2Activity(32123, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//清空每日运动量
	public static void addCleanDailyActivityPackage(String wearerId){
		Log.i("tag","addDailyActivityPackage+");
		// The request holds only the wearer id besides the time id.
		addOutQ(new CleanDailyActivityReq(Utils.getDalayTimeId(),wearerId));
	}
	
	public static void testDailyActivity(){
		if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
			String jsonString = "[{\"steps\":5232,\"stepsTarget\":1500,\"activityDate\":\"20141201\"},{\"steps\":2312,\"stepsTarget\":3500,\"activityDate\":\"20141202\"},{\"steps\":4700,\"stepsTarget\":3500,\"activityDate\":\"20141203\"}]";
			sendHandler2Activity(32123, jsonString);
		}
	}
	
	public static class CleanDailyActivityReq extends Packet {
		protected final static String CMD = "CLEAN_DAILY_ACTIVITY";
		
		private String timeId;
		private String wearerId;
		
		public CleanDailyActivityReq(String cmd) {
			super(CMD);
		}

		public CleanDailyActivityReq(String timeId ,String wearerId) {
			super(CMD);
			this.timeId = timeId;
			this.wearerId = wearerId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The wearer id is unquoted, so it must be numeric.
			return String.format("&%s&{\"wearerId\":%s}", timeId,wearerId);
		}
	}
	
	public static class CleanDailyActivityRes extends Packet {
		protected final static String CMD = "R_CLEAN_DAILY_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public CleanDailyActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				// Success carries no data; a fixed text goes to the activity as 32124.
				jsonString = "已清空";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32124, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//删除一个wearer的计步记录
	public static void addDeleteTrackerActivityPackage(String imei){
		Log.i("tag","addDailyActivityPackage+");
		addOutQ(new DeleteTrackerActivityReq(Utils.getDalayTimeId(),imei));
	}
	
	public static class DeleteTrackerActivityReq extends Packet {
		protected final static String CMD = "D_TRACKER_ACTIVITY";
		
		private String timeId;
		private String imei;
		
		public DeleteTrackerActivityReq(String cmd) {
			super(CMD);
		}

		public DeleteTrackerActivityReq(String timeId ,String imei) {
			super(CMD);
			this.timeId = timeId;
			this.imei = imei;
		}
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The imei is quoted inside the JSON.
			return String.format("&%s&{\"imei\":\"%s\"}", timeId,imei);
		}
	}
	
	public static class DeleteTrackerActivityRes extends Packet {
		protected final static String CMD = "R_D_TRACKER_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public DeleteTrackerActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				// Success carries no data; a fixed text goes to the activity as 32125.
				jsonString = "计步记录已删除";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32125, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}

	public static class DeleteTrackerLocationRsp extends Packet {
		protected final static String CMD = "R_D_TRACKER_LOCATION";

		private String resultCode;
		private String errInfo;

		public DeleteTrackerLocationRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			if (!resultCode.equals("0")) {
				// the first argument after the result code is the order id; the error text follows it
				errInfo = args[offset++];
				errInfo = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {

				// Only the handler is checked, not which activity is on top: 32280 on success,
				// 31112 with the error text otherwise.
				if (rspHandler != null) {
					sendHandler2Activity(32280, "");
				}
			} else {
				if (rspHandler != null) {
					sendHandler2Activity(31112, errInfo);
				}
			}

			return super.respond(sav);
		}
	}


	public interface IPalySaveBytes {
		public void palyStart(int length);

		public void palyingPress(int press);

		public void palyEnd();
	}
}
