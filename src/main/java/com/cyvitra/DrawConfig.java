/*
 * Holds the pen state for freehand drawing on the host's mapMain bitmap, plus undo snapshots
 * passed through PaintMap's effectUndo calls under id 327. Size and color are read from the
 * "CyviTra" preferences at construction and written back by save. Callers set x and y from each
 * touch and call putbuffer on touch down to snapshot mapMain. They then call drawPen or
 * drawPenMarker, which map screen points through imgPlacement into bitmap pixels and join the
 * previous point to the current one. newbuffer must run before putbuffer and undo, and freebuffer
 * ends the session.
 */
package com.cyvitra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.IntBuffer;

/**
 * Pen size and color kept in the "CyviTra" preferences, plus undo storage sized to mapMain.
 */
public class DrawConfig {
    public DrawConfig(PaintMap pm) {
        this.pm = pm;
        SharedPreferences ss = pm.getSharedPreferences("CyviTra",Context.MODE_PRIVATE);
        size = ss.getInt("drawsize", 5);
        color = ss.getInt("drawcolor", Color.BLACK);
        
        drawing = false;
        undoCount = 0;
    }
    
    /**
     * Number of snapshots that can be undone; putbuffer raises it and caps it at 4.
     */
    int undoCount;
    PaintMap pm;
    int size;
    int color;
    /**
     * x and y hold the current screen touch point; dx and dy hold the previous point, which is
     * joined to it while drawing is true.
     */
    int x,y,dx,dy;
    IntBuffer ibuffer;
    /**
     * When false, the next segment starts and ends at x,y, which draws a dot; DrawPad clears it on
     * touch up.
     */
    boolean drawing;
    int tmpcolor;
    
    /**
     * Overlay layer used in marker mode; drawPenMarker draws only while it is non-null.
     */
    Bitmap mapMarker;
    
    public void save() {
        SharedPreferences ss = pm.getSharedPreferences("CyviTra",Context.MODE_PRIVATE);
        SharedPreferences.Editor ee = ss.edit();
        ee.putInt("drawsize", size);
        ee.putInt("drawcolor", color);
        ee.commit();
    }
    
    public void newbuffer() {
        // Each snapshot is four bytes per pixel, so a 1000 by 800 bitmap takes 3,200,000 bytes.
        PaintMap.effectUndoAlloc(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4);
        
        // If makeBuffer returns null, ibuffer stays null, and putbuffer, undo and both draw
        // methods do nothing.
        ibuffer = pm.render.makeBuffer(pm.mapMain);
        if(ibuffer != null) {
            ibuffer.rewind();
            undoCount = 0;
        }
    }
    
    public void freebuffer() {
        PaintMap.effectUndoFree(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4);
        undoCount = 0;
        ibuffer = null;
    }
    
    public void putbuffer() {
        if(ibuffer != null) {
            // copyPixelsToBuffer advances the buffer position, so the buffer is rewound after the
            // write; otherwise the next copy would not start at zero.
            pm.mapMain.copyPixelsToBuffer(ibuffer);
            PaintMap.effectUndoWrite(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4, ibuffer);
            ibuffer.rewind();
            undoCount++;
            // Because of the cap, undo can succeed at most four times in a row, however many
            // strokes were started.
            if(undoCount > 4)
                undoCount = 4;
        }        
    }
    
    public void undo() {
        if(ibuffer != null && undoCount >= 1) {
            // Rewinding before the read and again after the copy keeps the position at zero for
            // the next transfer.
            ibuffer.rewind();
            PaintMap.effectUndoRead(327, pm.mapMain.getWidth() * pm.mapMain.getHeight() * 4, ibuffer);
            pm.mapMain.copyPixelsFromBuffer(ibuffer);
            ibuffer.rewind();
            
            undoCount--;
            
            pm.renderBack();
            
            // A live marker layer is replaced with a blank one; otherwise drawPenMarker would
            // composite the old marker strokes back over the restored image.
            if(pm.drawconfig.mapMarker != null)
                pm.drawconfig.mapMarker = Bitmap.createBitmap(pm.mapMain.getWidth(), pm.mapMain.getHeight(), Bitmap.Config.ARGB_8888);
                
        }
        
    }
    
    public void drawPen() {
        if(ibuffer != null) {
            Paint paint = new Paint();
                
            paint.setColor(color);
            paint.setStrokeWidth(size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            
            Canvas can = new Canvas();
            can.setBitmap(pm.mapMain);
            
            int fx,fy;
            // The first point of a stroke uses the current point as both ends; later points start
            // from the previous point.
            if(drawing == false){
                fx = x;
                fy = y;
            }
            else {
                fx = dx;
                fy = dy;
            }
            
            
            Rect r = pm.imgPlacement;
            float ox = fx - r.left; 
            float oy = fy - r.top;
            
            // Maps a screen point into bitmap pixels; with imgPlacement left 100 and width 500, a
            // bitmap 1000 wide and touch x 350, the result is 250/500*1000 = 500.
            fx = (int)(ox / (r.right - r.left) * pm.mapMain.getWidth());
            fy = (int)(oy / (r.bottom - r.top) * pm.mapMain.getHeight());
            
            //計算現在的點
            int qx = x;
            int qy = y;
            
            ox = qx - r.left; 
            oy = qy - r.top;
            
            qx = (int)(ox / (r.right - r.left) * pm.mapMain.getWidth());
            qy = (int)(oy / (r.bottom - r.top) * pm.mapMain.getHeight());
            
            can.drawLine(fx, fy, qx, qy, paint);
            
            // The current point becomes the start of the next segment.
            dx = x;
            dy = y;
            drawing = true;
            
            pm.renderBack();
            

        }
    }
    
    public void drawPenMarker() {
        
        if(pm.drawconfig.mapMarker != null && ibuffer != null) {
            int fx,fy;
            if(drawing == false){
                fx = x;
                fy = y;
            }
            else {
                fx = dx;
                fy = dy;
            }
            
            Rect r = pm.imgPlacement;
            float ox = fx - r.left; 
            float oy = fy - r.top;
            
            fx = (int)(ox / (r.right - r.left) * pm.mapMain.getWidth());
            fy = (int)(oy / (r.bottom - r.top) * pm.mapMain.getHeight());
            
            //計算現在的點
            int qx = x;
            int qy = y;
            
            ox = qx - r.left; 
            oy = qy - r.top;
            
            qx = (int)(ox / (r.right - r.left) * pm.mapMain.getWidth());
            qy = (int)(oy / (r.bottom - r.top) * pm.mapMain.getHeight());
            
            Paint paint2 = new Paint();
            
            paint2.setColor(color);
            // First draws a colored band three times the pen width directly onto mapMain.
            paint2.setStrokeWidth(size * 3);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            
            Canvas can2 = new Canvas();
            can2.setBitmap(pm.mapMain);
            can2.drawLine(fx, fy, qx, qy, paint2);
                
            Paint paint = new Paint();
            
            // Then draws a black line of the pen width onto the marker layer and composites the
            // whole layer over mapMain. The black core therefore lies inside the band, and every
            // earlier marker stroke is redrawn as well.
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            
            Canvas can = new Canvas();
            can.setBitmap(pm.drawconfig.mapMarker);
            
            can.drawLine(fx, fy, qx, qy, paint);
            can2 = new Canvas();
            can2.setBitmap(pm.mapMain);
            
            can2.drawBitmap(pm.drawconfig.mapMarker, new Matrix(), null);
            
            dx = x;
            dy = y;
            drawing = true;
            pm.renderBack();
        }
        
    }
}
