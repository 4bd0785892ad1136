/*
 * Hosts a ManagerFragment in the om_root container and records itself in
 * ActivityPager.listActivity while it is alive. It takes over the back key so the fragment can
 * show its dialog.
 */
package com.teldalia.kt;

import android.os.Bundle;
import android.view.KeyEvent;

import com.e1858.wuye.R;

public class ObjectManagementActivity extends BaseActivity {
	private final static String TAG = "ObjectManagementActivity";

	ManagerFragment managerFragment;
	public boolean isChange;
	ObjectManagerCallback callback;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_management);
		managerFragment = new ManagerFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.om_root, managerFragment).commit();

		ActivityPager.listActivity.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityPager.listActivity.remove(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) only while ActivityPager.listChild is empty. In that
		// case the fragment's dialog opens instead of the activity closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && ActivityPager.listChild.size() == 0) {
			managerFragment.showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reports the result of a delete: delOk on success, delFaile with the result text on failure.
	 */
	public interface ObjectManagerCallback {
		public void delOk();
		public void delFaile(String resultData);
	}
}
