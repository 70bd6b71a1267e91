/*
 * Loads user settings from the private "CyviTra" preferences when constructed and writes them back
 * in save. Only six fields are persisted; bokehSize, bokehForce and flash are set to fixed values
 * on every construction.
 */
package com.cyvitra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * //自動保存、使用言語設定など
 */
public class Setting {
	Activity activity;
	boolean autosave;
	boolean english;
	int noteVersion;
	int bokeh; 
	int resolution; //最大解像度
	int bokehSize ; //処理セルサイズ
	int bokehForce;
	boolean flash;
	int eyeBorder;
	public Setting( Activity p ) {
		activity = p;
		
		// The defaults apply until save has run.
		SharedPreferences ss = activity.getSharedPreferences("CyviTra", Context.MODE_PRIVATE);
		autosave = ss.getBoolean("autosave",false) ;	
		english = ss.getBoolean( "english", false );
		noteVersion = ss.getInt( "noteVersion", 0 );
		bokeh = ss.getInt( "bokeh", 12 );
		resolution = ss.getInt( "resolution", 800 );
		// These three are never read from or written to preferences, so changes to them last only
		// as long as this instance.
		bokehSize = 100;
		bokehForce = 10;
		flash = false;
		eyeBorder = ss.getInt( "eyeBorder", 2 );
	}
	public void save(){
		SharedPreferences ss = activity.getSharedPreferences( "CyviTra" , Context.MODE_PRIVATE);
		SharedPreferences.Editor ee = ss.edit();
		ee.putBoolean( "autosave" , autosave );
		ee.putBoolean( "english", english );
		ee.putInt( "noteVersion", noteVersion );
		ee.putInt( "bokeh", bokeh );
		ee.putInt( "resolution", resolution );
		ee.putInt( "eyeBorder", eyeBorder );
		// The key names here must match those read in the constructor, or saved values are not
		// found and the defaults come back.
		ee.commit();
	}

}
