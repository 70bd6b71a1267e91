/*
 * Holds the shutter toggle, read from the activity's private preferences at construction with
 * false as the default; save writes it back with a synchronous commit.
 */
package com.cyvitra;

import android.content.Context;
import android.content.SharedPreferences;

public class CamSetting {
	public CamSetting(CyviTra lp) {
		this.lp = lp;
		SharedPreferences ss = lp.getPreferences(Context.MODE_PRIVATE);
		shutter = ss.getBoolean("shutter", false);
	}
	boolean shutter;
	CyviTra lp;
	public void save() {
		SharedPreferences ss = lp.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ee = ss.edit();
		ee.putBoolean("shutter", shutter);
		ee.commit();
	}
}
