/*
 * Stores and reads one boolean in a private shared-preferences file; both methods must use the
 * same file name and key to see each other's value.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{
	public static void setDialogValidationCodePref(Context context, boolean flag)
	{
		SharedPreferences sp = context.getSharedPreferences("dialog_validation_code_pre", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean("validation_code_boolean", flag);
		// commit writes synchronously, so a read that follows sees the new value.
		et.commit();
		
	}

	public static boolean getDialogValidationCodePref(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("dialog_validation_code_pre", Context.MODE_PRIVATE);
		// Returns false until the setter has run once.
		return sp.getBoolean("validation_code_boolean", false);
	}
	
}
