package com.teldalia.kt;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.PushMessageText;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.Host;

/** each screen opens from its own intent, with the extras its callers pass */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static final String IMEI = "860000000000001";

	/**
	 * stores one child for user u and makes it the current watch in the preferences, the database
	 * and the pager's list, which is cleared first so this child is its only entry
	 */
	static Child storedChild(Context ctx) {
		Child c = new Child("u", "Amy", 1, "120", "2018-01-01", "25", "13800000000", IMEI, "", "w1", 0, "", "kt01");
		c.setUserMobile("13900000000");
		Utils.setSharedPreferencesAll(ctx, new String[]{"u", IMEI}, new String[]{"key_user", "current_imei"});
		// the change callbacks do nothing, because the stored row is all the screens need
		LoveAroundDataBase.getInstance(ctx).insertAllChildByUser("u", Collections.singletonList(c), new LoveAroundDataBase.InotifyDBhasChange() {
			public void onChange(Object... o) {
			}

			public void err(int... e) {
			}
		});
		ActivityPager.listChild.clear();
		ActivityPager.listChild.add(c);
		return c;
	}

	@Test
	public void everyScreenOpens() {
		Context ctx = RuntimeEnvironment.getApplication();
		Host.install(RuntimeEnvironment.getApplication());
		Child c = storedChild(ctx);
		PushMessageText text = new PushMessageText();
		text.setTitle("t");
		text.setMessage("m");
		// each intent carries the extras its screen reads on start
		Intent[] intents = {
				new Intent(ctx, ActivityHistoryLocationBaidu.class),
				new Intent(ctx, ActivityAllTrackerLocationBaidu.class),
				new Intent(ctx, ActivitySetAreaBaidu.class),
				new Intent(ctx, ActivitySetQuietTime1.class).putExtra("phone", c.getPhone()).putExtra("imei", IMEI),
				new Intent(ctx, ActivityTimeSet.class).putExtra("phone", c.getPhone()).putExtra("imei", IMEI),
				new Intent(ctx, ActivityTimeSetLower.class).putExtra("phone", c.getPhone()).putExtra("imei", IMEI),
				new Intent(ctx, ActivityHitSet.class).putExtra("phone", c.getPhone()).putExtra("imei", IMEI),
				new Intent(ctx, ActivitySetTime.class).putExtra("child", c),
				new Intent(ctx, SetFamilyNumActivity.class).putExtra("num", c.getPhone()).putExtra("imei", IMEI),
				new Intent(ctx, ActivityChat.class).putExtra("child", c),
				new Intent(ctx, MyMessageActivity.class),
				new Intent(ctx, ActivityAboutUs.class),
				new Intent(ctx, AbouUsActivity.class),
				new Intent(ctx, ActivityContactUs.class),
				new Intent(ctx, ActivityUserAgreement.class),
				new Intent(ctx, ActivityUserInfoBack.class),
				new Intent(ctx, ActivityShowBleInfo.class).putExtra("child", c),
				new Intent(ctx, BaseRightSlideActivity.class),
				new Intent(ctx, ActivityCheckChild.class).putExtra("child", c),
				new Intent(ctx, ChangePasswordActivity.class),
				new Intent(ctx, ObjectManagementActivity.class),
				new Intent(ctx, ActivityAddChild.class).putExtra("child", c),
				new Intent(ctx, MessageDetailsActivity.class).putExtra("messageText", text),
				new Intent(ctx, com.teldalia.kt.ble.OtaUpdataActiviyt.class).putExtra("updata", new UpdataBleFile("1.1", 0, IMEI, "new", "kt01", 1L, "http://127.0.0.1/f.zip")),
				new Intent(ctx, SportActivity2.class),
		};
		// every screen must put some view under its content root, and the message names the screen
		// that did not
		for (Intent i : intents) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) classOf(i);
			Activity a = Host.launch(cls, i);
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			assertTrue(cls.getSimpleName(), content.getChildCount() > 0);
		}
	}

	/**
	 * the class comes from the intent's component, and a missing class fails the test
	 */
	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
