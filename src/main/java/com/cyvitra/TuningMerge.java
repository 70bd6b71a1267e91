/*
 * Builds a hidden full-screen tuning panel from one of two layouts, chosen by pm.CHI, and wires
 * the host's tune button to open it. Tapping the button hides the list and the tune button, resets
 * two sliders, binds three closing buttons, shows the panel and registers a touch job on
 * pm.touches. Every way out hides the panel, calls pm.removeTouch(), rebuilds the list buffer and
 * shows menu; they differ only in whether the effect is applied or the background reloaded first.
 */
package com.cyvitra;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;

public class TuningMerge{
    PaintMap pm;
    TouchJob tjob;
    /**
     * A prog of -1 means no saved position, so the first slider starts at its midpoint.
     */
    int prog, prog2;
    SeekBar.OnSeekBarChangeListener seek, seek2;
    ArrayList<MenuUnit> menu;
    View tuneView;
    public TuningMerge(){}
    public TuningMerge(final PaintMap pm){
        this.pm = pm;
        prog = -1;
        prog2 = 0;

        if(pm.CHI)
            tuneView = View.inflate(pm, R.layout.tunemergechi, null);
        else
            tuneView = View.inflate(pm, R.layout.tunemerge, null);
        // The panel is added full-screen but hidden until the tune button is tapped.
        pm.addContentView(tuneView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        tuneView.setVisibility(View.GONE);
    }

    /**
     * Only attaches the tune button's click handler and sets button visibility; the panel itself
     * opens on the tap.
     */
    public void show(){
        pm.imgTune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.list.setVisibility(View.GONE);
                pm.menuNow = false;
                pm.imgTune.setVisibility(View.GONE);
                SeekBar s1 = (SeekBar)tuneView.findViewById(R.id.bartune1);
                // The listener is detached before setMax and setProgress so that restoring the
                // position does not reach seek.
                s1.setOnSeekBarChangeListener(null);
                s1.setMax(256);
                // On first open prog is -1, so s1 goes to 128, half of 256; prog2 starts at 0, so
                // s2 starts at 0.
                if(prog == -1) s1.setProgress(128);
                else s1.setProgress(prog);
                s1.setOnSeekBarChangeListener(seek);

                SeekBar s2 = (SeekBar)tuneView.findViewById(R.id.bartune2);
                s2.setOnSeekBarChangeListener(null);
                s2.setMax(256);
                if(prog2 == -1) s2.setProgress(128);
                else s2.setProgress(prog2);
                s2.setOnSeekBarChangeListener(seek2);

                Button b = (Button)tuneView.findViewById(R.id.tune1);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps the current settings: applies the effect before rebuilding the
                        // buffer, and leaves the tune button visible.
                        tuneView.setVisibility(View.GONE);
                        pm.imgTune.setVisibility(View.VISIBLE);
                        pm.removeTouch();
                        pm.applyEffect();
                        pm.list.makeBuffer();
                        pm.showMenu(menu);
                    }
                });
                Button b2 = (Button)tuneView.findViewById(R.id.tune2);
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the panel without applying the effect.
                        tuneView.setVisibility(View.GONE);
                        pm.imgTune.setVisibility(View.VISIBLE);
                        pm.removeTouch();
                        pm.list.makeBuffer();
                        pm.showMenu(menu);
                    }
                });
                Button b3 = (Button)tuneView.findViewById(R.id.tune3);
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads and re-renders the background before applying the effect, and
                        // leaves the tune button hidden.
                        tuneView.setVisibility(View.GONE);
                        pm.imgTune.setVisibility(View.GONE);
                        pm.removeTouch();
                        pm.loadFLB();
                        pm.renderBack();
                        pm.applyEffect();
                        pm.list.makeBuffer();
                        pm.showMenu(menu);

                    }
                });
                tuneView.setVisibility(View.VISIBLE);

        // Each tap adds a new touch job; when a touch finishes it closes the panel the same way as
        // tune2.
        tjob = new TouchJob();
        tjob.touchFinish = new TouchJobInt() {
            @Override
            public void run(PaintMap pm, MotionEvent event) {
                tuneView.setVisibility(View.GONE);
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
