package com.teldalia.kt.beens;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * A firmware (OTA) offer for one watch (table lovearound_ble): type 0 can be updated over BLE,
 * 1 is a firmware message, 9 is applied.
 */
public class UpdataBleFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private int type;
	private String imei;
	private String message;
	private String productId;
	private long timestamp;
	private String url;
	private String name;
	private boolean click;

	public UpdataBleFile(String version, int type, String imei, String message, String productId, long timestamp, String url) {
		this.version = version;
		this.type = type;
		this.imei = imei;
		this.message = message;
		this.productId = productId;
		this.timestamp = timestamp;
		this.url = url;
	}

	/** where the firmware of this product and time is kept once downloaded */
	public static File getSrcFile(Context context, String productId, String timestamp) {
		// Kept under the app's files dir in "ble", created when absent.
		File dir = new File(context.getFilesDir(), "ble");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// e.g. product "kt01" at "123" gives ble/kt01_123.zip.
		return new File(dir, productId + "_" + timestamp + ".zip");
	}

	/** the database key: one offer per watch and type */
	public String getImeiType() {
		// Plain concatenation: IMEI "123" with type 1 gives "1231".
		return imei + type;
	}

	public String getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}

	public String getImei() {
		return imei;
	}

	public String getMessage() {
		return message;
	}

	public String getProductId() {
		return productId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}
}
