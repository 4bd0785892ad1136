package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.e1858.wuye.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动: shows what the sport replies carry: the daily step target (32121, 32122) and the steps
 * of each day (32123); 32124 and 32125 clear the days.
 */
@SuppressLint("HandlerLeak")
public class SportActivity2 extends Activity {

	private TextView tvTarget, tvDays;

	/**
	 * 32121 and 32122 carry a JSON object and 32123 a JSON array; each is parsed as that type.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 32121:
				case 32122:
					// A reply without stepsTarget shows 0.
					int target = new JSONObject((String) msg.obj).optInt("stepsTarget");
					tvTarget.setText(String.format(getString(R.string.sport_target), target));
					break;
				case 32123:
					// One line per day, "date: steps / target", e.g. "x: 4200 / 8000". An empty
					// array clears the list.
					JSONArray days = new JSONArray((String) msg.obj);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < days.length(); i++) {
						JSONObject day = days.getJSONObject(i);
						sb.append(day.optString("activityDate")).append(": ").append(day.optInt("steps"))
								.append(" / ").append(day.optInt("stepsTarget")).append('\n');
					}
					tvDays.setText(sb.toString());
					break;
				case 32124:
				case 32125:
					// Clears the days but keeps the target.
					tvDays.setText("");
					break;
				case 31112:
					Toast.makeText(SportActivity2.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		tvTarget = (TextView) findViewById(R.id.tv_sport_target);
		tvDays = (TextView) findViewById(R.id.tv_sport_days);
		findViewById(R.id.line_sport_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShakeAndVibrate.addResponHandler(handler);
	}
}
