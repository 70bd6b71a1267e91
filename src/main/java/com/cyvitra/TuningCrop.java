/*
 * Lets the user crop the image with four sliders that trim pixels from the top, left, bottom and
 * right edges. The crop rectangle rr is kept in image coordinates. Each slider change moves one
 * edge, and refresh then redraws a preview on pm.mapMain from the untouched pm.mapRaw. The first
 * button cuts rr out into a new bitmap that replaces both mapMain and mapRaw, while the second
 * button and the touchFinish callback close the panel without cropping.
 */
package com.cyvitra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;

public class TuningCrop{
	View dd;
	ArrayList<MenuUnit> menu;
	PaintMap pm;
	TouchJob tjob;
	int prog;
	int prog2;
	/**
	 * show resets rr to the full image, and rr must be set before refresh runs.
	 */
	Rect rr;
	public TuningCrop() {}
		public TuningCrop(PaintMap pm) {
		this.pm = pm;
		prog = -1;
		prog2 = 0;
        if(pm.CHI)
            dd = View.inflate(pm, R.layout.cropchi, null);
        else
            dd = View.inflate(pm, R.layout.crop, null);
		pm.addContentView(dd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dd.setVisibility(View.GONE);
	}
		public void refresh()
		{
			// Clamping keeps rr at least 1x1. For example, on a 300-pixel-high image with top at
			// 200 and the bottom slider at 255, bottom becomes 45, is raised to 200, and then to
			// 201.
			if(rr.right < rr.left) rr.right = rr.left;
			if(rr.bottom < rr.top) rr.bottom= rr.top;
			if(rr.right - rr.left < 1) rr.right = rr.left + 1;
			if(rr.bottom - rr.top < 1) rr.bottom = rr.top + 1;
			Canvas cc = new Canvas();
			cc.setBitmap(pm.mapMain);
			// The whole of mapMain is cleared to opaque black and only the rr region of mapRaw is
			// copied back in place, so the trimmed margins show as black.
			cc.drawColor(0xff000000, PorterDuff.Mode.SRC);
			cc.drawBitmap(pm.mapRaw, rr, rr, null); 
			pm.renderBack();
		}
    public void show() {
    	rr = new Rect();
		rr.top = 0;
		rr.left = 0;
		rr.right = pm.mapMain.getWidth();
		rr.bottom = pm.mapMain.getHeight();
    	pm.list.setVisibility(View.GONE);
		pm.menuNow = false;
    	
    	final Button button1;
    	final Button button2;
    	
    	final SeekBar s1;
    	final SeekBar s2;
    	final SeekBar s3;
    	final SeekBar s4;
    	
    	
    	button1 = (Button)dd.findViewById(R.id.tune1);
    	button2 = (Button)dd.findViewById(R.id.tune2);

		s1 = (SeekBar)dd.findViewById(R.id.bartune1);
    	s2 = (SeekBar)dd.findViewById(R.id.bartune2);
    	s3 = (SeekBar)dd.findViewById(R.id.bartune3);
    	s4 = (SeekBar)dd.findViewById(R.id.bartune4);
    	
    	// Each slider ranges from 0 to 255, so no edge can be trimmed by more than 255 pixels.
    	s1.setMax(255);
    	s1.setProgress(0);
    	s2.setMax(255);
    	s2.setProgress(0);
    	s3.setMax(255);
    	s3.setProgress(0);
    	s4.setMax(255);
    	s4.setProgress(0);
    
    	button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// The new bitmap has exactly rr's size, and rr2 spans all of it, so the source
				// region maps one to one.
				Bitmap tmp = Bitmap.createBitmap(rr.width(), rr.height(), Bitmap.Config.ARGB_8888);
				Rect rr2 = new Rect();
				rr2.top = 0;
				rr2.left = 0;
				rr2.right = tmp.getWidth();
				rr2.bottom = tmp.getHeight(); 
				Canvas cc = new Canvas();
				cc.setBitmap(tmp);
				cc.drawColor(0xff000000, PorterDuff.Mode.SRC);
				cc.drawBitmap(pm.mapRaw, rr, rr2, null);
				pm.mapMain.recycle();
				pm.mapMain = tmp;
				pm.mapRaw.recycle();
				// mapRaw gets its own mutable copy, so later edits to mapMain do not change the
				// raw image. The old bitmaps are recycled after their last use.
				pm.mapRaw = tmp.copy(Bitmap.Config.ARGB_8888, true);
				dd.setVisibility(View.GONE);
				pm.removeTouch();
				pm.renderBack();
			}
		});

    	button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dd.setVisibility(View.GONE);
				pm.removeTouch();
				pm.renderBack();
			}
		});
    	
    	s1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rr.top = seekBar.getProgress();
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
    	});
    	
    	s2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rr.left = seekBar.getProgress();
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
    	});
    	
    	s3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rr.bottom = pm.mapMain.getHeight() - seekBar.getProgress();
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
    	});

    	s4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The bottom and right sliders count from the far edge. On an 800-pixel-wide
				// image, s4 at 100 puts rr.right at 700.
				rr.right = pm.mapMain.getWidth() - seekBar.getProgress();
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
    	});
    	

		TouchJob tjob = new TouchJob();
		tjob.touchFinish = new TouchJobInt(){
			public void run(PaintMap pm, MotionEvent ev) {
				dd.setVisibility(View.GONE);
    			pm.loadFLB();
    			pm.renderBack();
				}
		};
		pm.touches.add(tjob);
        dd.setVisibility(View.VISIBLE);
    }
}
