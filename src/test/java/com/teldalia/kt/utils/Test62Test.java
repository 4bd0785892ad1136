package com.teldalia.kt.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Test62Test {

	@Test
	public void packsCellStringToBase62AndBack() {
		String src = "460001-12345-000000987-1a2b-0-ff";
		String packed = Test62.to62Slb(src);
		// Six dash-separated fields; the dashes stay in the packed form.
		assertEquals("1vfN-3D7-Fv-1k3-0-47", packed);
		// the leading zeros of the 1st and 3rd fields come back from their fixed widths
		assertEquals(src, Test62.toSrc(packed));
	}
}
