/*
 * Shows a contact screen whose site label is rendered underlined through Html.fromHtml. Tapping
 * the back row finishes the activity, and tapping the site row starts an ACTION_VIEW intent for a
 * web page.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class ActivityContactUs extends BaseActivity {
	TextView tvGFWZ ;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		tvGFWZ = (TextView) findViewById(R.id.tv_contact_us_gfwz);
		
		tvGFWZ.setText(Html.fromHtml("<u>"+getString(R.string.text_contact_guan_wang_zhan)+"</u>" ));
		
		findViewById(R.id.line_contact_us).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();	
		}
	});

		findViewById(R.id.rl_contact_us_gfwz).setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									// Utils.isZh chooses between the two page addresses, so the
									// page opened follows the app's language check.
									Uri uri1 = Uri.parse(Utils.isZh(ActivityContactUs.this)?"http://www.vendor-zh.example/":"http://www.vendor.example/en/");
									Intent it1 = new  Intent(Intent.ACTION_VIEW , uri1 );
									startActivity(it1);
								}	
		});
	}
	
	private static String TAG="ContactUsActivity";


}
