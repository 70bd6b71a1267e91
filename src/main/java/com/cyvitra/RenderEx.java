/*
 * Applies picture effects that draw into mapMain: rounded white or black frames, a film-strip
 * border, alpha blending of mapRaw over mapMain, and two pixel-buffer effects. The frame methods
 * build a mask bitmap whose rounded inner area is cleared, then layer it with the image; two of
 * them replace pm.mapMain with a new square bitmap. The buffer effects store mapMain's pixels
 * under id 327, run an effect on mapRaw's pixels and draw the result back into mapMain.
 * renderFusionAngle must run before renderFusionAngle_sub, which reuses the pixels stored under
 * 327 until afterEffect clears them.
 */
package com.cyvitra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import java.nio.IntBuffer;

///額縁、合成などの効果
public class RenderEx {
	PaintMap pm;
	Render render;
	
	public RenderEx( PaintMap p,Render r ) {
		pm = p;
		render = r;
	}
	
	/**
	 * 四角い額縁、白
	 * @param mapRaw
	 * @param mapMain
	 */
	public void renderFrameRoundW( Bitmap mapRaw ,Bitmap mapMain ) {
		pm.loadFLB();
		// Takes the central square of side min, inset 20 pixels; e.g. for an 800×600 mapMain, min
		// is 600, r spans x 120–680 and y 20–580, and r2 is the matching 560-pixel square at
		// 20–580 inside tmp.
		int min = Math.min( mapMain.getWidth(), mapMain.getHeight() );
		Rect r = new Rect(); //抽出矩形
		r.top = (mapMain.getHeight()-min)/2 + 20;
		r.bottom = r.top + min -20 -20;
		r.left = (mapMain.getWidth()-min)/2 + 20;
		r.right = r.left + min -20 -20;
		
		Rect r2 = new Rect();
		r2.top = 20; r2.left = 20;
		r2.right = r2.left + min - 40;
		r2.bottom = r2.top + min - 40;

		Bitmap tmp = Bitmap.createBitmap( min,min, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas();
		c.setBitmap( tmp);
		c.drawColor( 0xffffffff,PorterDuff.Mode.SRC );
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor( 0xffffff );
		paint.setAntiAlias( true );
		// The colour 0xffffff has zero alpha, so with SRC_IN the rounded rectangle becomes
		// transparent and only tmp's white corners and 20-pixel margin stay opaque.
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		RectF rf =new RectF();
		rf.top=20;rf.left=20;
		rf.right=rf.left+min-40;
		rf.bottom=rf.top+min-40;
		c.drawRoundRect( rf, 41.5F, 41.5F, paint );
		Canvas c2 = new Canvas();
		c2.setBitmap( mapMain );
		// Drawing the mask onto mapMain first stamps the white rounded corners onto the image; the
		// next draw then copies that cornered square back into tmp's cleared middle. In the other
		// order the image would fill all of r2 and the corners would stay square.
		c2.drawBitmap( tmp, r2  , r , null );
		
		c.drawBitmap( mapMain , r ,r2, null );
	
		// The result is always min×min whatever the input aspect; the original mapMain keeps the
		// corners drawn onto it.
		pm.mapMain = tmp;
		
		pm.renderBack(  );
	}
	/**
	 * 四角い額縁、黒
	 * @param mapRaw
	 * @param mapMain
	 */
	public void renderFrameRoundB( Bitmap mapRaw ,Bitmap mapMain ) {
		// Same steps and geometry as renderFrameRoundW, but the mask is black, so the margin and
		// rounded corners come out black.
		pm.loadFLB();
		int min = Math.min( mapMain.getWidth(), mapMain.getHeight() );
		Rect r = new Rect(); //抽出矩形
		r.top = (mapMain.getHeight()-min)/2 + 20;
		r.bottom = r.top + min -20 -20;
		r.left = (mapMain.getWidth()-min)/2 + 20;
		r.right = r.left + min -20 -20;
		
		Rect r2 = new Rect();
		r2.top = 20; r2.left = 20;
		r2.right = r2.left + min - 40;
		r2.bottom = r2.top + min - 40;

		Bitmap tmp = Bitmap.createBitmap( min,min, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas();
		c.setBitmap( tmp);
		c.drawColor( 0xff000000, PorterDuff.Mode.SRC );
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor( 0xffffff );
		paint.setAntiAlias( true );
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		RectF rf =new RectF();
		rf.top=20;rf.left=20;
		rf.right=rf.left+min-40;
		rf.bottom=rf.top+min-40;
		c.drawRoundRect( rf, 41.5F, 41.5F, paint );
		Canvas c2 = new Canvas();
		c2.setBitmap( mapMain );
		c2.drawBitmap( tmp, r2  , r , null );
		
		c.drawBitmap( mapMain , r ,r2, null );
	
		pm.mapMain = tmp;
		
		pm.renderBack(  );
	}
	
	/**
	 * 角額、白
	 * @param mapRaw
	 * @param mapMain
	 */
	public void renderFrameRoundWF( Bitmap mapRaw ,Bitmap mapMain ) {
		// Keeps the full image size: the mask covers all of mapMain, its rounded cut-out is inset
		// 20 pixels on each side, and it is drawn straight over mapMain, which is changed in place
		// rather than replaced.
		pm.loadFLB();
		Rect r = new Rect(); //抽出矩形
		r.top = 0;
		r.bottom = mapMain.getHeight();
		r.left = 0;
		r.right = mapMain.getWidth();

		Bitmap tmp = Bitmap.createBitmap( mapMain.getWidth(),mapMain.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas();
		c.setBitmap( tmp);
		c.drawColor( 0xffffffff,PorterDuff.Mode.SRC);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor( 0xffffff );
		paint.setAntiAlias( true );
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		RectF rf =new RectF();
		rf.top=20;rf.left=20;
		rf.right=mapMain.getWidth()-20;
		rf.bottom=mapMain.getHeight()-20;
		c.drawRoundRect( rf, 41.5F, 41.5F, paint );
		Canvas c2 = new Canvas();
		c2.setBitmap( mapMain );
		c2.drawBitmap( tmp, r  , r , null );
	
		pm.renderBack(  );
	}
	/**
	 * 角額 黒
	 * @param mapRaw
	 * @param mapMain
	 */
	public void renderFrameRoundBF( Bitmap mapRaw ,Bitmap mapMain ) {
		// Black counterpart of renderFrameRoundWF, with the same geometry.
		pm.loadFLB();
		Rect r = new Rect(); //抽出矩形
		r.top = 0;
		r.bottom = mapMain.getHeight();
		r.left = 0;
		r.right = mapMain.getWidth();

		Bitmap tmp = Bitmap.createBitmap( mapMain.getWidth(),mapMain.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas();
		c.setBitmap( tmp);
		c.drawColor( 0xff000000,PorterDuff.Mode.SRC);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor( 0xffffff );
		paint.setAntiAlias( true );
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		RectF rf =new RectF();
		rf.top=20;rf.left=20;
		rf.right=mapMain.getWidth()-20;
		rf.bottom=mapMain.getHeight()-20;
		c.drawRoundRect( rf, 41.5F, 41.5F, paint );
		Canvas c2 = new Canvas();
		c2.setBitmap( mapMain );
		c2.drawBitmap( tmp, r  , r , null );
	
		pm.renderBack(  );
	}
	

	/**
	 * Blends mapRaw over mapMain at opacity tune, which Paint.setAlpha reads from 0 (mapMain
	 * unchanged) to 255 (mapRaw covers it fully); the identity matrix places mapRaw at the origin
	 * unscaled.
	 */
	public void renderHalfFusion( Bitmap mapRaw , Bitmap mapMain , int tune ){
		Canvas c = new Canvas();
		c.setBitmap( mapMain );
		Paint p = new Paint();
		p.setAlpha( tune );
		c.drawBitmap( mapRaw , new Matrix(), p );
		pm.renderBack(  );
	}
	
	public void renderHalfFusionCircle( Bitmap mapRaw , Bitmap mapMain ){

		// Both buffers are sized from mapRaw's pixel count, so mapMain must have the same
		// dimensions. mapMain's pixels are stored under 327 before the effect runs on mapRaw's
		// buffer, and the slot is cleaned once the result is drawn into mapMain.
		PaintMap.effectMemMake( 327 , mapRaw.getWidth()*mapRaw.getHeight() );
		IntBuffer ib2 = render.makeBuffer( mapMain );
		PaintMap.effectMemPut(327, mapRaw.getWidth()*mapRaw.getHeight() ,ib2 );
		System.gc();
		
		IntBuffer ib = render.makeBuffer( mapRaw );
		PaintMap.effectHalfFusionCircle(327, ib, mapRaw.getWidth()*mapRaw.getHeight() , mapRaw.getWidth() , mapRaw.getHeight() );
		render.drawBuffer( ib, mapMain);

		PaintMap.effectMemClean(327, 0);
	}
	/**
	 * フィルム風の額縁、黒
	 * @param mapRaw
	 * @param mapMain
	 */
	public void renderFilmBlack( Bitmap mapRaw , Bitmap mapMain ){
		pm.loadFLB();
		
		Canvas c = new Canvas();
		c.setBitmap( mapMain );
		c.drawColor( 0xff000000,PorterDuff.Mode.SRC );
		
		// Holes are k/3 pixels square, one every k/3*3 pixels; for a height of 600, k is 60, holes
		// are 20 pixels wide on a 60-pixel step, with the top row at y 20–40 and the bottom row at
		// 560–580.
		int k = mapMain.getHeight()/10;
		int ww = mapMain.getWidth();
		
		Paint p2 = new Paint();
		p2.setColor( 0xffffffff );
		p2.setAntiAlias( true );
		
		// A random start between -199 and 0 shifts the hole pattern, so repeated runs place the
		// holes differently; holes left of 0 are clipped.
		int init = 0 - render.rand.nextInt(200);
		for( int q=init;q<ww;q+=k/3*3 ) {
			RectF rf =new RectF();
			rf.top=k/3;
			rf.bottom=rf.top+k/3;
			rf.left=q;rf.right=rf.left+k/3;
			
			c.drawRoundRect( rf , 5 , 5 , p2 );
		}
		int hh = mapMain.getHeight();
		for( int q=init;q<ww;q+=k/3*3 ) {
			RectF rf =new RectF();
			rf.top=hh-k/3-k/3;
			rf.bottom=rf.top+k/3;
			rf.left=q;rf.right=rf.left+k/3;
			
			c.drawRoundRect( rf , 5 , 5 , p2 );
		}
		// Copies mapRaw's rows from height/10 to height minus height/10 back over the black fill,
		// leaving top and bottom bands that show the holes; mapRaw must match mapMain's size.
		Rect r = new Rect(); //抽出矩形
		r.top = mapMain.getHeight()/10 ;
		r.bottom = mapMain.getHeight()-r.top;
		r.left = 0;
		r.right = mapMain.getWidth();
		c.drawBitmap( mapRaw , r,r, null);
	}
	

	/**
	 * 角度の一致によるマスキング
	 */
	public void renderFusionAngle_sub( Bitmap mapRaw , Bitmap mapMain , int tune ){
			// Reuses the mapMain pixels stored under 327 by renderFusionAngle, so it only works
			// between that call and the afterEffect cleanup.
			IntBuffer ib = render.makeBuffer( mapRaw );
		
		PaintMap.effectFusionAngle( 327, ib, mapRaw.getWidth()*mapRaw.getHeight() , mapRaw.getWidth() , mapRaw.getHeight() ,  tune , 1 );
	    render.drawBuffer( ib, mapMain);		
	}
	
	/**
	 * 角度の一致によるマスキング
	 */
	public void renderFusionAngle( Bitmap mapRaw , Bitmap mapMain , int seek ){
		PaintMap.effectMemMake( 327 , mapRaw.getWidth()*mapRaw.getHeight() );
		IntBuffer ib2 = render.makeBuffer( mapMain );
		PaintMap.effectMemPut(327, mapRaw.getWidth()*mapRaw.getHeight() ,ib2 );
		
		IntBuffer ib = render.makeBuffer( mapRaw );
		PaintMap.effectFusionAngle( 327, ib, mapRaw.getWidth()*mapRaw.getHeight() , mapRaw.getWidth() , mapRaw.getHeight() ,  seek , 1 );
		render.drawBuffer( ib, mapMain);
		// Cleanup is deferred to afterEffect because each slider move calls renderFusionAngle_sub,
		// which needs the stored pixels still in place.
		render.afterEffect = new Runnable(){
			public void run() {				
				PaintMap.effectMemClean(327, 0);
			}};
		//調整バーの操作で再描画する
		pm.tuning.seek = new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}	
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				int seek = arg0.getProgress();
		
				pm.render.renderEx.renderFusionAngle_sub(pm.mapRaw , pm.mapMain , seek );
				pm.renderBack( );
				pm.imgTune.setVisibility( View.GONE );
			}
		};
		pm.tuning.menu = pm.effectMenu3; 
		pm.tuning.prog = seek;
		pm.tuning.show();
	}
}
