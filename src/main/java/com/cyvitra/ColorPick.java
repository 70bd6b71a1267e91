/*
 * Shows a dialog for choosing a pen color from a palette image and a size from a 0–100 seek bar.
 * The confirm button reports both through a ColorPickEvent callback. The constructor only stores
 * the starting color, size and callback, and show builds a new dialog on every call. Setting
 * hideColorBoard before show hides the palette and the color preview, so only the size is chosen,
 * and the title changes to match. Texts are Chinese when the host's CHI flag is set.
 */
package com.cyvitra;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

public class ColorPick {
	int defaultColor;
	PaintMap pm;
	Dialog dialog;
	public ColorPick(PaintMap pm, int defaultColor,int size,ColorPickEvent event) {
		this.pm = pm;
		this.hideColorBoard = false;
		this.defaultColor = defaultColor;
		color = defaultColor;
		this.size = size;
		this.event = event;
	}
	int color;
	int size;
	ColorPickEvent event;
	boolean hideColorBoard;
	public void show() {
		dialog = new Dialog(pm);
		View view = View.inflate(pm, R.layout.colorpickdraw2, null);
		dialog.setContentView(view);
		if(hideColorBoard == false) {
            if(pm.CHI) {
                dialog.setTitle("選擇顏色及尺寸");
            }
            else {
                dialog.setTitle("Choose color and size");
            }
		}
        else {
            if(pm.CHI) {
                dialog.setTitle("選擇尺寸");
            }
            else {
                dialog.setTitle("Choose size");
            }
        }
		
		ImageView img1 = (ImageView)view.findViewById(R.id.color1);
		// The decoded palette is declared final so the touch listener can sample its pixels.
		final Bitmap bp = BitmapFactory.decodeResource(pm.getResources(), R.drawable.board);
		Button bu1 = (Button)view.findViewById(R.id.colorbuttondraw1);
		
        if(pm.CHI) {
            bu1.setText("設定");
        }
        else {
            bu1.setText("Confirm");
        }
        
		
		final View viewcolor = view.findViewById(R.id.colorpen);
		viewcolor.setBackgroundColor(defaultColor);
		final SeekBar bar = (SeekBar)view.findViewById(R.id.draw2bar);
		bar.setMax(100);
		// Clamps the starting size into the bar's 0–100 range; 150 shows as 100 and -3 as 0.
		if(size > 100)
			bar.setProgress(100);
		else if(size < 0)
			bar.setProgress(0);
		else
			bar.setProgress(size);
		
		if(hideColorBoard)
			img1.setVisibility(View.GONE);
		if(hideColorBoard)
			viewcolor.setVisibility(View.GONE);
		View.OnTouchListener listen = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int act = arg1.getAction();
                if(act == MotionEvent.ACTION_DOWN || 
                        act == MotionEvent.ACTION_MOVE) {
                    try {
                        ImageView imageView = (ImageView)arg0;                                                          
            
                        //座標系統
                        int x = (int)(arg1.getX() * ((double)bp.getWidth() / imageView.getWidth()));
                        // Both axes scale touch coordinates from view size to bitmap size; a
                        // 300-pixel-wide view over a 600-pixel-wide bitmap maps touch x 150 to
                        // pixel 300.
                        int y = (int)(arg1.getY() * ((double)bp.getHeight() / imageView.getHeight()));

                        // 判斷觸控座標是否在點陣圖範圍內
                        if(x >= 0 && x < bp.getWidth() && y >= 0 && y < bp.getHeight()) {
                            // 取得觸控處像素顏色資訊
                            int pixel = bp.getPixel(x, y);
                            // 將取得的顏色資訊顯示
                            viewcolor.setBackgroundColor(pixel);
                            viewcolor.invalidate();
                            // Only the most recent sampled color is kept, and it is reported at
                            // confirm rather than on each touch.
                            color = pixel;
                        }
                    }
                    catch(OutOfMemoryError err) {}
                }
                
                // The listener consumes every event, so move events keep arriving after the
                // initial down.
                return true;
			}
		};
		
		img1.setOnTouchListener(listen);
		View.OnClickListener listener = new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The size is read from the bar at confirm time, and the dialog is dismissed after
				// the callback has run.
				size = bar.getProgress();
				event.run(color,size);
				dialog.dismiss();
				
			}
		};
		bu1.setOnClickListener(listener);
		dialog.show();
	}
	

}
