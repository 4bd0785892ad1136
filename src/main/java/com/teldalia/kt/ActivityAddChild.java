package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.RelationBean;
import com.teldalia.kt.beens.ValidationCode;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.DialogValidationCode;
import com.teldalia.kt.ui.IconSelectorView;
import com.teldalia.kt.ui.InputDialog;
import com.teldalia.kt.ui.PreferenceUtil;
import com.teldalia.kt.ui.RelationDialog;
import com.teldalia.kt.ui.SelectImageDialog;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 添加/编辑手表: the form of a watch's wearer. A new watch is bound with the code the server
 * sends it (G_TRACKER_VALIDATION_CODE), then created (C_WEARER) and its state asked for
 * (Q_TRACKER_INFO); an edited one is updated (U_WEARER). The avatar goes up after that
 * (C_WEARER_AVATAR). The wearer is stored and the caller gets "imei" and "data" back.
 */
@SuppressLint("HandlerLeak")
public class ActivityAddChild extends Activity implements View.OnClickListener {

	/**
	 * Tag for this screen's log lines.
	 */
	private static final String TAG = "ActivityAddChild";

	private EditText etName, etImei, etPhone, etUserPhone, etBirth, etHeight, etWeight;
	private TextView tvSex, tvRelation;
	private ImageView ivPhoto;
	private IconSelectorView markSelector;
	private Child child;
	private boolean isEdit;
	/**
	 * 1 shows boy_text and 0 shows girl_text; a new wearer starts at 1.
	 */
	private int sex = 1;
	/**
	 * The name and picture ids RelationDialog hands back, sent and stored as they are.
	 */
	private int relationship, relationshipPic;
	/**
	 * Null until a picture is picked. While null, no avatar goes up and done() follows the
	 * database write directly.
	 */
	private byte[] photo;
	private String user;
	/** the server's reply to C_WEARER */
	private String created;

	/**
	 * Gets the socket replies once onResume has registered it, and runs them on the main thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The server's code has come: the user types it in, and that sends C_WEARER.
			case 32803:
				askCode((ValidationCode) msg.obj);
				break;
			case 31810:
				// 添加小孩成功后 the new watch's state, which the home screen's list reads, is asked for;
				// the wearer is stored and handed back once it is in (32820)
				created = (String) msg.obj;
				ShakeAndVibrate.addQueryWearerStatusPacket(etImei.getText().toString().trim());
				break;
			// Uses the reply kept by 31810, since this reply carries only the state.
			case 32820:
				saved(created);
				break;
			// An edit's reply is saved at once; no state query follows it.
			case 32812:
				saved((String) msg.obj);
				break;
			case 32816:
				avatarSaved((String) msg.obj);
				break;
			// The server's text is shown as it came.
			case 31111:
			case 31112:
				Toast.makeText(ActivityAddChild.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child);
		user = Utils.getStringSharedPreferences(this, "key_user");
		etName = (EditText) findViewById(R.id.et_add_child_name);
		etImei = (EditText) findViewById(R.id.et_add_child_imei);
		etPhone = (EditText) findViewById(R.id.et_add_child_phone);
		etUserPhone = (EditText) findViewById(R.id.et_add_child_user_phone);
		etBirth = (EditText) findViewById(R.id.et_add_child_birth);
		etHeight = (EditText) findViewById(R.id.et_add_child_height);
		etWeight = (EditText) findViewById(R.id.et_add_child_weight);
		tvSex = (TextView) findViewById(R.id.tv_add_child_sex);
		tvRelation = (TextView) findViewById(R.id.tv_add_child_relation);
		ivPhoto = (ImageView) findViewById(R.id.iv_add_child_photo);
		markSelector = (IconSelectorView) findViewById(R.id.isv_add_child_mark);
		findViewById(R.id.line_add_child_back).setOnClickListener(this);
		findViewById(R.id.btn_add_child_save).setOnClickListener(this);
		tvSex.setOnClickListener(this);
		tvRelation.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);

		// The "child" extra picks the mode: present means editing, absent means adding.
		child = (Child) getIntent().getSerializableExtra("child");
		isEdit = child != null;
		if (isEdit) {
			((TextView) findViewById(R.id.tv_add_child_title)).setText(R.string.edit_child_title);
			etName.setText(child.getName());
			etImei.setText(child.getImei());
			// The IMEI is the key the stored row is updated by, so it stays fixed while editing.
			etImei.setEnabled(false);
			etPhone.setText(child.getPhone());
			etUserPhone.setText(child.getUserMobile());
			etBirth.setText(child.getBirdth());
			etHeight.setText(child.getHeight());
			etWeight.setText(child.getWeight());
			sex = child.getSex();
			relationship = child.getRelationship();
			relationshipPic = child.getRelationshipPic();
			// Avatars are cached by IMEI; with none cached, the layout's image stays.
			Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
			if (bm != null) {
				ivPhoto.setImageBitmap(bm);
			}
		} else {
			child = new Child();
			child.setUser(user);
			child.setProductId("kt01");
			// The first unused mark id, or 0 when every mark is in use. A non-numeric entry makes
			// parseInt throw.
			child.setMarkPickID(ActivityPager.noUsedmarkPid.isEmpty() ? 0 : Integer.parseInt(ActivityPager.noUsedmarkPid.get(0)));
		}
		markSelector.setDefaultSelect(this, child.getMarkPickID());
		showSex();
		showRelation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so replies reach this screen's handler.
		ShakeAndVibrate.addResponHandler(handler);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.line_add_child_back) {
			finish();
		} else if (id == R.id.tv_add_child_sex) {
			// Only 1 becomes 0; any other value, including one loaded from a stored wearer,
			// becomes 1.
			sex = sex == 1 ? 0 : 1;
			showSex();
		} else if (id == R.id.tv_add_child_relation) {
			RelationDialog dialog = new RelationDialog(this, new RelationBean(this, relationship, relationshipPic));
			dialog.addRelationDialogDismissListener(new RelationDialog.IDialogDismiss() {
				@Override
				public void okClick(int photoId, int nameId) {
					relationshipPic = photoId;
					relationship = nameId;
					showRelation();
				}

				@Override
				public void cancelClick() {
				}
			});
			dialog.show();
		} else if (id == R.id.iv_add_child_photo) {
			new SelectImageDialog(this).show();
		} else if (id == R.id.btn_add_child_save) {
			save();
		}
	}

	/** the code swaps the two texts elsewhere too: sex 0 shows girl_text */
	private void showSex() {
		tvSex.setText(sex == 0 ? R.string.girl_text : R.string.boy_text);
	}

	private void showRelation() {
		tvRelation.setText(new RelationBean(this, relationship, relationshipPic).getNameByNameId());
	}

	private void save() {
		// Name and IMEI must not be blank. Nothing is sent without a network, since the replies
		// drive the rest.
		if ("".equals(etName.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(etImei.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.imei_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.hasNoActiveNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// An edit is sent at once. A new watch first asks for a code, and the notice dialog is
		// skipped once its preference is set.
		if (isEdit) {
			ShakeAndVibrate.addUpdateWearer(toJson(null).toString());
		} else if (PreferenceUtil.getDialogValidationCodePref(this)) {
			ShakeAndVibrate.addValidationCodePackage(etImei.getText().toString().trim());
		} else {
			new DialogValidationCode(this).createDialog(this, new DialogValidationCode.IDialogCancel() {
				@Override
				public void ok() {
					ShakeAndVibrate.addValidationCodePackage(etImei.getText().toString().trim());
				}

				@Override
				public void cancel() {
				}
			}).show();
		}
	}

	private void askCode(ValidationCode code) {
		new InputDialog(this).createDialog(getString(R.string.title_hint),
				String.format(getString(R.string.input_validation_code), code.getSurvival()), "", null, null,
				new InputDialog.PriorityListener() {
					@Override
					public void refreshPriorityUI(String input) {
						// Blank input sends nothing; the user has to press save again.
						if (!"".equals(input.trim())) {
							ShakeAndVibrate.addCreateWearer(toJson(input.trim()).toString());
						}
					}
				}).show();
	}

	private JSONObject toJson(String validationCode) {
		JSONObject jo = new JSONObject();
		try {
			if (isEdit) {
				// Only an edit has an id; a new wearer gets its id from the server's reply.
				jo.put("id", child.getId());
			}
			jo.put("imei", etImei.getText().toString().trim());
			jo.put("name", etName.getText().toString().trim());
			jo.put("dob", etBirth.getText().toString().trim());
			jo.put("mobile", etPhone.getText().toString().trim());
			jo.put("userMobile", etUserPhone.getText().toString().trim());
			jo.put("gender", sex);
			// Blank or non-integer text goes as 0, e.g. "32.5" or "" both become 0.
			jo.put("height", toInt(etHeight));
			jo.put("weight", toInt(etWeight));
			// A selector index below 0 is sent as 0. saved() stores the same value.
			jo.put("markPicId", Math.max(markSelector.getSelectIdx(), 0));
			jo.put("relationship", relationship);
			jo.put("relationshipPic", relationshipPic);
			if (validationCode != null) {
				jo.put("validationCode", validationCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Any text that is not an int, including one too large for int, gives 0.
	 */
	private static int toInt(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the wearer as the server stored it: kept in the database, then its avatar goes up */
	private void saved(String jsonStr) {
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// Keeps the old id when the reply has none or is not JSON.
			child.setId(jo.optString("id", child.getId()));
		} catch (JSONException e) {
			Log.e(TAG, "wearer reply: " + e.getMessage());
		}
		// The stored values come from the form, not from the reply.
		child.setUser(user);
		child.setName(etName.getText().toString().trim());
		child.setImei(etImei.getText().toString().trim());
		child.setPhone(etPhone.getText().toString().trim());
		child.setUserMobile(etUserPhone.getText().toString().trim());
		child.setBirdth(etBirth.getText().toString().trim());
		child.setHeight(etHeight.getText().toString().trim());
		child.setWeight(etWeight.getText().toString().trim());
		child.setSex(sex);
		child.setMarkPickID(Math.max(markSelector.getSelectIdx(), 0));
		child.setRelationship(relationship);
		child.setRelationshipPic(relationshipPic);
		// The stored row never gets a null image path.
		if (child.getImageUrl() == null) {
			child.setImageUrl("");
		}
		LoveAroundDataBase.InotifyDBhasChange done = new LoveAroundDataBase.InotifyDBhasChange() {
			@Override
			public void onChange(Object... objs) {
				// The avatar needs the wearer's id, so it goes up only after the database write.
				if (photo != null) {
					JSONObject jo = new JSONObject();
					try {
						jo.put("wearerId", child.getId());
						jo.put("avatarType", "jpg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ShakeAndVibrate.addCreateWearerAvatar(jo.toString(), photo);
				} else {
					done();
				}
			}

			@Override
			public void err(int... errorType) {
				done();
			}
		};
		if (isEdit) {
			LoveAroundDataBase.getInstance(this).updateChild(child.getImei(), child, done);
		} else {
			LoveAroundDataBase.getInstance(this).insertChild(child, done);
		}
	}

	/** the avatar is on the server: it is kept as the wearer's image file */
	private void avatarSaved(String jsonStr) {
		// Without avatarLut in the reply, the current time in ms names the file.
		String lut = String.valueOf(System.currentTimeMillis());
		try {
			lut = new JSONObject(jsonStr).optString("avatarLut", lut);
		} catch (JSONException e) {
			Log.e(TAG, "avatar reply: " + e.getMessage());
		}
		File file = new File(Utils.getImageUrl(user, child.getImei(), lut, "jpg"));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(photo);
			fos.close();
			child.setImageUrl(file.getPath());
			child.setAvatarLut(lut);
			// Updating the cache lets other screens show the new avatar without reading the file.
			ActivityPager.bitmapsMap.put(child.getImei(), BitmapFactory.decodeByteArray(photo, 0, photo.length));
			LoveAroundDataBase.getInstance(this).updateChild(child.getImei(), child, new LoveAroundDataBase.InotifyDBhasChange() {
				@Override
				public void onChange(Object... objs) {
				}

				@Override
				public void err(int... errorType) {
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "avatar file: " + e.getMessage());
		}
		// Runs even when the file could not be written, so the screen always closes here.
		done();
	}

	private void done() {
		Intent data = new Intent();
		data.putExtra("imei", child.getImei());
		// "data" is always 1.
		data.putExtra("data", 1);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 1: the camera's photo in IMG.jpg, 2: a picture from the gallery */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the earlier photo.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bm = null;
		try {
			if (requestCode == 1) {
				// The camera writes to a fixed IMG.jpg in the external storage root.
				bm = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "IMG.jpg").getPath());
			} else if (requestCode == 2 && data != null && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bm = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "image: " + e.getMessage());
		}
		if (bm != null) {
			// Scaled to 200 px wide at the same ratio: 800x600 becomes 200x150. Math.max guards a
			// width of 0.
			bm = Bitmap.createScaledBitmap(bm, 200, 200 * bm.getHeight() / Math.max(bm.getWidth(), 1), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 85, matching the avatarType "jpg" sent with it.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			photo = out.toByteArray();
			ivPhoto.setImageBitmap(bm);
		}
	}
}
