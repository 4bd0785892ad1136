package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.e1858.wuye.R;
import com.teldalia.kt.dbs.LoveAroundDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** the message centre */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends RunningApp {



	/**
	 * measures and lays the list out at 320 by 600 so its rows exist as children; called again
	 * after each change to the data
	 */
	static ListView list(Activity m) {
		ListView lv = (ListView) m.findViewById(R.id.lv_my_message);
		lv.measure(0, 0);
		lv.layout(0, 0, 320, 600);
		return lv;
	}

	static TextView title(Activity m) {
		// the title of the first visible row
		return (TextView) list(m).getChildAt(0).findViewById(R.id.titleItem);
	}

	@Test
	public void pushedMessagesAreCountedListedOpenedDeletedAndCleared() throws Exception {
		final Activity home = HomeTest.home();
		server.pushMessage("demo", "Hello", "School ends early");
		// the home counter shows how many messages are unread
		assertTrue(Host.waitFor(() -> "1".equals(HomeTest.text(home.getWindow().getDecorView(), R.id.msg_new_counter)), 10000));
		Activity m = SettingsTest.open(R.id.sild_my_message, MyMessageActivity.class);
		assertEquals(1, list(m).getAdapter().getCount());
		// an unread title is black, a read one gray
		assertEquals(app.getResources().getColor(R.color.text_black), title(m).getCurrentTextColor());
		list(m).getChildAt(0).findViewById(R.id.layoutItem).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof MessageDetailsActivity, 5000));
		assertEquals("School ends early", HomeTest.text(Host.top().getWindow().getDecorView(), R.id.tv_message_details_content));
		SettingsTest.back(Host.top(), m);
		// opening the message marks it read, so its title turns gray in the list
		assertTrue(Host.waitFor(() -> title(m).getCurrentTextColor() == app.getResources().getColor(R.color.text_gray), 5000));
		SettingsTest.back(m, home);

		server.pushMessage("demo", "Two", "second");
		// a short pause so the two pushes arrive apart
		Host.waitFor(() -> false, 50);
		server.pushMessage("demo", "Three", "third");
		// three messages are stored, one of them already read
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryAllPushMessageTextbyUser("demo").size() == 3, 10000));
		// the home screen counts the two new ones
		assertTrue(Host.waitFor(() -> "2".equals(HomeTest.text(home.getWindow().getDecorView(), R.id.msg_new_counter)), 5000));
		final Activity m2 = SettingsTest.open(R.id.sild_my_message, MyMessageActivity.class);
		assertEquals(3, list(m2).getAdapter().getCount());
		m2.findViewById(R.id.btn_my_message_delete).performClick();
		// in delete mode a row's delete button removes it from the list and the database
		list(m2).getChildAt(0).findViewById(R.id.deleteItem).performClick();
		assertTrue(Host.waitFor(() -> list(m2).getAdapter().getCount() == 2, 5000));
		assertEquals(2, LoveAroundDataBase.getInstance(app).queryAllPushMessageTextbyUser("demo").size());
		// out of the delete mode a row's button deletes nothing
		m2.findViewById(R.id.btn_my_message_delete).performClick();
		Host.waitFor(() -> false, 100);
		list(m2).getChildAt(0).findViewById(R.id.deleteItem).performClick();
		Host.waitFor(() -> false, 100);
		assertEquals(2, LoveAroundDataBase.getInstance(app).queryAllPushMessageTextbyUser("demo").size());
		// back into delete mode; clear empties the list at once and the database shortly after
		m2.findViewById(R.id.btn_my_message_delete).performClick();
		m2.findViewById(R.id.btn_my_message_clear).performClick();
		assertEquals(0, list(m2).getAdapter().getCount());
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryAllPushMessageTextbyUser("demo").isEmpty(), 5000));
	}
}
