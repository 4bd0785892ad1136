/*
 * Pairs a relation name index with a photo index. Names resolve against a string array loaded from
 * Android resources, and photos resolve against the id array from Utils.getRelationPhotoIds. The
 * setters check bounds so that getNameByNameId and getPhotoByPhotoId stay in range.
 */
package com.teldalia.kt.beens;

import android.content.Context;

import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

public class RelationBean {

	private int photoId;
	private int nameId;
	public String[] nameArraysStrings;
	public int background;
	public int[] photoIds;

	public RelationBean(Context context, int nameId, int photoId) {
		background=0;
		photoIds = Utils.getRelationPhotoIds();
		if ("sdk".equals("tailand")) {
			nameArraysStrings = context.getResources().getStringArray(
					R.array.relations_array_tailand);
		}else {
			nameArraysStrings = context.getResources().getStringArray(
					R.array.relations_array);
		}
		// The arrays are loaded before these calls because setNameId and setPhotoId check indexes
		// against their lengths.
		setNameId(nameId);
		setPhotoId(photoId);
	}
	
	/**
	 * Leaves nameId and photoId at 0 without a bounds check, so the lookups depend on both arrays
	 * being non-empty.
	 */
	public RelationBean(Context context) {
		background=0;
		photoIds = Utils.getRelationPhotoIds();
		if ("sdk".equals("tailand")) {
			nameArraysStrings = context.getResources().getStringArray(
					R.array.relations_array_tailand);
		}else {
			nameArraysStrings = context.getResources().getStringArray(
					R.array.relations_array);
		}
	}

	/**
	 * Accepts values from 0 to length minus 1 of the name array. Anything else throws
	 * NullPointerException with "set nameId error" and keeps the old value; setPhotoId applies the
	 * same rule against photoIds.
	 */
	public void setNameId(int nameId) {
		if (nameId < 0 || nameId >= nameArraysStrings.length) {
			throw new NullPointerException("set nameId error");
		}
		this.nameId = nameId;
	}

	public void setPhotoId(int photoId) {
		if (photoId < 0 || photoId >= photoIds.length) {
			throw new NullPointerException("set photoId error");
		}
		this.photoId = photoId;
	}

	public String getNameByNameId() {
		return nameArraysStrings[nameId];
	}

	public int getPhotoByPhotoId() {
		return photoIds[photoId];
	}

	public int getNameId() {
		return nameId;
	}

	public int getPhotoId() {
		return photoId;
	}
	
	public String[] getRelationArray() {
		return nameArraysStrings;
	}
}
