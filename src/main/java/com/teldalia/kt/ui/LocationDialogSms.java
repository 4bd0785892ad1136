/*
 * Offers three location actions: ask the map host for an SMS location, open the history screen or
 * open the all-trackers screen. Each button dismisses the dialog before acting. getLook separately
 * fetches alert areas from the server. Its success callback posts the JSON to myHandler, where
 * parseJsonArea turns it into named areas of shapes built from integer points and hands them to
 * IUpdateMap. The handler dismisses the dialog after every message.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.ActivityAllTrackerLocationBaidu;
import com.teldalia.kt.ActivityHistoryLocationBaidu;
import com.teldalia.kt.beens.Areas;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.Geometries;
import com.teldalia.kt.beens.Location;
import com.teldalia.kt.interfaces.IUpdateMap;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LocationDialogSms extends Dialog implements android.view.View.OnClickListener {

    private Context context;

    private List<Location> listLocation = new ArrayList<Location>();

    private IUpdateMap iupdatemap;

    private CustomProgressDialog customProgressdialog;

    private Child child;

    public LocationDialogSms(Context context, IUpdateMap iupdatemap, Child child) {
        // This chain leaves customProgressdialog null, so getLook and the handler dismiss it only
        // when set.
        this(context, R.style.CustomProgressDialog, child);
        this.iupdatemap = iupdatemap;
    }

    /**
     * This constructor leaves iupdatemap unset. The SMS button and parseJsonArea both need it, so
     * callers that use them must go through the other constructor.
     */
    public LocationDialogSms(Context context, int style, Child child) {
        super(context, style);
        this.context = context;
        this.child = child;
        this.setCancelable(false);
        this.setContentView(R.layout.location_dialog);

        WindowManager.LayoutParams lay = getWindow().getAttributes();
        Utils.setParams(lay, context, 0.4, 0.8);

        // All three buttons share onClick, which tells them apart by view id.
        findViewById(R.id.ld_location).setOnClickListener(this);
        findViewById(R.id.ld_history_location).setOnClickListener(this);
        findViewById(R.id.ld_all_location).setOnClickListener(this);
    }

    /**
     * Consumes every key. Only back has an effect: it dismisses even though setCancelable(false)
     * was set.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the area JSON and what 2 only closes the progress dialog; after any
            // code the dialog is dismissed.
            switch (msg.what) {
                case 1:
                    parseJsonArea((JSONObject) msg.obj);
                    break;
                case 2:
                    if (customProgressdialog != null)
                        customProgressdialog.dismiss();
                    break;
            }
            dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Dismissed first so the dialog is gone by the time the new screen opens or the SMS
        // request starts.
        dismiss();
        final int id = v.getId();
        if (id == R.id.ld_location) {
            iupdatemap.sendSmsLocation();
        } else if (id == R.id.ld_history_location) {
            getHistoryLocation();
        } else if (id == R.id.ld_all_location) {
            getAllTrackerLocation();
        }
    }

    public void getLocation() {
    }

    private void getHistoryLocation() {
        Intent intent = new Intent(context, ActivityHistoryLocationBaidu.class);
        context.startActivity(intent);
    }

    private void getAllTrackerLocation() {
        Intent intent = new Intent(context, ActivityAllTrackerLocationBaidu.class);
        context.startActivity(intent);
    }

    /**
     * 请求网路数据
     */
    public void getLook() {
        // Only success is handled here. The JSON is passed to myHandler as what 1, so parsing and
        // the IUpdateMap calls run on the thread that created this dialog.
        NetWork.getNetWork(Utils.getRootUrlStr(context)+"/api/member/alert_area",
                context, customProgressdialog, new NetWork.INetWork() {
                    @Override
                    public void getNetSucceed(Object object) {
                        // Message.obtain with the handler sets the message's target; sendMessage
                        // then delivers it to that same handler.
                        final Message message = Message.obtain(myHandler);
                        message.what = 1;
                        message.obj = object;
                        myHandler.sendMessage(message);
                        if (customProgressdialog != null)
                            customProgressdialog.dismiss();
                    }
                });
    }

    /**
     * 解析数据
     */
    private void parseJsonArea(JSONObject object) {
        // Any missing key or wrong type throws JSONException, which is reported through updateErr;
        // no part of the list is sent.
        try {
            JSONArray ja = object.getJSONArray("data");
            if (ja == null) {
                iupdatemap.updateErr("status null");
                Log.e("tag", "获取location：status为空");
                return;
            }
            List<Areas> list = new ArrayList<Areas>();
            // Each data entry becomes one Areas object: a name plus its geometries, where each
            // geometry is a shape string and an ordered list of points.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                JSONArray geometries = jo.getJSONArray("geometries");
                List<Geometries> listGeometries = new ArrayList<Geometries>();
                for (int j = 0; j < geometries.length(); j++) {
                    JSONObject geometrie = geometries.getJSONObject(j);
                    JSONArray coordinates = geometrie.getJSONArray("coordinates");
                    List<GeoPoint> listGeoPoint = new ArrayList<GeoPoint>();
                    for (int z = 0; z < coordinates.length(); z++) {
                        JSONArray points = coordinates.getJSONArray(z);
                        // Takes the point array's text form and strips the brackets. For example,
                        // [39.9,116.3] splits into "39.9" and "116.3", latitude first.
                        String[] pp = points.toString().substring(1, points.toString().length() - 1).split(",");
                        // Degrees are scaled by one million to the integers GeoPoint takes, with
                        // truncation; for example, 116.5 becomes 116500000.
                        listGeoPoint.add(new GeoPoint((int) (Double.parseDouble(pp[0]) * 1E6), (int) (Double.parseDouble(pp[1]) * 1E6)));
                    }
                    String shape = geometrie.getString("shape");
                    listGeometries.add(new Geometries(listGeoPoint, shape));
                    System.out.println(shape);
                }
                String name = jo.getString("name");
                list.add(new Areas(listGeometries, name));
            }
            // Reached only after every area has been parsed.
            iupdatemap.updateArea(list);
        } catch (JSONException e) {
            e.printStackTrace();
            iupdatemap.updateErr(e.getMessage());
        }
    }
}
