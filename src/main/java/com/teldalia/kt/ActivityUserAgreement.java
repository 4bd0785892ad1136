/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with a progress dialog covering
 * the load. The WebViewClient shows the dialog when a page starts and dismisses it when the page
 * finishes or an error is reported. Which asset is loaded depends on Utils.isZh; the region
 * branches compare fixed string literals.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class ActivityUserAgreement extends Activity {

	private WebView mUserAgreementView;
	private LinearLayout mBackLayout;
	private CustomProgressDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);

		mBackLayout = (LinearLayout) findViewById(R.id.user_agreement_back);
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		dialog = new CustomProgressDialog(this);
		dialog.createDialog(R.drawable.refresh_normal);
		dialog.setMessage(getString(R.string.loading));
		
		mUserAgreementView = (WebView) findViewById(R.id.user_agreenment);
		WebSettings webSetting = mUserAgreementView.getSettings();
		// Used to decode pages that do not declare their own charset.
		webSetting.setDefaultTextEncodingName("utf-8");
		mUserAgreementView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("tag", "onPageStarted");
				dialog.show();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.i("tag", "onLoadResource");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("tag", "onPageFinished");
				// Guarded with isShowing because both the finish and error callbacks try to
				// dismiss the same dialog.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("tag", "onReceivedError");
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		// The Chinese agreement is chosen when Utils.isZh is true, otherwise the general "abroad"
		// page.
		if ("sdk".equals("lebanon")) {
			mUserAgreementView.loadUrl("file:///android_asset/agreement_lebanon.html");
		} else if(Utils.isZh(this)){
			mUserAgreementView.loadUrl("file:///android_asset/agreement_cn.html");
		}else if("sdk".equals("Mongolia")){
			mUserAgreementView.loadUrl("file:///android_asset/agreement_mongolia.html");
		}else {
			mUserAgreementView.loadUrl("file:///android_asset/agreement_abroad.html");
		}
	}
}
