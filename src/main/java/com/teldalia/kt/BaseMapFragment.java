/*
 * Base fragment for the watch map screen. It builds the shared layout: a map area, a collapsible
 * bar of action icons, a top panel with photo, battery and steps, and a right side bar that lists
 * the user's watches. Subclasses supply the map itself through the abstract hooks. Taps on icons
 * and side-bar entries do one of three things: queue device commands through ShakeAndVibrate, send
 * an SMS when the watch is offline, or open other activities. The selected watch lives in the
 * static child and childStata fields, loaded from LoveAroundDataBase for the current_imei
 * preference and reloaded by updataUi whenever the selection changes. Broadcast receivers feed
 * back location results, command outcomes, battery, steps and message counts, which repaint icons
 * and badges, and a Timer with a Handler drives a 60-second location progress panel.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.daldario.kt.sdk.LoveSdk;
import com.teldalia.kt.app.LoadApplition;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.ChildStata;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.beens.PushMessage;
import com.teldalia.kt.beens.PushMessageText;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.LongSocketCmd;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.MyAnimations;
import com.teldalia.kt.ui.ProgressBar;
import com.teldalia.kt.ui.RightSideBar;
import com.teldalia.kt.utils.BatteryView;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.Products;
import com.teldalia.kt.utils.SendMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses implement the abstract hooks, and the lifecycle methods here call them at fixed
 * points: initMapOnCreate in onCreate, findMapViewId and initValueFristAbstract in onCreateView,
 * onResumeAbstract, onPauseAbstract and onDestroyAbstract in the matching callbacks, and
 * updateUiAbstract at the end of updataUi.
 */
@SuppressLint({ "NewApi", "ValidFragment", "HandlerLeak" })
public abstract class BaseMapFragment extends Fragment {
	// Broadcast actions this fragment listens for. ACTION_SMS_LOCATION is also the action passed
	// with the SMS sent from the location button, so that SMS's send result comes back to the
	// receiver below.
	public static final String ACTION_LOCATION = "com.example.load.LocationPager";
	public static final String ACTION_SMS_LOCATION = "com.example.load.Location.sms";
	public static final String ACTION_SEND_WZ_TIME = "com.example.load.wztime";
	public static final String ACTION_MESSAGE_ZDJT = "com.example.load.zdjt";
	public static final String ACTION_SEND = "send";// 发送短信
	// Request code used by openBlu when it asks the system to turn Bluetooth on.
	public static final int RESULT_BLE_OPEN = 111;
	public View v;
	public View showView;
	public MapView mMapView = null; //百度地图
	public ImageView curPhotoImage;
	public LoadApplition app;

	public TextView tv_time, tv_address, tvMessage, tvName, tvMsgCounter;
	public ProgressBar bar;

	BatteryView bvBattery;// 显示模块电量使用
	// State row of the current watch (power, switch values, strap state). It is static, so every
	// instance shares it, and onCreate, updataUi and the setPager_stata broadcast replace it. The
	// command handlers store 1 for on and 0 for off in the switch fields.
	public static ChildStata childStata;
	// Every other method reads this field, so nothing here may run before onCreate assigns it.
	public Activity context;// 在onCreate里面赋值

	// Request codes passed to startActivityForResult. onActivityResult branches on them, and
	// returns with RESULT_HIDE_SILD are ignored there.
	public static final int RESULT_BLEACTIVITY = 1000;// 从蓝牙关注页面返回
	public static final int RESULT_ADD = 1001;
	public static final int RESULT_OBJECT_MANAGE = 1002;
	public static final int RESULT_CHECK_CHILD = 1003;// 切换孩子
	public static final int RESULT_HIDE_SILD = 1004;
	public static final int REQUEST_ENABLE_BT = 1005;// 蓝牙开启

	int MAP_KEY_1 = 100;
	int MAP_KEY_2 = 200;
	int MAP_KEY_3 = 300;
	int MAP_KEY_4 = 400;
	int MAP_KEY_5 = 500;
	int MAP_KEY_6 = 600;
	int MAP_KEY_7 = 700;
	Button exit;
	ImageButton ibLocation, ibFall, ibHistory, ibHit, ibParent, ibLove, ibRecall;
	ImageButton ibLocation2, ibFall2, ibHistory2, ibHit2, ibParent2, ibLove2;

	ImageView sidebarSet;// 右边弹出侧边栏
	TextView tvShowPedometer; // 计步器
	TextView tvDefaultArrdess;
	Bitmap bmpDefault; // 头像默认值
	LinearLayout lineShowRightView;
	ImageButton voiceButton;// 语音信息
	TextView sildHit; // 碰撞设置
	View sildHitUnderline;// 碰撞设置的下划线

	TextView tvVoiceNum; // 语音信息的个数
	// The selected watch, loaded for the current_imei preference. It is static, and the adapter's
	// getView reads it as BaseMapFragment.child.
	public static Child child;
	// The side bar and list adapter are static fields, so they hold whatever the most recent
	// onCreateView created.
	public static RightSideBar mSideBar; // 侧边栏的布局
	public static MyAdapter adapter;
	// Unread voice-chat counts keyed by watch imei. onCreate and MyAdapter.notifyDateChange fill
	// it, and getView reads it to draw each row's badge.
	public HashMap < String, Integer > voicesCountByImei = new HashMap < String, Integer >();

	// 语音入口布局
	FrameLayout framLineVoice;

	// 用来更新消息个数与是否显示的
	private NewTextMessageReceiver newTextMessageReceiver;

	// 蓝牙广播过滤
	private IntentFilter bleFilter;

	// Shared across instances. setMessageNeverReadCounter recounts it from the database, and
	// NewTextMessageReceiver adds one for each stored message.
	public static int messageNeverReadCounter = 0;// 全局变量,消息未读个数

	ImageButton ivLocMyself, btnLocMyself2, ibRecordeAnim;

	public BaseMapFragment() {
		Log.e("tag", "listChild.size()=" + ActivityPager.listChild);
	}

	public abstract void initMapOnCreate(Bundle savedInstanceState);

	// Order matters here. context must be set first, because everything after reads it. The map
	// manager is obtained before the subclass builds its map in initMapOnCreate. child and
	// childStata are loaded here because onCreateView dereferences both.
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		LoadApplition.getBMapManagerInstance(context.getApplication());
		context.getWindow().setFormat(PixelFormat.TRANSLUCENT); // 透明化
		initMapOnCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOCATION);
		filter.addAction(ActivityPager.ACTION_IMEI_CHANGE);
		filter.addAction("com.example.utils.location");
		filter.addAction("com.example.utils.location.null");
		filter.addAction(ACTION_SMS_LOCATION);
		filter.addAction(ACTION_SEND_WZ_TIME);
		filter.addAction(ACTION_MESSAGE_ZDJT);
		filter.addAction(ACTION_SEND);
		filter.addAction("com.example.utils.bluDisconnect");
		filter.addAction("com.example.utils.download");
		filter.addAction("com.example.utils.bluConnect");
		filter.addAction("com.example.utils.location.message");
		filter.addAction("com.example.utils.setPager_stata");// 更新电池电量信息
		filter.addAction("com.example.utils.steps");// 设置计步数
		filter.addAction("com.example.utils.sendcmdRespone");// 设置命令失败广播
		filter.addAction("com.example.utils.sendcmdResponeSuccess");// 监听命令返回成功广播
		filter.addAction("com.example.utils.longScoketContectSuccess");// 长连接回调
		filter.addAction("com.example.utils.trackerEnableChange");// 设备更改
		filter.addAction("com.example.utils.receiverVoiceOk"); // 接收到了语音广播
		bleFilter = new IntentFilter();
		// Bluetooth state changes are watched so that, after the system enable prompt from
		// openBlu, the BLE info screen opens once the adapter reports STATE_ON.
		bleFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		getActivity().registerReceiver(bleReceiver, bleFilter);
		Log.e("StatePager", "context==null:" + (getActivity() == null));
		Utils.registerAppReceiver(context, receiver, filter);

		// 登录用户
		String user = Utils.getStringSharedPreferences(context,
				"key_user");
		Log.e("StatePager", user);
		String imei = Utils.getStringSharedPreferences(context,
				"current_imei");
		// Seeds the per-watch unread voice counts for the logged-in user, keyed by imei. It is
		// skipped when the database instance or the child list is missing.
		if (LoveAroundDataBase.getInstance(context) != null && ActivityPager.listChild != null) {// 查询chid对应的未读信息个数
			for (Child child : ActivityPager.listChild) {// 用户为一个，但孩子信息不固定，所以Oject的key为孩子的唯一标示号
				voicesCountByImei.put(
						child.getImei(),
						LoveAroundDataBase.getInstance(context)
								.queryChatNeverReadCount(user, child.getImei()));
			}
		}
		// Both lookups use the current_imei preference. onCreateView reads child and childStata
		// without null checks, so both must resolve for the saved imei.
		child = LoveAroundDataBase.getInstance(context).queryChild(user, imei);
		childStata = LoveAroundDataBase.getInstance(context).queryInfo(imei);

		// 注册广播，发现有新消息的话，更新小红点数
		newTextMessageReceiver = new NewTextMessageReceiver();
		IntentFilter newTextMessageFilter = new IntentFilter(
				"com.example.utils.newMessageCounter");
		getActivity().registerReceiver(newTextMessageReceiver,
				newTextMessageFilter);

	}

	// Binds the primary icon buttons and the voice entry. Only the first set of buttons gets click
	// listeners; the set with ids ending in 2 is only repainted through setBackgrounds. This must
	// run before initScrollView, which writes tvVoiceNum.
	public void initImgBtn(View v) {

		ibHistory = (ImageButton) v.findViewById(R.id.ib_map_history);
		ibHit = (ImageButton) v.findViewById(R.id.ib_map_hit_sos);
		ibLocation = (ImageButton) v.findViewById(R.id.ib_map_location);
		ibLove = (ImageButton) v.findViewById(R.id.ib_map_love);
		ibParent = (ImageButton) v.findViewById(R.id.ib_map_parent);
		ibRecall = (ImageButton) v.findViewById(R.id.ib_map_recall);
		ibFall = (ImageButton) v.findViewById(R.id.ib_map_fall);

		ibHistory2 = (ImageButton) v.findViewById(R.id.ib_map_history2);
		ibHit2 = (ImageButton) v.findViewById(R.id.ib_map_hit_sos2);
		ibLocation2 = (ImageButton) v.findViewById(R.id.ib_map_location2);
		ibLove2 = (ImageButton) v.findViewById(R.id.ib_map_love2);
		ibParent2 = (ImageButton) v.findViewById(R.id.ib_map_parent2);
		ibFall2 = (ImageButton) v.findViewById(R.id.ib_map_fall2);

		ibHistory.setOnClickListener(onClickListener);
		ibHit.setOnClickListener(onClickListener);
		ibLocation.setOnClickListener(onClickListener);
		ibLove.setOnClickListener(onClickListener);
		ibParent.setOnClickListener(onClickListener);
		ibRecall.setOnClickListener(onClickListener);
		ibFall.setOnClickListener(onClickListener);

		voiceButton = (ImageButton) v.findViewById(R.id.ib_voice);
		voiceButton.setOnClickListener(onClickListener);
		tvVoiceNum = (TextView) v.findViewById(R.id.tv_map_show_msg_num);
		framLineVoice = (FrameLayout) v.findViewById(R.id.lin);
		// When no TrackerState exists for this imei, a default one is stored in the shared
		// Utils.trackerState map, so later lookups in getView find an entry.
		TrackerState state = Utils.trackerState.get(child.getImei());
		if (state == null) {
			state = new TrackerState(child.getImei(), 0, 1, 1);
			Utils.trackerState.put(child.getImei(), state);
		}
		// Both operands are literals, so this test is false. The voice entry's visibility is
		// therefore decided by Utils.isHasVoice from the watch's software version.
		if ("sdk".equals("ktwangK")) {
			framLineVoice.setVisibility(View.GONE);// wangke平台没有语音
		} else {
			if (Utils.isHasVoice(child.getImei(), state.getsVer())) {
				framLineVoice.setVisibility(View.VISIBLE);
			} else {
				framLineVoice.setVisibility(View.GONE);
			}
		}
	}

	// 界面右边侧边栏控件初始化
	private void initRightSide(View v) {
		// Every side-bar entry is routed to the shared onClickListener, which dispatches on view
		// id.
		tvName = (TextView) v.findViewById(R.id.sild_name);
		tvName.setText(child.getName());
		tvName.setOnClickListener(onClickListener);
		v.findViewById(R.id.sild_history_location).setOnClickListener(
				onClickListener);
		v.findViewById(R.id.sild_all_location).setOnClickListener(
				onClickListener);
		v.findViewById(R.id.sild_time_set).setOnClickListener(onClickListener);
		v.findViewById(R.id.contact_us).setOnClickListener(onClickListener);
		sildHit = (TextView) v.findViewById(R.id.sild_hit_level);
		sildHit.setOnClickListener(onClickListener);
		sildHitUnderline = v.findViewById(R.id.sild_hit_level_underline);
		v.findViewById(R.id.sild_area).setOnClickListener(onClickListener);
		v.findViewById(R.id.sild_night_trouble).setOnClickListener(
				onClickListener);
		v.findViewById(R.id.sild_set_famliy).setOnClickListener(
				onClickListener);
		v.findViewById(R.id.set_time_baidu).setOnClickListener(onClickListener);
		v.findViewById(R.id.sild_object).setOnClickListener(onClickListener);
		v.findViewById(R.id.sim_manager).setOnClickListener(onClickListener);
		// With the literal operands shown, the SIM entry keeps its layout visibility and the
		// password entry gets its listener. Both of the later blocks run, so the contact, about
		// and exit entries and their divider lines end up hidden.
		if ("sdk".equals("lebanon")) {
			v.findViewById(R.id.sim_manager).setVisibility(View.VISIBLE);
		}
		if ("sdk".equals("ktwangK") && "sdk".equals("sdk")) {
			if ("sdk".equals("ktwangK") || "sdk".equals("sdk")) {
				v.findViewById(R.id.sild_password_change).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(R.id.sild_password_change).setOnClickListener(
					onClickListener);
		}
		RelativeLayout customTextView = (RelativeLayout) v
				.findViewById(R.id.sild_my_message);
		tvMsgCounter = (TextView) v.findViewById(R.id.msg_new_counter);
		// Computes the unread push-message count and shows or hides the red badge. tvMsgCounter
		// must be bound just before this call.
		setMessageNeverReadCounter(tvMsgCounter);
		customTextView.setOnClickListener(onClickListener);
		v.findViewById(R.id.sild_about).setOnClickListener(onClickListener);
		exit = (Button) v.findViewById(R.id.sild_exit);
		exit.setOnClickListener(onClickListener);
		if ("sdk".equals("ktwangK")
				|| "sdk".equals("sdk")) {
			// 隐藏联系我们
			v.findViewById(R.id.contact_us).setVisibility(View.GONE);
			v.findViewById(R.id.contact_us_undline).setVisibility(View.GONE);
			v.findViewById(R.id.sild_about_undline).setVisibility(View.GONE);
			v.findViewById(R.id.sild_about).setVisibility(View.GONE);
			exit.setVisibility(View.GONE);
		}
		if ("sdk".equals("fushikang")
				|| "sdk".equals("sdk"))
		{
			apkHideRightSlide(v);
		}
	}

	/**
	 * 给消息小红点数赋值
	 */
	private void setMessageNeverReadCounter(TextView tvMsgCounter) {
		// Recounts from zero over every push message of the logged-in user. Each stored
		// PushMessage expands into several texts, and each text flagged HAS_READ_FALSE adds one.
		// For example, two messages holding 3 and 2 texts, with 1 and 2 of them unread, give a
		// badge of 3. A total of 0 hides the badge.
		messageNeverReadCounter = 0;
		ArrayList < PushMessageText > messageTexts = new ArrayList < PushMessageText >();
		List < PushMessage > itemList = LoveAroundDataBase
				.getInstance(getActivity()).queryAllPushMessageTextbyUser(
						Utils.getStringSharedPreferences(getActivity(), "key_user"));
		for (PushMessage pushMessage : itemList) {
			messageTexts.addAll(pushMessage.parseData2TextList());
		} // 获取全部的消息
		for (PushMessageText messageText : messageTexts) { // 未读消息
			if (messageText.getHasRead() == PushMessage.HAS_READ_FALSE) {// 0表示未读，1表示已读
				messageNeverReadCounter++;
			}
		}
		if (messageNeverReadCounter == 0)// 设置小红点数
		{
			tvMsgCounter.setVisibility(View.GONE); // 隐藏
		} else {
			Log.d("tag", "设置消息数量");
			tvMsgCounter.setText(messageNeverReadCounter + "");
			tvMsgCounter.setVisibility(View.VISIBLE);
		}
	}

	private void setViewByHitProduct() {
		// Shows the crash button and its side-bar entry only for products that
		// Products.isHitProduce accepts. Nothing changes while the icon bar is collapsed; onResume
		// and updataUi call this again.
		Log.e("StatePager", "当前的proid" + child.getProductId());
		if (areButtonsShowing) { // 如果是隐藏的，那么将不做设置
			if (Products.isHitProduce(child.getProductId())) {
				ibHit.setVisibility(View.VISIBLE);
				sildHit.setVisibility(View.VISIBLE);
				sildHitUnderline.setVisibility(View.VISIBLE);
			} else {
				ibHit.setVisibility(View.GONE);
				sildHit.setVisibility(View.GONE);
				sildHitUnderline.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 接收新的消息,更新小红点数与是否显示
	 */
	private class NewTextMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Parses the rich-text extra into a PushMessage and stores it. Only an insert result
			// other than -1 bumps the shared counter (pre-increment, so the new total is shown)
			// and makes the badge visible.
			String message = intent.getStringExtra("fuwenben");
			Log.i("tag", "接收到普通文本消息广播===" + message);
			PushMessage msgMessage = PushMessageText.parsePushMessageText(context,
					message);
			long result = LoveAroundDataBase.getInstance(getActivity())
					.insertOnePushMessage2Db(msgMessage);
			if (result != -1) { // 判断是否插入成功
				Log.i("tag", "插入数据成功==" + msgMessage.timestamp);
				tvMsgCounter
						.setText((++messageNeverReadCounter + ""));
				tvMsgCounter.setVisibility(View.VISIBLE);// 显示
			} else {
				Log.i("tag", "插入数据失败");
			}
		}

	}

	// Hides the about and contact entries together with their divider lines.
	private void apkHideRightSlide(View v) {
		v.findViewById(R.id.sild_about).setVisibility(View.GONE);
		v.findViewById(R.id.sild_about_undline).setVisibility(View.GONE);
		v.findViewById(R.id.contact_us).setVisibility(View.GONE); // 联系我们
		v.findViewById(R.id.contact_us_undline).setVisibility(View.GONE);
	}

	public abstract void findMapViewId(View v);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both map containers live in one layout; Utils.isLoadBaidu decides which one stays
		// visible and hides the other.
		v = inflater.inflate(R.layout.item_location_baidu, container, false);
		if (Utils.isLoadBaidu) { // 加载百度
			v.findViewById(R.id.isg_MapRoot).setVisibility(View.GONE);
		} else { // 加载高德地图
			v.findViewById(R.id.is_bmapsView).setVisibility(View.GONE);
		}
		mSideBar = (RightSideBar) v.findViewById(R.id.righet_sidebar);
		// Order matters: initImgBtn binds tvVoiceNum, which initScrollView writes, and
		// initRightSide binds sildHit, which setViewByHitProduct needs. The icon bar is wired
		// last, because setAllIconEnableState repaints buttons bound earlier.
		initImgBtn(v);
		initScrollView(v);
		initRightSide(v);
		mSideBar.setIchange(new RightSideBar.Ichange() {

			@Override
			public void show() {
			}

			@Override
			public void hide() {
			}
		});
		sidebarSet = (ImageView) v.findViewById(R.id.is_right_sidebar);
		lineShowRightView = (LinearLayout) v
				.findViewById(R.id.line_is_right_sidebar);
		lineShowRightView.setOnClickListener(onClickListener);
		tvShowPedometer = (TextView) v.findViewById(R.id.tv_map_show_pedometer);
		tvShowPedometer.setOnClickListener(new View.OnClickListener() { // 目前已经屏蔽了点击事件

					@Override
					public void onClick(View v) {
					}
				});
		// Step count of the current watch, formatted into the pedometer label. The steps broadcast
		// and updataUi refresh it later.
		int steps = LoveAroundDataBase.getInstance(context).querySteps(
				child.getImei());
		tvShowPedometer.setText(String.format(
				getString(R.string.current_all_walk_steps), steps));
		tvDefaultArrdess = (TextView) v.findViewById(R.id.is_default);
		showView = v.findViewById(R.id.is_show_view);
		tvMessage = (TextView) v.findViewById(R.id.cp_message);
		bar = (ProgressBar) v.findViewById(R.id.cp_press);
		// The progress panel starts hidden until updataShowUI shows it. INVISIBLE keeps its space
		// in the layout.
		showView.setVisibility(View.INVISIBLE);
		findMapViewId(v);

		curPhotoImage = (ImageView) v.findViewById(R.id.is_im_location);
		Log.e("StatePager", "图片地址：" + child.getImageUrl());
		// Uses the cached photo for this imei when ActivityPager has one, otherwise the default
		// drawable. That default is decoded once here and reused by the download broadcast and
		// updataUi.
		Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
		bmpDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.defualt_img);
		if (bm == null) {
			curPhotoImage.setImageBitmap(bmpDefault);
		} else {
			curPhotoImage.setImageBitmap(bm);
		}
		curPhotoImage.setOnClickListener(onClickListener);
		tv_time = (TextView) v.findViewById(R.id.is_time);
		tv_address = (TextView) v.findViewById(R.id.is_address);
		bvBattery = (BatteryView) v
				.findViewById(R.id.bv_top_show_current_battery);
		// Reads childStata, which onCreate loaded.
		bvBattery.setBatteryPercent(childStata.getPower());
		initValueFrist();
		setSevenIconAnimation(v);
		return v;
	}

	// True while the icon bar is expanded. It gates setBackgrounds, setViewByHitProduct and
	// small-icon taps, and the toggle button flips it after starting each animation.
	private boolean areButtonsShowing = true;
	private RelativeLayout composerButtonsWrapper, composerButtonsWrapper2;
	private ImageView composerButtonsShowHideButtonIcon;
	private RelativeLayout composerButtonsShowHideButton;

	// Binds the two icon wrappers and the toggle, initializes animation offsets, paints all icon
	// states, then wires the listeners. The second wrapper holds clones at the same child indexes,
	// and these are used for the tap animation.
	public void setSevenIconAnimation(View v) {
		composerButtonsWrapper = (RelativeLayout) v
				.findViewById(R.id.line_map_seven_icon);
		composerButtonsWrapper2 = (RelativeLayout) v
				.findViewById(R.id.line_map_seven_icon2);
		composerButtonsShowHideButtonIcon = (ImageView) v
				.findViewById(R.id.rl_map_icon_top);
		composerButtonsShowHideButton = (RelativeLayout) v
				.findViewById(R.id.rl_map_icon_top_bg);
		MyAnimations.initOffset(getActivity());
		setAllIconEnableState();
		setListener();
	}

	// The toggle icon starts rotated to 180 degrees (duration 0). Expanding rotates it 0 to 180
	// and collapsing 180 to 360, each over 300 ms. Each child of the first wrapper also gets a tap
	// handler that plays its clone's zoom before acting.
	private void setListener() {
		// 旋转朝向180
		composerButtonsShowHideButtonIcon.startAnimation(MyAnimations
				.getRotateAnimation(0, 180, 0));
		// 设置底部7个图标的逻辑
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!areButtonsShowing) {
							// Show
							MyAnimations
									.startAnimationsIn(
											composerButtonsWrapper,
											500,
											composerButtonsShowHideButton,
											child,
											new MyAnimations.IanimationEnd() {
												@Override
												public void endIndex(int index) {
													// Repaints the icon at the reported position through
													// the switch in setAllIconEnableState(int).
													setAllIconEnableState(index);
												}

												@Override
												public void end() {
												}
											});
							composerButtonsShowHideButtonIcon
									.startAnimation(MyAnimations
											.getRotateAnimation(0, 180, 300));
						} else {
							// Hide
							MyAnimations.startAnimationsOut(
									composerButtonsWrapper, 500,
									composerButtonsShowHideButton, child);
							composerButtonsShowHideButtonIcon
									.startAnimation(MyAnimations
											.getRotateAnimation(180, 360, 300));
						}
						// The flag is flipped after the animation calls, so the branch above
						// tested the state as it was before this tap.
						areButtonsShowing = !areButtonsShowing;
					}
				});

		for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
			final ImageView smallIcon = (ImageView) composerButtonsWrapper
					.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps on small icons are ignored while the bar is collapsed.
					if (!areButtonsShowing) {
						return;
					}
					// The clone at the same index in the second wrapper plays a 200 ms zoom. When
					// it ends, the clone and its wrapper are hidden again and the tap is forwarded
					// to onClickListener with the small icon, so dispatch goes by that icon's id
					// and passes through isValidClick there.
					final ImageButton clon = (ImageButton) composerButtonsWrapper2
							.getChildAt(position);
					composerButtonsWrapper2.setVisibility(View.VISIBLE);
					clon.setVisibility(View.VISIBLE);
					clon.startAnimation(MyAnimations.getMaxAnimation(200,
							composerButtonsShowHideButtonIcon,
							new MyAnimations.IanimationEnd() {
								@Override
								public void endIndex(int index) {
								}

								@Override
								public void end() {
									clon.setVisibility(View.GONE);
									composerButtonsWrapper2
											.setVisibility(View.GONE);
									onClickListener.onClick(smallIcon);
								}
							}));
				}
			});
		}
	}

	// Returns false when ShakeAndVibrate reports the watch imei as enabled. Otherwise it shows an
	// OK dialog saying the server has disabled the function and returns true, and the caller
	// stops.
	private boolean hasSetDisable() {
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			return false;
		}
		new ConfirmDialog(context).createOkDialog(
				"该功能已被服务器禁止使用!", "提示", null).show();
		return true;
	}

	/**
	 * gps位置更新
	 */
	abstract void onGPSclick();

	// Single handler for every button and side-bar entry, dispatching on view id. Clicks within
	// 500 ms of the last accepted one are dropped by isValidClick, and device actions check
	// hasSetDisable first.
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isValidClick()) {
				return;
			}
			// Opens the chat screen for the current watch only when child is loaded.
			if (v.getId() == R.id.ib_voice) {
				Log.i("voice", "Base ");
				if (child != null) {
					Intent intentChat = new Intent(getActivity(),
							ActivityChat.class);
					intentChat.putExtra("child", child);
					startActivity(intentChat);
				}
			} else if (v.getId() == R.id.set_time_baidu) {
				Intent intentSetTime = new Intent(getActivity(),
						ActivitySetTime.class);
				intentSetTime.putExtra("child", child);
				startActivity(intentSetTime);
			} else if (v.getId() == R.id.is_im_location) { // 定位状态显示
				toLastLocationAbstract();
			} else if (v.getId() == R.id.ib_map_location) { // 点击目前位置
				if (hasSetDisable()) {
					return;
				}
				// When the watch is online and the progress panel is already visible, a query is
				// running, so only a toast is shown. Otherwise the cxwz command is queued over the
				// long connection, and updataShowUI with press 0 starts the 60-second progress
				// timer.
				if (ShakeAndVibrate.isOnLine(child.getImei())) {
					if (showView.getVisibility() == View.VISIBLE) {
						// 显示正在定位中......
						Toast.makeText(context,
								context.getString(R.string.text_query_location),
								Toast.LENGTH_LONG).show();
					} else {
						// 发送获取消息指令
						ShakeAndVibrate.addSmsSendPackage(
								LongSocketCmd.CMD_CXWZ,
								child.getImei(),
								"kt*cxwz*" + child.getImei() + "*");
						updataShowUI(View.VISIBLE,
								getString(R.string.message_get_location),
								0);
					}
				} else {
					/**
					 * 发送获取目前位置短信,同时显示进度条
					 */
					if ("sdk".equals("fushikang")) {
						// 需要提示设备不在线
						Toast.makeText(
								getActivity(),
								child.getImei()
										+ getResources().getString(
												R.string.not_on_line_fsk),
								Toast.LENGTH_LONG).show();
					} else {
						// The literal test above is false, so an offline watch gets a confirm
						// dialog. On OK, the same cxwz text goes by SMS to the watch's phone under
						// ACTION_SMS_LOCATION, so the send result reaches the receiver, and the
						// progress timer starts.
						new ConfirmDialog(context)
								.createDialog(
										String.format(
												getString(R.string.dialog_confirm_send_mess_location),
												child.getName()),
										getString(R.string.get_current_location),
										new ConfirmDialog.OnBttonClick() {
											@Override
											public void clickOK() {
												SendMessage
														.sendSms(
																context,
																ACTION_SMS_LOCATION,
																child.getPhone(),
																"kt*cxwz*"
																		+ child.getImei()
																		+ "*",
																getString(R.string.get_current_location_sms));
												updataShowUI(
														View.VISIBLE,
														getString(R.string.get_current_location_sms),
														0);
											}

											@Override
											public void clickcan() {
											}
										}).show();
					}
				}
			} else if (v.getId() == R.id.line_is_right_sidebar) {
				mSideBar.show();
			} else if (v.getId() == R.id.ib_map_recall) { // 电话回拨
				if (hasSetDisable()) {
					return;
				}
				Log.e("tag",
						"child.getUserMobile()=" + child.getUserMobile() + "");
				// The literal string "null", null and empty all count as no number and give a
				// short toast; a duration of 0 is Toast.LENGTH_SHORT. Otherwise the dhjt command
				// carrying the user's mobile and the imei is queued.
				if ("null".equals(child.getUserMobile())
						|| child.getUserMobile() == null
						|| "".equals(child.getUserMobile())) {
					Toast.makeText(context,
							getString(R.string.re_call_phone_null), 0).show();
				} else {
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_DHJT,
							child.getImei(),
							"kt*dhjt*" + child.getUserMobile()
									+ "*1*" + child.getImei() + "*");
					Toast.makeText(context, getString(R.string.setting_message),
							0).show();
				}
			} else if (v.getId() == R.id.ib_map_parent) { // 关注对象
				if (hasSetDisable()) {
					return;
				}
				openBlu((ImageButton) v);
			} else if (v.getId() == R.id.ib_map_love) { // 爱心栅栏
				if (hasSetDisable()) {
					return;
				}
				// Toggles the locally stored fence switch for this watch (0 off, 1 on) and
				// repaints the fence icon. No device command is sent for this button.
				int kq = Utils.getSwitchArea(context, child);
				if (kq == 0) // 关
				{
					Utils.setSwitchArea(context, 1, child);
					Toast.makeText(
							context,
							String.format(
									getString(R.string.toast_love_area),
									getString(R.string.dialog_confirm_send_mess_open)),
							0).show();

				} else { // 开
					Utils.setSwitchArea(context, 0, child);
					Toast.makeText(
							context,
							String.format(
									getString(R.string.toast_love_area),
									getString(R.string.dialog_confirm_send_mess_close)),
							0).show();
				}
				setLoveAreaEnableState(true);
			} else if (v.getId() == R.id.ib_map_history) { // 位置追踪
				if (hasSetDisable()) {
					return;
				}
				// A switch value of 0 means tracking is off, so the open (kq) command is sent; any
				// other value sends the close (gb) command. The stored value changes only when the
				// sendcmdResponeSuccess or sendcmdRespone broadcast comes back.
				boolean isLocationOpen = (childStata.getLocation_switch() == 0);
				if (isLocationOpen) {
					String message = "kt*wzgz*kq*"
							+ child.getImei() + "*";
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_WZGZ_KQ, child.getImei(), message);
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				} else {
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_WZGZ_GB, child.getImei(),
							"kt*wzgz*gb*" + child.getImei() + "*");
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				}
			} else if (v.getId() == R.id.ib_map_hit_sos) {
				if (hasSetDisable()) {
					return;
				}
				// Same pattern for crash detection: a crash_switch of 0 sends the pzjc open
				// command, otherwise the close command.
				boolean isHitOpen = (childStata.getCrash_switch() == 0);
				if (isHitOpen) { // 开
					String message = "kt*pzjc*kq*"
							+ child.getImei() + "*";
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_PZJC_KQ, child.getImei(), message);
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				} else {
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_PZJC_GB, child.getImei(),
							"kt*pzjc*gb*" + child.getImei() + "*");
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				}
			} else if (v.getId() == R.id.ib_map_fall) {
				if (hasSetDisable()) {
					return;
				}
				// Same pattern for strap detection, using strap_switch and the bdjc commands.
				boolean isWatchOpen = (childStata.getStrap_switch() == 0);
				if (isWatchOpen) { // 开
					String message = "kt*bdjc*kq*"
							+ child.getImei() + "*";
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_BDJC_KQ, child.getImei(), message);
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				} else {
					ShakeAndVibrate.addSmsSendPackage(
							LongSocketCmd.CMD_BDJC_GB, child.getImei(),
							"kt*bdjc*gb*" + child.getImei() + "*");
					Toast.makeText(context,
							getString(R.string.setting_message), 0).show();
				}
			} else if (v.getId() == R.id.sild_name) { // 查看手表信息
				// Opens the watch details screen. Its return is handled under RESULT_CHECK_CHILD,
				// which refreshes the list and the whole UI.
				Intent intentCheck = new Intent(context,
						ActivityCheckChild.class);
				intentCheck.putExtra("child", child);
				startActivityForResult(intentCheck, RESULT_CHECK_CHILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_history_location) { // 历史位置
				Intent intent = new Intent(context,
						ActivityHistoryLocationBaidu.class);
				// Side-bar screens started with RESULT_HIDE_SILD need no work on return;
				// onActivityResult has an empty branch for them.
				startActivityForResult(intent, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_all_location) {
				Intent intentAllLocation = new Intent(context,
						ActivityAllTrackerLocationBaidu.class);
				startActivityForResult(intentAllLocation, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_time_set) { // 定位类型
				// ShakeAndVibrate.isLowerTimeSet picks which of the two time-setting screens
				// opens. Both receive the watch's phone and imei as extras.
				Intent intentTimeSet = new Intent(
						context,
						ShakeAndVibrate.isLowerTimeSet(child.getImei()) ? ActivityTimeSetLower.class
								: ActivityTimeSet.class);
				intentTimeSet.putExtra("phone", child.getPhone());
				intentTimeSet.putExtra("imei", child.getImei());
				startActivityForResult(intentTimeSet, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_hit_level) { // 碰撞等级
				Intent intentHitSet = new Intent(context, ActivityHitSet.class);
				intentHitSet.putExtra("phone", child.getPhone());
				intentHitSet.putExtra("imei", child.getImei());
				startActivityForResult(intentHitSet, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_area) { // 爱心栅栏
				Intent intentArea = new Intent(context,
						ActivitySetAreaBaidu.class);
				startActivityForResult(intentArea, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_night_trouble) { // 静音时间
				Intent intentNightTimeSet = new Intent(context,
						ActivitySetQuietTime1.class);
				intentNightTimeSet.putExtra("phone", child.getPhone());
				intentNightTimeSet.putExtra("imei", child.getImei());
				startActivityForResult(intentNightTimeSet, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_set_famliy) { // 设置家人
				Intent intentFamily = new Intent(getActivity(),
						SetFamilyNumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("num", child.getPhone()); // 当前孩子的手机
				bundle.putString("imei", child.getImei()); // 当前孩子的唯一标示
				Log.i("tag",
						child.getPhone() + "  child.getImei()" + child.getImei());
				intentFamily.putExtras(bundle);
				startActivityForResult(intentFamily, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_object) {// 对象管理
				Intent intentObject = new Intent(context,
						ObjectManagementActivity.class);
				// On return from object management, onActivityResult reloads the UI and reselects
				// the current row.
				startActivityForResult(intentObject, RESULT_OBJECT_MANAGE);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_password_change) {
				Intent intentChange = new Intent(context,
						ChangePasswordActivity.class);
				startActivity(intentChange);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sild_my_message) { // 消息的话
				Intent intentMessage = new Intent(context,
						MyMessageActivity.class);
				startActivity(intentMessage);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
				// Only the badge is hidden here. messageNeverReadCounter keeps its value until
				// setMessageNeverReadCounter recounts it.
				tvMsgCounter.setVisibility(View.GONE);// 隐藏
			} else if (v.getId() == R.id.sild_about) { // 关于我们
				Intent intentAbout = new Intent(context, ActivityAboutUs.class);
				startActivityForResult(intentAbout, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.contact_us) {
				Intent intentContactUs = new Intent(context,
						ActivityContactUs.class);
				startActivityForResult(intentContactUs, RESULT_HIDE_SILD);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} else if (v.getId() == R.id.sim_manager) { // sim余额业务
				// Builds the balance page address with the user name URL-encoded through
				// Uri.encode and opens it with ACTION_VIEW.
				String userName = child.getUser();
				Uri uri = Uri
						.parse("http://sim.example/watch/balance.php?name="
								+ Uri.encode(userName));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (v.getId() == R.id.sild_exit) {
				// After confirmation the app tears down in this order: the SDK socket is closed,
				// notifications are cancelled, the background service is stopped, notifications
				// are cancelled again, the connection and thread flags are cleared, the other
				// service is stopped, and the process exits.
				new ConfirmDialog(context).createDialog(
						getString(R.string.message_exit),
						getString(R.string.exit), new ConfirmDialog.OnBttonClick() {

							@Override
							public void clickcan() {
							}

							@Override
							public void clickOK() {
								// 强制关闭
								LoveSdk.endSocket(context);
								if (NotifiMessage.mNotificationManager != null) {// 退出的时候去掉通知栏信息
									NotifiMessage.mNotificationManager
											.cancelAll();
								}
								ServiceUtils.stopLoveRoundService(context);
								if (NotifiMessage.mNotificationManager != null) {// 退出的时候去掉通知栏信息
									NotifiMessage.mNotificationManager
											.cancelAll();
								}
								ShakeAndVibrate.isConnected.set(false);
								Utils.thread_flag = false;
								SocketUtils.stopSavService(context);
								System.exit(0);
							}
						}).show();
			}
		}
	};

	/**
	 * 设置7个图标的状态
	 */
	private void setAllIconEnableState() {
		// Repaints every action icon from the current child and childStata. Each paint is skipped
		// while the bar is collapsed, as setBackgrounds shows.
		setMaplocationState();
		// 蓝牙钥匙状态
		setBlueEnableState(true);
		// 设置可点击状态
		setChildStataIconState();
	}

	private void setAllIconEnableState(int position) {
		// Positions are those reported by the expand animation. Position 1, and any value above 6,
		// match no case and leave the icons as they are.
		switch (position) {
		case 0: // 查询位置
			setMaplocationState();
			break;
		case 2: // 位置追踪
			setOpenLocationUpEnableState(true);
			break;
		case 3: // 爱心栅栏
			setLoveAreaEnableState(true);
			break;
		case 4: // 脱落检测
			setWatchEnableState(true);
			break;
		case 5: // 关注对象
			setBlueEnableState(true);
			break;
		case 6: // 碰撞报警
			setHitEnableState(true);
			break;
		}
	}

	/**
	 * 设置地图定位状态
	 */
	private void setMaplocationState() {
		// The location button's drawable depends only on ShakeAndVibrate.isSetEnable for the watch
		// imei.
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			setBackgrounds(ibLocation, ibLocation2, R.drawable.current_location);
		} else {
			setBackgrounds(ibLocation, ibLocation2,
					R.drawable.current_location_disable);
		}
	}

	/**
	 * 关注对象
	 */
	private void setBlueEnableState(boolean flag) {
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			setBackgrounds(ibParent, ibParent2, R.drawable.parents_kid_enable);
		} else {
			setBackgrounds(ibParent, ibParent2, R.drawable.parents_kid_enable);
		}
	}

	// Applies one drawable to a primary button and its counterpart in the second set. It does
	// nothing while the bar is collapsed, so the icons are repainted one by one through endIndex
	// as the bar expands.
	private void setBackgrounds(ImageButton ib, ImageButton ib2, int resource) {
		if (areButtonsShowing) {
			ib.setBackgroundResource(resource);
			ib2.setBackgroundResource(resource);
		}
	}

	private void setChildStataIconState() {
		setLoveAreaEnableState(true);
		setOpenLocationUpEnableState(true);
		setHitEnableState(true);
		setWatchEnableState(true);
	}

	/**
	 * 设置爱心栅栏状态
	 * 
	 * @param flag
	 *            true 开启 false 关闭
	 */
	private void setLoveAreaEnableState(boolean flag) {
		// With flag true, a stored fence switch of 1 shows the selector drawable and 0 shows the
		// plain enable drawable. A watch that isSetEnable rejects always gets the plain one. Every
		// call in this class passes true.
		int kp = Utils.getSwitchArea(context, child);
		Log.e("tag", " 爱心栅栏：" + kp);
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			if (Utils.getSwitchArea(context, child) == (flag ? 1 : 0)) {
				setBackgrounds(ibLove, ibLove2, R.drawable.map_love_circle_selector);
			} else {
				setBackgrounds(ibLove, ibLove2, R.drawable.love_circle_enable);
			}
		} else {
			setBackgrounds(ibLove, ibLove2, R.drawable.love_circle_enable);
		}
	}

	/**
	 * 设置开启位置追踪
	 * 
	 * @param flag
	 *            true 开启 false 关闭
	 */
	private void setOpenLocationUpEnableState(boolean flag) {
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			// A location_switch of 1 (flag true) selects the active selector drawable; other
			// values, or a disabled watch, get the plain one.
			if ((childStata.getLocation_switch() == (flag ? 1 : 0))) {
				// 位置追踪
				setBackgrounds(ibHistory, ibHistory2, R.drawable.map_history_location_selector);
			} else {
				setBackgrounds(ibHistory, ibHistory2, R.drawable.history_location_enable);
			}
		} else {
			setBackgrounds(ibHistory, ibHistory2, R.drawable.history_location_enable);
		}
	}

	/**
	 * 设置碰撞报警
	 * 
	 * @param flag
	 *            true 开启 false 关闭
	 */
	private void setHitEnableState(boolean flag) {
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			// A crash_switch of 1 (flag true) selects the active selector drawable; other values,
			// or a disabled watch, get the plain one.
			if ((childStata.getCrash_switch() == (flag ? 1 : 0))) {
				// 碰撞
				setBackgrounds(ibHit, ibHit2, R.drawable.map_hit_sos_selector);
			} else {
				setBackgrounds(ibHit, ibHit2, R.drawable.hit_sos_press_enable);
			}
		} else {
			setBackgrounds(ibHit, ibHit2, R.drawable.hit_sos_press_enable);
		}
	}

	/**
	 * 设置脱落检测
	 * 
	 * @param flag
	 *            true 开启 false 关闭
	 */
	private void setWatchEnableState(boolean flag) {
		if (ShakeAndVibrate.isSetEnable(child.getImei())) {
			// The strap icon depends on two values. The switch picks the selector or the plain
			// drawable, and a strap_state of 1, versus any other value, picks the variant without
			// or with the _on suffix.
			if (childStata.getStrap_switch() == (flag ? 1 : 0)) {
				// 脱落
				setBackgrounds(
						ibFall,
						ibFall2,
						childStata.getStrap_state() == 1 ? R.drawable.map_fall_sos_selector
								: R.drawable.map_fall_sos_selector_on);
			} else {
				setBackgrounds(
						ibFall,
						ibFall2,
						childStata.getStrap_state() == 1 ? R.drawable.fall_sos_enable
								: R.drawable.fall_sos_enable_on);
			}
		} else {
			setBackgrounds(ibFall, ibFall2,
					childStata.getStrap_state() == 1 ? R.drawable.fall_sos_enable
							: R.drawable.fall_sos_enable_on);
		}
	}

	@Override
	public void onStart() {

		// Before the fragment becomes visible, this refreshes the voice badge for the current
		// watch and recounts the per-row counts. With no watches the count stays 0 and the badge
		// is hidden.
		int voiceNum = 0;
		if (ActivityPager.listChild.size() > 0) {
			voiceNum = LoveAroundDataBase.getInstance(getActivity())
					.queryChatNeverReadCount(
							Utils.getStringSharedPreferences(getActivity(),
									"key_user"),
							ActivityPager.listChild
									.get(ActivityPager.getCurrentImeiIndexInListChild(context))
									.getImei());
		}
		if (voiceNum == 0) {
			tvVoiceNum.setVisibility(View.GONE);
		} else {
			tvVoiceNum.setVisibility(View.VISIBLE);
			tvVoiceNum.setText("" + voiceNum);
		}
		// Recounts unread chats per watch, not just redraws, so the side-bar badges match the
		// database after returning from other screens.
		adapter.notifyDateChange();
		super.onStart();

	}

	public abstract void onResumeAbstract();

	// Central receiver for the actions registered in onCreate. Location and state results apply
	// only when the broadcast imei equals the current_imei preference, which is read with a fixed
	// fallback value, so results for other watches are ignored.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context con, Intent intent) {
			if (ACTION_LOCATION.equals(intent.getAction())) {// 这个广播实际用不到
			} else if ("com.example.utils.imageuploadok".equals(intent.getAction())) {
				Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
				if (bm != null) {
					curPhotoImage.setImageBitmap(bm);
				}
			} else if (ActivityPager.ACTION_IMEI_CHANGE.equals(intent
					.getAction())) {// 更换手表的时候
				// A watch change made elsewhere reloads the current child and redraws everything
				// through updataUi.
				updataUi();
			} else if ("com.example.utils.location".equals(intent.getAction())) {
				String imei = intent.getExtras().getString("imei");
				Log.e("StatePager", "SettingPagerimei值：" + imei);
				String currentImei = Utils.getStringSharedPreferences(context,
						"current_imei", "860860000000101");
				if (currentImei.equals(imei)) {
					// On a location result, the last location row is reloaded and handed to the
					// subclass. Success is reported, the panel is hidden 1 s later, and the
					// progress timer is stopped so no further ticks are scheduled.
					LastLocation lastLocation = LoveAroundDataBase.getInstance(
							context).queryLastLocationInfo(currentImei);
					Log.i("location", "getTime" + lastLocation.getTime()
							+ "/getLongTime" + lastLocation.getLongTime());
					updateLastLocationImage(lastLocation, currentImei);
					tvMessage
							.setText(getString(R.string.location_time_ok));
					handle.sendMessageDelayed(
							handle.obtainMessage(MESSAGE_HIDE), 1000);
					if (time != null)
						time.cancel();
				}
			} else if ("com.example.utils.location.null".equals(intent.getAction())) {
				// Sent when the coordinates came back as zero. The last stored location is still
				// shown, but with the timeout text.
				Log.i("tag", "经纬度是0，设置定位超时");
				String imei = intent.getExtras().getString("imei");
				String currentImei = Utils.getStringSharedPreferences(context,
						"current_imei", "860860000000101");
				if (currentImei.equals(imei)) {
					LastLocation lastLocation = LoveAroundDataBase.getInstance(
							context).queryLastLocationInfo(currentImei);
					updateLastLocationImage(lastLocation, currentImei);
					tvMessage.setText(getString(R.string.location_time_out));
					handle.sendMessageDelayed(
							handle.obtainMessage(MESSAGE_HIDE), 1000);
					if (time != null)
						time.cancel();
				}
			} else if ("com.example.utils.location.message".equals(intent.getAction())) {
				String imei = intent.getExtras().getString("imei");
				Log.e("StatePager", "SettingPagerimei值：" + imei);
				String currentImei = Utils.getStringSharedPreferences(context,
						"current_imei", "860860000000101");
				if (currentImei.equals(imei)) {
					LastLocation lastLocation = LoveAroundDataBase.getInstance(
							context).queryLastLocationInfo(currentImei);
					updateLastLocationImage(lastLocation, currentImei);
					tvMessage
							.setText(getString(R.string.location_time_ok));
					handle.sendMessageDelayed(
							handle.obtainMessage(MESSAGE_HIDE), 1000);
					if (time != null)
						time.cancel();
				}
			} else if (ACTION_SMS_LOCATION.equals(intent.getAction())) {
				// SendMessage reports the SMS send outcome. On success the text changes now, and
				// again to the getting-location text 2 s later through MESSAGE_SHOW_CHANGE_11. On
				// failure the panel shows the failure text with press 100, which leaves any
				// running timer alone.
				SendMessage.receiverRegister(this, intent, con,
						new SendMessage.Result() {

							@Override
							public void ok() {
								tvMessage
										.setText(getString(R.string.set_msg_send_success_message));
								handle.sendMessageDelayed(
										handle.obtainMessage(MESSAGE_SHOW_CHANGE_11),
										2000);
							}

							@Override
							public void err() {
								// 短信失败,显示进度条
								updataShowUI(View.VISIBLE,
										getString(R.string.set_msg_send_failure),
										100);
							}
						});
			} else if (ActivityPager.ACTION_IMEI_CHANGE.equals(intent
					.getAction())) {
				updatePower();// 更新电量
			} else if (ACTION_SEND_WZ_TIME.equals(intent.getAction())
					|| ACTION_MESSAGE_ZDJT.equals(intent.getAction())
					|| ACTION_SEND.equals(intent.getAction())) {
				// Send results of other SMS commands are passed to SendMessage without any UI
				// change here.
				SendMessage.receiverRegister(this, intent, con);
			} else if ("com.example.utils.bluConnect".equals(intent
					.getAction())
					|| "com.example.utils.bluDisconnect".equals(intent
							.getAction())) {
				// The parent button is repainted on Bluetooth connect and disconnect.
				setBlueEnableState(true);
			} else if ("com.example.utils.setPager_stata".equals(intent.getAction())) {
				String imei = intent.getExtras().getString("imei");
				Log.e("StatePager", "SettingPagerimei值：" + imei);
				String currentImei = Utils.getStringSharedPreferences(context,
						"current_imei", "860860000000101");
				if (currentImei.equals(imei)) {
					// Reloads the whole state row, so the battery view, list rows and all switch
					// icons reflect what was stored.
					childStata = LoveAroundDataBase.getInstance(context)
							.queryInfo(imei);
					bvBattery.setBatteryPercent(childStata.getPower());
					adapter.notifyDataSetChanged();
					setChildStataIconState();
				}
			} else if ("com.example.utils.steps".equals(intent.getAction())) {
				// Re-reads the step count of the current watch from the database; the broadcast
				// carries no value.
				int steps = LoveAroundDataBase.getInstance(BaseMapFragment.this.context).querySteps(child.getImei());
				tvShowPedometer.setText(String.format(getString(R.string.current_all_walk_steps), steps));
			} else if ("com.example.utils.sendcmdRespone".equals(intent.getAction())) {
				// A failed command reverts the local switch to its value before the request: a
				// failed open (kq) stores 0 and a failed close (gb) stores 1. childStata is then
				// persisted and the icon repainted. For example, a failed pzjc open leaves
				// crash_switch at 0, so the next tap sends open again. A failed callback (dhjt)
				// only shows a toast naming the imei.
				String cmdTile = intent.getStringExtra("cmdTile");
				String imei = intent.getStringExtra("imei");
				if (LongSocketCmd.CMD_DHJT.equals(cmdTile)) {
					Toast.makeText(con,
							String.format(getString(R.string.cmd_not_line_recall), imei),
							1).show();
				} else if (LongSocketCmd.CMD_WZGZ_KQ.equals(cmdTile)) {
					childStata.setLocation_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setOpenLocationUpEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_kq_wzgz)),
							1).show();
				} else if (LongSocketCmd.CMD_WZGZ_GB.equals(cmdTile)) {
					childStata.setLocation_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(child.getImei(), childStata);
					setOpenLocationUpEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_gb_wzgz)),
							1).show();
				} else if (LongSocketCmd.CMD_PZJC_KQ.equals(cmdTile)) {
					childStata.setCrash_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(child.getImei(), childStata);
					setHitEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_kq_pzjc)),
							1).show();
				} else if (LongSocketCmd.CMD_PZJC_GB.equals(cmdTile)) {
					childStata.setCrash_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(child.getImei(), childStata);
					setHitEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_gb_pzjc)),
							1).show();
				} else if (LongSocketCmd.CMD_BDJC_KQ.equals(cmdTile)) {
					childStata.setStrap_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(child.getImei(), childStata);
					setWatchEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_kq_bdjc)),
							1).show();
				} else if (LongSocketCmd.CMD_BDJC_GB.equals(cmdTile)) {
					childStata.setStrap_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(child.getImei(), childStata);
					setWatchEnableState(true);
					Toast.makeText(
							con,
							String.format(getString(R.string.cmd_not_line_respone_fail), imei, getString(R.string.title_gb_bdjc)),
							1).show();
				}
			} else if ("com.example.utils.sendcmdResponeSuccess".equals(intent
					.getAction())) {
				// A confirmed command stores the requested value, 1 for open and 0 for close. The
				// value is persisted through updateStateInfo before the icon is repainted, so
				// later loads of the state row agree with the icons.
				String cmdTile = intent.getStringExtra("cmdTile");
				if (LongSocketCmd.CMD_DHJT.equals(cmdTile)) {
					Toast.makeText(con, getString(R.string.cmd_respone_success_send), 1)
							.show();
				} else if (LongSocketCmd.CMD_WZGZ_KQ.equals(cmdTile)) {
					childStata.setLocation_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setOpenLocationUpEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success_send),
							1).show();
				} else if (LongSocketCmd.CMD_WZGZ_GB.equals(cmdTile)) {
					childStata.setLocation_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setOpenLocationUpEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success), 1)
							.show();
				} else if (LongSocketCmd.CMD_PZJC_KQ.equals(cmdTile)) {
					childStata.setCrash_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setHitEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success), 1)
							.show();
				} else if (LongSocketCmd.CMD_PZJC_GB.equals(cmdTile)) {
					childStata.setCrash_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setHitEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success), 1)
							.show();
				} else if (LongSocketCmd.CMD_BDJC_KQ.equals(cmdTile)) {
					childStata.setStrap_switch(1);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setWatchEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success), 1)
							.show();
				} else if (LongSocketCmd.CMD_BDJC_GB.equals(cmdTile)) {
					childStata.setStrap_switch(0);
					LoveAroundDataBase.getInstance(context).updateStateInfo(
							child.getImei(), childStata);
					setWatchEnableState(true);
					Toast.makeText(con, getString(R.string.cmd_respone_success), 1)
							.show();
				}

			} else if ("com.example.utils.longScoketContectSuccess".equals(intent.getAction())) { // 长连接成功
				Log.e("tag", "收到连接成功广播");
				// Once the long connection is up, all icons are repainted, since isSetEnable
				// results may have changed.
				setAllIconEnableState();
			} else if ("com.example.utils.trackerEnableChange".equals(intent
					.getAction())) {
				String currentImei = Utils.getStringSharedPreferences(context,
						"current_imei", "860860000000101");
				// Icon states are redrawn only when the enable change concerns the current watch.
				if (currentImei.equals(intent.getExtras().getString("imei")))
					setAllIconEnableState();
			} else if ("com.example.utils.receiverVoiceOk"
					.equals(intent.getAction())) { // 接收到了语音消息,更新数字
				// Counts unread chats for the watch at the adapter's selected row, so currentIndex
				// must be a valid index into listChild. The per-row counts are then refreshed too.
				int count = LoveAroundDataBase
						.getInstance(getActivity())
						.queryChatNeverReadCount(
								Utils.getStringSharedPreferences(
										getActivity(), "key_user"),
								ActivityPager.listChild.get(adapter.getCurrentIndex())
										.getImei());
				if (count > 0) {
					tvVoiceNum.setVisibility(View.VISIBLE);
				} else {
					tvVoiceNum.setVisibility(View.GONE);
				}
				tvVoiceNum.setText(count + "");
				adapter.notifyDateChange();

			} else if ("com.example.utils.download".equals(intent.getAction())) {
				// A finished photo download redraws the list rows and the top photo, falling back
				// to the default image when the cache has none.
				adapter.notifyDateChange();
				Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
				if (bm == null) {
					curPhotoImage.setImageBitmap(bmpDefault);
				} else {
					curPhotoImage.setImageBitmap(bm);
				}

			}
		}
	};
	// Message codes for the handler: MESSAGE_HIDE hides the progress panel, 10 carries the tick
	// count in arg1, and 11 restores the getting-location text.
	private static final int MESSAGE_HIDE = 9;
	private static final int MESSAGE_SHOW_CHANGE_10 = 10;
	private static final int MESSAGE_SHOW_CHANGE_11 = 11;
	// Created with the looper of the thread that constructs the fragment. The Timer thread and the
	// receivers post here, so view changes happen on that thread.
	private Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HIDE:
				showView.setVisibility(View.INVISIBLE);
				break;
			case MESSAGE_SHOW_CHANGE_10:
				int press = msg.arg1;
				// Tick 600 is the last one, after 60 s at 100 ms per tick. The bar shows press/600
				// as a percent; for example, tick 300 gives 50.
				if (press == 600) {
					tvMessage.setText(getResources().getString(
							R.string.location_time_out));
				}
				bar.setPercent(press * 100 / (float) 600);
				break;
			case MESSAGE_SHOW_CHANGE_11:
				tvMessage.setText(getString(R.string.message_get_location));
				break;
			}
		}
	};

	public static final String tag = "StatePager";
	LastLocation lastLocation;

	// Calls the subclass hook first, reapplies the crash-button rules for the current product, and
	// registers the Bluetooth receiver that onStop unregisters.
	@Override
	public void onResume() {
		Log.e("tag", "map onResume");
		onResumeAbstract();
		setViewByHitProduct();
		getActivity().registerReceiver(bleReceiver, bleFilter);
		super.onResume();
	}

	public abstract void onPauseAbstract();

	// The subclass pause hook runs before the base Fragment pause.
	public void onPause() {
		onPauseAbstract();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Pairs with the registration in onResume.
		super.onStop();
		getActivity().unregisterReceiver(bleReceiver);
	}

	public abstract void onDestroyAbstract();

	// Subclass cleanup runs before the receivers registered in onCreate are removed.
	public void onDestroy() {
		Log.e("tag", "map onDestroy");
		onDestroyAbstract();
		context.unregisterReceiver(receiver);
		// Registered in onCreate, so it is released here and not with the view.
		getActivity().unregisterReceiver(newTextMessageReceiver);
		super.onDestroy();
	}

	// Taps on overlay items are consumed by returning true. Taps on empty map points go to the
	// base class but return false, so the map still handles them.
	class OverlayTest extends ItemizedOverlay < OverlayItem > {

		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		protected boolean onTap(int i) {
			System.out.println("item onTap: " + i);

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}
	}

	public abstract void initValueFristAbstract();

	// Thin wrappers so that callers here can trigger the subclass hooks.
	public void initValueFrist() {
		initValueFristAbstract();
	}

	public abstract void setAddressStringAbstract();

	public void setAdressString() {
		setAddressStringAbstract();
	}

	// 更新电量显示
	private void updatePower() {
		// Re-reads the current watch's state row and redraws only the top battery view.
		String imei = Utils.getStringSharedPreferences(context,
				"current_imei");
		childStata = LoveAroundDataBase.getInstance(context).queryInfo(imei);
		bvBattery.setBatteryPercent(childStata.getPower());
	}

	public abstract void updateLastLocationImageAbstract(
			LastLocation lastlocation, String imei);

	// Delegates to the subclass, which draws the given last location for the given imei.
	private void updateLastLocationImage(LastLocation lastlocation, String imei) {
		updateLastLocationImageAbstract(lastlocation, imei);
	}

	// Progress timer state shared by updataShowUI and its TimerTask. count is reset on the calling
	// thread and advanced on the Timer thread.
	Timer time;
	private int count;

	private void updataShowUI(int visible, String message, int press) {
		// Only press 0 restarts the timer: count is reset, any previous timer is cancelled, and a
		// new task fires every 100 ms starting now. Other press values only change the panel's
		// visibility and text.
		if (press == 0) {
			count = 0;
			if (time != null) {
				time.cancel();
			}
			time = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() { // 每100毫秒推进一次进度，走满600次后隐藏
					// Posts the current count, then increments it, so ticks carry 0 to 600. After
					// tick 600 the count is 601, the timer stops, and the panel hides 1 s later,
					// about 61 s after the start.
					Message mes = handle.obtainMessage(MESSAGE_SHOW_CHANGE_10);
					mes.arg1 = count;
					count++;
					mes.sendToTarget();
					if (count == 601) {
						time.cancel();
						Message mesHide = handle.obtainMessage(MESSAGE_HIDE);
						handle.sendMessageDelayed(mesHide, 1000);
					}
				}

			};
			time.scheduleAtFixedRate(task, 0, 100);
		}
		showView.setVisibility(visible);
		tvMessage.setText(message);
	}

	public abstract void updateUiAbstract();

	// Reloads child and childStata for the current_imei preference, then redraws in order:
	// crash-button rules, voice entry, photo, icons, steps, battery, list rows, name and last
	// location. It ends with the subclass hook.
	private void updataUi() {
		String imei = Utils.getStringSharedPreferences(context,
				"current_imei");
		child = LoveAroundDataBase.getInstance(context).queryChild(
				Utils.getStringSharedPreferences(context, "key_user"),
				imei);
		Log.e("tag", "updataUi:" + child.toString());
		childStata = LoveAroundDataBase.getInstance(context).queryInfo(imei);
		setViewByHitProduct();
		// The TrackerState may be absent here; a null version is then passed to isHasVoice, and no
		// default entry is created as in initImgBtn.
		TrackerState state = Utils.trackerState.get(child.getImei());
		if ("sdk".equals("ktwangK")) {
			framLineVoice.setVisibility(View.GONE);// wangke平台没有语音
		} else {
			if (Utils.isHasVoice(child.getImei(), state == null ? null : state.getsVer())) {
				framLineVoice.setVisibility(View.VISIBLE);
			} else {
				framLineVoice.setVisibility(View.GONE);
			}
		}
		Bitmap bm = ActivityPager.bitmapsMap.get(imei);
		if (bm != null) {
			curPhotoImage.setImageBitmap(bm);
		} else if (child.getSex() == 1) {
			curPhotoImage.setImageBitmap(bmpDefault);
		} else {
			curPhotoImage.setImageBitmap(bmpDefault);
		}
		setAllIconEnableState();
		int steps = LoveAroundDataBase.getInstance(context).querySteps(
				child.getImei());
		tvShowPedometer.setText(String.format(getString(R.string.current_all_walk_steps), steps));
		bvBattery.setBatteryPercent(childStata.getPower());
		adapter.notifyDataSetChanged();
		Log.e("StatePager", "当前的图片：" + child.getImageUrl());
		tvName.setText(child.getName());
		LastLocation lastLocation = LoveAroundDataBase.getInstance(context)
				.queryLastLocationInfo(child.getImei());
		updateLastLocationImage(lastLocation, child.getImei());
		updateUiAbstract();
	}

	public abstract void putAddrSharePre(MKAddrInfo addrInfo);

	// Address search callbacks; only the reverse-geocode result is handled, and the other
	// callbacks do nothing.
	public class MySearchListener implements MKSearchListener {
		/**
		 * 根据经纬度搜索地址信息结果
		 * 
		 * @param res 搜索结果
		 * @param error 错误号
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error clears the address label. Results of type 1 are handed to
			// putAddrSharePre to be saved; other types are dropped.
			if (error != 0) {
				tv_address.setText("");
				return;
			}
			if (res.type == 1) {
				// 保存搜索到的地址
				putAddrSharePre(res);
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int iError) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
		}
	}

	// 侧边栏孩子列表的适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Row index of the selected watch. getView highlights it, and the receiverVoiceOk branch
		 * reads it.
		 */
		private int currentIndex;

		/**
		 * Recounts unread chats per watch from the database before redrawing. Plain
		 * notifyDataSetChanged only redraws with the counts already in voicesCountByImei.
		 */
		public void notifyDateChange() {
			String user = Utils.getStringSharedPreferences(getActivity(),
					"key_user");
			for (Child child : ActivityPager.listChild) {
				voicesCountByImei.put(child.getImei(), LoveAroundDataBase
						.getInstance(context).queryChatNeverReadCount(user,
								child.getImei()));
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			// One extra row after the watches is the add entry.
			return ActivityPager.listChild.size() + 1;
		}

		public int getCurrentIndex() {
			return currentIndex;
		}

		public void setCurrentIndex(int currentIndex) {
			this.currentIndex = currentIndex;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just the row positions; rows read their data from
			// ActivityPager.listChild directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and keeps the child views in a ViewHolder tag, so each view is
			// looked up only when a row view is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_image, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.ii_image);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.ii_item);
				holder.bv = (BatteryView) convertView
						.findViewById(R.id.bv_show_current_battery);
				holder.line = (LinearLayout) convertView
						.findViewById(R.id.ii_line);
				holder.tvMsg = (TextView) convertView
						.findViewById(R.id.tv_show_msg_comming);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The trailing row shows the add icon, with no battery view and no badge.
			if (position == ActivityPager.listChild.size()) {
				holder.bv.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.add_map_obj_selector);
				holder.tvMsg.setVisibility(View.GONE);
			} else {
				TrackerState rowState = Utils.trackerState.get(
						ActivityPager.listChild.get(position).getImei());
				String sVer = rowState == null ? null : rowState.getsVer();
				if (Utils.isHasVoice(BaseMapFragment.child.getImei(), sVer)) {
					holder.tvMsg.setVisibility(View.VISIBLE);
				} else {
					holder.tvMsg.setVisibility(View.GONE);
				}
				holder.bv.setVisibility(View.VISIBLE);
				Child child = ActivityPager.listChild.get(position);
				Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
				if (bm != null) {
					holder.image.setImageBitmap(bm);
				} else {
					holder.image.setImageResource(R.drawable.defualt_img);
				}
				if (position == currentIndex) {
					holder.line.setBackgroundResource(R.drawable.map_list_item_bg_select);
				} else {
					holder.line.setBackgroundResource(R.drawable.map_list_item_bg);
				}
				// The battery level is queried from the database for each row on every bind.
				int power = LoveAroundDataBase
						.getInstance(BaseMapFragment.this.context)
						.queryInfo(ActivityPager.listChild.get(position).getImei()).getPower();
				holder.bv.setBatteryPercent(power);
				// The badge shows the cached unread count for the row's imei. It is hidden when
				// the count is zero or the imei has no entry.
				if (voicesCountByImei != null) {
					if (voicesCountByImei.get(ActivityPager.listChild.get(position).getImei()) != null) {
						holder.tvMsg
								.setVisibility(voicesCountByImei
										.get(ActivityPager.listChild.get(position).getImei()) == 0 ? View.GONE
										: View.VISIBLE);
						holder.tvMsg
								.setText(voicesCountByImei
										.get(ActivityPager.listChild.get(position).getImei())
										+ "");

					} else {
						holder.tvMsg.setVisibility(View.GONE);
						holder.tvMsg.setText("");
					}
				}
				// Whatever was set above, the badge is hidden when the row's watch has no voice
				// support for its version.
				if (!Utils.isHasVoice(child.getImei(), sVer)) {
					holder.tvMsg.setVisibility(View.GONE);
				}
			}
			if ("sdk".equals("sdk")) {
				v.findViewById(R.id.sild_about).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// 列表项控件缓存
	class ViewHolder {
		ImageView image;
		RelativeLayout item;
		BatteryView bv;
		LinearLayout line;
		TextView tvMsg;
	}

	/**
	 * 右边侧边栏是否显示
	 */
	public boolean isRightShow() {
		// Reports the static side bar's state, so it refers to the most recently created view.
		return mSideBar.isShow();
	}

	/**
	 * 隐藏右边侧边栏
	 */
	public void hideRightShow() {
		// Hides the side bar only when it is shown.
		if (isRightShow())
			mSideBar.hide();
	}

	/**
	 * 显示右边侧边栏
	 */
	public void showRightShow() {
		mSideBar.show();
	}

	// 设置滚动界面
	private void initScrollView(View v) {
		// Creates the static adapter, selects the current watch's row and sets the voice badge
		// before attaching the list. With no watches, the badge keeps its layout state.
		ListView list = (ListView) v.findViewById(R.id.side_bar_list);
		adapter = new MyAdapter();

		if (ActivityPager.listChild.size() > 0) {
			adapter.setCurrentIndex(ActivityPager
					.getCurrentImeiIndexInListChild(context));
			int voiceNum = LoveAroundDataBase.getInstance(getActivity())
					.queryChatNeverReadCount(
							Utils.getStringSharedPreferences(getActivity(),
									"key_user"),
							ActivityPager.listChild
									.get(ActivityPager.getCurrentImeiIndexInListChild(context))
									.getImei());
			if (voiceNum == 0) {
				tvVoiceNum.setVisibility(View.GONE);
			} else {
				tvVoiceNum.setVisibility(View.VISIBLE);
			}
			tvVoiceNum.setText(voiceNum + "");
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add row is refused with a toast once more than 7 watches exist, that is 8 or
                // more; with 7 watches an eighth can still be added.
                if (position == ActivityPager.listChild.size()) {
                    if (ActivityPager.listChild.size() > 7) {
                        Toast.makeText(context, getString(R.string.not_add_child), 0).show();
                    } else {
                        Intent intent = new Intent(context,
                                ActivityAddChild.class);
                        startActivityForResult(intent, RESULT_ADD);
                    }
                } else {
                    // Tapping the already selected watch does nothing. Another watch is saved as
                    // current_imei first, because updataUi reloads from that preference.
                    String imei = ActivityPager.listChild.get(position).getImei();
                    if (!imei.equals(Utils.getStringSharedPreferences(
                            context, "current_imei"))) {
                        Utils.setSharedPreferencesAll(context, imei,
                                "current_imei");
                        adapter.setCurrentIndex(position);
                        adapter.notifyDataSetChanged();
                        updataUi();
                        showView.setVisibility(View.INVISIBLE);
                        // The voice badge is recomputed for the newly selected watch; a count of 0
                        // hides it again.
                        tvVoiceNum.setVisibility(View.VISIBLE);

                        int voiceNum = LoveAroundDataBase.getInstance(getActivity())
                                .queryChatNeverReadCount(Utils.getStringSharedPreferences(getActivity(),
                                        "key_user"),
                                        ActivityPager.listChild.get(position).getImei());
                        if (voiceNum == 0) {
                            tvVoiceNum.setVisibility(View.GONE);
                        } else {
                            tvVoiceNum.setVisibility(View.VISIBLE);
                            tvVoiceNum.setText(voiceNum + "");
                        }
                    }
                }
            }
        });
	}

	BlockingQueue < Integer > locQueue = new LinkedBlockingQueue < Integer >(1);

	/**
	 * 上次点击时间，用于过滤快速点击
	 */
	long lastTime = 0;

	// Does nothing without the BLE system feature. With a disabled adapter, it asks the system to
	// enable Bluetooth and tags ibParent, so bleReceiver opens the BLE screen once STATE_ON
	// arrives. With an enabled adapter, or none, it opens the screen directly and clears the tag.
	private void openBlu(ImageButton iButton) {
		if (!Utils.isHasBleSystemFeature(context))
			return;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, RESULT_BLE_OPEN);
			ibParent.setTag("bleOpen");
		} else {
			Intent intentBleAct = new Intent(getActivity(),
					ActivityShowBleInfo.class);
			intentBleAct.putExtra("child", child);
			startActivity(intentBleAct);
			ibParent.setTag("");

		}
	}

	// Refreshes the list and current watch according to which screen returned.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_BLEACTIVITY) // 蓝牙界面关注对象返回时调用
			Log.e("StatePager", "BleActivity页面setResult返回时间，刷新StatePager列表adapter数据");
		else if (requestCode == RESULT_ADD) { // 添加孩子返回时调用
			if (data != null) {
				// Only a result that carries data triggers a reload. listChild is refilled from
				// the database, and the photo cache is rebuilt from each child's image path; a
				// path that fails to decode is deleted and the image downloaded again. The
				// selected row is then reset to the current watch.
				int tt = data.getIntExtra("data", 0);
				Log.e("tag", "data回传了" + tt);
				LoveAroundDataBase.getInstance(context).queryAllChilds(
						Utils.getStringSharedPreferences(context,
								"key_user"),
						ActivityPager.listChild, ActivityPager.noUsedmarkPid);
				ActivityPager.bitmapsMap.clear();
				for (Child child : ActivityPager.listChild) {
					String imageUrl = child.getImageUrl();
					if (imageUrl != null && !"".equals(imageUrl)) {
						Bitmap bm = BitmapFactory.decodeFile(imageUrl);
						if (bm != null)
							ActivityPager.bitmapsMap.put(child.getImei(), bm);
						else {
							ActivityPager.delAllImage(imageUrl);
							ActivityPager.downLoadImage(child, context);
						}
					}
				}
				if (ActivityPager.listChild.size() > 0) {
					adapter.setCurrentIndex(ActivityPager
							.getCurrentImeiIndexInListChild(context));
				}
				adapter.notifyDataSetChanged();
				updataUi();
			}
		} else if (requestCode == RESULT_OBJECT_MANAGE) {
			updataUi();
			if (ActivityPager.listChild.size() > 0) {
				adapter.setCurrentIndex(ActivityPager
						.getCurrentImeiIndexInListChild(context));
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == RESULT_CHECK_CHILD) {// 切换孩子
			adapter.notifyDataSetChanged();
			updataUi();
		} else if (requestCode == RESULT_HIDE_SILD) { // 关注弹出界面
		} else if (requestCode == REQUEST_ENABLE_BT) {
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// bluetooth ON
				if (Build.VERSION.SDK_INT >= 18) {
					// Restarts the BLE flow through the parent button now that Bluetooth is on.
					// API levels below 18 get a not-supported toast instead.
					openBlu((ImageButton) v.findViewById(R.id.ib_map_parent));
				} else {
					Toast.makeText(context,
							context.getString(R.string.ble_notsuport),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "Problem in BT Turning ON ",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 点击具体图片的时候，可以查看最后一次定位信息
	 */
	public abstract void toLastLocationAbstract();

	/**
	 * 设置字体颜色 name:子头 message:子信息
	 */
	public void setMyColorText(TextView v, String name, String message) {
		// Writes the name in red, cut by getWordCount to a width of about 7, followed by a colon
		// (the HTML entity), then appends the message. A message exactly 21 characters long is
		// replaced by the current time in yyyy-MM-dd HH:mm:ss form.
		if (message.length() == 21) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			message = df.format(new Date());
			v.setText(
					Html.fromHtml("<font color='##d80c18' size=5>"
							+ getWordCount(name, 7) + "&#58;</font>"));
			v.append(message);
		} else {

			v.setText(Html.fromHtml("<font color='#d80c18' size=5>"
					+ getWordCount(name, 7) + "&#58;</font>"));
			v.append(message);
		}
	}

	/**
	 * 按长度截取字符串
	 * 
	 * @param s 输入一个string
	 * @param max 最大长度
	 */
	private String getWordCount(String s, int max) {
		// A null string, or one shorter than max in chars or in bytes, comes back unchanged.
		// Otherwise characters are taken until the running width reaches max, counting code points
		// 0 to 255 as 1 and all others as 2. For example, with max 7, "abcdefghij" gives
		// "abcdefg", while a seven-character CJK name stops after four characters at width 8.
		int length = 0;
		if (s == null || s.getBytes().length < max || s.length() < max) {
			return s;
		}
		int pos = 0;
		int tmp = 0;
		while (tmp < max) {
			int ascii = Character.codePointAt(s, pos);
			if (ascii >= 0 && ascii <= 255) {
				length++;
			} else {
				length += 2;
			}
			tmp = length;
			pos++;
		}
		s = s.substring(0, pos);
		return s;
	}

	// Accepts a click only when more than 500 ms have passed since the last accepted one; rejected
	// clicks do not move lastTime. For example, after a click accepted at 1000 ms, one at 1300 ms
	// is dropped and one at 1600 ms is accepted.
	private boolean isValidClick() {
		if (System.currentTimeMillis() - lastTime > 500) {
			// 500:毫秒
			lastTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 蓝牙状态接收广播
	 */
	BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		// Opens the BLE info screen once Bluetooth turns on, but only when openBlu left the
		// bleOpen tag on ibParent. The tag is then cleared, so a later state change does not open
		// it again.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
					if (ibParent.getTag() == "bleOpen") {
						Intent intentBleAct = new Intent(getActivity(),
								ActivityShowBleInfo.class);
						intentBleAct.putExtra("child", child);
						startActivity(intentBleAct);
						ibParent.setTag("");
					}

				}
			}
		}
	};
}
