/*
 * Starts a freehand drawing mode on the host PaintMap by registering a TouchJob whose handlers
 * draw strokes, open the color and size picker, apply, and finish. show creates the DrawConfig on
 * first use, allocates the undo buffer and shows the apply and undo buttons. In marker mode it
 * also creates a blank overlay layer and switches the pen color to red. Each touch down takes a
 * snapshot before drawing, and both the finish and apply handlers free the undo buffer and release
 * the marker layer.
 */
package com.cyvitra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class DrawPad {
	public DrawPad(PaintMap pm) {
		this.pm = pm;
	}
	PaintMap pm;
	/**
	 * Set by the caller before show; when true, each touch calls drawPenMarker instead of drawPen.
	 */
	boolean marker;
	public void show() {
		if(pm.drawconfig == null)
			pm.drawconfig = new DrawConfig(pm);
		
	    if(marker) {
	        pm.drawconfig.mapMarker = Bitmap.createBitmap(pm.mapMain.getWidth(), pm.mapMain.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas can = new Canvas();
	        can.setBitmap(pm.drawconfig.mapMarker);
	        pm.drawconfig.color = Color.RED;
	    }
		pm.hideApply = false;
		pm.showApply = true;
		pm.imgApply.setVisibility(View.VISIBLE);
		
		if(pm.CHI) {
		    pm.text1.setText("請輕觸畫面繪畫");
		}
		else {
		    pm.text1.setText("Please touch the screen to draw.");
		}
		
		pm.drawconfig.newbuffer();
		
		pm.imgUndo.setVisibility(View.VISIBLE);
		
		View.OnClickListener listen = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(pm.drawconfig.ibuffer != null)
					pm.drawconfig.undo();
			}
		};
		
		pm.imgUndo.setOnClickListener(listen);
		
		TouchJob tjob = new TouchJob();
		tjob.touch = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				int act = ev.getAction();
				int x = (int) ev.getRawX();
				int y = (int) ev.getRawY();
				
				// Raw screen touches with y greater than the image view's height are ignored.
				if(y <= pm.imgView.getHeight()) {
				
				if(act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_DOWN) {
				
					pm.drawconfig.x = x;
					pm.drawconfig.y = y;
					if(act == MotionEvent.ACTION_DOWN) {
						// The snapshot is taken before the first segment, so undo returns to the
						// image as it was before this stroke.
						pm.drawconfig.putbuffer();
						pm.imgUndo.setVisibility(View.VISIBLE);
					}
					
					
					if(marker)
					    pm.drawconfig.drawPenMarker();
					else
					    pm.drawconfig.drawPen();
				}
				else if(act == MotionEvent.ACTION_UP) {
					// Ends the stroke, so the next touch starts a new line instead of joining the
					// last point.
					pm.drawconfig.drawing = false;
				}
				}
			}
		};
		tjob.touchFinish = new TouchJobInt() {
			
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				pm.loadFLB();
				pm.renderBack();
				
				
				pm.drawconfig.freebuffer();
				
				pm.hideApply = true;
				pm.updateText();
				pm.afterEffect();
				
				if(pm.drawconfig.mapMarker != null) {
				    pm.drawconfig.mapMarker.recycle();
				    pm.drawconfig.mapMarker = null;
				}
					
				pm.imgUndo.setVisibility(View.GONE);
				
		        // Fades the image view in over 300 ms after the session ends.
		        AlphaAnimation ani = new AlphaAnimation(0, 1);
		        ani.setDuration(300);
		        pm.imgView.startAnimation(ani);
			}
		};
		
		tjob.touchMenu = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				ColorPickEvent event = new ColorPickEvent() {

					@Override
					public void run(int color, int pix) {
						// The picker works in 0–100 and the pen in fifths of that; pen size 5
						// opens the bar at 25, and bar value 37 sets size 7 after truncation.
						DrawPad.this.pm.drawconfig.size = (int)(pix / 5f);
						DrawPad.this.pm.drawconfig.color = color;
						
					}
				};
				
				ColorPick pick = new ColorPick(DrawPad.this.pm, DrawPad.this.pm.drawconfig.color, DrawPad.this.pm.drawconfig.size * 5, event);
				pick.show();
			}
		};
		
		tjob.touchApply = new TouchJobInt() {
			
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
			    
				pm.drawconfig.freebuffer();
				pm.status = "Draw";
				pm.updateTextBase();
				pm.imgUndo.setVisibility(View.GONE);
				
			    if(pm.drawconfig.mapMarker != null) {
			        pm.drawconfig.mapMarker.recycle();
                    pm.drawconfig.mapMarker = null;
			    }
					
			}
		};
		
		// Adds the job to the host's touches list.
		pm.touches.add(tjob);
	}
}
