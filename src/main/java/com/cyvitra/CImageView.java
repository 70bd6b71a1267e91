/*
 * A SurfaceView with an opaque magenta background that registers itself as its own surface
 * callback. Its made flag tracks whether the drawing surface exists: it is set when the surface is
 * created and cleared when it is destroyed.
 */
package com.cyvitra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CImageView extends SurfaceView implements SurfaceHolder.Callback {
	
	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The color is in ARGB form, so 0xFFFF00FF is fully opaque with full red and blue and no
		// green.
		this.setBackgroundColor(0xFFFF00FF);
		sh = getHolder();
		sh.addCallback(this);
    }	
	
	public CImageView(Context context) {
		super(context);
		this.setBackgroundColor(0xFFFF00FF);
		sh = getHolder();
		sh.addCallback(this);
	}

	CyviTra lp;
	
	boolean made = false;
		
	SurfaceHolder sh;
	
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		made = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		made = false;
	}

}
