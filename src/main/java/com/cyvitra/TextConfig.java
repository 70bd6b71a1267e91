/*
 * Keeps the text tool's size, color, font and rotation flag, reading them from SharedPreferences
 * in the constructor and writing them back with save. loadfont turns the stored font name into a
 * Typeface, and it falls back to the platform default whenever the font cannot be found or opened.
 * drawText combines these settings with the touch fields ix, iy, dx, dy and degree to stamp
 * textMade onto pm.mapMain, then asks pm to redraw.
 */
package com.cyvitra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

/**
 * Holds the text tool settings, saved under the "CyviTra" preferences, and draws the text onto
 * pm.mapMain along a rotatable baseline.
 */
public class TextConfig{
	int size; int color; String fontpath; 
	Typeface face;
	PaintMap pm;
	int x, y, oldx, oldy, dx, dy, ix, iy;
	/**
	 * degree is in radians, because drawText passes it straight to Math.cos and Math.sin.
	 */
	double degree = 0;
	String textMade; boolean textrotate;
	int font;
	public TextConfig(PaintMap paintMap) {
		pm = paintMap;
		textMade = "";
		SharedPreferences ss = pm.getSharedPreferences("CyviTra", Context.MODE_PRIVATE);
		size = ss.getInt("fontsize", 34);
		color = ss.getInt("fontcolor", Color.BLACK);
		fontpath = ss.getString("fontpath", "default font");
		textrotate = ss.getBoolean("textrotate", true);
		loadfont(fontpath);
		
	}
	public void save()
	{
		SharedPreferences ss = pm.getSharedPreferences("CyviTra", Context.MODE_PRIVATE);
		SharedPreferences.Editor ee = ss.edit();
		ee.putInt("fontsize", size);
		ee.putInt("fontcolor", color);
		ee.putString("fontpath", fontpath);
		ee.putBoolean("textrotate", textrotate);
		ee.commit();
	}
	public void loadfont(String path)
	{
		// Names are matched case-insensitively. Any name other than the two built-in ones is
		// treated as a file name inside the Little Photo folder of external storage.
		if(path.equalsIgnoreCase("default font")){
			face = Typeface.create((String)null,Typeface.NORMAL );
		}
		else
		if(path.equalsIgnoreCase("Journal.ttf")){
			try{
				face = Typeface.createFromAsset(pm.getAssets(), "JOURNAL.TTF");
			}
			catch(RuntimeException rr) { //system may fail to open asset file
				face = Typeface.create((String)null,Typeface.NORMAL );
			}
		}
		else
		{
		File file = Environment.getExternalStorageDirectory();
		String path2 = file.getAbsolutePath();
		path2 = path2 + "/Little Photo/";
		File p2 = new File(path2);
		if(!p2.exists()) { //cannt open file
            face = Typeface.create((String)null,Typeface.NORMAL );
            return;
		}
		path2 = path2 + path;
		p2 = new File(path2);
        if(!p2.exists()) { //cannt open file
            face = Typeface.create((String)null,Typeface.NORMAL );
            return;
        }
        try{
		face = Typeface.createFromFile(p2);
        }
        catch(RuntimeException rr)
        {
            face = Typeface.create((String)null,Typeface.NORMAL );
        }
		}
		
	}
	
	public void drawText()
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setTypeface(face);
		paint.setAntiAlias(true);
		// loadFLB runs before the canvas is bound, so the text is drawn onto pm.mapMain as it
		// stands after that call.
		pm.loadFLB();
		Canvas can = new Canvas();
		can.setBitmap(pm.mapMain);
		x = ix - dx;
		y = iy - dy;
		int qx1 = x;
		int qy1 = y;
		if(textrotate == false) {
			degree = 0;
		}
		// The baseline runs 400 pixels from (x, y) at angle degree. Degree 0 gives an end point of
		// (x+400, y), and degree π/2 gives (x, y+400), so the text runs down the screen.
		int qx2 = (int)(x + 400 * Math.cos(degree));
		int qy2 = (int)(y + 400 * Math.sin(degree));
		Path pp = new Path();
		pp.moveTo(qx1, qy1);
		pp.lineTo(qx2, qy2);
		can.drawTextOnPath(textMade, pp, 0, 0, paint);
		pm.renderBack();
	}
	
	
}
