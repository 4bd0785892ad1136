package com.teldalia.kt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESTest {

	@Test
	public void aStoredPasswordIsHiddenAndReadsBack() {
		// as LogInActivity.recordPP stores it and setValue reads it
		String stored = new DES().authcode("secret12", "DECODE", DES.getCodeKey());
		assertNotEquals("secret12", stored);
		assertEquals(stored, new DES().authcode("secret12", "DECODE", DES.getCodeKey()));
		assertEquals("secret12", new DES().authcode(stored, "ENCODE", DES.getCodeKey()));
		// another key gives another stored form
		assertNotEquals(stored, new DES().authcode("secret12", "DECODE", "other"));
	}

	@Test
	public void emptyAndUnreadableValuesGiveEmptyText() {
		// Empty input gives empty text in both modes.
		assertEquals("", new DES().authcode("", "DECODE", DES.getCodeKey()));
		assertEquals("", new DES().authcode("", "ENCODE", DES.getCodeKey()));
		assertEquals("", new DES().authcode("not a stored password", "ENCODE", DES.getCodeKey()));
	}
}
