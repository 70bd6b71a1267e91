/*
 * Runs a touch-driven brush effect on pm.mapMain with up to four undo snapshots. show() allocates
 * undo storage and registers tjob in pm.touches. A touch-down saves a snapshot, and each down or
 * move calls drawPen, which maps screen points to bitmap pixels and passes the segment to ep.
 * Finish reloads through loadFLB and discards the strokes, while apply keeps them. Both free the
 * buffer, and the null ibuffer then makes drawPen and undo do nothing.
 */
package com.cyvitra;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class EffectPad 
{
	TouchJob tjob;
	PaintMap pm;
	EffectPadInt ep;
	IntBuffer ibuffer;
	String effectStatus;
	Runnable afterEffect;
	int clipimg;
	public EffectPad(PaintMap pm)
	{
		this.pm = pm;
		tjob = new TouchJob();
		tjob.touch = new TouchJobInt()
		{
			public void run(PaintMap pm, MotionEvent ev)
			{
				int act = ev.getAction();
		    	int x = (int) ev.getRawX();
		    	int y = (int) ev.getRawY();
				// Touches below the image view's height are ignored, as in DrawPad.
				if (y > pm.imgView.getHeight()) return;
		    	if (act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_DOWN)
		    	{
		    		EffectPad.this.x = x;
		    		EffectPad.this.y = y;
		    		if (act == MotionEvent.ACTION_DOWN)
		    		{
		    			// The snapshot is taken before drawPen, so undo restores the image as it
		    			// was before this stroke.
		    			putbuffer();
		    			pm.imgUndo.setVisibility(View.VISIBLE);
		    		}

		    		// drawPen shares x, y, dx, dy and drawing with this handler, so it runs under
		    		// the EffectPad lock.
		    		synchronized (EffectPad.this)
		    		{
		    			drawPen();
		    		}
		    	}
		    	else if (act == MotionEvent.ACTION_UP)
		    	{
		    		// Clearing drawing makes the next stroke start at its own touch point rather
		    		// than joining the last one.
		    		drawing = false;
		    		lastX = 9999;
		    		lastY = 9999;
		    	}
				
			}
		};
		tjob.touchFinish = new TouchJobInt()
		{
			public void run(PaintMap pm, MotionEvent ev)
			{
				pm.loadFLB();
	    		pm.renderBack();
	    		freebuffer();
	    		pm.hideApply = true;
				pm.updateText();
				pm.afterEffect();
				pm.imgUndo.setVisibility(View.GONE);
	    		// Fades the image view in over 300 ms after the reload.
	    		AlphaAnimation ani = new AlphaAnimation(0f, 1f);
				ani.setDuration(300);
				pm.imgView.startAnimation(ani);
				if (afterEffect != null) afterEffect.run();
			}			
		};
		tjob.touchApply = new TouchJobInt()
		{
			public void run(PaintMap pm, MotionEvent ev)
			{
				freebuffer();
				pm.status = effectStatus;
				pm.updateTextBase();
				pm.imgUndo.setVisibility(View.GONE);
				EffectPad.this.pm.render.refreshEffect();
				if (afterEffect != null)afterEffect.run();
			}			
		};
	}

	public void newbuffer()
	{
		// Storage is sized width × height × 4 bytes, e.g. 100×50 gives 20000.
		PaintMap.effectUndoAlloc(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4);
		
		ibuffer = pm.render.makeBuffer(pm.mapMain);
		((Buffer) ibuffer).rewind();
		
		undoCount = 0;
	}

	public void freebuffer()
	{
		PaintMap.effectUndoFree(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4);
		
		ibuffer = null;
		undoCount = 0;
	}

	public void putbuffer()
	{
		// copyPixelsToBuffer advances the buffer position, so the rewind below is needed before
		// the next copy or read.
		pm.mapMain.copyPixelsToBuffer(ibuffer);
		
		PaintMap.effectUndoWrite(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4, ibuffer);
		
		((Buffer) ibuffer).rewind();
		undoCount++;
		// Counts snapshots but caps at 4, so five strokes still allow only four undos.
		if (undoCount > 4) undoCount = 4;
	}

	public void undo()
	{
		if (undoCount >= 1)
		{
			((Buffer) ibuffer).rewind();
			
			PaintMap.effectUndoRead(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4, ibuffer);
			// Reads the saved pixels back into mapMain, then rewinds for the next use.
			pm.mapMain.copyPixelsFromBuffer(ibuffer);
			
			((Buffer) ibuffer).rewind();
			undoCount--;
			
			pm.renderBack();
		}

	}

	int undoCount;
	String tipChi;
	String tip;
	public void show()
	{
		pm.hideApply = false;
		pm.showApply = true;
		pm.imgApply.setVisibility(View.VISIBLE);

		tipChi = "請輕觸畫面加入";
		tip = "Please touch the screen to add.";
		
		if (pm.CHI) pm.text1.setText(tipChi);
		else pm.text1.setText(tip);
		
		newbuffer();
		pm.imgUndo.setVisibility(View.VISIBLE);
		pm.imgUndo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// After apply or finish, ibuffer is null and the button does nothing.
				if (ibuffer != null) undo();
			}
		});

		// Registered last, after newbuffer, so the first touch-down already has a buffer.
		pm.touches.add(tjob);
	}
	
	public void drawPen()
	{
		if (ibuffer == null) return;

		int fx, fy;

		// The first point of a stroke draws from the touch point itself, later ones from the
		// previous point in dx, dy.
		if (!drawing)
		{
			fx = x;
			fy = y;
		}
		else
		{
			fx = dx;
			fy = dy;
		}

		Rect r = pm.imgPlacement;

		float ox = fx - r.left;
		float oy = fy - r.top;

		// Screen to bitmap pixels via imgPlacement: left 100, right 600, bitmap width 1000, raw x
		// 350 gives 250/500 × 1000 = 500.
		fx = (int) ((ox /(r.right - r.left)) * pm.mapMain.getWidth());
		fy = (int) ((oy /(r.bottom - r.top)) * pm.mapMain.getHeight());
		int qx, qy;
		
		qx = x;
		qy = y;

		ox = qx - r.left;
		oy = qy - r.top;

		qx = (int) ((ox /(r.right - r.left)) * pm.mapMain.getWidth());
		qy = (int) ((oy /(r.bottom - r.top)) * pm.mapMain.getHeight());

		// ep is never set in this class and must be assigned before drawing starts.
		ep.draw(this, fx, fy, qx, qy);
		
		dx = x;
		dy = y;
		drawing = true;

		pm.renderBack();
	}

	long lastDraw;
	int lastX, lastY;
	int dx, dy;
	/**
	 * Latest raw screen touch position, copied to dx, dy after each draw.
	 */
	int x, y;
	int size;
	int color;
	int tmpcolor;
	boolean drawing;
}
