/*
 * Shows an about screen with the app version and sends taps on its rows to the browser, to an
 * update check, or back out of the screen. onCreate looks up the views and registers this activity
 * as their click listener, so onClick picks an action by view id. The update row builds a
 * ForceDownload with the shared listener, whose finish callback closes every activity held in
 * ActivityPager.listActivity.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.utils.ForceDownload;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class AbouUsActivity extends BaseActivity implements View.OnClickListener, Comparable{

	private TextView versionNumText;

	LinearLayout lineBack;

	RelativeLayout rlUserAgreementBtn;

	private TextView rlOurNet;

	RelativeLayout rlCheckUpdateBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		
		versionNumText = (TextView) findViewById(R.id.versionNumberText);
		lineBack = (LinearLayout)findViewById(R.id.line_about_us);
		lineBack.setOnClickListener(this);
		// The label is the localized prefix string followed directly by whatever Utils.getVersion
		// returns, with no separator added.
		versionNumText.setText(getResources().getString(R.string.current_version_code) + Utils.getVersion(this));
		
		rlUserAgreementBtn = (RelativeLayout) findViewById(R.id.rl_user_agressment);
		rlOurNet = (TextView) findViewById(R.id.btn_abardeen_net);
		rlCheckUpdateBtn = (RelativeLayout) findViewById(R.id.rl_check_updata);
		rlUserAgreementBtn.setOnClickListener(this);
		rlOurNet.setOnClickListener(this);
		rlCheckUpdateBtn.setOnClickListener(this);
		// This is the same view as rlOurNet, and a View holds one click listener, so the tap still
		// reaches onClick once.
		findViewById(R.id.btn_abardeen_net).setOnClickListener(this);
		
		// Brand-specific logo and link handling
		if("sdk".equals("lebanon")){
			findViewById(R.id.im_logo).setVisibility(View.GONE);
			findViewById(R.id.im_logo_lbn).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_user_agressment).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri;
					if(Utils.getLanguageLocale(AbouUsActivity.this) == 1){
						uri = Uri.parse("http://es.vendor-one.example");
					}else{
						uri = Uri.parse("http://es.vendor-one.example");
					}
					
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it);
				}
			});
			
		}else if("sdk".equals("nologo")) {
			findViewById(R.id.line_about_us_group).setVisibility(View.GONE);
			findViewById(R.id.im_logo).setVisibility(View.INVISIBLE);
			
		}
		
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.rl_user_agressment) {
			Uri uri;
			// A locale code of 1 selects the cn agreement page; every other value, including
			// unknown ones, falls to the abroad page.
			if(Utils.getLanguageLocale(this) == 1){
				uri = Uri.parse("http://www.vendor-one.example/kt01/user_agreementcn");
			}else{
				uri = Uri.parse("http://www.vendor-one.example/kt01/user_agreementabroad");
			}
			
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
			
	    } else if (v.getId() == R.id.rl_check_updata) {

			// The true flag is handed unchanged to the ForceDownload constructor as isNoForce.
			forceUpdate(true);

		} else if (v.getId() == R.id.btn_abardeen_net) {
			Uri uri;
			if(Utils.getLanguageLocale(this) == 1){
				uri = Uri.parse("http://www.vendor-one.example/");
			}else{
				uri = Uri.parse("http://www.vendor-two.example/en/");
			}
			
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
		} else if (v.getId() == R.id.line_about_us) {
			// The back row only finishes this activity and returns no result to the caller.
			finish();
		}

	}

	private void forceUpdate(boolean isNoForce) {
		// A new ForceDownload is made on each tap, bound to this activity and the shared listener
		// field.
		ForceDownload force = new ForceDownload(this, list, isNoForce);
		// The URL keeps its %d placeholder and goes to fetchEntry as is, with no String.format
		// applied here.
		force.fetchEntry("http://nfcring.vendor-one.example/product/update_check?currver=%d&software=update_sdk");
	}

	/**
	 * Listener shared by every ForceDownload this screen creates; onResult has an empty body, so
	 * only the finish callback acts.
	 */
	ForceDownload.Listener list = new ForceDownload.Listener() {

		@Override
		public void onResult(boolean ret, Object data) {

		}

		@Override
		public void finish() {
			// Closes every non-null activity in the static list, this one included if it was added
			// there, which shuts down all tracked screens.
			for(Activity s: ActivityPager.listActivity){
				if(s != null){
					s.finish();
				}
			}
		}
	};

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}
