/*
 * Checks a server for a newer app version and runs the upgrade. fetchEntry() puts the installed
 * versionCode into the request URL, turns the JSON reply into a Version and passes it to
 * checkVersion(), which either opens the download dialog or reports through Listener. The dialog
 * downloads the APK with a progress bar and accepts it only if its package name and signatures
 * match the installed app; then it starts the system installer. The isCan field links the Cancel
 * button to the download callback, so a result that arrives after Cancel counts as failed.
 */
package com.teldalia.kt.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.teldalia.kt.beens.Version;
import com.teldalia.kt.ui.ConfirmDialog;
import com.e1858.wuye.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Force upgrade control class
 * 
 */
public class ForceDownload {
	private static final String JSON_VERSION_CODE = "latestver";
	private static final String JSON_VERSION_NAME = "softwareVer";
	private static final String JSON_VERSION_FORCE = "ismust";
	private static final String JSON_VERSION_URI = "updateurl";
	private static final String JSON_VERSION_DESC = "desc";

	private Context context;
	private Listener lsnr;
	/**
	 * When true, an up-to-date check shows a current-version dialog instead of reporting code 1,
	 * and Cancel never calls finish(). The AQuery constructor leaves it false.
	 */
	private boolean flag;
	private AQuery aq;
	private boolean isCan;

	public ForceDownload(AQuery aq, Context context, Listener lsnr) {
		this.aq = aq;
		this.context = context;
		this.lsnr = lsnr;
	}

	public ForceDownload(Context context, Listener lsnr, boolean flag) {
		this.aq = new AQuery(context);
		this.context = context;
		this.lsnr = lsnr;
		this.flag = flag;
	}

	/*
	 * fetch newest version information
	 */
	public void fetchEntry(String entryUri) {
		if (Utils.hasNoActiveNetwork(context)) {
			this.lsnr.onResult(false, 0);
			Log.e("tag", "没有网络");
			return;
		}

		int code = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// entryUri is a format pattern: with "check?v=%d" and versionCode 12 the request is
		// "check?v=12". If the package lookup failed, 0 is used instead.
		String url =String.format(entryUri, code);
		this.aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {

						if (object != null) {
							Log.e("test", object.toString());
							Version v = new Version();
							// Missing keys give defaults: force "0", code 0 (so no upgrade is
							// offered), name "1.0.1" and an empty prompt.
							v.force = object.optString(JSON_VERSION_FORCE, "0");
							v.code = Integer.parseInt(object.optString(
									JSON_VERSION_CODE, "0"));
							v.name = object.optString(JSON_VERSION_NAME,
									"1.0.1");
							v.prompt = object.optString(JSON_VERSION_DESC, "");
							v.uri = object.optString(JSON_VERSION_URI);

							checkVersion(v);
							status.invalidate();
						} else {
							// A failed request or a reply that is not JSON gives false and code 0,
							// as with no network.
							Log.e("tag",
									status.getCode() + "");
							lsnr.onResult(false, 0);
						}
					}
				});
		Log.e("tag", url);
	}

	private void checkVersion(Version ver) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			Log.e("text", info.versionCode + "");
			// For example, server 15 against installed 12 opens the download dialog, while 12
			// against 12 goes to the flag branch.
			if (ver.code > info.versionCode) {// judge version,if it is high,
												// update
				showVersionCodeAlertDialog(ver);
			} else {
				if (flag) {
					showVersionCodeAlertDialog(info, flag);
				} else {
					lsnr.onResult(true, 1);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			lsnr.onResult(true, 2);
		}

	}

	AlertDialog dialog = null;

	private void showVersionCodeAlertDialog(PackageInfo info, boolean flag) {
		String curVersionName = info.versionName;
		new ConfirmDialog(context).createOkDialog(
				String.format(context.getString(R.string.head_version),
						curVersionName), context.getString(R.string.btn_upgrade), null).show();
	}

	private void showVersionCodeAlertDialog(final Version ver) {
		// DownDialog swallows the back key and the dialog is made non-cancelable below, so only
		// Upgrade or Cancel closes it.
		final Dialog dialog = new DownDialog(context);
		final Button b;
		final ProgressBar pb;
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.check_version, null);
		
		TextView tv = (TextView) v.findViewById(R.id.textView3);
		tv.setText(ver.prompt);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		pb = (ProgressBar) v.findViewById(R.id.pbDownload);
		final String uriString = ver.uri;
		b = (Button) v.findViewById(R.id.btnUpgrade);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setUpdateButtonState(b, false);
				Log.e("test", "下载："+uriString);
				isCan = false;
				// Every download writes the same f.apk in the app's private files directory,
				// replacing any earlier one.
				File file = new File(context.getFilesDir(), "f.apk");
				pb.setVisibility(View.VISIBLE);
				aq.progress(pb).download(uriString, file,
						new AjaxCallback<File>() {
							@Override
							public void callback(String url, File file,
									AjaxStatus status) {
								Log.i("tag", "loading------  status.getCode()==" + status.getCode() 
										+"  status.getError()==" +status.getError());
								setUpdateButtonState(b, true);
								// A null file means the download failed, and isCan true means
								// Cancel was pressed meanwhile. Either way code 4 is reported and
								// nothing is installed.
								if (file != null && !isCan) {
									Log.e("test", "下载完成");
									if (hasMatchingSignature(file)) {
										apkDownloaded(file);
									} else {
										lsnr.onResult(true, 4);
									}
								} else {
									lsnr.onResult(true, 4);
								}
								if (dialog != null)
									dialog.dismiss();
							}
						});
			}
		});

		Button cancel = (Button) v.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isCan = true;
				setUpdateButtonState(b, true);
				if (dialog != null)
					dialog.cancel();
				// Only a server force value of "2" with flag false ends the caller through
				// finish(); any other cancel reports code 3.
				if (!flag && "2".equals(ver.force)) {
					lsnr.finish();
				} else {
					lsnr.onResult(true, 3);
				}
			}
		});

		dialog.setContentView(v);
		WindowManager.LayoutParams lay = dialog.getWindow()
				.getAttributes();
		Utils.setParams(lay, context, 0.95);
		dialog.setCancelable(false);
		dialog.show();
		Log.e("text", "dialog.show");
	}

	private void setUpdateButtonState(Button b, boolean flag) {
		b.setEnabled(flag);
		b.setClickable(flag);
	}

	/**
	 * A file that cannot be parsed, has no signatures or names another package gives false.
	 * Otherwise the two signature arrays must be equal element by element, in order.
	 */
	private boolean hasMatchingSignature(File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void apkDownloaded(final File file) {
		try {
			// The files directory is private, so the APK is made world-readable for the installer,
			// which runs in another process. A failure here is ignored.
			Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
		} catch (IOException e) {
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Needed because the Context may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Codes used here: false/0 for no network or a failed request, true/1 for up to date, 2 when
	 * the app's own package is not found, 3 for cancelled, and 4 when the download failed or was
	 * rejected. Starting an install reports nothing.
	 */
	public interface Listener {
		/*
		 * Success call back method
		 * 
		 * @param boolean res Returns whether success
		 * 
		 * @param object code The return of the result code
		 */
		public void onResult(boolean res, Object code);

		public void finish();
	}

	class DownDialog extends Dialog {
		public DownDialog(Context context) {
			super(context, R.style.CustomProgressDialog);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	}

}
