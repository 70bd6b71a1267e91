/*
 * Follows the same panel flow as the single-slider tuning, using the tunecolor layout with three
 * channel checkboxes. show wires the tune button; tapping it resets the slider and checkboxes,
 * shows the panel and pushes a TouchJob onto pm.touches. The first button applies the effect,
 * while the second button and the touchFinish callback close without applying. All three exits
 * call removeTouch, makeBuffer and showMenu(menu).
 */
package com.cyvitra;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.ArrayList;

public class TuningColor{
	
	SeekBar.OnSeekBarChangeListener seek;
	View dd;
	ArrayList<MenuUnit> menu;
	PaintMap pm;
	int prog;
	public TuningColor(PaintMap pm) {
		this.pm = pm;
		prog = -1;
        if(pm.CHI)
            dd = View.inflate(pm, R.layout.tunecolorchi, null);
        else
            dd = View.inflate(pm, R.layout.tunecolor, null);
		pm.addContentView(dd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dd.setVisibility(View.GONE);
	}
	
	public void show()
	{
		pm.imgTune.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			pm.list.setVisibility(View.GONE);
			pm.menuNow = false;
			pm.imgTune.setVisibility(View.GONE);
			final SeekBar s1 = (SeekBar) dd.findViewById(R.id.bartune1);
			// Detaching seek first keeps setProgress from firing it. The start value is 128 out of
			// 256 unless prog holds a value other than -1.
			s1.setOnSeekBarChangeListener(null);
			s1.setMax(256);
			if(prog == -1)
				s1.setProgress(128);
			else
				s1.setProgress(prog);
			s1.setOnSeekBarChangeListener(seek);
			CheckBox ccred = (CheckBox)dd.findViewById(R.id.tunered);
			CheckBox ccgreen = (CheckBox)dd.findViewById(R.id.tunegreen);
			CheckBox ccblue = (CheckBox)dd.findViewById(R.id.tuneblue);
			// All three channels start checked every time the panel opens, whatever their state
			// was when it last closed.
			ccred.setChecked(true);
			ccgreen.setChecked(true);
			ccblue.setChecked(true);
			Button b1 = (Button)dd.findViewById(R.id.tune1);
			b1.setOnClickListener(new View.OnClickListener() { //finish tune button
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
					pm.showMenu(menu);
				}
			});
				
			dd.setVisibility(View.VISIBLE);
			
			TouchJob tjob = new TouchJob();
			tjob.touchFinish = new TouchJobInt(){
				public void run(PaintMap pm, MotionEvent ev) {
					dd.setVisibility(View.GONE);
					pm.imgTune.setVisibility(View.VISIBLE);
					pm.removeTouch();
					pm.list.makeBuffer();
					pm.showMenu(menu);
				}
			};
			pm.touches.add(tjob);
		}
		});
		pm.imgTune.setVisibility(View.VISIBLE);
		pm.imgApply.setVisibility(View.GONE);
	}
}
