package com.teldalia.kt.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.TrackerWorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoveAroundDataBaseTest {

	/**
	 * Ignores the database's change and error callbacks; the tests read the results back directly.
	 */
	static final LoveAroundDataBase.InotifyDBhasChange NONE = new LoveAroundDataBase.InotifyDBhasChange() {
		public void onChange(Object... o) {
		}

		public void err(int... e) {
		}
	};

	@Test
	public void wearersAreStoredPerUserAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		LoveAroundDataBase db = LoveAroundDataBase.getInstance(ctx);
		Child amy = new Child("u", "Amy", 0, "120", "2018-01-01", "25", "138", "860000000000001", "", "w1", 2, "a1", "kt01");
		amy.setFamlyAreaIDTime(7L);
		amy.setUserMobile("139");
		Child bob = new Child("u", "Bob", 1, "130", "2017-01-01", "30", "137", "860000000000002", "", "w2", 5, "", "kt01s");
		Child other = new Child("v", "Cat", 1, "", "", "", "", "860000000000003", "", "w3", 0, "", "kt01");
		db.insertAllChildByUser("u", Arrays.asList(amy, bob), NONE);
		db.insertAllChildByUser("v", Arrays.asList(other), NONE);

		List<Child> read = new ArrayList<Child>();
		List<String> freeMarks = new ArrayList<String>();
		// Fills the user's wearers into read and the marks still unused into freeMarks.
		db.queryAllChilds("u", read, freeMarks);
		assertEquals(2, read.size());
		// Rows are not assumed to come back in insert order, so Amy is picked by IMEI.
		Child a = read.get(0).getImei().equals(amy.getImei()) ? read.get(0) : read.get(1);
		assertEquals("Amy", a.getName());
		assertEquals(0, a.getSex());
		assertEquals(2, a.getMarkPickID());
		assertEquals("a1", a.getFamlyAreaID());
		assertEquals(7L, a.getFamlyAreaIDTime());
		assertEquals("139", a.getUserMobile());
		assertEquals("w1", a.getId());
		// the marks the user's wearers hold are not free
		assertEquals(false, freeMarks.contains("2") || freeMarks.contains("5"));

		// Rows are kept per user: Cat is found under "v" even though "u" was written in the same
		// base.
		assertEquals("Cat", db.queryChild("v", "860000000000003").getName());
	}

	@Test
	public void aBatchOfVoicesWritesEachRowWithItsOwnValues() {
		Context ctx = RuntimeEnvironment.getApplication();
		LoveAroundDataBase db = LoveAroundDataBase.getInstance(ctx);
		db.insertChatBean(ctx, Arrays.asList(new ChatBean(0, "B", "u", 1, 3, 20L, 0)), NONE);
		ChatBean fromA = new ChatBean(0, "A", "u", 0, 4, 10L, 0);
		fromA.setSourceID("s1");
		// B's second row differs from the first only in its last argument. A comes first in the
		// batch, so any value of A's carried into the next row would show on B.
		db.insertChatBean(ctx, Arrays.asList(fromA, new ChatBean(0, "B", "u", 1, 3, 20L, 1)), NONE);
		// B's stored voice is updated in place and takes nothing of A's
		List<ChatBean> b = db.queryChatInfo("u", "B");
		assertEquals(1, b.size());
		assertEquals(1, b.get(0).getHasRead());
		assertFalse("s1".equals(b.get(0).getSourceID()));
		assertEquals("s1", db.queryChatInfo("u", "A").get(0).getSourceID());
	}

	@Test
	public void theWorkModeIsAskedForOnlyWhenTheServersIsNewerAndAClosedBaseOpensAgain() {
		Context ctx = RuntimeEnvironment.getApplication();
		LoveAroundDataBase db = LoveAroundDataBase.getInstance(ctx);
		// No mode is stored for W yet, so it must be asked for.
		assertTrue(db.queryIsUpdateWorkModeInfo("W", 100L));
		db.updateSetWorkModeInfo(new TrackerWorkMode("W", 7L, 1, 600, "0800", "2000", 1, 100L, "demo"), NONE);
		// The stored time 100 is not older than 100; 101 is newer.
		assertFalse(db.queryIsUpdateWorkModeInfo("W", 100L));
		assertTrue(db.queryIsUpdateWorkModeInfo("W", 101L));

		// After closeDB, getInstance gives a new object that can still be queried.
		db.closeDB();
		LoveAroundDataBase again = LoveAroundDataBase.getInstance(ctx);
		assertNotSame(db, again);
		again.queryWorkModeInfo("W");
	}
}
