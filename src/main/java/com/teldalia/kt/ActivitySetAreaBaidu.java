/*
 * Lets the user draw a polygonal area for the currently selected child on a Baidu map, send it to
 * a server and store the reply in the local database. onCreate builds the three swappable panels
 * and loads the child record. Each onResume rebuilds the map overlays in initMap, shows any stored
 * area through initValueFrist and attaches a DrawAreaView for finger drawing. A finished stroke
 * becomes GeoPoints in drawArea, the OK button sends them through ShakeAndVibrate, and rspHandler
 * receives the reply, writes the database and returns to the first panel.
 */
package com.teldalia.kt;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.teldalia.kt.app.LoadApplition;
import com.teldalia.kt.beens.Area;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.googlemaps.DrawAreaView;
import com.teldalia.kt.googlemaps.OnDrawAreaListener;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ActivitySetAreaBaidu extends BaseActivity implements
		View.OnClickListener {

	LoadApplition app;

	MapView mMapView;
	private GraphicsOverlay palaceOverlay;
	/**
	 * Marker layer holding the single location item; rebuilt with palaceOverlay on every initMap
	 * call.
	 */
	private OverlayTest itemOverlay;

	// 设置范围的三个界面
	LinearLayout linroot;
	/**
	 * Panel showing the child's picture, name and whether an area is set; curretState is
	 * STATE_IMAGE while it is in linroot.
	 */
	LinearLayout linImage;
	/**
	 * Panel with the OK and redo buttons, shown once a drawing ends.
	 */
	LinearLayout linbtns;
	/**
	 * Panel shown while drawing is enabled, before a stroke is finished.
	 */
	LinearLayout linTv;

	Button btnOk;
	Button btnResat;

	private DrawAreaView drawAreaView;
	private TextView tvName;
	private TextView tvDis;
	private ImageView image;
	private ImageView typeLocation;

	ImageButton ibFangDa;
	ImageButton ibSuoXiao;
	LinearLayout lineSetting;

	private static final int STATE_IMAGE = 1;
	private static final int STATE_NO_IMAGE = 2;

	/**
	 * Tracks which panel is shown: STATE_IMAGE for linImage, STATE_NO_IMAGE for linTv or linbtns;
	 * onKeyDown uses it to decide whether Back returns to linImage.
	 */
	private int curretState;

	private static final int TYPE_LOCATION = 1;
	private static final int TYPE_AREA = 2;

	/**
	 * Chooses what the location button animates to next: TYPE_AREA means the view currently
	 * targets pArea, TYPE_LOCATION means p1.
	 */
	private int curretType;

	Child child;
	private static final String TAG = "AreaSetActivityBaidu";
	/**
	 * Last drawn polygon waiting to be saved; null after again(), and read by both ok() and the
	 * server reply handler.
	 */
	List<GeoPoint> points;

	/**
	 * Registered with ShakeAndVibrate in onCreate and removed in onDestroy, so server replies
	 * reach this activity only while it exists.
	 */
	Handler rspHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message object is an error text; the progress dialog from ok() is closed before
			// the toast.
			case 31112:
				String err = (String) msg.obj;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(ActivitySetAreaBaidu.this, err + "", Toast.LENGTH_LONG).show();
				break;

			case 32113:

				// Reply to an area upload; it is parsed against the current points field, so the
				// drawn polygon must still be unchanged when the reply arrives.
				String msgStr = (String) msg.obj;
				Log.i(TAG, "hdh:" + msgStr);
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(msgStr);
					parseUploadAreaJson(jobj, "示例楼盘", points, "PG");
				} catch (Exception e) {
					Log.e(TAG, "err !up");
					e.printStackTrace();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ShakeAndVibrate.addResponHandler(rspHandler);

		// The map manager must exist before setContentView inflates the layout that contains the
		// MapView.
		LoadApplition.getBMapManagerInstance(getApplication());

		setContentView(R.layout.baidu_area_set);

		// Also loads child, which initMap and initValueFrist later dereference, so it must run
		// before onResume.
		initWebits();

		ibFangDa = (ImageButton) findViewById(R.id.ib_map_fangda_area);
		ibSuoXiao = (ImageButton) findViewById(R.id.ib_map_suoxiao_area);

		ibFangDa.setOnClickListener(mapViewClickListener);
		ibSuoXiao.setOnClickListener(mapViewClickListener);
	}

	/**
	 * 放大、缩小事件监听
	 */
	View.OnClickListener mapViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The level is read before zoomIn or zoomOut runs, so these states reflect the old
			// level; mkMapStatusChangeListener corrects them after the change.
			int zoomLevel = (int) mMapView.getZoomLevel();
			if (zoomLevel == 3.0) {
				ibSuoXiao.setEnabled(false);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_enable);
			} else if (zoomLevel == 19.0) {
				ibFangDa.setEnabled(false);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_enable);
			} else {
				ibSuoXiao.setEnabled(true);
				ibFangDa.setEnabled(true);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_selector);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_selector);
			}

			if (v.getId() == R.id.ib_map_fangda_area) {
				mMapView.getController().zoomIn();
			}

			if (v.getId() == R.id.ib_map_suoxiao_area) {
				mMapView.getController().zoomOut();
			}

		}

	};

	MKMapStatusChangeListener mkMapStatusChangeListener = new MKMapStatusChangeListener() {
		@Override
		public void onMapStatusChange(MKMapStatus status) {
			// Zoom 3 is the smallest and 19 the largest level handled; at either end the matching
			// button is disabled, and the isEnabled check avoids resetting a background that is
			// already set.
			int zoomLevel = (int) status.zoom;
			if (zoomLevel == 3) {
				if (ibSuoXiao.isEnabled()) {
					ibSuoXiao.setEnabled(false);
					ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_enable);
				}
			} else if (zoomLevel == 19) {
				if (ibFangDa.isEnabled()) {
					ibFangDa.setEnabled(false);
					ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_enable);
				}
			} else {
				ibSuoXiao.setEnabled(true);
				ibFangDa.setEnabled(true);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_selector);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_selector);
			}
		}
	};

	public static final String tag = "StatePager";

	public void onResume() {
		Log.e("tag", "map onResume");
		// initMap must run first: it creates palaceOverlay, which initValueFrist uses.
		initMap();

		initValueFrist();

		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.bas_relativeLayout1);
		// A new DrawAreaView is added on each resume and starts disabled until the setting row is
		// tapped.
		drawAreaView = new DrawAreaView(this);
		relativelayout.addView(drawAreaView);
		drawAreaView.setEnable(false);

		drawAreaView.setOnDrawAreaListener(new OnDrawAreaListener() {
			@Override
			public void onDrawStart() {

			}

			@Override
			public void onDrawCancel() {
				Toast.makeText(ActivitySetAreaBaidu.this, getString(R.string.area_set_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDrawEnd(ArrayList<DrawAreaView.Position> mPosArray) {

				// Screen positions become map points and the polygon is drawn; the OK/redo panel
				// then replaces linTv, and the drawing layer is cleared and locked.
				points = drawArea(mPosArray);
				addView(linbtns);
				curretState = STATE_NO_IMAGE;

				drawAreaView.clear();
				drawAreaView.setEnable(false);
			}
		});

		lineSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts as a toggle: if drawing was on, it is cancelled and the stored area is
				// shown again; otherwise the drawing panel appears, and the last line flips the
				// enabled state either way.
				if (drawAreaView.getEnable()) {
					addView(linImage);
					curretState = STATE_IMAGE;
					initValueFrist();
					drawAreaView.clear();
				} else {
					addView(linTv);
					curretState = STATE_NO_IMAGE;
				}

				drawAreaView.setEnable(!drawAreaView.getEnable());
			}
		});

		mMapView.onResume();
		super.onResume();
	}

	private void initWebits() {

		linroot = (LinearLayout) findViewById(R.id.bas_lin);
		linImage = (LinearLayout) getLayoutInflater().inflate(
				R.layout.baidu_area_set_1, null);
		linbtns = (LinearLayout) getLayoutInflater().inflate(
				R.layout.baidu_area_set_2, null);
		linTv = (LinearLayout) getLayoutInflater().inflate(
				R.layout.baidu_area_set_3, null);

		lineSetting = (LinearLayout) findViewById(R.id.line_bas_draw);
		findViewById(R.id.bas_title).setOnClickListener(this);

		// linImage is the first panel shown, so curretState starts as STATE_IMAGE.
		addView(linImage);
		curretState = STATE_IMAGE;

		btnOk = (Button) linbtns.findViewById(R.id.bas_ok);
		btnResat = (Button) linbtns.findViewById(R.id.bas_again);
		btnOk.setOnClickListener(this);
		btnResat.setOnClickListener(this);

		image = (ImageView) linImage.findViewById(R.id.bas_image);
		tvName = (TextView) linImage.findViewById(R.id.bas_name);
		tvDis = (TextView) linImage.findViewById(R.id.bas_is_set_area);

		typeLocation = (ImageView) findViewById(R.id.bas_location_type);
		typeLocation.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bas_bmapsView);
		mMapView.regMapStatusChangeListener(mkMapStatusChangeListener);

		// The child is looked up by the user and IMEI kept in shared preferences; a null result
		// would fail later in initMap.
		String imei = Utils.getStringSharedPreferences(this, "current_imei");
		String user = Utils.getStringSharedPreferences(this, "key_user");
		child = LoveAroundDataBase.getInstance(this).queryChild(user, imei);
	}

	private void setAreaType(GeoPoint centerGeoPoint) {
		// Called for both a stored area and a new drawing, so the location button then animates to
		// this point.
		pArea = centerGeoPoint;
		curretType = TYPE_AREA;
		typeLocation.setBackgroundResource(R.drawable.love_circle);
	}

	private void initValueFrist() {
		// The child's picture comes from ActivityPager's bitmap cache keyed by IMEI, with a
		// default image when none is cached.
		Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
		if (bm != null) {
			image.setImageBitmap(bm);
		} else {
			image.setImageResource(R.drawable.defualt_img);
		}

		tvName.setText(child.getName());

		Area area = LoveAroundDataBase.getInstance(this).queryAreaData(child.getFamlyAreaID());
		// The three points are passed in to getGeoPointList and read afterwards as the area centre
		// and its lower-left and upper-right corners; this local list shadows the points field, so
		// a stored area is never queued for saving.
		GeoPoint centerGeoPoint = new GeoPoint(0, 0);
		GeoPoint ptLBGeoPoint = new GeoPoint(0, 0);
		GeoPoint ptRTGeoPoint = new GeoPoint(0, 0);
		List<GeoPoint> points = area.getGeoPointList(centerGeoPoint, ptLBGeoPoint, ptRTGeoPoint);
		if (points.size() == 0) {
			tvDis.setText(getString(R.string.set_no_safety_area));
			palaceOverlay.removeAll();
			mMapView.refresh();
		} else {
			tvDis.setText(getString(R.string.area_have_set));
			drawArea(points);
			mMapView.getController().setCenter(centerGeoPoint);
			setAreaType(centerGeoPoint);
			Log.e("StatePager", ptLBGeoPoint.getLatitudeE6() + "," + ptLBGeoPoint.getLongitudeE6() + ";" + ptRTGeoPoint.getLatitudeE6() + "," + ptRTGeoPoint.getLongitudeE6());
			
			Display display = this.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			// Fits the area's bounding box into the full width and 80% of the height; on a 1080 by
			// 1920 display this asks for a zoom that fits 1080 by 1536 pixels.
			int height = (int) (display.getHeight() * 0.8);
			float zoom = mMapView.getZoomToBound(ptLBGeoPoint, ptRTGeoPoint, width, height);
			Log.e("StatePager", "设置缩放的级别：" + zoom + ",宽度：" + width + ",高度：" + height);
			mMapView.getController().setZoom(zoom);
			mMapView.refresh();
		}

	}

	private void initValue() {
		// Reloads the child from the database so a new family area id saved by updataDb is picked
		// up, then refreshes the panel and always reports an area as set.
		String imei = Utils.getStringSharedPreferences(this, "current_imei");
		String user = Utils.getStringSharedPreferences(this, "key_user");
		child = LoveAroundDataBase.getInstance(this).queryChild(user, imei);
		Bitmap bm = ActivityPager.bitmapsMap.get(imei);
		if (bm != null) {
			image.setImageBitmap(bm);
		} else {
			image.setImageResource(R.drawable.defualt_img);
		}

		tvName.setText(child.getName());
		tvDis.setText(getString(R.string.area_have_set));

	}

	private void addView(View v) {
		// linroot always holds exactly one panel; each call removes whatever was there before
		// adding v.
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linroot.removeAllViews();
		linroot.addView(v, lay);
	}

	public void onPause() {
		Log.e("tag", "map onPause");
		mMapView.onPause();
		super.onPause();
	}

	public void onDestroy() {
		Log.e("tag", "map onDestroy");
		ShakeAndVibrate.removeResponHandler(rspHandler);
		mMapView.destroy();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while drawing or confirming returns to the first panel, restores the stored area
		// and is consumed; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && curretState == STATE_NO_IMAGE) {
			addView(linImage);
			curretState = STATE_IMAGE;

			initValueFrist();
			drawAreaView.setEnable(false);
			drawAreaView.clear();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bas_ok) {
			ok();
		} else if (id == R.id.bas_again) {
			again();
		} else if (id == R.id.bas_title) {
			finish();
		} else if (id == R.id.bas_location_type) {
			// Alternates the map between the area centre and the child's last location, switching
			// the button image to show the next target.
			if (curretType == TYPE_AREA) {
				curretType = TYPE_LOCATION;
				typeLocation.setBackgroundResource(R.drawable.to_last_location);
				mMapView.getController().animateTo(p1);

			} else if (curretType == TYPE_LOCATION) {
				curretType = TYPE_AREA;
				typeLocation.setBackgroundResource(R.drawable.love_circle);
				mMapView.getController().animateTo(pArea);
			}
		}
	}

	/**
	 * (保存)
	 */
	private void ok() {
		// Saving needs a drawn polygon with at least one point; the dialog is kept in the dialog
		// field so rspHandler can close it when the reply comes.
		if (points != null && points.size() > 0) {
			this.dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
			this.dialog.setMessage(getString(R.string.dialog_message_save_data));
			this.dialog.show();
			uploadArea("示例楼盘", points, "PG", this.dialog);
		} else {
			Toast.makeText(this, getString(R.string.set_area_first), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重设
	 */
	private void again() {
		// Drops the drawn polygon and re-enables drawing; curretState stays STATE_NO_IMAGE, so
		// Back still returns to the first panel.
		if (points != null) {
			points = null;
		}
		drawAreaView.clear();
		drawAreaView.setEnable(true);
		palaceOverlay.removeAll();
		mMapView.refresh();
	}

	private List<GeoPoint> drawArea(ArrayList<DrawAreaView.Position> mPosArray) {
		// Each pixel position is converted with the current projection; the same array is stored
		// in Utils.geopoints, and the area centre becomes the map centre, not the polygon's
		// centre.
		palaceOverlay.removeAll();
		Projection projection = mMapView.getProjection();
		int size = mPosArray.size();
		GeoPoint[] points = new GeoPoint[size];
		for (int i = 0; i < size; i++) {
			DrawAreaView.Position position = mPosArray.get(i);
			points[i] = projection.fromPixels(position.x, position.y);
			Utils.geopoints = points;
		}
		palaceOverlay.setData(getNextGraphic(points));
		setAreaType(mMapView.getMapCenter());
		mMapView.refresh();
		// The returned list is backed by the array, so its size is fixed.
		return Arrays.asList(points);
	}
	
	/**
	 * Redraws an existing polygon without moving the map or changing pArea.
	 */
	private void drawArea(List<GeoPoint> points) {
		palaceOverlay.removeAll();
		palaceOverlay.setData(getNextGraphic(points.toArray(new GeoPoint[points.size()])));
		mMapView.refresh();
	}

	public void initMap() {
		LastLocation lastLocation = LoveAroundDataBase.getInstance(this).queryLastLocationInfo(child.getImei());
		// A zero latitude and longitude means no fix, so a fixed default point is used; otherwise
		// degrees are scaled to millionths, e.g. 31.5 becomes 31500000.
		if (lastLocation.getLat() == 0d && lastLocation.getLon() == 0d) {
			if ("sdk".equals("Mongolia")) {
				p1 = new GeoPoint(47919269, 106918952);
			} else {
				p1 = new GeoPoint(22541032, 114034828);
			}
		} else {
			p1 = new GeoPoint(
					(int) (lastLocation.getLat() * 1000000), 
					(int) (lastLocation.getLon() * 1000000));
		}
		
		pArea = p1;
		curretType = TYPE_LOCATION;
		Log.e("StatePager", "我的位置：" + p1.getLatitudeE6() + ";" + p1.getLongitudeE6());
		// The marker icon comes from MarkIcon.iconArraySmall, indexed by the child's mark picture
		// id.
		Drawable mark = getResources().getDrawable(MarkIcon.iconArraySmall[child.getMarkPickID()]);
		OverlayItem item1 = new OverlayItem(p1, "item1", "item1");
		itemOverlay = new OverlayTest(mark, mMapView);
		palaceOverlay = new GraphicsOverlay(mMapView);
		// Clearing first stops overlays from earlier resumes from building up; the marker layer is
		// added before the polygon layer.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(itemOverlay);
		mMapView.getOverlays().add(palaceOverlay);
		// 向mark层添加位置信息
		itemOverlay.addItem(item1);
		// 设置地图显示的当前位置及缩放级别
		mMapView.getController().setZoom(16.0F);
		mMapView.getController().setCenter(p1);
		mMapView.refresh();

	}

	private Graphic getNextGraphic(GeoPoint[] geoPoints) {
		// Define a new geometry
		Geometry palaceGeometry = new Geometry();
		// Set palace geometry
		palaceGeometry.setPolygon(geoPoints);
		// Define a new symbol for the geometry
		Symbol palaceSymbol = new Symbol();
		// Fill colour uses red, green and blue from 0 to 255 plus a partial alpha so the map shows
		// through the polygon.
		Symbol.Color palaceColor = palaceSymbol.new Color();
		palaceColor.red = 210;
		palaceColor.green = 121;
		palaceColor.blue = 42;
		palaceColor.alpha = 0x7E;
		// Define a palace stroke
		Symbol.Stroke stroke = palaceSymbol.new Stroke(5,
				palaceSymbol.new Color(0x99000000));
		// Set symbol surface properties
		palaceSymbol.setSurface(palaceColor, 1, 3, stroke);
		// Generate Graphic
		Graphic g = new Graphic(palaceGeometry, palaceSymbol);

		return g;
	}

	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		/**
		 * Tapping the marker is consumed and only logged.
		 */
		protected boolean onTap(int index) {
			System.out.println("item onTap: " + index);
			return true;
		}

		/**
		 * Map taps are passed on to the base class but reported as not handled.
		 */
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}

	}

	/**
	 * Child's last known position from initMap, target of the location button in TYPE_LOCATION.
	 */
	GeoPoint p1;
	/**
	 * Centre of the shown area, starting equal to p1 until setAreaType replaces it.
	 */
	GeoPoint pArea;

	String jsonStr;

	/**
	 * 上传数据
	 */
	private void uploadArea(String name, List<GeoPoint> points, String shape, Dialog dialog) {
		// A non-empty family area id means the child already has an area, so an update request is
		// sent; otherwise a create request without an id is queued.
		String famlyAreaId = child.getFamlyAreaID();
		if (famlyAreaId != null && !"".equals(famlyAreaId)) {
			jsonStr = ToJson.toJsonArea(famlyAreaId, name, 0, points, shape, child.getId(), true);
			Log.d(TAG, "去更新电子区域");
			ShakeAndVibrate.addUpdateAlertAreaReq(jsonStr);
		} else {
			jsonStr = ToJson.toJsonArea(null, name, 0, points, shape, child.getId(), false);
			Log.d(TAG, "去创建电子区域");
			ShakeAndVibrate.addCreateAlertAreaReq(jsonStr);
		}

	}

	private void parseUploadAreaJson(Object jsonObject, String name,
			List<GeoPoint> points, String shape) {
		JSONObject jo = (JSONObject) jsonObject;
		long tm = 0l;
		String id = null;
		try {
			// optString returns an empty string for a missing key, so a reply without lut makes
			// parseLong throw and the method returns before touching the database.
			id = jo.optString("id");
			tm = Long.parseLong(jo.optString("lut"));
			Log.i(TAG, "tm:" + tm + "," + "id:" + id);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The points are serialised for storage in the form expected by the area table.
		String dataStr = ToJson.toDataBaiduString(points);

		Log.i(TAG, "updataDB...");
		updataDb(id, dataStr, name, points, shape, tm);
	}

	private void updataDb(String id, String dataStr, String name,
			List<GeoPoint> points, String shape, long time) {
		LoveAroundDataBase.getInstance(this).updataDataInsertArea(
				child.getUser(),
				child.getImei(),
				id,
				name,
				dataStr,
				shape,
				time,
				new LoveAroundDataBase.InotifyDBhasChange() {

					@Override
					public void onChange(Object... obj) {
						Log.d(TAG, "updataDb onChange");
						// After the database write the first panel is shown again and initValue
						// reloads the child with its new area id.
						addView(linImage);
						curretState = STATE_IMAGE;
						initValue();
					}

					@Override
					public void err(int... obj) {

					}
				});

	}

	/**
	 * Progress dialog created in ok(); rspHandler dismisses it and sets it to null.
	 */
	CustomProgressDialog dialog;
}
