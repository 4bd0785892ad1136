/*
 * Dialog for choosing a relation name and one of nine photos for a family member, starting from
 * the choice held in the RelationBean. Two SparseIntArrays hold each cell's background resource.
 * The constructor fills them from the bean. Each grid click rewrites them and calls
 * notifyDataSetChanged so the adapters redraw the highlight. The confirm button passes the chosen
 * photo and name indices to the IDialogDismiss listener, and cancel only notifies it; both buttons
 * dismiss the dialog first.
 */
package com.teldalia.kt.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.beens.RelationBean;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class RelationDialog extends Dialog implements View.OnClickListener {
	RelationBean relation;
	Context context;
	IDialogDismiss iDialogDismiss=null;

	String[] relationArray;
	/**
	 * Selected photo position, 0..8; updated on each photo click and sent through okClick.
	 */
	int photoIndex;
	/**
	 * Selected position in relationArray; sent through okClick as the name id.
	 */
	int nameIdIndex;
	String textIndex = "";
	GridView gridview;
	GridView gridview2;
	ImageView[] ivs;
	/**
	 * Map from grid position to background resource id; a 0 in photoSparse means the cell has no
	 * background.
	 */
	SparseIntArray relationSparse, photoSparse;
	private static String TAG = RelationDialog.class.getSimpleName();

	public RelationDialog(Context context, RelationBean relation) {
		super(context, R.style.CustomProgressDialog);
		this.setCancelable(true);
		setContentView(R.layout.diao_show_family_member_photo);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.8d, 0.8d);
		this.context = context;
		this.relation = relation;
		relationArray = relation.getRelationArray();
		nameIdIndex = relation.getNameId();
		textIndex = relation.getNameByNameId();
		photoIndex = relation.getPhotoId();
		Log.i(TAG, "photoIndex>>>>" + photoIndex);

		relationSparse = new SparseIntArray();
		// The bean's current name gets the highlight drawable and every other name gets the
		// translucent one.
		for (int i = 0; i < relationArray.length; i++) {
			if (i != nameIdIndex)
				relationSparse.append(i, R.drawable.add_child_bg_translation);
			else
				relationSparse.append(i, R.drawable.btn_create_group_normal);
		}

		photoSparse = new SparseIntArray();
		// Nine photo cells; if photoIndex is outside 0..8, no cell starts highlighted.
		for (int i = 0; i < 9; i++) {
			if (photoIndex == i)
				photoSparse.append(i, R.drawable.bg_red);
			else
				photoSparse.append(i, 0);
		}

		gridview = (GridView) findViewById(R.id.gv_diao_show_family_member);
		gridview.setAdapter(nameAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rewrites the entries for positions below the grid's current child count. append
				// on an existing key replaces its value, so this works like put.
				for (int i = 0; i < gridview.getChildCount(); i++) {
					if (position == i)
						relationSparse.append(i, R.drawable.btn_create_group_normal);
					else
						relationSparse.append(i, R.drawable.add_child_bg_translation);
				}
				TextView tv = (TextView) view;
				// The clicked cell is a TextView, so its label is copied straight from the view.
				textIndex = tv.getText() + "";
				nameIdIndex = position;
				nameAdapter.notifyDataSetChanged();
			}
		});
		gridview2 = (GridView) findViewById(R.id.gv_diao_show_family_member_img);
		gridview2.setAdapter(imgAdapter);
		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rewrite as the name grid, with bg_red marking the clicked photo and 0
				// clearing the others.
				for (int i = 0; i < gridview2.getChildCount(); i++) {
					if (position == i)
						photoSparse.append(i, R.drawable.bg_red);
					else
						photoSparse.append(i, 0);
				}
				photoIndex = position;
				Log.i(TAG, "photoIndex>>" + photoIndex);
				imgAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_diao_show_fam_cancel).setOnClickListener(this);
		findViewById(R.id.btn_diao_show_fam_yes).setOnClickListener(this);

	}
	/**
	 * @param iDismiss 对话框监听接口
	 */
	public void addRelationDialogDismissListener(IDialogDismiss iDismiss){
		// Holds a single listener: a later call replaces the earlier one, and null turns the
		// callbacks off.
		iDialogDismiss=iDismiss;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_diao_show_fam_cancel) {
			this.dismiss();
			if (this != null && iDialogDismiss!=null) {
				iDialogDismiss.cancelClick();
			}
		} else if (id == R.id.btn_diao_show_fam_yes) {
			this.dismiss();
			if (iDialogDismiss!=null) {
				// Sends the indices as they stand after the last clicks, or the bean's values if
				// nothing was clicked.
				iDialogDismiss.okClick(photoIndex, nameIdIndex);
			}
		}
	}

	BaseAdapter nameAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new view is inflated for every position and convertView is ignored, so each redraw
			// after notifyDataSetChanged shows the current relationSparse entry.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_dialog, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_gridview_dialog);
			tv.setText(relationArray[position]);

			// SparseIntArray.get returns 0 for a missing position, which leaves that cell without
			// a background.
			tv.setBackgroundResource(relationSparse.get(position));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return relationArray[position];
		}

		@Override
		public int getCount() {
			return relationArray.length;
		}
	};

	BaseAdapter imgAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_diao_photo, null);
			ImageView ivBg = (ImageView) convertView
					.findViewById(R.id.iv_diao_photo_bg);
			ImageView ivRel = (ImageView) convertView
					.findViewById(R.id.iv_diao_photo_relation);

			ivBg.setBackgroundResource(photoSparse.get(position));
			// Utils.getRelationPhotoIds must hold at least nine ids, one for each photoSparse
			// entry, or this index throws.
			ivRel.setBackgroundResource(Utils.getRelationPhotoIds()[position]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the cell's background resource id: bg_red for the selected photo and 0 for
			// the others.
			return photoSparse.get(position);
		}

		@Override
		public int getCount() {
			// Nine, the count filled in the constructor; clicks only overwrite existing keys.
			return photoSparse.size();
		}
	};
	
	/**
	 * Callbacks for the two buttons, called after dismiss; okClick receives photoIndex and
	 * nameIdIndex.
	 */
	public static interface IDialogDismiss{
		/**
		 * 确定按钮按下
		 * @param photoId 选中的图片id
		 * @param nameId  选中的亲属称呼id
		 */
		public void okClick(int photoId,int nameId);
		/**
		 * 取消按钮按下
		 */
		public void cancelClick();
	}
}
