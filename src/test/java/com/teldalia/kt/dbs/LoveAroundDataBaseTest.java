package com.teldalia.kt.dbs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teldalia.kt.beens.Child;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoveAroundDataBaseTest {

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
		db.queryAllChilds("u", read, freeMarks);
		assertEquals(2, read.size());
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

		assertEquals("Cat", db.queryChild("v", "860000000000003").getName());
	}
}
