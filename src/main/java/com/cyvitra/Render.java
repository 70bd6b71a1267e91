/*
 * Applies photo effects for the editor held in pm. Most methods copy a source bitmap's pixels into
 * a direct IntBuffer with makeBuffer, pass that buffer and its pixel count (often with width and
 * height) to a static PaintMap routine, and write the result into the target bitmap with
 * drawBuffer. Other methods draw straight onto pm.mapMain with Canvas, or first open a ColorPick,
 * a tuning slider or an EffectPad whose callback draws later, reading the shared fields mapRaw,
 * mapMain, color, size, clip and mapTmp. Slider listeners rerun a matching _sub method on
 * pm.mapRaw and pm.mapMain, then call pm.renderBack.
 */
package com.cyvitra;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Random;

public class Render {
	/**
	 * Editor the effects read resources from and draw into; several methods replace pm.mapMain
	 * with a new bitmap outright.
	 */
	PaintMap pm;
	
	/**
	 * One generator shared by every scatter, rotation and jitter below; it is not seeded
	 * explicitly, so results differ from run to run.
	 */
	Random rand;
	/**
	 * Companion renderer built with both the editor and a reference back to this instance.
	 */
	RenderEx renderEx;

	public Render(PaintMap pm)
	{
		this.pm = pm;
		rand = new Random();
		// Starting color offered by the first ColorPick; picker callbacks overwrite it.
		color = Color.BLACK;
		renderEx = new RenderEx(pm, this);
	}
	
	
	/**
	 * Redraws the editor view, then rebuilds pm.list's buffer; the Garden and Metal picker
	 * callbacks call it after they finish drawing into mapMain.
	 */
	public void refreshEffect()
	{
		pm.renderBack();
		pm.list.makeBuffer();
	}
	
	/**
	 * Convenience overload: decodes drawable id through pm's resources and copies it as
	 * makeBuffer(Bitmap) does; only the buffer is returned.
	 */
	public IntBuffer makeBuffer(int id)
	{
		return this.makeBuffer(BitmapFactory.decodeResource(pm.getResources(), id));
	}
	
	/**
	 * Copies every pixel of mapRaw into a new direct IntBuffer positioned at 0, ready for an
	 * effect routine and then drawBuffer. Each render method makes its own fresh buffer.
	 */
	public IntBuffer makeBuffer(Bitmap mapRaw)
	{
		IntBuffer ib = null;
		
		int h = mapRaw.getHeight();
		int w = mapRaw.getWidth();
		
		int ii = 0;
		
		// Four bytes per ARGB_8888 pixel; a 640x480 bitmap needs 1,228,800 bytes, which the int
		// view exposes as 307,200 entries, one per pixel.
		int len = w * h * 4;
		
		while (ib == null)
		try
		{
			ib = ByteBuffer.allocateDirect(len).asIntBuffer();
			// copyPixelsToBuffer writes from the current position and advances it, so the position
			// is set to 0 before the copy and rewound after; without the second rewind the effect
			// and drawBuffer would start at the end of the data.
			ib.position(0);
			mapRaw.copyPixelsToBuffer(ib);
			ib.position(0);
		}
		catch (OutOfMemoryError e)
		{
			// If the allocation or the copy runs out of memory, a collection is requested and both
			// are tried again, up to ten times before the error is passed on.
			if (ii >= 10) throw new OutOfMemoryError();
			System.gc();
			ii++;
			// If the copy rather than the allocation failed, ib is already set; clearing it is
			// what makes the loop retry instead of returning a partly filled buffer.
			ib = null;
		}
		
		// Never null here: the loop ends only with a filled buffer or by throwing.
		return ib;
	}

	/**
	 * len is a byte count, not a pixel count; the int view holds len/4 entries. A new direct
	 * buffer starts zero-filled. On out-of-memory it is tried again, as makeBuffer does.
	 */
	@SuppressWarnings("static-access")
	public IntBuffer makeBlankBuffer(int len)
	{
		IntBuffer ib = null;
		
		
		int ii = 0;
		
		while (ib == null)
		try
		{
			ib = ByteBuffer.allocateDirect(len).asIntBuffer();
		}
		catch (OutOfMemoryError e)
		{
			// With ii counting failures, the eleventh failed attempt (ii already 10) rethrows as a
			// fresh OutOfMemoryError.
			if (ii >= 10) throw new OutOfMemoryError();
			System.gc();
			ii++;
			ib = null;
		}
		
		return ib;
	}

	
	/**
	 * Takes pixels and converts to bytes: 100x100 gives 40,000 bytes, seen as 10,000 ints.
	 */
	public IntBuffer makeBlankBuffer(int w, int h)
	{
		return makeBlankBuffer(w * h * 4);
	}
	
	
	/**
	 * copyPixelsFromBuffer reads from the current position, so the buffer is rewound first; it
	 * must hold at least as many pixels as mapMain, so mapMain should not be larger than the
	 * bitmap the buffer came from.
	 */
	public void drawBuffer(IntBuffer bufferAsInt, Bitmap mapMain)
	{
		bufferAsInt.position(0);
		mapMain.copyPixelsFromBuffer(bufferAsInt);
	}
	
	/**
	 * Pattern shared by the plain effect methods: copy mapRaw, let the PaintMap routine rework the
	 * buffer with pixel count, width and height, then copy into mapMain, which therefore needs
	 * mapRaw's size. The leading 327 is passed unchanged to every PaintMap routine in this class.
	 */
	public void renderLomo(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Same pipeline as renderLomo, with effectLomo2.
	 */
	public void renderLomo2(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Same pipeline, with effectLomo3.
	 */
	public void renderLomo3(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo3(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Same pipeline, with effectLomo4.
	 */
	public void renderLomo4(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo4(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Same pipeline, with effectLomo5.
	 */
	public void renderLomo5(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo5(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Same pipeline, with effectLomo6.
	 */
	public void renderLomo6(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLomo6(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Same pipeline, with effectDream.
	 */
	public void renderDream(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		makeBuffer(mapRaw);
		PaintMap.effectDream(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Two-input effect: the vintage1 texture is stretched to mapRaw's size and handed to PaintMap
	 * through effectMemMake and effectMemPut, then effectVintage1 runs on mapRaw's pixels and
	 * effectMemClean follows before the result reaches mapMain.
	 */
	public void renderVintage1(Bitmap mapRaw, Bitmap mapMain)
	{
		Bitmap mapvin1 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.vintage1);
		Bitmap mapvin2 = Bitmap.createBitmap(mapRaw.getWidth(), mapRaw.getHeight(), Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(mapvin2);
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = mapRaw.getWidth();
		dst.bottom = mapRaw.getHeight();
		// A null source rect means the whole texture, scaled to fill dst, so a texture of any size
		// ends up exactly mapRaw's size.
		can.drawBitmap(mapvin1, (Rect)null, dst, null);
		// The decoded texture is recycled once drawn; only the scaled copy in mapvin2 is used from
		// here on.
		mapvin1.recycle();
		// effectMemMake gets the pixel count before effectMemPut passes the texture's buffer;
		// because mapvin2 was created at mapRaw's size, its buffer holds exactly that many pixels.
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		IntBuffer ib2 = makeBuffer(mapvin2);
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib2);
		// Requests a collection before the second full-size buffer is allocated.
		System.gc();
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectVintage1(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		// effectMemClean runs after the effect and before the copy; renderAngel, renderGrand and
		// renderCoal instead copy into mapMain first and clean afterwards.
		PaintMap.effectMemClean(327, 0);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Same steps as renderVintage1 with the vintage2 texture and effectVintage2.
	 */
	public void renderVintage2(Bitmap mapRaw, Bitmap mapMain)
	{
		Bitmap mapvin1 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.vintage2);
		Bitmap mapvin2 = Bitmap.createBitmap(mapRaw.getWidth(), mapRaw.getHeight(), Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(mapvin2);
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = mapRaw.getWidth();
		dst.bottom = mapRaw.getHeight();
		can.drawBitmap(mapvin1, (Rect)null, dst, null);
		mapvin1.recycle();
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		IntBuffer ib2 = makeBuffer(mapvin2);
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib2);
		System.gc();
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectVintage2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		PaintMap.effectMemClean(327, 0);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Runs effectVintage3 into mapMain, then multiplies drawable id over all of mapMain, stretched
	 * to its size; white texture pixels leave the result as is, darker ones darken it.
	 */
	public void renderVintage3(Bitmap mapRaw, Bitmap mapMain, int id)
	{
		Bitmap mapvin1 = BitmapFactory.decodeResource(pm.getResources(), id);
		
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectVintage3(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// MULTIPLY gives each channel src × dst, so the texture can only darken what is below.
		paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		
		Canvas can = new Canvas();
		can.setBitmap(mapMain);
		Rect dst = new Rect();
		dst.top = 0;
		dst.left = 0;
		dst.right = mapMain.getWidth();
		dst.bottom = mapMain.getHeight();
		can.drawBitmap(mapvin1, null, dst, paint);
	}
	
	/**
	 * Pipeline with effect1, which receives only the pixel count, not width and height.
	 */
	public void render(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effect1(327, ib, mapRaw.getWidth() * mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBlur, pixel count only.
	 */
	public void renderBlur(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBlur(327, ib, mapRaw.getWidth() * mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectWhiteSkin, pixel count only.
	 */
	public void renderWhiteSkin(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWhiteSkin(327, ib, mapRaw.getWidth() * mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBW, pixel count only.
	 */
	public void renderBW(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBW(327, ib, mapRaw.getWidth() * mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBWFilm, including width and height.
	 */
	public void renderBWFilm(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBWFilm(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Pipeline with effectWhiteStory.
	 */
	public void renderWhiteStory(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWhiteStory(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectHeavy.
	 */
	public void renderHeavy(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectHeavy(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Pipeline with effectOutage.
	 */
	public void renderOutage(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectOutage(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBokeh; dist is passed through as the extra last argument.
	 */
	public void renderBokeh(Bitmap mapRaw, Bitmap mapMain, int dist)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBokeh(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight(), dist);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Runs effectInstant into mapMain, then builds a new 480x640 card: a centred square crop of
	 * mapMain is scaled into a 432x432 window 24 px in from the top-left, on a fixed background
	 * color. The card becomes pm.mapMain and the passed mapMain is recycled, so callers must not
	 * draw with it afterwards.
	 */
	public void renderInstantFilm(Bitmap mapRaw, Bitmap mapMain, PaintMap pm)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectInstant(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		// Card size is fixed whatever the photo size.
		Bitmap map2 = Bitmap.createBitmap(480, 640, Config.ARGB_8888);
		this.drawBuffer(ib, mapMain);
		Canvas can = new Canvas();
		can.setBitmap(map2);
		can.drawColor(0xfff0f2e7);
		
		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		
		Rect src = new Rect();
		src.top = 0;
		src.left = 0;
		src.right = w;
		src.bottom = h;
		// Centred square crop: for 480x640, h > w trims (640-480)/2 = 80 rows top and bottom,
		// keeping rows 80..560. An odd difference leaves the crop one pixel off square, which the
		// scaling absorbs.
		if (h > w)
		{
			src.top += ((h - w) / 2);
			src.bottom -= ((h - w) / 2);
		}
		if (w > h)
		{
			src.left += ((w - h) / 2);
			src.right -= ((w - h) / 2);
		}
		
		Rect dst = new Rect();
		int border = 24;
		// wh = 480 - 2·24 = 432, so the window spans 24..456 both ways, leaving 184 px below it on
		// the 640-high card.
		int wh = (480-border*2);
		dst.top = border;
		dst.left = border;
		dst.right = border + wh;
		dst.bottom = border + wh;
		
		can.drawBitmap(mapMain, src, dst, null);
		
		// The card replaces the editor's main bitmap; the old one is recycled right after and
		// would throw if drawn with later.
		pm.mapMain = map2;
		mapMain.recycle();
	}

	/**
	 * Same card as renderInstantFilm without effectInstant: pm.loadFLB runs first and the crop is
	 * taken from mapMain as it stands.
	 */
	public void renderInstantFilmPure(Bitmap mapRaw, Bitmap mapMain, PaintMap pm)
	{
		pm.loadFLB();
		Bitmap map2 = Bitmap.createBitmap(480, 640, Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(map2);
		can.drawColor(0xfff0f2e7);
		
		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		
		Rect src = new Rect();
		src.top = 0;
		src.left = 0;
		src.right = w;
		src.bottom = h;
		if (h > w)
		{
			src.top += ((h - w) / 2);
			src.bottom -= ((h - w) / 2);
		}
		if (w > h)
		{
			src.left += ((w - h) / 2);
			src.right -= ((w - h) / 2);
		}
		
		Rect dst = new Rect();
		int border = 24;
		int wh = (480-border*2);
		dst.top = border;
		dst.left = border;
		dst.right = border + wh;
		dst.bottom = border + wh;
		
		can.drawBitmap(mapMain, src, dst, null);
		
		pm.mapMain = map2;
		mapMain.recycle();
	}
	
	/**
	 * Variant on a 480x580 card with a 32 px border: the window is 416x416 at 32..448, leaving 132
	 * px below it.
	 */
	public void renderInstantFilmPure2(Bitmap mapRaw, Bitmap mapMain, PaintMap pm)
	{
		pm.loadFLB();
		Bitmap map2 = Bitmap.createBitmap(480, 580, Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(map2);
		can.drawColor(0xffffffee);
		
		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		
		Rect src = new Rect();
		src.top = 0;
		src.left = 0;
		src.right = w;
		src.bottom = h;
		if (h > w)
		{
			src.top += ((h - w) / 2);
			src.bottom -= ((h - w) / 2);
		}
		if (w > h)
		{
			src.left += ((w - h) / 2);
			src.right -= ((w - h) / 2);
		}
		
		Rect dst = new Rect();
		int border = 32;
		int wh = (480-border*2);
		dst.top = border;
		dst.left = border;
		dst.right = border + wh;
		dst.bottom = border + wh;
		
		can.drawBitmap(mapMain, src, dst, null);
		
		pm.mapMain = map2;
		mapMain.recycle();
	}
	
	/**
	 * Pure2's card plus faint shading along the top and bottom edges.
	 */
	public void renderInstantFilmPure3(Bitmap mapRaw, Bitmap mapMain, PaintMap pm)
	{
		pm.loadFLB();
		Bitmap map2 = Bitmap.createBitmap(480, 580, Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(map2);
		can.drawColor(0xffffffee);
		
		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		
		Rect src = new Rect();
		src.top = 0;
		src.left = 0;
		src.right = w;
		src.bottom = h;
		if (h > w)
		{
			src.top += ((h - w) / 2);
			src.bottom -= ((h - w) / 2);
		}
		if (w > h)
		{
			src.left += ((w - h) / 2);
			src.right -= ((w - h) / 2);
		}
		
		Rect dst = new Rect();
		int border = 32;
		int wh = (480-border*2);
		dst.top = border;
		dst.left = border;
		dst.right = border + wh;
		dst.bottom = border + wh;
		
		can.drawBitmap(mapMain, src, dst, null);
		
		Paint paint = new Paint();
		
		// Nearly transparent black; ten overlapping lines of width 10 down to 1 add up, darkest
		// nearest the edge.
		paint.setColor(0x09000000);
		for (int k = 0; k < 10; k++)
		{
			paint.setStrokeWidth(10-k);
			// Lines lie at y 580..585 on a 580-high card and run from x -5 to 490, past both
			// sides; only the part of each stroke above 580 lands, so a width-10 line on 580
			// shades rows 575..579.
			can.drawLine(-5, 580+rand.nextInt(6), 480+10, 580+rand.nextInt(6), paint);
		}
		
		paint.setColor(0x09000000);
		for (int k = 0; k < 10; k++)
		{
			paint.setStrokeWidth(10-k);
			// Mirror at the top edge: y 0 down to -5, so only the lower half of each stroke lands
			// on the card.
			can.drawLine(-5, 0-rand.nextInt(6), 480+10, 0-rand.nextInt(6), paint);
		}
		
		
		pm.mapMain = map2;
		mapMain.recycle();
	}
	
	
	/**
	 * Pipeline with effectTest.
	 */
	public void renderTest(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTest(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}	
	
	/**
	 * Pipeline with effectBadlens01.
	 */
	public void renderBadlens01(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBadlens01(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}		
	
	/**
	 * Mem sequence where ib itself is given to effectMemPut before effectBadlens02 runs on it, so
	 * the second input is mapRaw's own pixels.
	 */
	public void renderBadlens02(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib);
		PaintMap.effectBadlens02(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		PaintMap.effectMemClean(327, 0);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * effectBadlens01, then the old2 texture multiplied over all of mapMain.
	 */
	public void renderBadlens03(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBadlens01(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		Bitmap bm = BitmapFactory.decodeResource(pm.getResources(), R.drawable.old2);
		Canvas can = new Canvas();
		can.setBitmap(mapMain);
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.bottom = mapMain.getHeight();
		dst.right = mapMain.getWidth();
		can.drawBitmap(bm, null, dst, p);
	}	
	
	/**
	 * effectBadlens04, then the whole of mapMain multiplied by one fixed color, which tints it.
	 */
	public void renderBadlens04(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBadlens04(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		
		Paint p = new Paint();
		p.setColor(0xffffca6e);
		p.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.bottom = mapMain.getHeight();
		dst.right = mapMain.getWidth();
		
		Canvas can = new Canvas();
		can.setBitmap(mapMain);
		can.drawRect(dst, p);
		
	}
	
	/**
	 * Same Mem sequence as renderBadlens02, with effectF28.
	 */
	public void renderF28(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib);
		PaintMap.effectF28(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		PaintMap.effectMemClean(327, 0);
		drawBuffer(ib, mapMain);
	}	
	
	public void renderRecall(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectRecall(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}	
	
	/**
	 * Mem sequence with effectAngel; here the result is copied into mapMain before effectMemClean.
	 */
	public void renderAngel(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib);
		PaintMap.effectAngel(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		PaintMap.effectMemClean(327, 0);
	}	
	
	/**
	 * Pipeline with effectTrace.
	 */
	public void renderTrace(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTrace(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}	
	
	/**
	 * Calls the static PaintMap.renderBlackApple, which takes the same arguments as the effect
	 * routines.
	 */
	public void renderBlackApple(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.renderBlackApple(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Calls the static PaintMap.renderGhost with the same arguments.
	 */
	public void renderGhost(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.renderGhost(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Bitmaps passed to the latest callback-driven method; ColorPick and EffectPad callbacks read
	 * them through Render.this, so starting another such effect changes what earlier callbacks
	 * see.
	 */
	Bitmap mapRaw;
	Bitmap mapMain;
	
	/**
	 * Last color chosen in a picker, also offered as the starting color of the next one.
	 */
	int color;
	/**
	 * Last size chosen; pad callbacks turn 0 into 1 because it is used as a scale and as a grid
	 * step.
	 */
	int size;
	/**
	 * Drawable resource id that renderStar stamps, stored before its picker opens.
	 */
	int clip;
	
	/**
	 * Most recent touch pad; each picker callback that opens a pad replaces it.
	 */
	EffectPad epad;
	
	/**
	 * Opens a ColorPick with the stored color and size 50; its callback redraws mapMain from
	 * mapRaw, paints two layers of curved blades rising from the bottom edge in the picked color,
	 * and refreshes. Picking again restarts from mapRaw, so blades never pile up.
	 */
	public void renderGarden(Bitmap mapRaw, Bitmap mapMain)
	{

		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		ColorPickEvent event = new ColorPickEvent() {
			
			public void run(int color, int size)
		    {
				int width = Render.this.mapMain.getWidth();
				int height = Render.this.mapMain.getHeight();
				
				Canvas can = new Canvas();
				can.setBitmap(Render.this.mapMain);
				// Each pick starts from the unmodified source, discarding earlier blades.
				can.drawBitmap(Render.this.mapRaw, new Matrix(), null);
				
				Paint paint = new Paint();
				paint.setColor(color);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Style.FILL_AND_STROKE);
				
				float s2 = size;
				
				Random rand = new Random();
				
				// Blade base width; 640 px wide gives 5 px.
				int glasswidth = width / 128;
				
				// First layer: a blade every 5 px across the width, each a closed shape of two
				// quadratic curves meeting at a random tip.
				for (int k = 0; k < width; k+=5)
				{
					Path path = new Path();
					
					int x = k;
					int y = height;
					// Sway of up to width/5 either way. nextInt needs a positive bound, so width
					// must be at least 5 and height at least 6 or these calls throw.
					int x1 = k+rand.nextInt(width/5)-rand.nextInt(width/5);
					// Tip height scales with size over 50: at 50 a blade rises up to height/3, at
					// 100 up to two thirds, at 0 it stays on the bottom edge.
					int y1 = (int) (height-rand.nextInt(height/3) * s2 / 50.0f);
					int x2 = x1+rand.nextInt(width/5)-rand.nextInt(width/5);
					int y2 = (int) (height-rand.nextInt(height/2) * s2 / 50.0f);
					
					path.moveTo(x, y);
					path.quadTo(x1, y1, x2, y2);
					// Returns to the base glasswidth + 1 px to the right, which gives the blade
					// its thickness.
					path.quadTo(x1+glasswidth, y1, x+glasswidth+1, y);
					path.lineTo(x, y);
					
					can.drawPath(path, paint);
				}

				// Second, denser layer every 3 px with shorter blades (height/6 and height/4
				// ranges).
				for (int k = 0; k < width; k+=3)
				{
					Path path = new Path();
					
					int x = k;
					int y = height;
					int x1 = k+rand.nextInt(width/5)-rand.nextInt(width/5);
					int y1 = (int) (height-rand.nextInt(height/6) * s2 / 50.0f);
					int x2 = x1+rand.nextInt(width/5)-rand.nextInt(width/5);
					int y2 = (int) (height-rand.nextInt(height/4) * s2 / 50.0f);
					
					path.moveTo(x, y);
					path.quadTo(x1, y1, x2, y2);
					path.quadTo(x1+glasswidth, y1, x+glasswidth+1, y);
					path.lineTo(x, y);
					
					can.drawPath(path, paint);
				}
				
				// Pushes the new blades to the view and to pm.list.
				refreshEffect();
		    }
			
		};
		ColorPick pick = new ColorPick(pm, color, 50, event);
		pick.show();
	}
	
	/**
	 * Stamps the clip drawable by dragging: a first picker (size 20) sets color and size, then an
	 * EffectPad opens whose draw callback stamps a tinted, randomly tilted copy scaled by size/100
	 * wherever the finger has moved far enough. The pad's menu reopens a picker that only changes
	 * color and size for later stamps.
	 */
	public void renderStar(Bitmap mapRaw, Bitmap mapMain, int clip)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		this.clip = clip;
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
				Render.this.color = color;
				Render.this.size = size;
				if (Render.this.size == 0) Render.this.size = 1;
				epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new EffectPadInt(){
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						
						// Throttle: nothing is drawn while both axes are within 60 px of the last
						// stamp; a move from (100,100) to (150,170) stamps because y changed by
						// 70.
						if (Math.abs(ep.lastX-dx) < 60 && Math.abs(ep.lastY-dy) < 60)
							return;
						
						// Only a drawn stamp moves the reference point.
						ep.lastX = dx;
						ep.lastY = dy;
						
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
						
						Paint paint2 = new Paint();
						paint2.setColor(Render.this.color);
						paint2.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
						
						// Two decodes of the same drawable: one is tinted, the other supplies the
						// alpha mask; both happen on every stamp.
						Bitmap star = BitmapFactory.decodeResource(pm.getResources(), Render.this.clip);
						Bitmap star2 = BitmapFactory.decodeResource(pm.getResources(), Render.this.clip);
						Bitmap star3 = Bitmap.createBitmap(star.getWidth(), star.getHeight(), Config.ARGB_8888);
						
						Rect rr = new Rect();
						rr.top = 0;
						rr.left = 0;
						rr.right = star.getWidth();
						rr.bottom = star.getHeight();
						
						Canvas cc = new Canvas();
						cc.setBitmap(star3);
						cc.drawBitmap(star, new Matrix(), null);
						// SCREEN with the picked color pulls every pixel toward it and also fills
						// the transparent area, which the next step removes.
						cc.drawRect(rr, paint2);
						// DST_IN keeps star3 only where the untouched copy is opaque, restoring
						// the drawable's outline after tinting.
						cc.drawBitmap(star2, new Matrix(), paint);
						
						Matrix mm = new Matrix();
						// Random tilt of 0..44 degrees either way.
						if (rand.nextInt(2) == 0)
							mm.postRotate(rand.nextInt(45));
						else
							mm.postRotate(rand.nextInt(45) * -1);
						// size 20 scales the stamp to 20 %, 100 to full size; size is at least 1
						// here because the callback replaced 0.
						float sx = Render.this.size / 100.0f;
						float sy = Render.this.size / 100.0f;
						mm.postScale(sx, sy);
						
						// createBitmap with a rotating matrix grows the bounds to fit, which is
						// why the stamp is centred on star4's own width and height.
						Bitmap star4 = Bitmap.createBitmap(star3, 0, 0, star3.getWidth(), star3.getHeight(), mm, true);
						
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);
						Paint ppp = new Paint();
						ppp.setAntiAlias(true);
						ppp.setDither(true);
						
						// Drawn onto pm.mapMain, centred on the touch point.
						can.drawBitmap(star4, dx-star4.getWidth()/2, dy-star4.getHeight()/2, ppp);
					}
				};
				// Menu touch on the pad reopens a picker seeded with the current color and size;
				// its callback only updates those fields.
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.show();
					}
				};
				epad.show();
			}
		};
		
		ColorPick pick = new ColorPick(pm, color, 20, event);
		pick.show();
	}
	
	/**
	 * Pipeline with effectGrace.
	 */
	public void renderGrace(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectGrace(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effecte450.
	 */
	public void rendere450(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effecte450(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Renders with the initial tune, then installs a slider listener on pm.tuning that rerenders
	 * on every progress change, and shows the panel with effectMenu as its menu and tune as the
	 * start position.
	 */
	public void renderQuickDraw(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectQuickPaint(327, ib, mapRaw.getWidth() * mapRaw.getHeight(),
					mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);

		// The listener reads pm.mapRaw and pm.mapMain when it fires, not this method's parameters.
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderQuickDraw_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.effectMenu;
		pm.tuning.prog = tune;
		pm.tuning.show();
	}
	
	/**
	 * Slider rerender; always starts from mapRaw, so moving the slider back and forth never
	 * compounds the effect.
	 */
	public void renderQuickDraw_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectQuickPaint(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	
	
	/**
	 * Pipeline with effectSK4.
	 */
	public void renderSK4(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectSK4(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Mem sequence with effectGrand, copying into mapMain before effectMemClean.
	 */
	public void renderGrand(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib);
		PaintMap.effectGrand(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		PaintMap.effectMemClean(327, 0);
	}

	/**
	 * Same setup as renderQuickDraw, but this listener rerenders only in onStopTrackingTouch, so a
	 * drag costs one render on release instead of one per step.
	 */
	public void renderWindowlight(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWindowlight(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int tune = seekBar.getProgress();
				pm.render.renderWindowlight_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
		};
		pm.tuning.menu = pm.effectMenu;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * Release-driven rerender from mapRaw with the slider value.
	 */
	public void renderWindowlight_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWindowlight(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
		
	}
	
	/**
	 * effectMinute, then hand-drawn dust in one fixed color with round caps: 50 specks and 25 wavy
	 * hairs.
	 */
	public void renderMinute(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMinute(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		
		Paint p = new Paint();
		p.setColor(0xffbbbbbb);
		p.setStrokeCap(Cap.ROUND);
		
		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		
		for (int k = 0; k < 50; k++)
		{
			// Each speck is a dot of width 1..5 with 2..4 smaller dots placed 0..size-1 px to its
			// right and below.
			int size = rand.nextInt(5)+1;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			cc.drawPoint(x, y, p);
			int var = rand.nextInt(3)+2;
			for (int j = 0; j < var; j++)
			{
				p.setStrokeWidth(rand.nextInt(3)+1);
				cc.drawPoint(rand.nextInt(size)+x, rand.nextInt(size)+y, p);
			}
		}
		
		// Hairs: a random walk of 3..12 segments, stroke width 1 or 2.
		for (int k = 0; k < 25; k++)
		{
			int size = rand.nextInt(2)+1;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			int dx, dy;
			// nextInt(11) - 5 gives steps of -5..+5 per axis.
			dx = rand.nextInt(11)+x-5;
			dy = rand.nextInt(11)+y-5;
			cc.drawLine(x, y, dx, dy, p);
			int var = rand.nextInt(10)+2;
			for (int j = 0; j < var; j++)
			{
				x = dx;
				y = dy;
				dx = rand.nextInt(11)+x-5;
				dy = rand.nextInt(11)+y-5;
				cc.drawLine(x, y, dx, dy, p);
			}
		}
	}

	/**
	 * effectMinute2, then black scratches: 50 short jittered scribbles and 50 straight strokes.
	 */
	public void renderMinute2(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMinute2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(),
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		
		Paint p = new Paint();
		p.setColor(0xff000000);
		p.setStrokeCap(Cap.ROUND);
		
		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		
		for (int k = 0; k < 50; k++)
		{
			int size = rand.nextInt(3)+2;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			int var = rand.nextInt(5)+3;
			for (int j = 0; j < var; j++)
			{
				int px, py;
				// Step is (rand(2·size) - size)/2; for size 4 that is -4..3 halved toward zero, so
				// -2..+1.
				px = x+(rand.nextInt(size*2)-size)/2;
				py = y+(rand.nextInt(size*2)-size)/2;
				cc.drawLine(x, y, px, py, p);
				x = px;
				y = py;
			}
		}
		
		for (int k = 0; k < 50; k++)
		{
			int size = rand.nextInt(2)+1;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			int dx, dy;
			// nextInt(50) - 25 gives -25..+24.
			dx = rand.nextInt(50)+x-25;
			dy = rand.nextInt(50)+y-25;
			cc.drawLine(x, y, dx, dy, p);
		}
	}
	
	/**
	 * Only the scratch layer of renderMinute2, drawn onto mapMain as it stands after pm.loadFLB,
	 * with no buffer effect.
	 */
	public void renderMinute3(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		
		Paint p = new Paint();
		p.setColor(0xff000000);
		p.setStrokeCap(Cap.ROUND);
		
		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		
		for (int k = 0; k < 50; k++)
		{
			int size = rand.nextInt(3)+2;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			int var = rand.nextInt(5)+3;
			for (int j = 0; j < var; j++)
			{
				int px, py;
				px = x+(rand.nextInt(size*2)-size)/2;
				py = y+(rand.nextInt(size*2)-size)/2;
				cc.drawLine(x, y, px, py, p);
				x = px;
				y = py;
			}
		}
		
		for (int k = 0; k < 50; k++)
		{
			int size = rand.nextInt(2)+1;
			p.setStrokeWidth(size);
			int x = rand.nextInt(mapMain.getWidth());
			int y = rand.nextInt(mapMain.getHeight());
			int dx, dy;
			dx = rand.nextInt(50)+x-25;
			dy = rand.nextInt(50)+y-25;
			cc.drawLine(x, y, dx, dy, p);
		}
	}
	
	
	/**
	 * effectMinute without the dust layer.
	 */
	public void renderMinute4(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMinute(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());

		drawBuffer(ib, mapMain);
	}	
	
	/**
	 * effectMinute2 without the scratches.
	 */
	public void renderMinute5(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMinute2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());

		drawBuffer(ib, mapMain);
	}	
	
	
	/**
	 * Opens a picker (size 30) whose callback restarts mapMain from mapRaw and scatters random
	 * lines, circles and rectangles inward from each of the four edges, one every 10 px, reaching
	 * at most size2 px in, then refreshes.
	 */
	public void renderMetal(Bitmap mapRaw, Bitmap mapMain)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				Render.this.size = size;
				Render.this.color = color;
				
				int width = Render.this.mapMain.getWidth();
				int height = Render.this.mapMain.getHeight();
				
				// Reach from the picked size: 30 gives (30+1)·4 = 124 px; it is never below 4, so
				// nextInt(size2) always has a positive bound.
				int size2 = (size+1)*4;
				
				Canvas can = new Canvas();
				can.setBitmap(Render.this.mapMain);
				can.drawBitmap(Render.this.mapRaw, new Matrix(), null);
				
				Paint paint = new Paint();
				paint.setColor(color);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Style.STROKE);
				
				for (int k = 0; k < width; k+=10)
				{
					int x, y, dx, dy;
					x = k;
					y = 0;
					// Width 0..3; 0 draws Android's one-pixel hairline.
					paint.setStrokeWidth(rand.nextInt(4));
					// 0 draws a line to a random point near the edge, 1 draws up to two circles
					// centred on the edge point, 2 draws a rectangle up to 50 px along the edge.
					int type = rand.nextInt(3);
					if (type == 0)
					{
						dx = rand.nextInt(width);
						dy = rand.nextInt(size2);
						can.drawLine(x, y, dx, dy, paint);
					}
					else
					if (type == 1)
					{
						// nextInt(3) gives 0..2 circles, so some points draw none.
						int var = rand.nextInt(3);
						for (int j = 0; j < var; j++)
						{
							int rr = rand.nextInt(size2);
							can.drawCircle(x, y, rr, paint);
						}
					}
					else
					if (type == 2)
					{
						dx = x + rand.nextInt(50);
						dy = rand.nextInt(size2);
						Rect rect = new Rect();
						rect.top = y;
						rect.left = x;
						rect.right = dx;
						rect.bottom = dy;
						can.drawRect(rect, paint);
					}
				}

				// Bottom edge: the same shapes with depths measured up from height.
				for (int k = 0; k < width; k+=10)
				{
					int x, y, dx, dy;
					x = k;
					y = height;
					paint.setStrokeWidth(rand.nextInt(4));
					int type = rand.nextInt(3);
					if (type == 0)
					{
						dx = rand.nextInt(width);
						dy = rand.nextInt(size2);
						can.drawLine(x, y, dx, height-dy, paint);
					}
					else
					if (type == 1)
					{
						int var = rand.nextInt(3);
						for (int j = 0; j < var; j++)
						{
							int rr = rand.nextInt(size2);
							can.drawCircle(x, y, rr, paint);
						}
					}
					else
					if (type == 2)
					{
						dx = x + rand.nextInt(50);
						dy = rand.nextInt(size2);
						Rect rect = new Rect();
						rect.top = y;
						rect.left = x;
						rect.right = dx;
						rect.bottom = height-dy;
						can.drawRect(rect, paint);
					}
				}
				
				// Left edge, walking down in 10 px steps.
				for (int k = 0; k < height; k+=10)
				{
					int x, y, dx, dy;
					x = 0;
					y = k;
					paint.setStrokeWidth(rand.nextInt(4));
					int type = rand.nextInt(3);
					if (type == 0)
					{
						dx = rand.nextInt(size2);
						dy = rand.nextInt(height);
						can.drawLine(x, y, dx, dy, paint);
					}
					else
					if (type == 1)
					{
						int var = rand.nextInt(3);
						for (int j = 0; j < var; j++)
						{
							int rr = rand.nextInt(size2);
							can.drawCircle(x, y, rr, paint);
						}
					}
					else
					if (type == 2)
					{
						dx = rand.nextInt(size2);
						dy = y + rand.nextInt(50);
						Rect rect = new Rect();
						rect.top = y;
						rect.left = x;
						rect.right = dx;
						rect.bottom = dy;
						can.drawRect(rect, paint);
					}
				}
				
				// Right edge, depths measured in from width.
				for (int k = 0; k < height; k+=10)
				{
					int x, y, dx, dy;
					x = width;
					y = k;
					paint.setStrokeWidth(rand.nextInt(4));
					int type = rand.nextInt(3);
					if (type == 0)
					{
						dx = rand.nextInt(size2);
						dy = rand.nextInt(height);
						can.drawLine(x, y, width-dx, dy, paint);
					}
					else
					if (type == 1)
					{
						int var = rand.nextInt(3);
						for (int j = 0; j < var; j++)
						{
							int rr = rand.nextInt(size2);
							can.drawCircle(x, y, rr, paint);
						}
					}
					else
					if (type == 2)
					{
						dx = rand.nextInt(size2);
						dy = y + rand.nextInt(50);
						Rect rect = new Rect();
						rect.top = y;
						rect.left = x;
						rect.right = width-dx;
						rect.bottom = dy;
						can.drawRect(rect, paint);
					}
				}
				refreshEffect();
			}

		};
		ColorPick pick = new ColorPick(pm, color, 30, event);
		pick.show();
		
	}
	
	/**
	 * Pipeline with effectSpot.
	 */
	public void renderSpot(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectSpot(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectFruit.
	 */
	public void renderFruit(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectFruit(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectWither.
	 */
	public void renderWither(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWither(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Returns a new bitmap of drawable img tinted toward spcolor but keeping the drawable's own
	 * alpha: draw it, SCREEN-fill with the color, then DST_IN with a second copy to cut back to
	 * the original shape. Same steps as a renderStar stamp without rotation or scale; the caller
	 * owns the result.
	 */
	public Bitmap makeSprite(int img, int spcolor)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		
		Paint paint2 = new Paint();
		paint2.setColor(spcolor);
		paint2.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		
		Bitmap star = BitmapFactory.decodeResource(pm.getResources(), img);
		Bitmap star2 = BitmapFactory.decodeResource(pm.getResources(), img);
		Bitmap star3 = Bitmap.createBitmap(star.getWidth(), star.getHeight(), Config.ARGB_8888);
		
		Rect rr = new Rect();
		rr.top = 0;
		rr.left = 0;
		rr.right = star.getWidth();
		rr.bottom = star.getHeight();
		
		Canvas cc = new Canvas();
		cc.setBitmap(star3);
		cc.drawBitmap(star, new Matrix(), null);
		cc.drawRect(rr, paint2);
		cc.drawBitmap(star2, new Matrix(), paint);

		return star3;
	}
	/**
	 * After pm.loadFLB, sprinkles sparkles on pm.mapMain: 30 tries with the spark sprite, 100 with
	 * spark2 and 100 translucent white dots, each kept only if it passes the same centre test, so
	 * fewer land near the vertical centre line.
	 */
	public void renderMagical(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		
		Bitmap star = makeSprite(R.drawable.spark, Color.WHITE);
		Bitmap star2 = makeSprite(R.drawable.spark2, Color.WHITE);

		int x = mapMain.getWidth()/2;
		int y = mapMain.getHeight()/2;
		
		for (int k = 0; k < 30; k++)
		{
			int dx, dy;
			dx = rand.nextInt(mapMain.getWidth());
			dy = rand.nextInt(mapMain.getHeight());
			// Kept when the horizontal distance from centre is at least a random 0..x-1: a point
			// on the centre column passes only when that draw is 0, chance 1/x, while one at the
			// edge always passes. x is width/2 and must be positive, so width needs at least 2.
			if (Math.abs(dx-x) >= rand.nextInt(x))
			{
				Matrix mm = new Matrix();
				mm.postRotate(rand.nextInt(360));
				// Uniform scale 0.5..1.5 after a random full-circle rotation.
				float sx = rand.nextFloat()+0.5f;
				float sy = sx;
				mm.postScale(sx, sy);
				Bitmap img = star;
				Bitmap star4 = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), mm, true);
				
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);

				can.drawBitmap(star4, dx-star4.getWidth()/2, dy-star4.getHeight()/2, null);
			}
		}

		for (int k = 0; k < 100; k++)
		{
			int dx, dy;
			dx = rand.nextInt(mapMain.getWidth());
			dy = rand.nextInt(mapMain.getHeight());
			if (Math.abs(dx-x) >= rand.nextInt(x))
			{
				Matrix mm = new Matrix();
				mm.postRotate(rand.nextInt(360));
				float sx = rand.nextFloat()+0.5f;
				float sy = sx;
				mm.postScale(sx, sy);
				Bitmap img = star2;
				Bitmap star4 = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), mm, true);
				
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);

				can.drawBitmap(star4, dx-star4.getWidth()/2, dy-star4.getHeight()/2, null);
			}
		}

		for (int k = 0; k < 100; k++)
		{
			int dx, dy;
			dx = rand.nextInt(mapMain.getWidth());
			dy = rand.nextInt(mapMain.getHeight());

			if (Math.abs(dx-x) >= rand.nextInt(x))
			{
				Paint paint4 = new Paint();
				// White with a random alpha of 0..159.
				paint4.setColor(0xffffff | (rand.nextInt(160) << 24));
				paint4.setAntiAlias(true);
				// Radius 10..19 px.
				int rd = rand.nextInt(10)+10;
				
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);
				can.drawCircle(dx, dy, rd, paint4);
			}
		}
		
		
	}
	
	/**
	 * Pipeline with effectFlame.
	 */
	public void renderFlame(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectFlame(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBlackPaint.
	 */
	public void renderBlackPaint(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBlackPaint(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Copies pm.mapRaw onto pm.mapMain, then a picker without color board (size 20) sets the cell
	 * half-size; each pad point paints a square of side 2·size filled with the pixel at the
	 * nearest lower grid point.
	 */
	public void renderMosaic(Bitmap mapRaw, Bitmap mapMain)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		// Starts from the untouched photo so cells sample the original colors.
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);

						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						// Snaps down to a grid of 2·size: with size 10, a touch at x 57 gives 57 -
						// 17 = 40.
						kx = kx - (kx % (Render.this.size*2));
						ky = ky - (ky % (Render.this.size*2));
						// getPixel throws outside the bitmap, so the point is kept within
						// 0..width-1 and 0..height-1.
						if (kx > pm.mapMain.getWidth()-1) kx = pm.mapMain.getWidth()-1;
						if (ky > pm.mapMain.getHeight()-1) ky = pm.mapMain.getHeight()-1;
						
						// Sampled at the grid point; the square below is centred there and reaches
						// size px each way, 30..50 for the example above.
						int color = pm.mapMain.getPixel(kx, ky);
						Rect rect = new Rect();
						rect.top = ky - Render.this.size;
						rect.left = kx - Render.this.size;
						rect.right = kx + Render.this.size;
						rect.bottom = ky + Render.this.size;
						Paint paint = new Paint();
						paint.setColor(color);
						can.drawRect(rect, paint);
					}
					
				};
				
				// Menu picker without color board; it only updates color and size for later
				// touches.
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};

		ColorPick pick = new ColorPick(pm, color, 20, event);
		pick.hideColorBoard = true;
		pick.show();
	}
	
	/**
	 * Pipeline with effectDrunken.
	 */
	public void renderDrunken(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectDrunken(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effect501.
	 */
	public void render501(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effect501(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * After pm.loadFLB, draws a burst of black wedges onto mapMain radiating from a detected face,
	 * or from the centre when none is found.
	 */
	public void renderComic(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		
		// FaceDetector only accepts RGB_565 bitmaps, so mapMain is copied into one first.
		Bitmap mapTmp = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.RGB_565);
		Canvas cc = new Canvas();
		cc.setBitmap(mapTmp);
		cc.drawBitmap(mapMain, new Matrix(), null);
		
		FaceDetector.Face[] fc = new FaceDetector.Face[5];
		// Up to 5 faces; findFaces returns how many entries of fc it filled.
		FaceDetector ff = new FaceDetector(mapMain.getWidth(), mapMain.getHeight(), 5);
		int found = ff.findFaces(mapTmp, fc);
		PointF pp = new PointF();
		if (found > 0)
		{
			// One face is picked at random; its midpoint lies between the eyes, and adding half
			// the eye distance moves the burst centre lower on the face.
			int index = rand.nextInt(found);
			FaceDetector.Face f1 = fc[index];
			f1.getMidPoint(pp);
			pp.y += f1.eyesDistance()/2;
		}
		else
		{
			// No face: the image centre is used, plus a long toast whose language follows pm.CHI.
			pp.x = mapMain.getWidth()/2;
			pp.y = mapMain.getHeight()/2;
			Toast toast;
			if (pm.CHI)
				toast = Toast.makeText(pm, "本特效運用人臉偵測 (face detection)", Toast.LENGTH_LONG);
			else
				toast = Toast.makeText(pm, "This effect use Face Detection", Toast.LENGTH_LONG);
			
			toast.show();
		}
		
		Canvas cc2 = new Canvas();
		cc2.setBitmap(mapMain);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		Path ph = new Path();
		// One pass per degree. At each multiple of 6 a wedge starts with an edge from an inner
		// radius of 90..169 px to the outer radius; four degrees later its far edge is added and
		// the triangle filled. Each 6° slice is 4° black and 2° clear, 60 wedges in all.
		for (int dd = 0; dd < 360; dd++)
		{
			int w, h, w1, h1;
			double dd2 = Math.toRadians(dd);
			int ln1 = rand.nextInt(80) + 90;
			// Outer radius is 1.5 × height, e.g. 960 px for a 640-high image.
			int ln2 = mapMain.getHeight()+mapMain.getHeight()/2;
			w1 = (int)(ln1*Math.cos(dd2));
			h1 = (int)(ln1*Math.sin(dd2));
			w = (int)(ln2*Math.cos(dd2));
			h = (int)(ln2*Math.sin(dd2));
			
			if (dd % 6 == 0)
			{
				ph.moveTo(pp.x+w1, pp.y+h1);
				ph.lineTo(pp.x+w, pp.y+h);
			}
			else
			if (dd % 6 == 4 &&
					!ph.isEmpty())
			{
				ph.lineTo(pp.x+w, pp.y+h);
				ph.close();
				cc2.drawPath(ph, paint);
				// Clearing the path makes each wedge fill on its own.
				ph.reset();
			}
		}
	}
	
	/**
	 * Pipeline with effectBreak.
	 */
	public void renderBreak(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBreak(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Builds a charcoal-stroke texture the size of mapMain, hands it to PaintMap as the second
	 * input, runs effectHard on mapRaw's pixels, copies into mapMain and cleans up.
	 */
	public void renderCoal(Bitmap mapRaw, Bitmap mapMain)
	{

		Bitmap tmp = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.ARGB_8888);
		Canvas cc = new Canvas();
		cc.setBitmap(tmp);
		cc.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));

		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		
		Bitmap bb = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bh1);

		// 700 strokes start anywhere from 50 px before the top-left; each stamps bh1 every 10 px
		// along a down-left diagonal, 6..10 stamps for a length of 60..99, each jittered by 0..9
		// px.
		for (int k = 0; k < 700; k++)
		{
			int cx = rand.nextInt(w+50) - 50;
			int cy = rand.nextInt(h+50) - 50;
			int klen = rand.nextInt(40)+60;
			for (int j = 0; j < klen; j=j+10)
			{
				int ex = (cx-j)+rand.nextInt(10);
				int ey = (cy+j)+rand.nextInt(10);
				// MULTIPLY over white lets overlapping stamps darken each other instead of
				// replacing.
				cc.drawBitmap(bb, ex, ey, paint);
			}
		}
		// The texture has mapMain's size while the Mem calls use mapRaw's pixel count, so both
		// bitmaps must match.
		IntBuffer ib2 = makeBuffer(tmp);
		PaintMap.effectMemMake(327, mapRaw.getWidth() * mapRaw.getHeight());
		PaintMap.effectMemPut(327, mapRaw.getWidth() * mapRaw.getHeight(), ib2);	
		
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectHard(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
		
		PaintMap.effectMemClean(327, 0);
	}
	
	/**
	 * Fills mapMain with black and draws mapRaw scaled into an inset of height/40 on every side,
	 * 16 px for 640 high.
	 */
	public void renderFrameB(Bitmap mapRaw, Bitmap mapMain)
	{
		Canvas c = new Canvas();
		c.setBitmap(mapMain);
		int ww = mapMain.getHeight()/40;
		c.drawColor(Color.BLACK);
		Rect r = new Rect();
		r.top = ww;
		r.left = ww;
		r.right = mapMain.getWidth()-ww;
		r.bottom = mapMain.getHeight()-ww;
		
		c.drawBitmap(mapRaw, (Rect)null, r, null);
		
	}
	
	/**
	 * After pm.loadFLB, darkens the edges with ww2·3 stacked layers, each a black sheet with a
	 * transparent rounded window drawn over mapMain; the windows shrink inward while the sheets'
	 * alpha falls, so the border darkens smoothly toward the edge.
	 */
	public void renderFrameLens(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		
		Canvas c = new Canvas();
		c.setBitmap(mapMain);
		
		Paint paint = new Paint();
						
		paint.setAlpha(80);
		
		int alpha = 255;

		// For 640 high, ww2 = 10: 30 layers with a corner radius of 30.
		int ww2 = mapMain.getHeight()/60;

		for (int k=0; 
				k < ww2*3;
				k = 
					k + 1)
		{	
			// Inset grows 1.2 px per layer in integer steps: k = 0, 5, 10, 29 give 0, 6, 12, 34.
			int p = k + (k) / 5 ;
			RectF rr = new RectF();
			rr.top = p;
			rr.left = p;
			rr.right = mapMain.getWidth()-p;
			rr.bottom = mapMain.getHeight()-p;
			
			
			Bitmap bb = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.ARGB_8888);
			if (bb == null)
			{
				Toast.makeText(pm, "Out of memory error.", Toast.LENGTH_SHORT);
				break;
			}
			Canvas cc2 = new Canvas();
			cc2.setBitmap(bb);
			// Black at the current alpha, which runs 255, 204, 163, 130, ... as alpha·4/5
			// truncates.
			cc2.drawColor(alpha<<24);
			
			alpha = alpha*4/5;
			
			Paint paint2 = new Paint();
			paint2.setStyle(Style.FILL);
			// This color has alpha 0; SRC_IN gives source alpha times destination alpha, so the
			// rounded rectangle becomes fully transparent, cutting the window.
			paint2.setColor(0xffffff);
			paint2.setAntiAlias(true);
			paint2.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			
			cc2.drawRoundRect(rr, ww2*3, ww2*3, paint2);
			
			Paint pt = new Paint();
			c.drawBitmap(bb, new Matrix(), pt);
			
			
		}
		
	}
	
    /**
     * After pm.loadFLB, one blurred vignette: a black sheet with a transparent rounded window
     * inset 10 px with radius 31.5 is drawn over mapMain, then the view is redrawn.
     */
    public void renderFrameLens2(Bitmap mapRaw, Bitmap mapMain)
    {
    	pm.loadFLB();
    	
    	Rect r = new Rect();
		r.top = 0;
		r.bottom = mapMain.getHeight();
		r.left = 0;
		r.right = mapMain.getWidth();
    	
    	Bitmap tmp = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.ARGB_8888);
    	Canvas c = new Canvas();
    	c.setBitmap(tmp);
    	// Mode.SRC writes opaque black over the whole new bitmap regardless of what it held.
    	c.drawColor(Color.BLACK, Mode.SRC);
    	Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(0xffffff);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		// The blur mask feathers the window's edge so the frame fades in rather than ending
		// sharply.
		paint.setMaskFilter(new BlurMaskFilter(7.0f, Blur.NORMAL));
		RectF rf = new RectF();
		rf.top = 10;
		rf.left = 10;
		rf.right = mapMain.getWidth()-10;
		rf.bottom = mapMain.getHeight()-10;
		c.drawRoundRect(rf, 31.5f, 31.5f, paint);
    	Canvas c2 = new Canvas();
    	c2.setBitmap(mapMain);
    	c2.drawBitmap(tmp, r, r, null);
    	
    	pm.renderBack();
    }
    
	/**
	 * White counterpart of renderFrameB.
	 */
	public void renderFrameW(Bitmap mapRaw, Bitmap mapMain)
	{
		Canvas c = new Canvas();
		c.setBitmap(mapMain);
		int ww = mapMain.getHeight()/40;
		c.drawColor(Color.WHITE);
		Rect r = new Rect();
		r.top = ww;
		r.left = ww;
		r.right = mapMain.getWidth()-ww;
		r.bottom = mapMain.getHeight()-ww;
		
		c.drawBitmap(mapRaw, (Rect)null, r, null);
		
	}

	/**
	 * Pipeline with effectChalk.
	 */
	public void renderChalk(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectChalk(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}

	/**
	 * Slider rerender from mapRaw with effectBallpoint.
	 */
	public void renderBallpoint_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBallpoint(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Live slider as in renderQuickDraw, with effectMenu2 as the panel menu.
	 */
	public void renderBallpoint(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBallpoint(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), mapRaw.getWidth(), mapRaw.getHeight(), seek);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderBallpoint_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.effectMenu2;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}

	/**
	 * After pm.loadFLB, screens soft warm glows over pm.mapMain: 200 tries at blurred circles of
	 * radius 30..79 with full red, random green and no blue at alpha 0..79, then three tries at
	 * smaller white spots.
	 */
	public void renderCandle(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();

		int x = mapMain.getWidth()/2;
		int y = mapMain.getHeight()/2;
		
		Paint paint4 = new Paint();
		paint4.setAntiAlias(true);
		paint4.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));
		// SCREEN can only lighten, so the glows never darken the photo.
		paint4.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		for (int k = 0; k < 200; k++)
		{
			int dx, dy;
			dx = rand.nextInt(mapMain.getWidth());
			dy = rand.nextInt(mapMain.getHeight());
			// Centre test like renderMagical's but weighted: kept when 3·|dx-x| ≥ 2·rand(x), so
			// points need only two thirds of the random distance.
			if (Math.abs(dx-x)*3 >= rand.nextInt(x)*2)
			{
				int kk = 0x00ff0000;
				kk |= rand.nextInt(256) << 8;
				paint4.setColor(kk | (rand.nextInt(80) << 24));
				int rd = rand.nextInt(50)+30;
				
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);
				can.drawCircle(dx, dy, rd, paint4);
			}
		}

		int klen;
		klen = 3;
		for (int k = 0; k < klen; k++)
		{
			int dx, dy;
			dx = rand.nextInt(mapMain.getWidth());
			dy = rand.nextInt(mapMain.getHeight());
			if (Math.abs(dx-x)*3 >= rand.nextInt(x)*2)
			{
				int kk = 0x00ffffff;
				// Alpha 48..127 (0x30 plus 0..79).
				paint4.setColor(kk | ((rand.nextInt(80)+0x30) << 24));
				int rd = rand.nextInt(10)+20;
				
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);
				can.drawCircle(dx, dy, rd, paint4);
			}
		}
	}

	/**
	 * Slider rerender with effectLightLeak and last argument 1.
	 */
	public void renderLightLeak_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, 1);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Live slider on leakMenu; the last argument 1 is passed through, while renderLightLeak3 calls
	 * the same routine with -1.
	 */
	public void renderLightLeak(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek, 1);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderLightLeak_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.leakMenu;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * Slider rerender with effectLightLeak2 and last argument 1.
	 */
	public void renderLightLeak_sub2(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, 1);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * As renderLightLeak, with effectLightLeak2.
	 */
	public void renderLightLeak2(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek, 1);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderLightLeak_sub2(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.leakMenu;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * Slider rerender with effectLightLeak and last argument -1.
	 */
	public void renderLightLeak_sub3(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, -1);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * As renderLightLeak, with -1 as the last argument.
	 */
	public void renderLightLeak3(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek, -1);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderLightLeak_sub3(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.leakMenu;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * Slider rerender with effectLightLeak2 and -1.
	 */
	public void renderLightLeak_sub4(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, -1);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * As renderLightLeak2, with -1 as the last argument.
	 */
	public void renderLightLeak4(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectLightLeak2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek, -1);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				pm.render.renderLightLeak_sub4(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.leakMenu;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * After pm.loadFLB, screens 500 bh2 and 500 bh3 stamps at alpha 48 over mapMain; each is
	 * stretched 1 to 2 times per axis independently and may start up to 50 px off the top-left.
	 */
	public void renderWhitedust(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		paint.setAlpha(48);
		int w = mapMain.getWidth();
		int h = mapMain.getHeight();
		Bitmap bb = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bh2);
		Bitmap bb2 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bh3);
		
		// One Rect is reused for every stamp; drawBitmap reads it at the time of each call.
		Rect rrr = new Rect();
		
		for (int k = 0; k < 500; k++)
		{
			int cx = rand.nextInt(w+50) - 50;
			int cy = rand.nextInt(h+50) - 50;
			
			rrr.top = cy;
			rrr.left = cx;
			rrr.right  = cx + (int)(bb.getWidth()*(1.0f+rand.nextFloat()));
			rrr.bottom = cy + (int)(bb.getHeight()*(1.0f+rand.nextFloat()));
			cc.drawBitmap(bb, (Rect)null, rrr, paint);
		}
		for (int k = 0; k < 500; k++)
		{
			int cx = rand.nextInt(w+50) - 50;
			int cy = rand.nextInt(h+50) - 50;
			
			rrr.top = cy;
			rrr.left = cx;
			rrr.right  = cx + (int)(bb2.getWidth()*(1.0f+rand.nextFloat()));
			rrr.bottom = cy + (int)(bb2.getHeight()*(1.0f+rand.nextFloat()));
			cc.drawBitmap(bb2, (Rect)null, rrr, paint);
		}
	}

	/**
	 * Pipeline with effectRosy.
	 */
	public void renderRosy(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectRosy(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectMystery.
	 */
	public void renderMystery(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectMystery(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectEscape.
	 */
	public void renderEscape(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectEscape(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Multiplies all of mapMain by one color read from row 0 of the bar1 strip at column seek
	 * modulo the strip width, after pm.loadFLB.
	 */
	public void renderTone_sub(Bitmap mapRaw, Bitmap mapMain, int seek)
	{
		Bitmap bb = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bar1);
		
		// Values above 255 leave the image unchanged.
		if (seek <= 255)
		{
			int color = bb.getPixel(seek % bb.getWidth(), 0);
			
			pm.loadFLB();
			Canvas cc = new Canvas();
			cc.setBitmap(mapMain);
			cc.drawColor(color, Mode.MULTIPLY);
		}

	}
	
	/**
	 * Initial tint from column seek of bar1, which must lie inside the strip's width or getPixel
	 * throws, then a live slider on effectMenu2. When seek exceeds 255 nothing is drawn and no
	 * slider is set up.
	 */
	public void renderTone(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		Bitmap bb = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bar1);
		
		if (seek <= 255)
		{
			int color = bb.getPixel(seek, 0);
			
			pm.loadFLB();
			Canvas cc = new Canvas();
			cc.setBitmap(mapMain);
			// drawColor with MULTIPLY tints every pixel by the chosen color.
			cc.drawColor(color, Mode.MULTIPLY);
			
			pm.tuning.seek = new OnSeekBarChangeListener(){
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					int tune = seekBar.getProgress();
					pm.render.renderTone_sub(pm.mapRaw, pm.mapMain, 
							tune);
					pm.renderBack();
					pm.imgTune.setVisibility(View.GONE);
				}
	
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
	
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			};
			pm.tuning.menu = pm.effectMenu2;
			pm.tuning.prog = seek;
			pm.tuning.show();

		}
		
	}

	/**
	 * Release-only slider as in renderWindowlight, using effectTilt.
	 */
	public void renderTilt_H(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTilt(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {		
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int tune = seekBar.getProgress();
				pm.render.renderTilt_H_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
		};
		pm.tuning.menu = pm.effectMenu2;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}

	/**
	 * Release-driven rerender from mapRaw with effectTilt.
	 */
	public void renderTilt_H_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTilt(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}

	/**
	 * Release-only slider with effectTilt2.
	 */
	public void renderTilt_V(Bitmap mapRaw, Bitmap mapMain, final int seek)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTilt2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), seek);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {		
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int tune = seekBar.getProgress();
				pm.render.renderTilt_V_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
		};
		pm.tuning.menu = pm.effectMenu2;
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
	
	/**
	 * Release-driven rerender from mapRaw with effectTilt2.
	 */
	public void renderTilt_V_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectTilt2(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pad-driven local effect: pm.mapMain is reset from pm.mapRaw, a picker without color board
	 * (size 60) sets the radius, and each pad point reruns effectExpand on mapMain's current
	 * pixels there, so repeated touches build on each other.
	 */
	public void renderExpand(Bitmap mapRaw, Bitmap mapMain)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						
						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						// Clamped to 0..width and 0..height inclusive, one past the last pixel,
						// where the Skin and Mosaic pads stop at width-1.
						if (kx > Render.this.mapMain.getWidth()) kx = Render.this.mapMain.getWidth();
						if (ky > Render.this.mapMain.getHeight()) ky = Render.this.mapMain.getHeight();

						// Reads mapMain, not mapRaw, so each call starts from the previous
						// touches' result.
						IntBuffer ib = makeBuffer(Render.this.mapMain);
						PaintMap.effectExpand(327, ib, Render.this.mapMain.getWidth() * Render.this.mapMain.getHeight(),
								Render.this.mapMain.getWidth(), Render.this.mapMain.getHeight(),
								kx, ky, Render.this.size);
						drawBuffer(ib, Render.this.mapMain);
					}
				};
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};
		ColorPick pick = new ColorPick(pm, color, 60, event);
		pick.hideColorBoard = true;
		pick.show();
		
		// Redraws the view with the reset image drawn at the start.
		pm.renderBack();
	}
	
	/**
	 * Same as renderExpand, with effectExpandFast.
	 */
	public void renderExpandFast(Bitmap mapRaw, Bitmap mapMain)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						
						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						if (kx > Render.this.mapMain.getWidth()) kx = Render.this.mapMain.getWidth();
						if (ky > Render.this.mapMain.getHeight()) ky = Render.this.mapMain.getHeight();

						IntBuffer ib = makeBuffer(Render.this.mapMain);
						PaintMap.effectExpandFast(327, ib, Render.this.mapMain.getWidth() * Render.this.mapMain.getHeight(),
								Render.this.mapMain.getWidth(), Render.this.mapMain.getHeight(),
								kx, ky, Render.this.size);
						drawBuffer(ib, Render.this.mapMain);
					}
				};
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};
		ColorPick pick = new ColorPick(pm, color, 60, event);
		pick.hideColorBoard = true;
		pick.show();
		
		pm.renderBack();
	}
	
	/**
	 * Builds a jagged frame mask: a black sheet with a white inner rectangle inset height/20, its
	 * edge broken by 500 rotated bh4 stamps centred on random edge points. mapMain is then cleared
	 * to black, mapRaw drawn into a thinner inset of height/40 and the mask multiplied over it, so
	 * white keeps the photo and black blacks it out.
	 */
	public void renderFrameBroken(Bitmap mapRaw, Bitmap mapMain)
	{
		Bitmap bb = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.ARGB_8888);

		Canvas c = new Canvas();
		c.setBitmap(bb);
		int ww = mapMain.getHeight()/20;
		c.drawColor(Color.BLACK);
		Rect r = new Rect();
		r.top = ww;
		r.left = ww;
		r.right = mapMain.getWidth()-ww;
		r.bottom = mapMain.getHeight()-ww;
		
		Paint paint = new Paint();
		// SRC writes the white rectangle's pixels directly, ignoring what lies beneath.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
		paint.setColor(0xffffffff);
		c.drawRect(r, paint);
		
		Bitmap dd = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bh4);
		for (int k = 0; k < 500; k++)
		{
			Matrix m = new Matrix();
			m.postRotate(rand.nextInt(360));
			// Random rotation, then 1.3× enlargement; createBitmap grows the copy to fit, and the
			// draw below centres it on the chosen point.
			m.postScale(1.3f, 1.3f);
			
			Bitmap dd2 = Bitmap.createBitmap(dd, 0, 0, dd.getWidth(), dd.getHeight(), m, true);
			int x=0, y=0;
			// 0 picks the left edge, 1 the right, 2 the top, 3 the bottom, each at a random
			// position along it.
			int v = rand.nextInt(4);
			if (v == 0)
			{
				x = r.left;
				y = rand.nextInt(r.height())+r.top;
			}
			else
			if (v == 1)
			{
				x = r.right;
				y = rand.nextInt(r.height())+r.top;
			}
			else
			if (v == 2)
			{
				y = r.top;
				x = rand.nextInt(r.width())+r.left;
			}
			else
			if (v == 3)
			{
				y = r.bottom;
				x = rand.nextInt(r.width())+r.left;
			}
			
			c.drawBitmap(dd2, x-dd2.getWidth()/2, y-dd2.getHeight()/2, null);
		}
		
		Paint paint3 = new Paint();
		paint3.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		

		int ww2 = mapMain.getHeight()/40;
		Rect rrr = new Rect();
		rrr.top = ww2;
		rrr.left = ww2;
		rrr.right = mapMain.getWidth()-ww2;
		rrr.bottom = mapMain.getHeight()-ww2;

		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		
		cc.drawColor(Color.BLACK);
		// pm.loadFLB runs after the black fill and before mapRaw is drawn.
		pm.loadFLB();
		cc.drawBitmap(mapRaw, (Rect)null, rrr, null);
		cc.drawBitmap(bb, new Matrix(), paint3);
	}

	/**
	 * Inverse of renderFrameBroken: a white sheet with a black inner rectangle inset height/40,
	 * 1000 stamps, and SCREEN instead of MULTIPLY, so black keeps the photo and white whitens it.
	 * The photo fills the same rectangle as the mask, and mapMain is not cleared first.
	 */
	public void renderFrameBrokenW(Bitmap mapRaw, Bitmap mapMain)
	{
		Bitmap bb = Bitmap.createBitmap(mapMain.getWidth(), mapMain.getHeight(), Config.ARGB_8888);

		Canvas c = new Canvas();
		c.setBitmap(bb);
		int ww = mapMain.getHeight()/40;
		c.drawColor(Color.WHITE);
		Rect r = new Rect();
		r.top = ww;
		r.left = ww;
		r.right = mapMain.getWidth()-ww;
		r.bottom = mapMain.getHeight()-ww;
		
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
		paint.setColor(0xff000000);
		c.drawRect(r, paint);
		
		Bitmap dd = BitmapFactory.decodeResource(pm.getResources(), R.drawable.bh4);
		for (int k = 0; k < 1000; k++)
		{
			Matrix m = new Matrix();
			m.postRotate(rand.nextInt(360));
			m.postScale(1.3f, 1.3f);
			
			Bitmap dd2 = Bitmap.createBitmap(dd, 0, 0, dd.getWidth(), dd.getHeight(), m, true);
			int x=0, y=0;
			int v = rand.nextInt(4);
			if (v == 0)
			{
				x = r.left;
				y = rand.nextInt(r.height())+r.top;
			}
			else
			if (v == 1)
			{
				x = r.right;
				y = rand.nextInt(r.height())+r.top;
			}
			else
			if (v == 2)
			{
				y = r.top;
				x = rand.nextInt(r.width())+r.left;
			}
			else
			if (v == 3)
			{
				y = r.bottom;
				x = rand.nextInt(r.width())+r.left;
			}
			
			c.drawBitmap(dd2, x-dd2.getWidth()/2, y-dd2.getHeight()/2, null);
		}
		
		Paint paint3 = new Paint();
		paint3.setXfermode(new PorterDuffXfermode(Mode.SCREEN));

		Canvas cc = new Canvas();
		cc.setBitmap(mapMain);
		
		pm.loadFLB();
		cc.drawBitmap(mapRaw, (Rect)null, r, null);
		cc.drawBitmap(bb, new Matrix(), paint3);
	}

	/**
	 * Cleanup that the merge effects and render4eyes leave behind to release their temporary
	 * bitmaps.
	 */
	Runnable afterEffect;
	/**
	 * Double exposure: keeps a mutable copy of mapRaw in mapTmp, registers pm.afterSelectPhoto and
	 * opens the system image picker with request code 2. When the callback runs, the copy becomes
	 * pm.mapRaw, the bitmap then in pm.mapMain becomes mapTmp, and the two are screened together,
	 * with a decoMenu slider to crossfade them.
	 */
	public void renderMulti(Bitmap mapRaw, Bitmap mapMain)
	{
		this.mapMain = mapMain;
		mapTmp = mapRaw.copy(Config.ARGB_8888, true);
		
		pm.afterSelectPhoto = new Runnable() {
			public void run() {
				// The old source is recycled and replaced by the copy taken before the picker
				// opened, which is why that copy was made.
				pm.mapRaw.recycle();
				pm.mapRaw = null;
				pm.mapRaw = mapTmp;
				mapTmp = null;
				// Whatever pm.mapMain holds when the callback runs becomes the second layer.
				mapTmp = pm.mapMain;
				pm.mapMain = null;
				pm.mapMain = pm.mapRaw.copy(Config.ARGB_8888, true);
				
				Canvas cc = new Canvas();
				cc.setBitmap(pm.mapMain);
				cc.drawBitmap(pm.mapRaw, new Matrix(), null);
				Rect r = new Rect();
				r.left = 0;
				r.top = 0;
				r.right = pm.mapRaw.getWidth();
				r.bottom = pm.mapRaw.getHeight();
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
				// Screens the second layer, stretched to pm.mapRaw's size, over a fresh copy of
				// the source.
				cc.drawBitmap(mapTmp, null, r, paint);
				
				pm.renderBack();
				
				// Cleared so a later pick does not run this merge again.
				pm.afterSelectPhoto = null;
				
				// Recycles the second layer once, skipping it if already null or recycled.
				afterEffect = new Runnable() {
					public void run() {
						if (mapTmp != null && !mapTmp.isRecycled())
						{
							mapTmp.recycle();
							mapTmp = null;
						}
					}
				};
				
				pm.tuning.seek = new OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						int tune = seekBar.getProgress();
						// Crossfade. Up to 127, the original layer keeps the factor 255 and the
						// second image uses tune. Above 127, the second image is held at 255 and
						// the original fades as 256 - tune. Both factors are doubled and capped at
						// 255 before setAlpha.
						int tune2 = 255;
						if (tune > 255) tune = 255;
						if (tune > 127)
						{
							tune2 = 256-tune;
							tune = 255;
						}
						Canvas cc = new Canvas();
						cc.setBitmap(pm.mapMain);
						// Starts from opaque black each time; SCREEN over black leaves a layer
						// drawn at full alpha unchanged.
						cc.drawColor(0xff000000, Mode.SRC);
	
						Paint p2 = new Paint();
						p2.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
						
						// Worked values: tune 100 keeps the source at 255 and the layer at 200;
						// tune 200 gives the source min(56·2, 255) = 112 and the layer 255; tune
						// 255 leaves the source at 2.
						p2.setAlpha(Math.min(tune2*2, 255));
						cc.drawBitmap(pm.mapRaw, new Matrix(), p2);
						
						Rect r = new Rect();
						r.left = 0;
						r.top = 0;
						r.right = pm.mapRaw.getWidth();
						r.bottom = pm.mapRaw.getHeight();
						Paint paint = new Paint();
						paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
						paint.setAlpha(Math.min(tune*2, 255));
						cc.drawBitmap(mapTmp, null, r, paint);
						
						pm.renderBack();
					}
	
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
	
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				};
				pm.tuning.menu = pm.decoMenu;
				// Slider starts at 128, where both layers draw at full strength.
				pm.tuning.prog = 128;
				pm.tuning.show();
			}
		};
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		pm.startActivityForResult(intent, 2);
	}
	
	/**
	 * red, green and blue are 1/0 channel flags passed through to effectBrightness with tune.
	 */
	public void renderBrightness_sub(Bitmap mapRaw, Bitmap mapMain, int tune, int red, int green, int blue)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBrightness(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, red, green, blue);
		drawBuffer(ib, mapMain);
		
	}
	
	/**
	 * Initial render with all three channel flags on, then a live slider on pm.tuningColor that
	 * reads the channel check boxes on every change.
	 */
	public void renderBrightness(Bitmap mapRaw, Bitmap mapMain, final int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBrightness(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, 1, 1, 1);
		drawBuffer(ib, mapMain);
		
		pm.tuningColor.seek = new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				int tune = seekBar.getProgress();
				int red = 0;
				int green = 0;
				int blue = 0;
				
				CheckBox c;
				// The boxes are looked up in the tuning dialog each time, so toggling one takes
				// effect at the next slider move.
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunered);
				if (c.isChecked()) red = 1; else red = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunegreen);
				if (c.isChecked()) green = 1; else green = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tuneblue);
				if (c.isChecked()) blue = 1; else blue = 0;
				pm.render.renderBrightness_sub(pm.mapRaw, pm.mapMain, 
						tune, red, green, blue);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		pm.tuningColor.menu = pm.plugMenu;
		pm.tuningColor.prog = tune;
		pm.tuningColor.show();
	}
	
	/**
	 * Slider rerender from mapRaw with effectContrast and the channel flags.
	 */
	public void renderContrast_sub(Bitmap mapRaw, Bitmap mapMain, int tune, int red, int green, int blue)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectContrast(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, red, green, blue);
		drawBuffer(ib, mapMain);
		
	}
	
	/**
	 * Same setup as renderBrightness, with effectContrast.
	 */
	public void renderContrast(Bitmap mapRaw, Bitmap mapMain, final int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectContrast(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, 1, 1, 1);
		drawBuffer(ib, mapMain);

		pm.tuningColor.seek = new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				int tune = seekBar.getProgress();
				int red = 0;
				int green = 0;
				int blue = 0;				
				CheckBox c;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunered);
				if (c.isChecked()) red = 1; else red = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunegreen);
				if (c.isChecked()) green = 1; else green = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tuneblue);
				if (c.isChecked()) blue = 1; else blue = 0;
				pm.render.renderContrast_sub(pm.mapRaw, pm.mapMain, 
						tune, red, green, blue);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		pm.tuningColor.menu = pm.plugMenu;
		pm.tuningColor.prog = tune;
		pm.tuningColor.show();
	}
	
	/**
	 * Slider rerender from mapRaw with effectExposure and the channel flags.
	 */
	public void renderExposure_sub(Bitmap mapRaw, Bitmap mapMain, int tune, int red, int green, int blue)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectExposure(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, red, green, blue);
		drawBuffer(ib, mapMain);
		
	}
	
	/**
	 * Same setup as renderBrightness, with effectExposure.
	 */
	public void renderExposure(Bitmap mapRaw, Bitmap mapMain, final int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectExposure(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune, 1, 1, 1);
		drawBuffer(ib, mapMain);
		
		pm.tuningColor.seek = new OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				int tune = seekBar.getProgress();
				int red = 0;
				int green = 0;
				int blue = 0;
				
				CheckBox c;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunered);
				if (c.isChecked()) red = 1; else red = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tunegreen);
				if (c.isChecked()) green = 1; else green = 0;
				c = (CheckBox)pm.tuningColor.dd.findViewById(R.id.tuneblue);
				if (c.isChecked()) blue = 1; else blue = 0;
				pm.render.renderExposure_sub(pm.mapRaw, pm.mapMain, 
						tune, red, green, blue);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		pm.tuningColor.menu = pm.plugMenu;
		pm.tuningColor.prog = tune;
		pm.tuningColor.show();
	}

	/**
	 * Pipeline with effectDepress.
	 */
	public void renderDepress(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectDepress(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectHardday.
	 */
	public void renderHardday(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectHardday(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pad-driven local retouch: pm.mapMain is reset from pm.mapRaw, a picker without color board
	 * (size 50) sets the radius, and each pad point runs effectSkin over mapMain's current pixels
	 * at the clamped point, then refreshes the view.
	 */
	public void renderSkin(Bitmap mapRaw, Bitmap mapMain)
	{
		
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);

						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						if (kx > pm.mapMain.getWidth()-1) kx = pm.mapMain.getWidth()-1;
						if (ky > pm.mapMain.getHeight()-1) ky = pm.mapMain.getHeight()-1;
						
						IntBuffer ib = makeBuffer(Render.this.mapMain);
						// Pixel count and dimensions come from mapRaw while the buffer comes from
						// mapMain, so both must have the same size.
						PaintMap.effectSkin(327, ib, Render.this.mapRaw.getWidth() * Render.this.mapRaw.getHeight(), 
								Render.this.mapRaw.getWidth(), Render.this.mapRaw.getHeight(), kx, ky, Render.this.size);	
						
						drawBuffer(ib, Render.this.mapMain);
						pm.renderBack();
					}
					
				};
				
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};

		ColorPick pick = new ColorPick(pm, color, 50, event);
		pick.hideColorBoard = true;
		pick.show();
	}
	
	/**
	 * Same pad setup as renderSkin, with effectLightspot.
	 */
	public void renderLightspot(Bitmap mapRaw, Bitmap mapMain)
	{
		
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);

						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						if (kx > pm.mapMain.getWidth()-1) kx = pm.mapMain.getWidth()-1;
						if (ky > pm.mapMain.getHeight()-1) ky = pm.mapMain.getHeight()-1;
						
						IntBuffer ib = makeBuffer(Render.this.mapMain);
						PaintMap.effectLightspot(327, ib, Render.this.mapRaw.getWidth() * Render.this.mapRaw.getHeight(), 
								Render.this.mapRaw.getWidth(), Render.this.mapRaw.getHeight(), kx, ky, Render.this.size);	
						
						drawBuffer(ib, Render.this.mapMain);
						pm.renderBack();
					}
					
				};
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};

		ColorPick pick = new ColorPick(pm, color, 50, event);
		pick.hideColorBoard = true;
		pick.show();
	}
	
	/**
	 * Same pad setup as renderSkin, with effectLighten.
	 */
	public void renderLighten(Bitmap mapRaw, Bitmap mapMain)
	{
		
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);

						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						if (kx > pm.mapMain.getWidth()-1) kx = pm.mapMain.getWidth()-1;
						if (ky > pm.mapMain.getHeight()-1) ky = pm.mapMain.getHeight()-1;
						
						IntBuffer ib = makeBuffer(Render.this.mapMain);
						PaintMap.effectLighten(327, ib, Render.this.mapRaw.getWidth() * Render.this.mapRaw.getHeight(), 
								Render.this.mapRaw.getWidth(), Render.this.mapRaw.getHeight(), kx, ky, Render.this.size);	
						
						drawBuffer(ib, Render.this.mapMain);
						pm.renderBack();
					}
					
				};
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};

		ColorPick pick = new ColorPick(pm, color, 50, event);
		pick.hideColorBoard = true;
		pick.show();
	}

	/**
	 * Same pad setup as renderSkin, with effectDarken.
	 */
	public void renderDarken(Bitmap mapRaw, Bitmap mapMain)
	{
		
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		
		Canvas can2 = new Canvas();
		can2.setBitmap(pm.mapMain);
		can2.drawBitmap(pm.mapRaw, new Matrix(), null);
		
		ColorPickEvent event = new ColorPickEvent()
		{
			public void run(int color, int size)
			{
				pm.closeMenu();
    			Render.this.color = color;
    			Render.this.size = size;
    			if (Render.this.size == 0) Render.this.size = 1;
    			
    			epad = new EffectPad(pm);
				epad.effectStatus = "";
				epad.ep = new  EffectPadInt() {
					public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
						Canvas can = new Canvas();
						can.setBitmap(pm.mapMain);

						int kx = dx;
						int ky = dy;
						if (kx < 0) kx = 0;
						if (ky < 0) ky = 0;
						if (kx > pm.mapMain.getWidth()-1) kx = pm.mapMain.getWidth()-1;
						if (ky > pm.mapMain.getHeight()-1) ky = pm.mapMain.getHeight()-1;
						
						IntBuffer ib = makeBuffer(Render.this.mapMain);
						PaintMap.effectDarken(327, ib, Render.this.mapRaw.getWidth() * Render.this.mapRaw.getHeight(), 
								Render.this.mapRaw.getWidth(), Render.this.mapRaw.getHeight(), kx, ky, Render.this.size);	
						
						drawBuffer(ib, Render.this.mapMain);
						pm.renderBack();
					}
					
				};
				epad.tjob.touchMenu = new TouchJobInt() {
					public void run(PaintMap pm, MotionEvent ev) {
						ColorPickEvent event = new ColorPickEvent()
						{
							public void run(int color, int size)
							{
								Render.this.color = color;
								Render.this.size = size;
								if (Render.this.size == 0) Render.this.size = 1;
							}
						};
						
						ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
						pick.hideColorBoard = true;
						pick.show();
					}
				};
				epad.show();
			}
			
		};

		ColorPick pick = new ColorPick(pm, color, 50, event);
		pick.hideColorBoard = true;
		pick.show();
	}	
	
	/**
	 * Second layer or saved copy used by renderMulti, renderMergephoto and renderGlowing; each
	 * overwrites it.
	 */
	Bitmap mapTmp;
	Bitmap mapTmpRotate;
	Bitmap maskMap;
	/**
	 * Hides the effect list, copies mapRaw into mapTmp and opens the image picker (request code
	 * 2). Its callback swaps bitmaps as renderMulti does, then lets the user place the second
	 * photo over the source: one slider scales it, another rotates it, and dragging on the image
	 * moves it.
	 */
	public void renderMergephoto(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.list.setVisibility(View.GONE);
		pm.menuNow = false;

		this.mapMain = mapMain;
		mapTmp = mapRaw.copy(Config.ARGB_8888, true);
		
		pm.afterSelectPhoto = new Runnable() {
			public void run() {
				pm.mapRaw.recycle();
				pm.mapRaw = null;
				pm.mapRaw = mapTmp;
				mapTmp = null;
				mapTmp = pm.mapMain;
				pm.mapMain = null;
				pm.mapMain = pm.mapRaw.copy(Config.ARGB_8888, true);
				
				Canvas cc = new Canvas();
				cc.setBitmap(pm.mapMain);
				cc.drawBitmap(pm.mapRaw, new Matrix(), null);
				
				// Initial placement: centred at half size; rentune 64 is scale 64/128 = 0.5 in the
				// handlers below.
				reny = Render.this.mapMain.getHeight()/2;
				renx = Render.this.mapMain.getWidth()/2;
				rentune = 64;
				double sca = 0.5; 
				
				Rect rr = new Rect();
				// For an 800x600 layer at 0.5 the rectangle is 400x300 around the centre.
				rr.top = reny - (int)(mapTmp.getHeight()*sca/2)    ;
				rr.bottom = reny + (int)(mapTmp.getHeight()*sca/2);
				rr.left = renx - (int)(mapTmp.getWidth()*sca/2)     ;
				rr.right = renx + (int)(mapTmp.getWidth()*sca/2) ;

				cc.drawBitmap(pm.mapRaw, new Matrix(), null);
				Paint paint3 = new Paint();
				paint3.setAntiAlias(true);
				cc.drawBitmap(mapTmp, (Rect)null, rr, paint3);

				pm.renderBack();

				pm.text1.setText("Merge photo");
				pm.afterSelectPhoto = null;
				
				afterEffect = new Runnable() {
					public void run() {
						mapTmp.recycle();
					}
				};
				
				pm.tuningMerge.seek = new OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						int tune = seekBar.getProgress();
						rentune = tune;
						pm.tuningMerge.prog = tune;
						
						Canvas cc = new Canvas();
						cc.setBitmap(pm.mapMain);
						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						
						Matrix m = new Matrix();

						// Scale is tune/128: 64 is half size, 128 full, 256 double.
						float sca = rentune/128.0f;
						
						m.reset();
						// Translate first puts the layer's centre at (renx, reny); rotation by
						// prog2·360/256 degrees (64 gives 90) and scaling then both pivot on that
						// point.
						m.setTranslate(renx - mapTmp.getWidth()/2, reny - mapTmp.getHeight()/2);
						m.postRotate((int)(pm.tuningMerge.prog2*360.0/256), renx, reny);
						m.postScale(sca, sca, renx, reny);
						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						Paint paint3 = new Paint();
						paint3.setAntiAlias(true);
						cc.drawBitmap(mapTmp, m, paint3);
						pm.renderBack();

					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				};


				pm.tuningMerge.seek2 = new OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						int tune = seekBar.getProgress();
						// The drawing reads pm.tuningMerge.prog2; rentune2 only records the value.
						rentune2 = tune;
						pm.tuningMerge.prog2 = tune;

						Canvas cc = new Canvas();
						cc.setBitmap(pm.mapMain);
						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						Matrix m = new Matrix();
						m.reset();
						m.setTranslate(renx - mapTmp.getWidth()/2, reny - mapTmp.getHeight()/2);
						m.postRotate((int)(pm.tuningMerge.prog2*360.0/256), renx, reny);
						float sca = rentune/128.0f;
						m.postScale(sca, sca, renx, reny);
						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						
						Paint paint3 = new Paint();
						paint3.setAntiAlias(true);
						cc.drawBitmap(mapTmp, m, paint3);
						
						pm.renderBack();

					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				};				
				
				
				pm.tuningMerge.menu = pm.plugMenu;
				pm.tuningMerge.prog = 64;
				
		        TouchJob tjob = new TouchJob();
		        tjob.touch = new TouchJobInt() {
					
					public void run(PaintMap pm, MotionEvent ev) {
						
						// getRawX/Y are screen coordinates; presses lower than the image view's
						// height are ignored.
						int act = ev.getAction();
						int x = (int)ev.getRawX();
						int y = (int)ev.getRawY();
						
						if (y > pm.imgView.getHeight())
						    return;

						if (act == MotionEvent.ACTION_DOWN)
						{
							// On DOWN the touch is mapped into bitmap pixels through imgPlacement
							// and its offset from the layer centre is stored, so dragging does not
							// make the layer jump under the finger.
							Rect r = pm.imgPlacement;
							float ox = x-r.left;
							float oy = y-r.top;
							int qx;
							int qy;
							// View to bitmap mapping: with imgPlacement 360 px wide and a 720 px
							// wide bitmap, a touch 100 px in lands on x 200.
							qx = (int)(ox / (r.right-r.left) * pm.mapMain.getWidth());
							qy = (int)(oy / (r.bottom-r.top) * pm.mapMain.getHeight());
							
							renoffx = qx - renx;
							renoffy = qy - reny;
						}
						else
						if (act == MotionEvent.ACTION_MOVE)
						{
							Rect r = pm.imgPlacement;
							float ox = x-r.left;
							float oy = y-r.top;
							// On MOVE the centre becomes the mapped point minus the stored offset.
							renx = (int)(ox / (r.right-r.left) * pm.mapMain.getWidth());
							reny = (int)(oy / (r.bottom-r.top) * pm.mapMain.getHeight());
							
							renx = renx - renoffx;
							reny = reny - renoffy;
						}
						else
						{
							// Other actions, such as UP, leave the placement as it is.
							return;
						}
						
						
						int tune = rentune;
						
						
						Canvas cc = new Canvas();
						cc.setBitmap(pm.mapMain);

						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						Matrix m = new Matrix();
						m.reset();
						m.setTranslate(renx - mapTmp.getWidth()/2, reny - mapTmp.getHeight()/2);
						m.postRotate((int)(pm.tuningMerge.prog2*360.0/256), renx, reny);
						
						float sca = tune/128.0f;
						
						m.postScale(sca, sca, renx, reny);
						cc.drawBitmap(pm.mapRaw, new Matrix(), null);
						cc.drawBitmap(mapTmp, m, null);
						
						pm.renderBack();

					}
				};		
				pm.touches.add(tjob);
				pm.tuningMerge.show();
			}
		};
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		pm.startActivityForResult(intent, 2);
	}
	
	
	/**
	 * Scale slider value for renderMergephoto; 128 means 1:1.
	 */
	int rentune;
	int rentune2;
	/**
	 * Layer centre in bitmap pixels.
	 */
	int renx;
	int reny;
	/**
	 * Offset from the touch point to the layer centre, captured on ACTION_DOWN.
	 */
	int renoffx;
	int renoffy;
	/**
	 * 100x100 work tiles for renderGlowing's pad, reused on every touch.
	 */
	Bitmap smallsquare1;
	Bitmap smallsquare2;
	
	/**
	 * Slider rerender from mapRaw with effectShaded.
	 */
	public void renderShade_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectShaded(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Live slider on effectMenu2; values are clamped to 255 before rendering.
	 */
	public void renderShade(Bitmap mapRaw, Bitmap mapMain, final int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectShaded(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				if (tune > 255) tune = 255;
				pm.render.renderShade_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.effectMenu2;
		pm.tuning.prog = tune;
		pm.tuning.show();
	}
	
	/**
	 * Release-driven rerender from mapRaw with effectSaturation.
	 */
	public void renderSaturation_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectSaturation(327, ib, mapRaw.getWidth() * mapRaw.getHeight(),
						 mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Only installs a release-only slider on plugMenu and shows the panel; the image changes first
	 * when the slider is released, with values clamped to 255.
	 */
	public void renderSaturation(final Bitmap mapRaw, Bitmap mapMain, final int tune)
	{ 
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int tune = seekBar.getProgress();
				if (tune > 255) tune = 255;
				pm.render.renderSaturation_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}
		};
		pm.tuning.menu = pm.plugMenu;
		pm.tuning.prog = tune;
		pm.tuning.show();
	}
	/**
	 * Pipeline with effectInk.
	 */
	public void renderInk(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectInk(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	/**
	 * Pipeline with effectToy.
	 */
	public void renderToy(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectToy(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectAfteryoung.
	 */
	public void renderAfteryoung(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectAfteryoung(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	/**
	 * Pipeline with effectFeather.
	 */
	public void renderFeather(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectFeather(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	/**
	 * After pm.loadFLB, screens 70 blurred light circles onto pm.mapMain at alpha 155..254;
	 * circles lower in the image can be larger and blurrier.
	 */
	public void renderStarfall(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.loadFLB();
		int x = mapMain.getWidth()/2;
		int y = mapMain.getHeight()/2;
		
		Paint paint4 = new Paint();
		paint4.setAntiAlias(true);
		paint4.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		

		Canvas can = new Canvas();
		can.setBitmap(pm.mapMain);
		for (int k = 0; k < 70; k++)
		{
			// x may start up to 50 px left of the image.
			int dx = rand.nextInt(mapMain.getWidth()+50)-50;
			int dy = rand.nextInt(mapMain.getHeight());
			int kk = 0x00ececcd;
			paint4.setColor(kk | ((rand.nextInt(100)+155) << 24));
			// aa = dy/10 + 1 capped at 80: dy 300 gives 31, so radius 0..30 and blur 11; from dy
			// 790 on the cap holds.
			int aa = dy / 10 + 1;
			if (aa>80) aa = 80;
			int rd = rand.nextInt(aa);
			
			paint4.setMaskFilter(new BlurMaskFilter(aa/3+1, Blur.NORMAL));
			can.drawCircle(dx, dy, rd, paint4);
		}
	}
	
	/**
	 * Saves a copy of the current pm.mapMain in mapTmp, darkens pm.mapMain, then opens a pad; each
	 * touch merges a 100x100 tile of the darkened image with the same tile of the saved copy
	 * through effectMergeFast and writes it back in place.
	 */
	public void renderGlowing(Bitmap mapRaw, Bitmap mapMain, int clip)
	{
		this.mapRaw = mapRaw;
		this.mapMain = mapMain;
		this.clip = clip;
		
		mapTmp = pm.mapMain.copy(Config.ARGB_8888, false);
		
		Canvas can = new Canvas();
		can.setBitmap(pm.mapMain);
		// Black at alpha 102 of 255, about 40 %, laid over the whole image.
		can.drawARGB(102, 0, 0, 0);
		pm.renderBack();
		
		smallsquare1 = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
		smallsquare2 = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
		
		pm.closeMenu();
		// Keeps size at least 1 for the pad's menu picker.
		if (size == 0) size = 1;
		epad = new EffectPad(pm);
		epad.effectStatus = "";
		// Cleanup handed to the pad: recycles the saved copy and both tiles, skipping any already
		// recycled.
		epad.afterEffect = new Runnable() {

			public void run() {
				if (mapTmp != null && !mapTmp.isRecycled())
				{
					mapTmp.recycle();
					mapTmp = null;
				}
				if (smallsquare1 != null && !smallsquare1.isRecycled())
					smallsquare1.recycle();
				if (smallsquare2 != null && !smallsquare2.isRecycled())
					smallsquare2.recycle();
			}
			
		};
		epad.ep = new EffectPadInt(){
			public void draw(EffectPad ep, int fx, int fy, int dx, int dy) {
				Bitmap d1 = smallsquare1;
				Bitmap d2 = smallsquare2;
				Canvas cc1 = new Canvas();
				cc1.setBitmap(d1);
				Rect rr = new Rect();
				// Tile half-size 50: the source rectangle spans 50 px each way from the touch,
				// matching the 100x100 tiles.
				int dr = 50;
				rr.top = dy - dr;
				rr.bottom = dy + dr;
				rr.left = dx - dr;
				rr.right = dx + dr;
				Rect rr2 = new Rect();
				rr2.top = 0;
				rr2.bottom = (2*dr);
				rr2.left = 0;
				rr2.right = (2*dr);
				cc1.drawBitmap(pm.mapMain, rr, rr2, null);
				
				Canvas cc2 = new Canvas();
				cc2.setBitmap(d2);
				cc2.drawBitmap(mapTmp, rr, rr2, null);
				
				IntBuffer ib = makeBuffer(d1);
				IntBuffer ib2 = makeBuffer(d2);
				
				// Both buffers hold 10,000 pixels of a 100-wide tile; the trailing 14 is passed
				// unchanged.
				PaintMap.effectMergeFast(327, ib, (2*dr)*(2*dr), 2*dr, 2*dr, ib2, (2*dr)*(2*dr), 2*dr, 14);
				
				drawBuffer(ib, d1);
				Canvas can = new Canvas();
				can.setBitmap(pm.mapMain);
				// Draws the tile back over the rectangle it came from.
				can.drawBitmap(d1, rr2, rr, null);
				
				pm.renderBack();
			}
			
		};
		// Menu picker without color board; it only updates color and size.
		epad.tjob.touchMenu = new TouchJobInt() {
			public void run(PaintMap pm, MotionEvent ev) {
				ColorPickEvent event = new ColorPickEvent()
				{
					public void run(int color, int size)
					{
						Render.this.color = color;
						Render.this.size = size;
						if (Render.this.size == 0) Render.this.size = 1;
					}
				};
				
				ColorPick pick = new ColorPick(pm, Render.this.color, Render.this.size, event);
				pick.hideColorBoard = true;
				pick.show();
			}
		};
		epad.show();
	}
	
	/**
	 * Four-up collage: sets a prompt, clears mapMain to black, draws four markers at the quadrant
	 * centres and registers a touch job. Tapping a marker opens the image picker (request 3) and
	 * sets afterSelectPhoto to draw the chosen photo into that quadrant, cropped to the image's
	 * proportions and inset by thick. The menu lets the user change thick, which is saved and the
	 * collage rebuilt.
	 */
	public void render4eyes(Bitmap mapRaw, Bitmap mapMain, final int thick)
	{
		if (pm.CHI)
			pm.text1.setText("請選擇 4 張照片進行結合");
		else
		pm.text1.setText("Please choose 4 photos (Actionsampler combination)");
		Canvas c1 = new Canvas();
		c1.setBitmap(mapMain);
		c1.drawColor(Color.BLACK, Mode.SRC);
		final int ww = mapMain.getWidth();
		final int hh = mapMain.getHeight();
		Bitmap b1 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.m1);
		Bitmap b2 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.m2);
		Bitmap b3 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.m3);
		Bitmap b4 = BitmapFactory.decodeResource(pm.getResources(), R.drawable.m4);
		
		final Rect r1 = new Rect();
		// 60x60 hit boxes centred at the quarter points; the markers are drawn from each box's
		// top-left corner.
		r1.left = ww/4-30;
		r1.top = hh/4-30;
		r1.right = ww/4+30;
		r1.bottom = hh/4+30;

		final Rect r2 = new Rect();
		r2.left = ww/4-30;
		r2.top = hh/4*3-30;
		r2.right = ww/4+30;
		r2.bottom = hh/4*3+30;
		
		final Rect r3 = new Rect();
		r3.left = ww/4*3-30;
		r3.top = hh/4-30;
		r3.right = ww/4*3+30;
		r3.bottom = hh/4+30;
		
		final Rect r4 = new Rect();
		r4.left = ww/4*3-30;
		r4.top = hh/4*3-30;
		r4.right = ww/4*3+30;
		r4.bottom = hh/4*3+30;
		
		c1.drawBitmap(b1, r1.left, r1.top, null);
		c1.drawBitmap(b2, r2.left, r2.top, null);
		c1.drawBitmap(b3, r3.left, r3.top, null);
		c1.drawBitmap(b4, r4.left, r4.top, null);
		
		final int border = thick;
		// Height over width of the whole image, so each quadrant photo is cropped to the collage's
		// proportions.
		final float ratio = (float)mapMain.getHeight() / mapMain.getWidth();
		
        TouchJob tjob = new TouchJob();
        tjob.touch = new TouchJobInt() {
			
			public void run(PaintMap pm, MotionEvent ev) {
				int ac = ev.getAction();
				if (ac == MotionEvent.ACTION_DOWN)
				{
					Rect r = pm.imgPlacement;
					// Uses view-relative getX/getY, unlike renderMergephoto's raw coordinates,
					// before mapping through imgPlacement into bitmap pixels.
					int fx= (int)ev.getX();
					int fy= (int)ev.getY();
					
					float ox = fx-r.left;
					float oy = fy-r.top;
					fx = (int)(ox / (r.right-r.left) * pm.mapMain.getWidth());
					fy = (int)(oy / (r.bottom-r.top) * pm.mapMain.getHeight());
					if (r1.contains(fx, fy))
					{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						pm.startActivityForResult(intent, 3);
						pm.afterSelectPhoto = new Runnable()
						{
							public void run() {
								Rect rr = new Rect();
								// Top-left quadrant, inset by border from the outer edges and from
								// the centre lines.
								rr.top = border;
								rr.left = border;
								rr.right = Render.this.pm.mapMain.getWidth()/2 - border;
								rr.bottom = Render.this.pm.mapMain.getHeight()/2 - border;
								Rect rr2 = getRect(Render.this.pm.loadedAdditionalPhoto);
								// Crops the photo to a centred region with the collage's
								// proportions before it is stretched into rr.
								fixRect(rr2, ratio);
								Canvas cc2 = new Canvas();
								cc2.setBitmap(Render.this.pm.mapMain);
								cc2.drawBitmap(Render.this.pm.loadedAdditionalPhoto, rr2, rr, null);
								drawEyeBorder(cc2, rr, border);
							}
						};
					}
					else
					if (r2.contains(fx, fy))
					{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						pm.startActivityForResult(intent, 3);
						pm.afterSelectPhoto = new Runnable()
						{
							public void run() {
								Rect rr = new Rect();
								// Bottom-left quadrant.
								rr.top = Render.this.pm.mapMain.getHeight()/2 + border;
								rr.left = border;
								rr.right = Render.this.pm.mapMain.getWidth()/2 - border;
								rr.bottom = Render.this.pm.mapMain.getHeight() - border;
								Rect rr2 = getRect(Render.this.pm.loadedAdditionalPhoto);
								fixRect(rr2, ratio);
								Canvas cc2 = new Canvas();
								cc2.setBitmap(Render.this.pm.mapMain);
								cc2.drawBitmap(Render.this.pm.loadedAdditionalPhoto, rr2, rr, null);
								drawEyeBorder(cc2, rr, border);
							}
						};
					}
					else
					if (r3.contains(fx, fy))
					{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						pm.startActivityForResult(intent, 3);
						pm.afterSelectPhoto = new Runnable()
						{
							public void run() {
								Rect rr = new Rect();
								rr.top = border;
								// Top-right quadrant.
								rr.left = Render.this.pm.mapMain.getWidth()/2 + border;
								rr.right = Render.this.pm.mapMain.getWidth() - border;
								rr.bottom = Render.this.pm.mapMain.getHeight()/2 - border;
								Rect rr2 = getRect(Render.this.pm.loadedAdditionalPhoto);
								fixRect(rr2, ratio);
								Canvas cc2 = new Canvas();
								cc2.setBitmap(Render.this.pm.mapMain);
								cc2.drawBitmap(Render.this.pm.loadedAdditionalPhoto, rr2, rr, null);
								drawEyeBorder(cc2, rr, border);
							}
						};
					}
					else
					if (r4.contains(fx, fy))
					{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						pm.startActivityForResult(intent, 3);
						pm.afterSelectPhoto = new Runnable()
						{
							public void run() {
								Rect rr = new Rect();
								// Bottom-right quadrant.
								rr.top = Render.this.pm.mapMain.getHeight()/2 + border;
								rr.left = Render.this.pm.mapMain.getWidth()/2 + border;
								rr.right = Render.this.pm.mapMain.getWidth() - border;
								rr.bottom = Render.this.pm.mapMain.getHeight() - border;
								Rect rr2 = getRect(Render.this.pm.loadedAdditionalPhoto);
								fixRect(rr2, ratio);
								Canvas cc2 = new Canvas();
								cc2.setBitmap(Render.this.pm.mapMain);
								cc2.drawBitmap(Render.this.pm.loadedAdditionalPhoto, rr2, rr, null);
								drawEyeBorder(cc2, rr, border);
							}
						};
					}
				}
			}
		};
        tjob.touchFinish = new TouchJobInt() {
			
			public void run(PaintMap pm, MotionEvent ev) {
				pm.text1.setText("");
			}
		};
        tjob.touchMenu = new TouchJobInt() {
			public void run(PaintMap pm, MotionEvent ev) {
				final Dialog dialog = new Dialog(pm);
				if (pm.CHI)
				dialog.setContentView(R.layout.eye4chi);
				else
				dialog.setContentView(R.layout.eye4);
				Button button1, button2;
				SeekBar s1;
				button1 = (Button)dialog.findViewById(R.id.tune1);
				button2 = (Button)dialog.findViewById(R.id.tune2);
				s1 = (SeekBar)dialog.findViewById(R.id.bartune1);
				// Border range 0..30, starting at the saved setting.
				s1.setMax(30);
				s1.setProgress(Render.this.pm.setting.eyeBorder);
				
				button1.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						SeekBar s1;
						s1 = (SeekBar)dialog.findViewById(R.id.bartune1);
						int b = s1.getProgress();
						Render.this.pm.setting.eyeBorder = b;
						Render.this.pm.setting.save();
						// The current touch job is removed and render4eyes rerun, which registers
						// a new one and clears mapMain to black, dropping any quadrants already
						// filled.
						Render.this.pm.removeTouch();
						render4eyes(Render.this.pm.mapRaw, Render.this.pm.mapMain, b);
						Render.this.pm.renderBack();
						dialog.dismiss();
					}
				});
				button2.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}});
				
				dialog.show();
			}
		};
        pm.touches.add(tjob);
        
        pm.closeMenu();
        
        // Cleanup that recycles the last extra photo if it is still live.
        afterEffect = new Runnable()
        {
			public void run() {
	    		if (pm.loadedAdditionalPhoto != null && !pm.loadedAdditionalPhoto.isRecycled())
	    		{
	    			pm.loadedAdditionalPhoto.recycle();
	    			pm.loadedAdditionalPhoto = null;
	    		}
			}
        };
	}
	
	/**
	 * Draws a soft shadow line along all four edges of rr, in two passes with different widths and
	 * blurs; thick 0 skips it so a borderless collage gets no lines.
	 */
	void drawEyeBorder(Canvas cc2, Rect rr, int thick)
	{
		if (thick != 0)
		{
			Paint bline = new Paint();
			// Low-alpha black; the two overlapping passes add up.
			bline.setColor(0x22000000);
			bline.setStrokeWidth(3);
			bline.setMaskFilter(new BlurMaskFilter(2, Blur.NORMAL));
			bline.setStrokeCap(Cap.ROUND);
			
			Paint bline2 = new Paint();
			bline2.setColor(0x22000000);
			bline2.setStrokeWidth(4);
			bline2.setMaskFilter(new BlurMaskFilter(1, Blur.NORMAL));
			bline2.setStrokeCap(Cap.ROUND);
			
			cc2.drawLine(rr.left, rr.top, rr.right, rr.top, bline);
			cc2.drawLine(rr.left, rr.top, rr.left, rr.bottom, bline);
			cc2.drawLine(rr.right, rr.bottom, rr.left, rr.bottom, bline);
			cc2.drawLine(rr.right, rr.bottom, rr.right, rr.top, bline);
			
			cc2.drawLine(rr.left, rr.top, rr.right, rr.top, bline2);
			cc2.drawLine(rr.left, rr.top, rr.left, rr.bottom, bline2);
			cc2.drawLine(rr.right, rr.bottom, rr.left, rr.bottom, bline2);
			cc2.drawLine(rr.right, rr.bottom, rr.right, rr.top, bline2);
		}
	}
	
	/**
	 * Full bounds of map as a new Rect.
	 */
	Rect getRect(Bitmap map)
	{
		Rect rr = new Rect();
		rr.left = 0;
		rr.top = 0;
		rr.right = map.getWidth();
		rr.bottom = map.getHeight();
		return rr;
	}
	
	/**
	 * Shrinks r in place to the largest centred rectangle with height/width h_over_w whose longer
	 * side equals r's shorter side. Example: 800x600 with 0.75 gives 600x450 at left 100, top 75;
	 * with 1.333 it gives 450x600 at left 175.
	 */
	void fixRect(Rect r, float h_over_w)
	{
		int dheight, dwidth;
		int dmin = Math.min(r.width(), r.height());
		if (h_over_w > 1)
		{
			dheight = dmin;
			dwidth = (int)(dmin / h_over_w);
		}
		else
		{
			dwidth = dmin;
			dheight = (int)(dmin * h_over_w);
		}
		int oh = r.height();
		int ow = r.width();
		
		// Left and top move first and right and bottom are computed from the new values, which
		// keeps the result centred.
		r.left = r.left + (ow - dwidth) / 2;
		r.top = r.top + (oh - dheight) / 2;
		r.right = r.left + dwidth;
		r.bottom = r.top + dheight;
	}

	
	/**
	 * Shows pm.tuningCrop; no pixels change here.
	 */
	public void renderCrop(Bitmap mapRaw, Bitmap mapMain)
	{
		pm.tuningCrop.show();
	}

	
	/**
	 * Pipeline with effectgm.
	 */
	public void renderGM(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectgm(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Slider rerender from mapRaw with effectHood.
	 */
	public void renderHood_sub(Bitmap mapRaw, Bitmap mapMain, int tune)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectHood(327, ib, mapRaw.getWidth() * mapRaw.getHeight(),
						 mapRaw.getWidth(), mapRaw.getHeight(), tune);
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Live slider on effectMenu3; values are clamped to 255 before rendering.
	 */
	public void renderHood(final Bitmap mapRaw, Bitmap mapMain, final int seek)
	{ 
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectHood(327, ib, mapRaw.getWidth() * mapRaw.getHeight(),
						 mapRaw.getWidth(), mapRaw.getHeight(), seek);
		drawBuffer(ib, mapMain);
		
		pm.tuning.seek = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int tune = seekBar.getProgress();
				if (tune > 255) tune = 255;
				pm.render.renderHood_sub(pm.mapRaw, pm.mapMain, 
						tune);
				pm.renderBack();
				pm.imgTune.setVisibility(View.GONE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		pm.tuning.menu = pm.effectMenu3;
		pm.tuning.prog = seek;
		pm.tuning.show();
	
	}
	
	/**
	 * Pipeline with effectJolly.
	 */
	public void renderJolly(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectJolly(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectBMary.
	 */
	public void renderBMary(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectBMary(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectWhiteEnding.
	 */
	public void renderWhiteEnding(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectWhiteEnding(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectFilmplay.
	 */
	public void renderFilmplay(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectFilmplay(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectToday.
	 */
	public void renderToday(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectToday(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectd229.
	 */
	public void renderd229(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectd229(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
	
	/**
	 * Pipeline with effectRolling.
	 */
	public void renderRolling(Bitmap mapRaw, Bitmap mapMain)
	{
		IntBuffer ib = makeBuffer(mapRaw);
		PaintMap.effectRolling(327, ib, mapRaw.getWidth() * mapRaw.getHeight(), 
				mapRaw.getWidth(), mapRaw.getHeight());
		drawBuffer(ib, mapMain);
	}
}
