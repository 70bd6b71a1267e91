/*
 * Builds a hidden full-screen single-slider panel once. show then arms the tune button, so tapping
 * it hides the menu, opens the panel and pushes a TouchJob onto pm.touches. The panel closes in
 * one of three ways: the first button applies the effect and returns to menu, the second button
 * closes without applying or showing the menu, and the touchFinish callback closes without
 * applying but does show menu.
 */
package com.cyvitra;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;

public class Tuning{
	
	SeekBar.OnSeekBarChangeListener seek;
	TouchJob tjob;
	View dd;
	ArrayList<MenuUnit> menu;
	PaintMap pm;
	int prog;
	public Tuning() {}
		public Tuning(PaintMap pm) {
		this.pm = pm;
		prog = -1;
        if(pm.CHI)
            dd = View.inflate(pm, R.layout.tunechi, null);
        else
            dd = View.inflate(pm, R.layout.tune, null);
		pm.addContentView(dd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dd.setVisibility(View.GONE);
	}
	
	public void show()
	{
		pm.imgTune.setOnClickListener(new View.OnClickListener() { //tune button

			@Override
			public void onClick(View v) { 
				pm.list.setVisibility(View.GONE);
				pm.menuNow = false;
				pm.imgTune.setVisibility(View.GONE);
				final SeekBar s1 = (SeekBar) dd.findViewById(R.id.bartune1);
				// The listener is detached while the slider is reset so that setProgress does not
				// fire seek. Progress defaults to 128 out of 256 when prog is -1.
				s1.setOnSeekBarChangeListener(null);
				s1.setMax(256);
				if(prog == -1)
					s1.setProgress(128);
				else
					s1.setProgress(prog);
				s1.setOnSeekBarChangeListener(seek);
				Button b1 = (Button)dd.findViewById(R.id.tune1);
				b1.setOnClickListener(new View.OnClickListener() { //finish button
					public void onClick(View v)
					{
						dd.setVisibility(View.GONE);
						pm.imgTune.setVisibility(View.VISIBLE);
						pm.removeTouch();
						pm.applyEffect();
						pm.list.makeBuffer();
						pm.showMenu(menu);
					}
				});

				Button b2 = (Button)dd.findViewById(R.id.tune2);
				b2.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dd.setVisibility(View.GONE);
						pm.imgTune.setVisibility(View.VISIBLE);
						pm.removeTouch();
						pm.list.makeBuffer();
					
							
					}
				});
				
				dd.setVisibility(View.VISIBLE);
				
				tjob = new TouchJob();
				tjob.touchFinish = new TouchJobInt(){
					public void run(PaintMap pm, MotionEvent ev) {
						dd.setVisibility(View.GONE);
						pm.imgTune.setVisibility(View.VISIBLE);
						pm.removeTouch();
						pm.list.makeBuffer();
						pm.showMenu(menu);
						}
				};
				// Each tap of the tune button adds a new TouchJob to pm.touches.
				pm.touches.add(tjob);
				
			}
			});
			pm.imgTune.setVisibility(View.VISIBLE);
			pm.imgApply.setVisibility(View.GONE); 
	}
}
