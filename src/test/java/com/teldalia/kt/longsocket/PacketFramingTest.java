package com.teldalia.kt.longsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

	/**
	 * Builds the expected frame: "CWT", then the length of text plus payload as 4 bytes, low byte
	 * first, then the body. For 9 text bytes and 300 payload bytes, the length 309 is written as
	 * 0x35 0x01 0 0.
	 */
	static byte[] frame(String body, byte[] payload) {
		byte[] text = body.getBytes(StandardCharsets.UTF_8);
		int len = text.length + payload.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('C');
		out.write('W');
		out.write('T');
		out.write(len & 0xFF);
		out.write((len >> 8) & 0xFF);
		out.write((len >> 16) & 0xFF);
		out.write((len >> 24) & 0xFF);
		out.write(text, 0, text.length);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	@Test
	public void requestIsWrittenAsTitleLittleEndianLengthAndBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ShakeAndVibrate.QueryWorkModeReq("123456789", "860000000000001").encode(out);
		assertArrayEquals(frame("Q_WORK_MODE&123456789&{\"imei\":\"860000000000001\"}", new byte[0]), out.toByteArray());

		out.reset();
		new ShakeAndVibrate.PingReq().encode(out);
		// A ping is a header with length 0 and no body.
		assertArrayEquals(new byte[]{'C', 'W', 'T', 0, 0, 0, 0}, out.toByteArray());
	}

	@Test
	public void serverFramesAreReadByCommandWithTheirBinaryPayload() throws IOException {
		byte[] voice = new byte[300];
		for (int i = 0; i < voice.length; i++) {
			voice[i] = (byte) i;
		}
		// The empty frame is the heartbeat. The binary voice must be split off by length, not by
		// text.
		ByteArrayInputStream in = new ByteArrayInputStream(concat(frame("SAU&v1&0&", voice), frame("", new byte[0]),
				frame("R_S_FN&0&123456789&1500000000000", new byte[0]), frame("NOPE&1", new byte[0])));
		ShakeAndVibrate.Packet sau = ShakeAndVibrate.Packet.decode(in);
		assertEquals("SAU", sau.cmd);
		assertArrayEquals(voice, sau.payload);
		ShakeAndVibrate.Packet beat = ShakeAndVibrate.Packet.decode(in);
		assertEquals("", beat.cmd);
		assertTrue(ShakeAndVibrate.Packet.decode(in) instanceof ShakeAndVibrate.SetFamliyNumbersRes);
		// an unknown command is read whole and handled as nothing
		assertSame(beat, ShakeAndVibrate.Packet.decode(in));
	}

	@Test(expected = IOException.class)
	public void aConnectionClosedInTheHeaderIsAnError() throws IOException {
		// Only 4 of the 7 header bytes arrive before the end of the stream.
		ShakeAndVibrate.Packet.decode(new ByteArrayInputStream(new byte[]{'C', 'W', 'T', 5}));
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
