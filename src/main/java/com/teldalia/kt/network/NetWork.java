/*
 * Wraps the AQuery library so screens can send JSON requests (form POST, GET, PUT, JSON POST,
 * DELETE) and file downloads with one call. Each public method builds an AjaxCallback and sends it
 * through one lazily created AQuery instance. In the callback, a non-null JSON body goes to
 * parseNetMessage or parseUploadNetMessage, and a null body goes to netErr. parseNetMessage reads
 * the "ret" code and either calls INetWork.getNetSucceed or reports the failure through a toast,
 * the optional Dialog and the optional ILoveNetWork listener. An expired session triggers a fresh
 * login through loadMessage, using credentials kept in shared preferences; loadMessage also saves
 * the returned cookie and user id.
 */
package com.teldalia.kt.network;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.daldario.kt.sdk.ILoveNetWork;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 网络访问
 * @Title：NetWork.java
 * @Package com.teldalia.kt.network
 */
public class NetWork {

	/**
	 * Values of the "ret" field that parseNetMessage checks for. CODE_FILE_ERR (200000) and
	 * CODE_FILE_ERR_20000 (20000) get the same handling, and so do CODE_MESSAGE and
	 * CODE_MESSAGE_ERR. Any other value matches no branch, so no callback runs and the dialog
	 * stays open.
	 */
	public static final int CODE_SUCCEED = 0;
	public static final int CODE_MESSAGE = 100001;
	public static final int CODE_NO_LOAD = 100401;
	public static final int CODE_SERVER_ERR = 100500;
	public static final int CODE_FILE_ERR = 200000;
	public static final int CODE_FILE_ERR_20000 = 20000;
	public static final int CODE_MESSAGE_ERR = 200001;

	
	/** 
	 * 读取服务器信息
	 * @param urlString
	 * @param params
	 * @param content
	 * @param dialog
	 * @param inetwork
	 */
	public static void loadMessage(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,
			INetWork inetwork) {
		// Passes a null ILoveNetWork, so failures still get a toast and dismiss the dialog, but no
		// listener hears about them.
		loadMessage(urlString, params, content, dialog,null, inetwork);
	}
	

	/** 从服务器读取信息
	 * @param urlString
	 * @param params
	 * @param dialog
	 * @param inetwork
	 */
	public static void loadMessage(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,final ILoveNetWork iLove,
			INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// Only the first Set-Cookie header is stored, under the "Cookie" preference key.
				// The break skips any later Set-Cookie headers.
				List<Header> l = status.getHeaders();
				for (Header h : l) {
					if (h.getName().equals("Set-Cookie")) {

						Log.e("tag", "Set-Cookie received");
						 Utils.setSharedPreferencesAll(content, h.getValue(),
						 "Cookie");
						break;
					}
				}

				if (object != null) {
					Log.e("tag", object.toString());
					try {
						// If "data" or "id" is missing, getJSONObject or getString throws. The
						// exception is caught here, so the response is still handed to
						// parseNetMessage below and the stored user id keeps its old value.
						JSONObject data = object.getJSONObject("data");
						String id = data.getString("id");
						if(id != null){
							Utils.setSharedPreferencesAll(content, id, "userID");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs for every non-null body, including the re-login request that
					// parseNetMessage itself issues on CODE_NO_LOAD.
					parseNetMessage(object, content, dialog, iLove,inter);
				} else {
					netErr(status, content, dialog,iLove);
				}
				status.invalidate();
			}
		};
		cb.header("Accept", "application/json");
		cb.header("connection", "keep-alive");
		// Because a params map is given, AQuery sends the request as a form-encoded POST.
		getAQuery(content)
				.ajax(urlString, params, JSONObject.class, cb);
		Log.d("tag", "asd:" + urlString);
	}
	
	public static void registerNetWork(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,
			INetWork internet) {
		// Convenience overload with no ILoveNetWork listener.
		registerNetWork(urlString, params, content, dialog, null, internet);
	}
	

	/** 向服务器传递创建账号信息
	 * @param urlString
	 * @param params
	 * @param content
	 * @param dialog
	 * @param inetwork
	 */
	public static void registerNetWork(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,final ILoveNetWork iLove,
			INetWork inetwork) {
		
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					// The dialog is dismissed before parsing. parseNetMessage may call dismiss
					// again on error paths, which is harmless for an already dismissed dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.e("tag", object.toString());
					
					parseNetMessage(object, content, dialog,iLove, inter);
				} else {
					netErr(status, content, dialog,iLove);
					// Logs the HTTP code and error text on top of what netErr already logs.
					Log.i("LogInActivity", "code==" + status.getCode()
							+ "/error==" + status.getError());
				}
				status.invalidate();
			}
		};
		cb.header("Accept", "application/json");
		getAQuery(content).ajax(urlString, params,
				JSONObject.class, cb);
		Log.d("tag", urlString);
	}

	public static void modifyPasswordNetWork(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,
			INetWork inetwork) {
		// Convenience overload with no ILoveNetWork listener.
		modifyPasswordNetWork(urlString, params, content, dialog,null, inetwork);
	}
	
	/** 向服务器传递修改的用户信息
	 * @param urlString
	 * @param params
	 * @param content
	 * @param dialog
	 * @param inetwork
	 */
	public static void modifyPasswordNetWork(String urlString,
			Map<String, String> params, final Context content, final Dialog dialog,final ILoveNetWork iLove,
			INetWork inetwork) {
		
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.e("tag", object.toString());

				 parseNetMessage(object, content, dialog,iLove, inter);
				} else {
					netErr(status, content, dialog,iLove);
				}
				status.invalidate();
			}
		};
		cb.header("Accept", "application/json");
		getAQuery(content).ajax(urlString, params,
				JSONObject.class, cb);
		Log.d("tag", urlString);
	}

	
	/**
	 * A GET with no listener: failures go to the three-argument netErr, which only shows a toast,
	 * dismisses the dialog and logs.
	 */
	public static void getNetWork(String urlString, final Context context,
			final Dialog dialog, INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, context, dialog,null, inter);
				} else {
					netErr(status, context, dialog);
				}
				status.invalidate();
			}
		};
		// Headers come from Utils before the request is sent, unlike the form POST methods above,
		// which set only Accept.
		Utils.addHeader(cb, context);
		cb.header("connection", "keep-alive");
		getAQuery(context).ajax(urlString, JSONObject.class,
				cb);
		Log.d("tag", urlString);
	}

	public static void getNetWork(String urlString, final Context context,
			final Dialog dialog, final ILoveNetWork iLove,INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, context, dialog,iLove, inter);
				} else {
					netErr(status, context, dialog,iLove);
				}
				status.invalidate();
			}
		};
		 Utils.addHeader(cb, context);
		cb.header("connection", "keep-alive");
		getAQuery(context).ajax(urlString, JSONObject.class,
				cb);
		Log.d("tag", urlString);
	}

	/** 上传网络
	 * @param urlString
	 * @param context
	 * @param dialog
	 * @param inetwork
	 */
	public static void getNetWorkUpload(String urlString, final Context context,
			final Dialog dialog, INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					Log.e("tag", object.toString());
					// Upload responses use a separate success check: the "c" field instead of
					// "ret".
					parseUploadNetMessage(object, context, dialog,inter);
				} else {
					netErr(status, context, dialog);
				}
				status.invalidate();
			}
		};
		// AjaxCallback.setTimeout is static, so the 8000 ms timeout also applies to later requests
		// made through AQuery, not just this one.
		AjaxCallback.setTimeout(8*1000);
		getAQuery(context).ajax(urlString, JSONObject.class,
				cb);
		Log.d("tag", urlString);
	}

	public static void getNetWorkUpload(String urlString, final Context context,
			final Dialog dialog,final ILoveNetWork iLove, INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					Log.e("tag", object.toString());
					parseUploadNetMessage(object, context, dialog,inter);
				} else {
					// iLove hears about transport failures only. parseUploadNetMessage never
					// notifies it.
					netErr(status, context, dialog, iLove);
				}
				status.invalidate();
			}
		};
		AjaxCallback.setTimeout(8*1000);
		getAQuery(context).ajax(urlString, JSONObject.class,
				cb);
		Log.d("tag", urlString);
	}
	
	public static void getNetWork(String urlString, final Context context,
			final Dialog dialog, final long time, INetWork inetwork) {
		// Convenience overload with no ILoveNetWork listener.
		getNetWork(urlString, context, dialog, time,null, inetwork);
	}
	

	public static void getNetWork(String urlString, final Context context,
			final Dialog dialog, final long time, final ILoveNetWork iLove,INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {

				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, context, dialog,iLove, inter);
				} else {
					netErr(status, context, dialog,iLove);
				}

			}
		};
		Utils.addHeader(cb, context);
		cb.header("connection", "keep-alive");
		// The extra long argument is AQuery's cache expiry in milliseconds, so a response cached
		// within that window can be returned without a fresh network call.
		getAQuery(context).ajax(urlString, JSONObject.class,time,
				cb);
		Log.d("tag", urlString);

	}

	
	/** 向服务器传递用户信息
	 * @param urlString
	 * @param input
	 * @param content
	 * @param dialog
	 * @param inetwork
	 */
	public static void putNetWork(String urlString, JSONObject input,
			final Context content, final Dialog dialog,INetWork inetwork) {

		final INetWork inter = inetwork;

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Log.e("tag", "the requested web address:" + url);
				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, content, dialog,null, inter);
				} else {
					netErr(status, content, dialog);
				}
				status.invalidate();
			}
		};
		Utils.addHeader(cb, content);
		cb.header("connection", "keep-alive");
		// The JSON object is sent as a UTF-8 body with content type application/json. input must
		// be non-null, or toString throws before any request is made.
		getAQuery(content).put(urlString, "application/json", new StringEntity(input.toString(), "UTF-8"),
				JSONObject.class, cb);

		Log.d("tag", urlString);
	}

	public static void postNetJSONObject(String urlString, JSONObject input,
			final Context content, final Dialog dialog,INetWork inetwork) {

		final INetWork inter = inetwork;

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Log.e("tag", "the requested web address:" + url);
				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, content, dialog,null, inter);
				} else {
					netErr(status, content, dialog);
				}
				status.invalidate();
			}
		};
		Utils.addHeader(cb, content);
		StringEntity entity = new StringEntity(input.toString(), "UTF-8");
		// The content type is set on the entity itself, because this path goes through ajax(), not
		// put().
		entity.setContentType("application/json");
		Map<String, Object> params = new HashMap<String, Object>();
		// Under AQuery.POST_ENTITY, AQuery sends the entity as the raw POST body instead of
		// form-encoding the map.
		params.put(AQuery.POST_ENTITY, entity);
		getAQuery(content).ajax(urlString, params, JSONObject.class, cb);

		Log.d("tag", urlString);
	}

	/** 删除请求
	 * @param urlString
	 * @param content
	 * @param dialog
	 * @param inetwork
	 */
	public static void delNet(String urlString, final Context content,
			final Dialog dialog, INetWork inetwork) {
		final INetWork inter = inetwork;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Log.e("tag", "请求的网址：" + url);
				if (object != null) {
					Log.e("tag", object.toString());
					parseNetMessage(object, content, dialog,null, inter);
				} else {
					netErr(status, content, dialog);
				}
				status.invalidate();
			}
		};
		Utils.addHeader(cb,content);
		// Issues an HTTP DELETE. The response goes through the same "ret" parsing as the other
		// JSON requests.
		getAQuery(content).delete(urlString, JSONObject.class, cb);

		Log.d("tag", urlString);
	}

	/**
	 * Used by the request methods that have no listener parameter.
	 */
	private static void netErr(AjaxStatus status, Context content,
			final Dialog dialog) {
		netErr(status, content, dialog,null);
	}
	
	private static void netErr(AjaxStatus status, Context content,
			final Dialog dialog,ILoveNetWork iLove) {
		// A non-null dialog means the caller wants visible feedback, so the toast is tied to it.
		// Without a dialog the failure is only logged and passed to iLove.
		if (dialog != null){
			// 显示toast提示信息
			Toast.makeText(content,
					content.getResources().getString(R.string.net_request_err),
					Toast.LENGTH_SHORT).show();
			
			dialog.dismiss();
		}
		Log.d("tag", status.getCode() + ":" + status.getError());
		if(iLove != null){
			iLove.netErr();
		}
	}

	/**
	 * Succeeds only when "c" equals the literal "S101". Any other value, or a missing "c", closes
	 * the dialog without calling inetwork. So the caller sees the dialog close but gets no error
	 * callback.
	 */
	private static void parseUploadNetMessage(JSONObject ob, Context content,
			Dialog dialog, INetWork inetwork) {
		try {
			String c = ob.getString("c");
			if ("S101".equals(c)) {
				inetwork.getNetSucceed(ob);
			} else if (dialog != null) {
				dialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * 解析网络返回的信息
	 * 
	 * @param ob
	 * @param context
	 * @param dialog
	 * @param inetwork
	 */
	private static void parseNetMessage(final JSONObject ob,
			final Context context, final Dialog dialog,final ILoveNetWork iLove,
			INetWork inetwork) {

		// The result is decided by the integer "ret". If it is missing or not numeric, getInt
		// throws and the outer catch treats the response as a network error.
		final INetWork inter = inetwork;

		try {
			int ret = ob.getInt("ret");
			if (ret == CODE_SUCCEED) {
				// Only CODE_SUCCEED reaches the caller's INetWork. Every other handled code goes
				// to iLove or the dialog instead.
				inter.getNetSucceed(ob);
			} else if (ret == CODE_NO_LOAD) {
				// 网页加载过期需要重新登录
				Map<String, String> params = new HashMap<String, String>();
				// Re-login uses the login name and password stored in shared preferences. The
				// password is transformed with DES.authcode in "ENCODE" mode before it is sent.
				String user = Utils.getStringSharedPreferences(context,
						"key_user");

				String passWord = Utils.getStringSharedPreferences(context,
						"socket_pass");

				String ret_str = new DES().authcode(passWord, "ENCODE",
						DES.getCodeKey());
				params.put("loginName", user);
				params.put("password", ret_str);

				// The re-login goes through the five-argument loadMessage, so its own failures are
				// handled with a null listener. On success it refreshes the stored cookie and user
				// id, but it does not retry the original request.
				loadMessage(Utils.getRootUrlStr(context)
						+ "/api/authentication", params, context , dialog,
						new INetWork() {

							// Runs only when the login response has "ret" equal to CODE_SUCCEED.
							// It then tells the user the session expired, closes the dialog and
							// calls iLove.netOverDute so the screen can reload.
							@Override
							public void getNetSucceed(Object result) {
								if (dialog != null) {
									// 显示toast提示信息
									Toast.makeText(
											context,
											context.getResources()
													.getString(
															R.string.net_overdute_relaod),
											Toast.LENGTH_SHORT).show();

									dialog.dismiss();
								}
								if(iLove != null){
									iLove.netOverDute();
								}
							}
						});

			} else if (ret == CODE_SERVER_ERR) {
				if (dialog != null) {
					Toast.makeText(context,
							context.getString(R.string.net_server_err),
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				if(iLove != null){
					iLove.serverErr();
				}
			} else if (ret == CODE_FILE_ERR || ret == CODE_FILE_ERR_20000) {
				JSONObject js;
				// Joins every value of the "fieldErrors" object, each followed by "\r\n", in key
				// iteration order. For example, {"fieldErrors":{"name":"required","phone":"too
				// short"}} gives "required\r\ntoo short\r\n". If "fieldErrors" is missing, the
				// exception is caught and an empty string is shown and passed on.
				StringBuffer sb = new StringBuffer();
				try {
					js = ob.getJSONObject("fieldErrors");
					Iterator<String> it = js.keys();
					while (it.hasNext()) {
						sb.append(js.getString(it.next()) + "\r\n");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
				if(iLove != null){
					iLove.requestErr(ret , sb.toString());
				}
			} else if (ret == CODE_MESSAGE || ret == CODE_MESSAGE_ERR) {
				// 显示错误信息提示
				String mes = ob.getString("msg");
				if (dialog != null) {
					Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				if(iLove != null){
					iLove.requestErr(ret , mes);
				}
			}
		} catch (JSONException e) {
			// Parsing failures are reported to the listener as network errors, with no toast.
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
			if(iLove != null){
				iLove.netErr();
			}
		}

	}

	public static void downLoadFile(Context context, File target, String url ,final INetWork inetwork){
		// The file is written to target by AQuery. object is null when the download fails.
		getAQuery(context).download(url, target, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (object != null) {
					Log.e("tag", object.toString());
					// On success the callback gets a fixed string, not the downloaded File, so
					// callers should read target directly.
					inetwork.getNetSucceed("sdfd");
				} else {
					// The null dialog means a failed download is only logged: no toast appears and
					// no callback runs.
					netErr(status, context, null);
				}
				
			}
		});
	}
	
	/**
	 * Shared by every request in this class. It is created once from the first caller's
	 * application context and reused afterwards.
	 */
	private static AQuery aq;

	private static AQuery getAQuery(Context content) {
		if (aq == null) {
			// The application context is used so the cached AQuery does not keep an Activity alive
			// after it closes.
			aq = new AQuery(content.getApplicationContext());
		}
		return aq;
	}

	/**
	 * Success callback. For JSON requests it receives the whole parsed response object, including
	 * the "ret" field.
	 */
	public interface INetWork {
		public abstract void getNetSucceed(Object result);
	}

}
