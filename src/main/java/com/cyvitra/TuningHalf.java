/*
 * Opens a single-slider panel as soon as show is called, hiding the menu and the apply and half
 * buttons while it is up. The slider starts at 255, or at prog once prog is not -1, and the seek
 * listener is attached only if one has been assigned. The first button applies the effect and
 * returns to pm.currentMenu. The second button closes without applying or showing a menu, and the
 * touchFinish callback also skips applying but shows pm.currentMenu.
 */
package com.cyvitra;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;

public class TuningHalf{
    SeekBar.OnSeekBarChangeListener seek;
    View dd;
    ArrayList<MenuUnit> menu;
    PaintMap pm;
    int prog;
    Bitmap tmp;
    TouchJob tjob;
    public TuningHalf() {}
        public TuningHalf(PaintMap pm) {
        this.pm = pm;
        prog = -1;
        if(pm.CHI)
            dd = View.inflate(pm, R.layout.tunehalfchi, null);
        else
            dd = View.inflate(pm, R.layout.tunehalf, null);
        pm.addContentView(dd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        dd.setVisibility(View.GONE);
    }

    public void show() {

        pm.closeMenu();
        pm.menuNow = false;

        final SeekBar s1 = (SeekBar) dd.findViewById(R.id.bartune1);
        // Clearing the listener first keeps the initial setProgress from reaching seek.
        s1.setOnSeekBarChangeListener(null);
        s1.setMax(255);
        if(prog == -1)
            s1.setProgress(255);
        else
            s1.setProgress(prog);
        if(seek != null)
                s1.setOnSeekBarChangeListener(seek);
        Button b1 = (Button)dd.findViewById(R.id.tune1);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // tmp, when set, is recycled and cleared on each of the three exits, so its pixels
                // are freed once the panel closes.
                if(tmp != null) { tmp.recycle(); tmp = null; }
                dd.setVisibility(View.GONE);
                pm.removeTouch();
                pm.applyEffect();
                pm.list.makeBuffer();
                pm.showMenu(pm.currentMenu);
            }
        });

        Button b2 = (Button)dd.findViewById(R.id.tune2);
        b2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(tmp != null) { tmp.recycle(); tmp = null; }
                dd.setVisibility(View.GONE);
                // The cancel paths bring back imgApply and imgHalf, which show hides at its end;
                // the apply path does not bring them back.
                pm.imgApply.setVisibility(View.VISIBLE);
                pm.imgHalf.setVisibility(View.VISIBLE);
                pm.removeTouch();
                pm.list.makeBuffer();

            }
        });

        dd.setVisibility(View.VISIBLE);

        tjob = new TouchJob();
        tjob.touchFinish = new TouchJobInt(){
            public void run(PaintMap pm, MotionEvent ev) {
                dd.setVisibility(View.GONE);
                if(tmp != null) { tmp.recycle(); tmp = null; }
                pm.imgApply.setVisibility(View.VISIBLE);
                pm.imgHalf.setVisibility(View.VISIBLE);
                pm.removeTouch();
                pm.list.makeBuffer();
                pm.showMenu(pm.currentMenu);
            }
        };
        pm.touches.add(tjob);


        pm.imgApply.setVisibility(View.GONE);
        pm.imgHalf.setVisibility(View.GONE);
    }
}
