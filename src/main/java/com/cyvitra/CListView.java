/*
 * A list view that paints a blurred strip behind its rows. makeBuffer copies the right-hand edge
 * of the host's mapBack bitmap into an off-screen bitmap 170 dp wide and as tall as the screen,
 * then blurs it in place. onDraw draws that bitmap before the rows. pm must be set before
 * makeBuffer, because the display metrics are read through it first.
 */
package com.cyvitra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.Toast;

public class CListView extends ListView {
    public CListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PaintMap pm;
    public int owidth = 0;
    public int oheight = 0;
    public Bitmap buffer;
    
    public void makeBuffer() {
    
        DisplayMetrics met = new DisplayMetrics();
        pm.getWindowManager().getDefaultDisplay().getMetrics(met);
        // Converts 170 dp to pixels with rounding; at density 2.0 this is 340.5, which truncates
        // to 340.
        int width =  (int)(170 * met.density + 0.5f);
        int height = met.heightPixels;
        // The bitmap is reallocated only when it is missing or when the computed size differs from
        // the previous call.
        if(buffer == null || owidth != width || oheight != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    
        }
        owidth = width;
        oheight = height;
        
        if(pm != null && pm.mapBack != null) {
            Rect src = new Rect();
            // Takes the rightmost width columns of mapBack at full height and scales them onto the
            // whole buffer; with mapBack 1080 wide and width 340, this is columns 740 to 1080.
            src.left = pm.mapBack.getWidth() - width;
            src.top = 0;
            src.right = pm.mapBack.getWidth();
            src.bottom = pm.mapBack.getHeight();
            
            Rect dst = new Rect();
            dst.left = dst.top = 0;
            dst.bottom = height;
            dst.right = width;
            
            Canvas can = new Canvas();
            can.setBitmap(buffer);
            can.drawBitmap(pm.mapBack, src, dst, null);
            
            try {
                // Blurs in place, using the same bitmap as source and destination.
                pm.render.renderBlur(buffer, buffer);
            }
            catch(OutOfMemoryError e)
                {
                // If the blur runs out of memory, the buffer is blanked to black and an error
                // toast is shown, in Chinese when pm.CHI is set.
                can.drawColor(Color.BLACK);
                
                if(pm.CHI) {
                Toast toast = Toast.makeText(pm, "執行錯誤: 記憶體不足", Toast.LENGTH_LONG);
                toast.show();
                }
                else {
                    Toast toast = Toast.makeText(pm, "Error: Out of Memory", Toast.LENGTH_LONG);
                    toast.show();
                }   
                
                }
        }
        
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(buffer != null) {
            // Drawn at the origin with an identity matrix; child rows are drawn after onDraw, so
            // the strip stays behind them.
            canvas.drawBitmap(buffer, new Matrix(), null);
            
        }
    }

}
