/*
 * Builds every menu of the photo editor as ArrayLists of MenuUnit rows stored on the shared
 * PaintMap, where each row's Runnable applies one effect or opens another menu when tapped. Most
 * effect rows pass pm.mapRaw and pm.mapMain to a pm.render method, then call renderBack, set
 * pm.status, call updateText and finally afterEffect. init() must run once first; its last step
 * binds pm.list so that taps reach effect_Click, which picks the row from pm.currentMenu by
 * position. Interactive tools push TouchJob objects onto pm.touches, whose callbacks handle touch,
 * menu key, finish and apply, and are removed with pm.removeTouch.
 */
package com.cyvitra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps no state of its own besides pm; every menu list, inflated view, bitmap and setting it
 * creates or changes is stored on pm, so other classes reach them through that object.
 */
public class EffectInit {
	/**
	 * Shared editor activity: the Context for dialogs, inflation and toasts, and the owner of the
	 * bitmaps, menus and settings that every Runnable below reads and writes.
	 */
	PaintMap pm;
	/**
	 * Only stores the reference; no menu exists until init() is called.
	 */
	public EffectInit(PaintMap paintMap) {
		this.pm = paintMap;
	}
	/**
	 * Several Runnables name menus such as pm.effectMenu and pm.effectMenu3 before those lists are
	 * assigned further down; this works because each Runnable reads the field when its row is
	 * tapped, not when it is built, so every row is only safe to run once init() has returned. In
	 * every submenu, row 0 is a "..." row that goes up one level and row 1 is Reload; effect_Click
	 * maps a list position straight to this index, so the order of the add() calls is the order on
	 * screen.
	 */
	public void init() {
		
		
		// Shared fade-out for the menu list: opacity goes from 1 to 0 over 300 ms, and only when
		// it ends are menuNow cleared and the list set GONE. pm.list is assigned at the very end
		// of init(), which is why the listener checks it for null before hiding it.
		pm.aniClear = new AlphaAnimation(1,0);
		pm.aniClear.setDuration(300);
		pm.aniClear.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				pm.menuNow=false;
				if(pm.list != null)
					pm.list.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(
					Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			
		});
		
		
		// In mainMenu row 0 closes the menu instead of going up a level, because mainMenu is the
		// top of the menu tree.
		pm.mainMenu = new ArrayList<MenuUnit>();
		// Receives the same pm; its frameMenu() is called at a fixed point below, after the three
		// effect-page rows and before the Tools row are appended to mainMenu.
		EffectInitEx effectInitEx = new EffectInitEx(pm);
		MenuUnit m;
		
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.closeMenu();
			}
		};
		pm.mainMenu.add(m);
		
		// Created this early only so its "..." and Reload rows come first; its effect rows are
		// appended much later, starting with Magic powder, and its padding rows at the very end.
		pm.effectMenu2 = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.mainMenu);			
			}
		};
		pm.effectMenu2.add(m);
		// Reload row, repeated in every submenu: it calls pm.loadFLB() and then renderBack() with
		// no render step in between, clears status, refreshes the text and sets hideApply before
		// afterEffect runs.
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		// Opens effectMenu, which is still null at this point; the field is read only when the row
		// is tapped.
		if (pm.CHI)
			m = new MenuUnit(pm,"照相特效-(1)");
		else
			m = new MenuUnit(pm,"Effect-(1)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.mainMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"照相特效-(2)");
		else
			m = new MenuUnit(pm,"Effect-(2)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu2);			
			}
		};
		pm.mainMenu.add(m);
		
		// Third effect page; pm.effectMenu3 is assigned near the end of init(), after
		// effectMenu2's rows are complete.
		if (pm.CHI)
			m = new MenuUnit(pm,"照相特效-(R)");
		else
			m = new MenuUnit(pm,"Effect-(R)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu3);			
			}
		};
		pm.mainMenu.add(m);

		effectInitEx.frameMenu();
		
		
		// decoMenu is the Tools page reached from mainMenu; every row here that changes the image
		// calls pm.loadFLB() before its render call, unlike the rows of the effect pages.
		pm.decoMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.mainMenu);			
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.decoMenu.add(m);	
		
		
		// plugMenu's back row returns to decoMenu rather than mainMenu, because the Plug-in row
		// that opens it is added to decoMenu.
		pm.plugMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.decoMenu);			
			}
		};
		pm.plugMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.plugMenu.add(m);
		
		
// The three adjustment rows pass a fixed 127 to the renderer and write their label straight into
// text1 instead of going through status and updateText, so pm.status keeps whatever the previous
// effect stored there.
if (pm.CHI)
			m = new MenuUnit(pm,"調節光暗");
		else
			m = new MenuUnit(pm,"Brightness");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderBrightness(pm.mapRaw,pm.mapMain,127);
				pm.renderBack();
				if (pm.CHI)
					pm.text1.setText("調節光暗");
				else
					pm.text1.setText("Brightness");
				pm.afterEffect();				
			}
		};
		pm.plugMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"調節對比度");
		else
			m = new MenuUnit(pm,"Contrast");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderContrast(pm.mapRaw,pm.mapMain,127);
				pm.renderBack();
				if (pm.CHI)
					pm.text1.setText("調節對比度");
				else
					pm.text1.setText("Contrast");
				pm.afterEffect();
			}
		};
		pm.plugMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"調節曝光");
		else
			m = new MenuUnit(pm,"Exposure");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderExposure(pm.mapRaw,pm.mapMain,127);
				pm.renderBack();
				if (pm.CHI)
					pm.text1.setText("調節曝光");
				else
					pm.text1.setText("Exposure");
				pm.afterEffect();
			}
		};
		pm.plugMenu.add(m);
		
		
		// Saturation differs from the three rows above: it passes 128 and reports itself through
		// status and updateText.
		if (pm.CHI)
			m = new MenuUnit(pm,"色彩飽和");
		else
			m = new MenuUnit(pm,"Saturation");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderSaturation(pm.mapRaw,pm.mapMain,128);
				pm.renderBack();
				pm.status = "Saturation";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.plugMenu.add(m);
		
		
		
if (pm.CHI)
			m = new MenuUnit(pm,"合成照片");
		else
			m = new MenuUnit(pm,"Merge photo");
		// From here on the plug-in rows end right after the render call: no renderBack, status
		// change or afterEffect follows inside these Runnables.
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderMergephoto(pm.mapRaw,pm.mapMain);
			}
		};
		pm.plugMenu.add(m);	

		if (pm.CHI)
			m = new MenuUnit(pm,"平滑皮膚");
		else
			m = new MenuUnit(pm,"Smooth skin");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderSkin(pm.mapRaw,pm.mapMain);
			}
		};
		pm.plugMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"光亮點");
		else
			m = new MenuUnit(pm,"Lighten spot");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderLighten(pm.mapRaw,pm.mapMain);
			}
		};
		pm.plugMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"黑暗點");
		else
			m = new MenuUnit(pm,"Darken spot");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderDarken(pm.mapRaw,pm.mapMain);
			}
		};
		pm.plugMenu.add(m);		

		
		if (pm.CHI)
			m = new MenuUnit(pm,"剪裁");
		else
			m = new MenuUnit(pm,"Crop");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderCrop(pm.mapRaw,pm.mapMain);
			}
		};
		pm.plugMenu.add(m);			

		// empty rows without an action
		m = new MenuUnit(pm,"");
		// Rows built without a run are ignored by effect_Click, which only acts when mm.run is
		// non-null, so these act as padding at the end of plugMenu.
		pm.plugMenu.add(m);
		m = new MenuUnit(pm,"");
		pm.plugMenu.add(m);
		m = new MenuUnit(pm,"");
		pm.plugMenu.add(m);		
		
		
		
		// Plug-in row of decoMenu: when pm.isplug() is true it opens plugMenu; otherwise it only
		// shows a dialog that cannot be cancelled with the back key, leaving its single "No"
		// button as the way to close it. m.color is set only on this row.
		if (pm.CHI) {
			m = new MenuUnit(pm,"插件");			
		} else {
			m = new MenuUnit(pm,"Plug-in");			
		}
			m.color = 0xFF77FF77;
			m.run = new Runnable() {
			@Override
			public void run() {
				if (pm.isplug()) {
					pm.showMenu(pm.plugMenu);
				} else {
					String msg;
					if (pm.CHI) 
						msg = "Little Photo 插件, 是為了一些進階使用者而設計。請到 Android Market 購買。";
					else
						msg = "Little Photo Plug-in is created for advance user. Please purchase plugin on Android Market.";
					AlertDialog.Builder builder = new AlertDialog.Builder(pm);
					builder.setMessage(msg).setCancelable(false)
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();					
				}
			}
		};
		pm.decoMenu.add(m);		
		
		
		// Text row: prepares textconfig, installs a TouchJob for placing the text, then opens the
		// settings panel.
		if (pm.CHI)
			m = new MenuUnit(pm,"加入文字");
		else
			m = new MenuUnit(pm,"Text");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				// textconfig is created once and centred on mapMain, so a 1200×900 image starts
				// the text at ix=600, iy=450; later uses keep the earlier position, text and style
				// because the object is never replaced here.
				if(pm.textconfig == null) {
					pm.textconfig = new TextConfig(pm);
					pm.textconfig.ix = pm.mapMain.getWidth()/2;
					pm.textconfig.iy = pm.mapMain.getHeight()/2;
					pm.textconfig.dx = pm.textconfig.dy = 0;
				}
				
				// Touch handler for placing text. On ACTION_DOWN it records the offset between the
				// finger and the text's x,y (text at x=100 and finger at 130 gives dx=30) and the
				// finger position; on ACTION_MOVE it moves the previous ix,iy into oldx,oldy,
				// stores the finger as the new ix,iy and redraws. getRawX/getRawY give screen
				// positions, not bitmap positions.
				TouchJob tjob = new TouchJob();
				tjob.touch = new TouchJobInt() {
				@Override
				public void run(PaintMap pm, MotionEvent ev) {
					int act = ev.getAction();
					if(act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_DOWN) {
						int x = (int)ev.getRawX();
						int y = (int)ev.getRawY();
						if(act == MotionEvent.ACTION_DOWN) {
							pm.textconfig.dx = x - pm.textconfig.x;
							pm.textconfig.dy = y - pm.textconfig.y;
							pm.textconfig.oldx = x;
							pm.textconfig.oldy = y;
						} else {
							pm.textconfig.oldx = pm.textconfig.ix;
							pm.textconfig.oldy = pm.textconfig.iy;
							pm.textconfig.ix = x;
							pm.textconfig.iy = y;
							if(pm.textconfig == null)
								Log.e("aaa","null");
							
							pm.textconfig.drawText();						
						}
					}
				}};
				
				// Called when the job finishes: reloads and redisplays the image, hides the rotate
				// button and fades imgView back in over 300 ms.
				tjob.touchFinish = new TouchJobInt() {
					@Override
					public void run(PaintMap pm, MotionEvent ev) {
						pm.loadFLB();
						pm.renderBack();
						pm.hideApply = true;
						pm.updateText();
						pm.afterEffect();	
						pm.imgRotate1.setVisibility(View.GONE);
						AlphaAnimation ani = new AlphaAnimation(0,1);
						ani.setDuration(300);
						pm.imgView.startAnimation(ani);						
					}};
				
				// The menu key, while text is being placed, reopens the settings panel through
				// pm.effect.
				tjob.touchMenu = new TouchJobInt() {
					@Override
					public void run(PaintMap pm, MotionEvent ev) {
						pm.effect.showTextConfig();
					}};
					
				
				// Apply only records "Text" as the status base and hides the rotate button; the
				// image keeps what drawText last produced.
				tjob.touchApply = new TouchJobInt() {
					@Override
					public void run(PaintMap pm, MotionEvent ev) {
						pm.status = "Text";
						pm.updateTextBase();
						pm.imgRotate1.setVisibility(View.GONE);
					}};
				
				// The placement job is added before showTextConfig(), which adds the panel's own
				// TouchJob after this one; the panel's confirm button later calls removeTouch.
				pm.touches.add(tjob);
				showTextConfig();
				pm.closeMenu();
								
				
			}
		};
		pm.decoMenu.add(m);
		
		// Draw opens a DrawPad over the image and closes the menu; the Marker pen row further down
		// differs only by setting dpad.marker before show().
		if (pm.CHI)
			m = new MenuUnit(pm,"塗鴉");
		else
			m = new MenuUnit(pm,"Draw");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				DrawPad dpad = new DrawPad(pm);
				dpad.show();
				pm.closeMenu();
			}
		};
		pm.decoMenu.add(m);		
	
		if (pm.CHI)
			m = new MenuUnit(pm,"四格");
		else
			m = new MenuUnit(pm,"4 eyes");
		// 4 eyes passes the saved setting.eyeBorder to the renderer and completes the usual
		// refresh.
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.render4eyes(pm.mapRaw,pm.mapMain,pm.setting.eyeBorder);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"散景");
		else
			m = new MenuUnit(pm,"Bokeh");
		// Bokeh works in two stages: this row shows a strength panel, and only that panel's button
		// runs setupBokeh(), which starts the painting stage.
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.closeMenu();
				
				// The panel layout, chosen by language, is inflated and added to the activity
				// once; later taps reuse it and only make it visible again.
				if (pm.bokehSetup == null) {
					LayoutInflater inflater = pm.getLayoutInflater();
					if (pm.CHI)
						pm.bokehSetup = inflater.inflate(R.layout.bokehsetupchi, null);
					else
						pm.bokehSetup = inflater.inflate(R.layout.bokehsetup, null);					
					pm.addContentView(pm.bokehSetup,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				}
				pm.bokehSetup.setVisibility(View.VISIBLE);				
				// The strength slider runs from 0 to 25 and starts at the saved setting.bokeh.
				final SeekBar ss = (SeekBar)pm.bokehSetup.findViewById(R.id.SeekBar02);
				ss.setMax(25);
				ss.setProgress(pm.setting.bokeh);
				
				final Button bb = (Button)pm.bokehSetup.findViewById(R.id.bokeh1);
				// Saves the slider value, hides the panel and calls removeTouch for the panel's
				// TouchJob before setupBokeh() adds the painting job.
				bb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pm.setting.bokeh = ss.getProgress();
						pm.setting.save();
						pm.bokehSetup.setVisibility(View.GONE);
						pm.removeTouch();
						
						setupBokeh();
					}
				});
				// Panel fades in over 400 ms.
				AlphaAnimation ani = new AlphaAnimation(0,1);
				ani.setDuration(400);
				pm.bokehSetup.startAnimation(ani);
				
				
				// If the job is finished instead of the button being pressed, the panel is hidden
				// and the job removed without any bokeh being rendered.
				TouchJob tjob = new TouchJob();
				tjob.touchFinish = new TouchJobInt() {
				@Override
				public void run(PaintMap pm, MotionEvent ev) {
					pm.bokehSetup.setVisibility(View.GONE);
					EffectInit.this.pm.removeTouch();
				}};
				pm.touches.add(tjob);				
				
			}
		};
		pm.decoMenu.add(m);
		// clipMenu holds stamp shapes: each row calls renderStar with a different drawable
		// resource and nothing else, so adding a shape means adding a row with a new drawable id.
		// Its back row returns to decoMenu, where the Art paint row opens it.
		pm.clipMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.decoMenu);			
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.clipMenu.add(m);		
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"星星");
		else
			m = new MenuUnit(pm,"Star");		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.star2);		
			}
		};
		pm.clipMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"心型 (大)");
		else
			m = new MenuUnit(pm,"Heart (big)");			
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_heart1);		
			}
		};
		pm.clipMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"心型 (線圈)");					
		else
			m = new MenuUnit(pm,"Heart (curve)");	
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_heart2);		
			}
		};
		pm.clipMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"心型 (實心)");					
		else
			m = new MenuUnit(pm,"Heart (solid)");	
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_heart3);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"心型 (影)");
		else
			m = new MenuUnit(pm,"Heart (shadow)");
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_heart4);		
			}
		};
		pm.clipMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"心型 (空)");
		else
			m = new MenuUnit(pm,"Heart (empty)");
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_heart5);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"繪星 1");
		else
			m = new MenuUnit(pm,"Draw star 1");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_star1);		
			}
		};
		pm.clipMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"繪星 2");
		else
			m = new MenuUnit(pm,"Draw star 2");
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_star2);		
			}
		};
		pm.clipMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"繪星 3");
		else
			m = new MenuUnit(pm,"Draw star 3");

		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_star3);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"繪星 4");
		else
			m = new MenuUnit(pm,"Draw star 4");
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_star4);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"繪星 5");
		else
			m = new MenuUnit(pm,"Draw star 5");
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_star5);		
			}
		};
		pm.clipMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"花花 1");
		else
			m = new MenuUnit(pm,"Flower 1");
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_flower1);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"皇冠");
		else
			m = new MenuUnit(pm,"Crown");
		
		
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_crown);		
			}
		};
		pm.clipMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"男人 1");
		else
			m = new MenuUnit(pm,"Man 1");
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_man1);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"男人 2");
		else
			m = new MenuUnit(pm,"Man 2");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_man2);		
			}
		};
		pm.clipMenu.add(m);
		
		
		// Girl 1 uses cp_man3 and Barbarian 1 uses cp_man4; the pairing of label and drawable
		// exists only in these rows.
		if (pm.CHI)
			m = new MenuUnit(pm,"女人 1");
		else
			m = new MenuUnit(pm,"Girl 1");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_man3);		
			}
		};
		pm.clipMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"原始人 1");
		else
			m = new MenuUnit(pm,"Barbarian 1");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderStar(pm.mapRaw, pm.mapMain,R.drawable.cp_man4);		
			}
		};
		pm.clipMenu.add(m);
		// Art paint is added to decoMenu and opens clipMenu; it calls loadFLB before opening, and
		// each stamp row calls it again before stamping.
		if (pm.CHI)
			m = new MenuUnit(pm,"美工圖");
		else
			m = new MenuUnit(pm,"Art paint");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.showMenu(pm.clipMenu);
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"花園");
		else
			m = new MenuUnit(pm,"Garden");	
		// Garden, Metal and Multi expo complete the full refresh here, while Mosaic, Enlarge, Burn
		// spot and Body glow stop after the render call like the plug-in rows.
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderGarden(pm.mapRaw, pm.mapMain);	
				pm.renderBack();
				pm.status = "Garden";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"金屬");
		else
			m = new MenuUnit(pm,"Metal");	
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderMetal(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Metal";
				pm.updateText();				
				pm.afterEffect();
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"馬賽克格子");
		else
			m = new MenuUnit(pm,"Mosaic cover");
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderMosaic(pm.mapRaw, pm.mapMain);
			}
		};
		pm.decoMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"粗墨水筆");
		else
			m = new MenuUnit(pm,"Marker pen");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				DrawPad dpad = new DrawPad(pm);
				dpad.marker = true;
				dpad.show();
				pm.closeMenu();
			}
		};
		pm.decoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"脹大 (快速)");
		else
			m = new MenuUnit(pm,"Enlarge (fast)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderExpandFast(pm.mapRaw, pm.mapMain);	
			}
		};
		pm.decoMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"脹大 (慢)");
		else
			m = new MenuUnit(pm,"Enlarge (slow)");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderExpand(pm.mapRaw, pm.mapMain);	
			}
		};
		pm.decoMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"多重爆光");
		else
			m = new MenuUnit(pm,"Multi expo");
		
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.render.renderMulti(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Multi exposure";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.decoMenu.add(m);
		

		if (pm.CHI)
			m = new MenuUnit(pm,"燃燒亮點");
		else
			m = new MenuUnit(pm,"Burn spot");				
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderLightspot(pm.mapRaw, pm.mapMain);	
			}
		};
		pm.decoMenu.add(m);
	
		if (pm.CHI)
			m = new MenuUnit(pm,"身體發光");
		else
			m = new MenuUnit(pm,"Body glow");				
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.loadFLB();
				pm.render.renderGlowing(pm.mapRaw, pm.mapMain,0);	
			}
		};
		pm.decoMenu.add(m);
		// Three padding rows at the end of decoMenu; having no run they do nothing when tapped.
		m = new MenuUnit(pm,"");			
		pm.decoMenu.add(m);
		m = new MenuUnit(pm,"");			
		pm.decoMenu.add(m);
		m = new MenuUnit(pm,"");			
		pm.decoMenu.add(m);
		
		// Tools opens decoMenu from mainMenu.
		if (pm.CHI)
			m = new MenuUnit(pm,"工具");
		else
			m = new MenuUnit(pm,"Tools");				
		m.run = new Runnable() {
			@Override
			public void run() {	
				pm.showMenu(pm.decoMenu);					
			}
		};
		pm.mainMenu.add(m);
		
		
		// Rotate turns both bitmaps by the same -90° matrix, so an 800×600 image becomes 600×800
		// and mapMain and mapRaw stay the same size, which keeps effect_Click from reallocating
		// mapMain. The apply and half controls are hidden and both hideApply and showApply are set
		// false.
		if (pm.CHI)
			m = new MenuUnit(pm,"旋轉");
		else
			m = new MenuUnit(pm,"Rotate");
		m.run = new Runnable() {
			@Override
			public void run() {
				// This local Matrix m shadows the MenuUnit m of init() only inside this Runnable.
				Matrix m = new Matrix();
				m.postRotate(-90);
				pm.mapRaw = Bitmap.createBitmap(pm.mapRaw, 0, 0, pm.mapRaw.getWidth(), pm.mapRaw.getHeight(), m, false);
				pm.mapMain = Bitmap.createBitmap(pm.mapMain, 0, 0, pm.mapMain.getWidth(), pm.mapMain.getHeight(), m, false);
				pm.renderBack();
				pm.hideApply = false;
				pm.showApply = false;

				pm.imgApply.setVisibility(View.INVISIBLE);
				pm.imgHalf.setVisibility(View.INVISIBLE);				
			}
		};
		pm.mainMenu.add(m);
		
		// Saving is delegated entirely to pm.photoFile.saveFile().
		if (pm.CHI)
			m = new MenuUnit(pm,"儲存");
		else
			m = new MenuUnit(pm,"Save photo");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.photoFile.saveFile();
			}
		};
		pm.mainMenu.add(m);
		
		// Camera calls finish() on the activity.
		if (pm.CHI)
			m = new MenuUnit(pm,"相機");
		else
			m = new MenuUnit(pm,"Camera");		
		
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.finish();
			}
		};
		pm.mainMenu.add(m);		
		
		
		// effectMenu is the first effect page; its back row returns to mainMenu.
		pm.effectMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.mainMenu);			
			}
		};
		pm.effectMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		// lomoMenu is a submenu of effectMenu, so its back row returns there.
		pm.lomoMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.lomoMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);
		
		// Lomo rows, like all effect-page rows, render straight from mapRaw into mapMain without
		// calling loadFLB first.
		m = new MenuUnit(pm,"Lomo I");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film I";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);		
		m = new MenuUnit(pm,"Lomo II");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo2(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film II";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);				
		m = new MenuUnit(pm,"Lomo III");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo3(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film III";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);		
		m = new MenuUnit(pm,"Lomo IV");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo4(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film IV";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);		
		m = new MenuUnit(pm,"Lomo E1");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo5(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film E1";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);		
		m = new MenuUnit(pm,"Lomo E2");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo6(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film E2";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.lomoMenu.add(m);				
		
		if (pm.CHI)
			m = new MenuUnit(pm,"Lomo 菲林");
		else
			m = new MenuUnit(pm,"Lomo film");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLomo(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Lomo film I";
				pm.updateText();
				pm.showMenu(pm.lomoMenu);
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"黑白");
		else
			m = new MenuUnit(pm,"B&W smooth");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBW(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "B&W smooth";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"黑白 - 菲林");
		else
			m = new MenuUnit(pm,"B&W film");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBWFilm(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "B&W film";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"沉重");
		else
			m = new MenuUnit(pm,"Heavy");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderHeavy(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Heavy";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"白 - 陽光");
		else
			m = new MenuUnit(pm,"White shine");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWhiteSkin(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "White shine";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu.add(m);			
		if (pm.CHI)
			m = new MenuUnit(pm,"白色物語");
		else
			m = new MenuUnit(pm,"White story");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWhiteStory(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "White story";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"乾旱");
		else
			m = new MenuUnit(pm,"Outage");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderOutage(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Outage";
				pm.updateText();
				pm.afterEffect();				
				

			}
		};
		pm.effectMenu.add(m);
		// instantMenu; its renderers also receive pm itself as a third argument.
		pm.instantMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.instantMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.instantMenu.add(m);
		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"即影菲林 I");
		else
			m = new MenuUnit(pm,"Instant film I");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInstantFilm(pm.mapRaw,pm.mapMain,pm);
				pm.renderBack();
				pm.status = "Instant film I";
				pm.updateText();				
				pm.afterEffect();				
				
			}
		};
		pm.instantMenu.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"即影菲林 II");
		else
			m = new MenuUnit(pm,"Instant film II");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInstantFilmPure(pm.mapRaw,pm.mapMain,pm);
				pm.renderBack();
				pm.status = "Instant film II";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.instantMenu.add(m);			
		if (pm.CHI)
			m = new MenuUnit(pm,"即影菲林 III");
		else
			m = new MenuUnit(pm,"Instant film III");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInstantFilmPure2(pm.mapRaw,pm.mapMain,pm);
				pm.renderBack();
				pm.status = "Instant film III";
				pm.updateText();
				pm.afterEffect();				
			}
		};	
		pm.instantMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"即影 - 微暗邊");
		else
			m = new MenuUnit(pm,"Thin darken");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInstantFilmPure3(pm.mapRaw,pm.mapMain,pm);
				pm.renderBack();
				pm.status = "Instant film thin";
				pm.updateText();
				pm.afterEffect();				
				
			}
		};
		pm.instantMenu.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"即影菲林");
		else
			m = new MenuUnit(pm,"Instant film");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInstantFilm(pm.mapRaw,pm.mapMain,pm);				
				pm.renderBack();
				pm.status = "Instant film I";
				pm.updateText();				
				pm.afterEffect();				
				pm.showMenu(pm.instantMenu);
				
			}
		};
		pm.effectMenu.add(m);


		
		if (pm.CHI)
			m = new MenuUnit(pm,"夢幻");
		else
			m = new MenuUnit(pm,"Dream");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderDream(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Dream";
				pm.updateText();
				pm.afterEffect();				
				

			}
		};
		pm.effectMenu.add(m);
		pm.vinMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.vinMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);

		

		// Four vintage rows share renderVintage3 and pick the texture by drawable id, vintage3 to
		// vintage6; Dirty and Dry use their own renderers.
		if (pm.CHI)
			m = new MenuUnit(pm,"殘舊");
		else
			m = new MenuUnit(pm,"Aged");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage3(pm.mapRaw,pm.mapMain,R.drawable.vintage3);
				pm.renderBack();
				pm.status = "Vintage aged";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"書本紙");
		else
			m = new MenuUnit(pm,"Page");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage3(pm.mapRaw,pm.mapMain,R.drawable.vintage4);
				pm.renderBack();
				pm.status = "Vintage page";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"輕白紙");
		else
			m = new MenuUnit(pm,"Light");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage3(pm.mapRaw,pm.mapMain,R.drawable.vintage5);
				pm.renderBack();
				pm.status = "Vintage light";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"記事本");
		else
			m = new MenuUnit(pm,"Notepad");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage3(pm.mapRaw,pm.mapMain,R.drawable.vintage6);
				pm.renderBack();
				pm.status = "Vintage notepad";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"污垢的紙");
		else
			m = new MenuUnit(pm,"Dirty");		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage1(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Vintage dirty";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"乾燥的紙");
		else
			m = new MenuUnit(pm,"Dry");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage2(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Vintage dry";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.vinMenu.add(m);
		
		// Two padding rows sit between Dry and the end of vinMenu.
		m = new MenuUnit(pm,"");
		pm.vinMenu.add(m);
		
		m = new MenuUnit(pm,"");
		pm.vinMenu.add(m);		
		
		// Entry row in effectMenu for vinMenu: it applies the vintage3 texture first, then opens
		// the submenu before afterEffect runs.
		if (pm.CHI)
			m = new MenuUnit(pm,"殘舊的紙");
		else
			m = new MenuUnit(pm,"Vintage paper");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderVintage3(pm.mapRaw,pm.mapMain,R.drawable.vintage3);
				pm.renderBack();
				pm.status = "Vintage Aged";
				pm.updateText();
				pm.showMenu(pm.vinMenu);
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"照射燈");
		else
			m = new MenuUnit(pm,"Spot light");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderSpot(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Spot light";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		// oldlenMenu, a submenu of effectMenu, with one row per renderBadlens variant.
		pm.oldlenMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.oldlenMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.oldlenMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"二手鏡頭 I");
		else
			m = new MenuUnit(pm,"2-hand I");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderBadlens01(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "2-hand I";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.oldlenMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"二手鏡頭 II");
		else
			m = new MenuUnit(pm,"2-hand II");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderBadlens02(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "2-hand II";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.oldlenMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"二手鏡頭 III");
		else
			m = new MenuUnit(pm,"2-hand III");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderBadlens03(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "2-hand III";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.oldlenMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"二手鏡頭 IV");
		else
			m = new MenuUnit(pm,"2-hand IV");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderBadlens04(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "2-hand IV";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.oldlenMenu.add(m);			
			
			
		// The 2-hand lens entry applies renderBadlens01 and, unlike Vintage paper, runs
		// afterEffect before opening oldlenMenu.
		if (pm.CHI)
			m = new MenuUnit(pm,"二手鏡頭");
		else
			m = new MenuUnit(pm,"2-hand lens");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderBadlens01(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "2-hand I";
				pm.updateText();
				pm.afterEffect();
				pm.showMenu(pm.oldlenMenu);
			}
		};
		pm.effectMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"f/1.4  鏡頭");
		else
			m = new MenuUnit(pm,"f/1.4 lens");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderF28(pm.mapRaw,pm.mapMain);				
				pm.renderBack();
				pm.status = "f/1.4 lens";
				pm.updateText();				
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"棄置菲林");
		else
			m = new MenuUnit(pm,"Waste film");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderRecall(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Waste film";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);	
		
		if (pm.CHI)
			m = new MenuUnit(pm,"天使之吻");
		else
			m = new MenuUnit(pm,"Angel kiss");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderAngel(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Angel kiss";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"黑蘋果");
		else
			m = new MenuUnit(pm,"Black apple");	
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBlackApple(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Black apple";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"鬼卒");
		else
			m = new MenuUnit(pm,"Ghost soldier");	
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderGhost(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Ghost soldier";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		// Both languages use the same label here.
		if (pm.CHI)
			m = new MenuUnit(pm,"4:50pm");
		else
			m = new MenuUnit(pm,"4:50pm");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.rendere450(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "4:50pm";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"快速繪畫");
		else
			m = new MenuUnit(pm,"Quick draw");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderQuickDraw(pm.mapRaw,pm.mapMain,128);
				pm.renderBack();				
				pm.status = "Quick draw";	
				pm.updateText();
				pm.afterEffect();	
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"SK-4  美白");
		else
			m = new MenuUnit(pm,"SK-4 skin");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderSK4(pm.mapRaw,pm.mapMain);
				pm.renderBack();				
				pm.status = "SK-4 skin";	
				pm.updateText();
				pm.afterEffect();	
			}
		};
		pm.effectMenu.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"的士高");
		else
			m = new MenuUnit(pm,"Disco");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderGrand(pm.mapRaw,pm.mapMain);
				pm.renderBack();				
				pm.status = "Disco";	
				pm.updateText();
				pm.afterEffect();	
			}
		};
		pm.effectMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"窗邊陽光");
		else
			m = new MenuUnit(pm,"Window light");
		// Window light passes a fixed 256, as Quick draw passes 128 and Ballpoint pen 100; none of
		// these values can be changed from this class.
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWindowlight(pm.mapRaw,pm.mapMain,256);				
				pm.renderBack();
				pm.status = "Window light";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);	

		// minuteMenu, a submenu of effectMenu holding five renderMinute variants.
		pm.minuteMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu);			
			}
		};
		pm.minuteMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"時分");
		else
			m = new MenuUnit(pm,"Minute");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"時分 II");
		else
			m = new MenuUnit(pm,"Minute II");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute2(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute II";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"時分 III");
		else
			m = new MenuUnit(pm,"Minute III");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute3(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute III";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"時分 IV");
		else
			m = new MenuUnit(pm,"Minute IV");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute4(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute IV";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"時分 V");
		else
			m = new MenuUnit(pm,"Minute V");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute5(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute V";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.minuteMenu.add(m);		
		
		// The Minute entry applies renderMinute and opens minuteMenu before afterEffect runs.
		if (pm.CHI)
			m = new MenuUnit(pm,"時分");
		else
			m = new MenuUnit(pm,"Minute");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMinute(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Minute";
				pm.updateText();
				pm.showMenu(pm.minuteMenu);
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"新鮮生果");
		else
			m = new MenuUnit(pm,"Fresh fruit");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderFruit(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Fresh fruit";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"枯萎");
		else
			m = new MenuUnit(pm,"Wither");		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWither(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Wither";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu.add(m);		
		// From here the rows go to effectMenu2, whose "..." and Reload rows were added at the
		// start of init(), so they follow those two.
		if (pm.CHI)
			m = new MenuUnit(pm,"魔法粉末");
		else
			m = new MenuUnit(pm,"Magic powder");		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMagical(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Magic powder";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"地獄火");
		else
			m = new MenuUnit(pm,"Hell fire");
		m.run = new Runnable() {
			@Override
			public void run() {				
				pm.render.renderFlame(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Hell fire";
				pm.updateText();
				pm.afterEffect();
			}
		};		
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"數碼世紀");
		else
			m = new MenuUnit(pm,"Digital age");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBlackPaint(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Digital age";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"夜閃燈");
		else
			m = new MenuUnit(pm,"Night flash");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderDrunken(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Night flash";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"漫畫衝突");
		else
			m = new MenuUnit(pm,"Comic conflict");			
		 
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderComic(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Comic conflict";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"201  菲林");
		else
			m = new MenuUnit(pm,"201 Film");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.render501(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "201 Film";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"染色");
		else
			m = new MenuUnit(pm,"Ink dye");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBreak(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Ink dye";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);	
		
		if (pm.CHI)
			m = new MenuUnit(pm,"煤炭");
		else
			m = new MenuUnit(pm,"Coal");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderCoal(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Coal";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"粉筆");
		else
			m = new MenuUnit(pm,"Chalk pen");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderChalk(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Chalk pen";
				pm.updateText();				
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"原子筆");
		else
			m = new MenuUnit(pm,"Ballpoint pen");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBallpoint(pm.mapRaw,pm.mapMain,100);
				pm.renderBack();
				pm.status = "Ballpoint pen";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"戀人燭光");
		else
			m = new MenuUnit(pm,"Lover candle");
		

		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderCandle(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Candle I";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"靈異");
		else
			m = new MenuUnit(pm,"Mystery");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderMystery(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Mystery";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		// leakMenu's back row returns to effectMenu2; all four leak renderers receive the same
		// fixed 150.
		pm.leakMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu2);			
			}
		};
		pm.leakMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.leakMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"漏光 I");
		else
			m = new MenuUnit(pm,"Leak I");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLightLeak(pm.mapRaw,pm.mapMain,150);
				
				pm.renderBack();
				pm.status = "Light leak I";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.leakMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"漏光 II");
		else
			m = new MenuUnit(pm,"Leak II");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLightLeak2(pm.mapRaw,pm.mapMain,150);
				pm.renderBack();
				pm.status = "Light leak II";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.leakMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"漏光 III");
		else
			m = new MenuUnit(pm,"Leak III");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLightLeak3(pm.mapRaw,pm.mapMain,150);
				pm.renderBack();
				pm.status = "Light leak III";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.leakMenu.add(m);

		if (pm.CHI)
			m = new MenuUnit(pm,"漏光 IV");
		else
			m = new MenuUnit(pm,"Leak IV");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLightLeak4(pm.mapRaw,pm.mapMain,150);
				pm.renderBack();
				pm.status = "Light leak IV";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.leakMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"漏光");
		else
			m = new MenuUnit(pm,"Light leak");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderLightLeak(pm.mapRaw,pm.mapMain,150);
				pm.renderBack();
				pm.status = "Light leak I";
				pm.updateText();
				pm.afterEffect();
				pm.showMenu(pm.leakMenu);
			}
		};
		pm.effectMenu2.add(m);

		
		if (pm.CHI)
			m = new MenuUnit(pm,"地上灰塵");
		else
			m = new MenuUnit(pm,"Floor dust");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWhitedust(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Floor dust";
				pm.updateText();
				pm.afterEffect();				
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"乾玫瑰");
		else
			m = new MenuUnit(pm,"Dry rose");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderRosy(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Dry rose";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"色彩燈光");
		else
			m = new MenuUnit(pm,"Tone lighting");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderTone(pm.mapRaw, pm.mapMain, 0x30);
				pm.renderBack();
				pm.status = "Tone lighting";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		// tiltMenu; the Tilt shift entry below passes 256 to renderTilt_V while the Tilt (Ver) row
		// in the submenu passes 0, though both set the status "Tilt (Ver)".
		pm.tiltMenu = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.effectMenu2);			
			}
		};
		pm.tiltMenu.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.tiltMenu.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"移軸鏡 (垂直)");
		else
			m = new MenuUnit(pm,"Tilt (Ver)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderTilt_V(pm.mapRaw, pm.mapMain, 0);
				pm.renderBack();
				pm.status = "Tilt (Ver)";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.tiltMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"移軸鏡 (水平)");
		else
			m = new MenuUnit(pm,"Tilt (Hori)");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderTilt_H(pm.mapRaw, pm.mapMain, 150);
				pm.renderBack();
				pm.status = "Tilt (Hori)";
				pm.updateText();			
				pm.afterEffect();
			}
		};
		pm.tiltMenu.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"移軸鏡");
		else
			m = new MenuUnit(pm,"Tilt shift");		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderTilt_V(pm.mapRaw, pm.mapMain,256);
				pm.renderBack();
				pm.status = "Tilt (Ver)";
				pm.updateText();			
				pm.afterEffect();
				pm.showMenu(pm.tiltMenu);
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"沮喪");
		else
			m = new MenuUnit(pm,"Depress");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderDepress(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Depress";
				pm.updateText();		
				pm.afterEffect();			
			}
		};
		pm.effectMenu2.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"艱辛日子");
		else
			m = new MenuUnit(pm,"Hard day");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderHardday(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Hard day";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"顏色遮蔽");
		else
			m = new MenuUnit(pm,"Color shade");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderShade(pm.mapRaw,pm.mapMain,0);
				pm.renderBack();
				pm.status = "Color shade";
				pm.updateText();		
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"Take 2");
		else
			m = new MenuUnit(pm,"Take 2");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderInk(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.status = "Take 2";
				pm.updateText();	
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"玩具相機");
		else
			m = new MenuUnit(pm,"Toy camera");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderToy(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Toy camera";
				pm.updateText();		
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"歲月之後");
		else
			m = new MenuUnit(pm,"After young");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderAfteryoung(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "After young";
				pm.updateText();			
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		// Sakui keeps one label in both languages and sets a status text different from that
		// label.
		if (pm.CHI)
			m = new MenuUnit(pm,"Sakui");
		else
			m = new MenuUnit(pm,"Sakui");
		

		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderFeather(pm.mapRaw,pm.mapMain);		
				pm.renderBack();
				pm.status = "スカイ (Sky)";
				pm.updateText();	
				pm.afterEffect();				
			}
		};
		pm.effectMenu2.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"星雨");
		else
			m = new MenuUnit(pm,"Star falling");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderStarfall(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Star falling";
				pm.updateText();		
				pm.afterEffect();
			}
		};
		pm.effectMenu2.add(m);
		
		// effectMenu3 is the third effect page; its back row returns to mainMenu.
		pm.effectMenu3 = new ArrayList<MenuUnit>();
		m = new MenuUnit(pm,"...");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.showMenu(pm.mainMenu);			
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"重置");
		else
			m = new MenuUnit(pm,"Reload");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"金石");
		else
			m = new MenuUnit(pm,"Goldmine");	
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderGM(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Goldmine";
				pm.updateText();		
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"血瑪莉");
		else
			m = new MenuUnit(pm,"Bloody Mary");			
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderBMary(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Bloody Mary";
				pm.updateText();		
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"暗角失光");
		else
			m = new MenuUnit(pm,"Falloff");			

		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderHood(pm.mapRaw,pm.mapMain,128);		
				pm.renderBack();
				pm.status = "Falloff";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"白色的結局");
		else
			m = new MenuUnit(pm,"White Ending");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderWhiteEnding(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "White Story (Ending)";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		
		if (pm.CHI)
			m = new MenuUnit(pm,"快活冷清");
		else
			m = new MenuUnit(pm,"Jolly cold");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderJolly(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Jolly cold";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);
		if (pm.CHI)
			m = new MenuUnit(pm,"菲林缺憾");
		else
			m = new MenuUnit(pm,"Film flaw");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderFilmplay(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Film flaw";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"心靈火");
		else
			m = new MenuUnit(pm,"Mental fire");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderToday(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Mental fire";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"D-229");
		else
			m = new MenuUnit(pm,"D-229");
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderd229(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "D-229";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		if (pm.CHI)
			m = new MenuUnit(pm,"滾動的歌");
		else
			m = new MenuUnit(pm,"Rolling");				
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderRolling(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Rolling";
				pm.updateText();				
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		
		// Both Half-F rows call through pm.render.renderEx and wrap the status the previous effect
		// left: after Heavy it reads "Half-Fusion circle (Heavy)", after a Reload, which clears
		// status, "Half-Fusion circle ()".
		if (pm.CHI)
			m = new MenuUnit(pm,"半融合 (圓心)");
		else
			m = new MenuUnit(pm,"Half-F circle");		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderEx.renderHalfFusionCircle(pm.mapRaw,pm.mapMain);
				pm.renderBack();
				pm.status = "Half-Fusion circle ("+pm.status+")";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		
		if (pm.CHI)
			m = new MenuUnit(pm,"半融合 (角度)");
		else
			m = new MenuUnit(pm,"Half-F angle");
		
		m.run = new Runnable() {
			@Override
			public void run() {
				pm.render.renderEx.renderFusionAngle(pm.mapRaw,pm.mapMain,0);
				pm.renderBack();
				pm.status = "Half-Fusion angle ("+pm.status+")";
				pm.updateText();
				pm.afterEffect();
			}
		};
		pm.effectMenu3.add(m);		
		
		
		// trailing empty rows at the end of each menu
		m = new MenuUnit(pm,"");	
		pm.effectMenu.add(m);
		m = new MenuUnit(pm,"");	
		pm.effectMenu.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.effectMenu.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.effectMenu2.add(m);
		m = new MenuUnit(pm,"");	
		pm.effectMenu2.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.effectMenu2.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.effectMenu3.add(m);
		m = new MenuUnit(pm,"");	
		pm.effectMenu3.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.effectMenu3.add(m);
		
		// mainMenu gets two padding rows after Camera, its last real row.
		m = new MenuUnit(pm,"");	
		pm.mainMenu.add(m);
		
		m = new MenuUnit(pm,"");	
		pm.mainMenu.add(m);
		// The list is bound last, after every menu exists, and given pm so it can reach the menus;
		// every item click is forwarded to effect_Click.
		pm.list = (CListView)pm.findViewById(R.id.list1);
		pm.list.pm = pm;
		pm.list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				effect_Click(parent, view, position, id);
			}
		});
		
		
	}
	/**
	 * Runs the row at position in the menu currently shown; a null row or a row without run does
	 * nothing. Before running it hides the tune control and any rotate panel, and turns a GONE
	 * apply/half pair into INVISIBLE.
	 */
	public void effect_Click(AdapterView<?> parent,View view,int position, long id) {
		MenuUnit mm= pm.currentMenu.get(position);
		if (mm != null) {
			if (mm.run != null) {
				pm.imgTune.setVisibility(View.GONE);	
				if (pm.textRotateView != null)
					pm.textRotateView.setVisibility(View.GONE);
				if (pm.imgApply.getVisibility() == View.GONE) {
					pm.imgApply.setVisibility(View.INVISIBLE);		
					pm.imgHalf.setVisibility(View.INVISIBLE);
				}
				// A pending afterEffect from the previous render is run first and then cleared, so
				// the row's own render call can install a new one. mapMain is replaced by a new
				// ARGB_8888 bitmap whenever its size differs from mapRaw: with mapRaw 1024×768 and
				// mapMain 512×384, mapMain becomes a fresh 1024×768 bitmap.
				try {
				if (pm.render.afterEffect != null)
					pm.render.afterEffect.run();
				if (pm.mapMain.getWidth() != pm.mapRaw.getWidth() || pm.mapMain.getHeight() != pm.mapRaw.getHeight())
					pm.mapMain = Bitmap.createBitmap(pm.mapRaw.getWidth(),pm.mapRaw.getHeight(), Bitmap.Config.ARGB_8888);
				pm.render.afterEffect = null;
				mm.run.run();
				} catch (OutOfMemoryError e) {
					// An OutOfMemoryError in any of these steps ends up as a long toast in the
					// current language instead of ending the activity.
					if (pm.CHI) {
						Toast toast = Toast.makeText(pm,"執行錯誤: 記憶內存不足",Toast.LENGTH_LONG);
						toast.show();
					} else {				
						Toast toast = Toast.makeText(pm,"Error: out of memory",Toast.LENGTH_LONG);
						toast.show();
					}
				}
				// The list buffer is rebuilt after every row that has a run, whether the row
				// succeeded or ran out of memory.
				pm.list.makeBuffer();
			}
		}
	}
	
	/**
	 * Shows the text settings panel sliding in from the right and wires its controls to
	 * pm.textconfig, which must already exist; the Text row creates it before calling here. Each
	 * call adds a TouchJob and sets fresh listeners on the reused views.
	 */
	public void showTextConfig() {
		TouchJob tjob;
		tjob = new TouchJob();
		// Finishing this job slides the panel out to the right over 500 ms and sets it GONE when
		// the animation ends.
		tjob.touchFinish = new TouchJobInt() {
		@Override
			public void run(PaintMap pm, MotionEvent ev) {
				if (pm.viewTextTool != null) {
					TranslateAnimation ani = new TranslateAnimation(0,pm.screen.right,0,0);
					ani.setDuration(500);
					ani.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}		
						@Override
						public void onAnimationRepeat(Animation animation) {
						}		
						@Override
						public void onAnimationEnd(Animation animation) {
							EffectInit.this.pm.viewTextTool.setVisibility(View.GONE);
						}});	
					pm.viewTextTool.startAnimation(ani);
				}
			}		
		};
		pm.touches.add(tjob);
		
		// The panel, chosen by language, is inflated and added once; later calls reuse it.
		if (pm.viewTextTool == null) {
			LayoutInflater inflater = pm.getLayoutInflater();
			if (pm.CHI)
				pm.viewTextTool = inflater.inflate(R.layout.textchi, null);
			else
				pm.viewTextTool = inflater.inflate(R.layout.text, null);
			
			pm.addContentView(pm.viewTextTool,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		}
		pm.viewTextTool.setVisibility(View.VISIBLE);
		
		// Controls are reloaded from textconfig on every call, so reopening shows the last
		// confirmed rotate flag, font and colour.
		CheckBox ch = (CheckBox)pm.viewTextTool.findViewById(R.id.textrotate);
		ch.setChecked(pm.textconfig.textrotate);
		
		final TextView t1 = (TextView)pm.viewTextTool.findViewById(R.id.colortext1);
		t1.setTypeface(pm.textconfig.face);
		t1.setTextColor(pm.textconfig.color);

		// fontmsg is rebuilt in the current language on every call, and Linkify turns the web
		// addresses in it into tappable links for the help dialog.
		if (pm.CHI)
			fontmsg = new SpannableString("請到網上下載你喜歡的字型，然後放在 /sdcard/little photo 的目錄內。\n\n網上有很多質素十分好的字型供免費下載，例如以下網站 : \n\nhttp://www.dafont.com\n\nhttp://www.addictivefonts.com\n\n(這裡自帶的字型 Journal.ttf 是免費的公開字型來自 http://www.fontourist.com :)");
		else
			fontmsg = new SpannableString("Please download the free fonts on Internet and save it in /sdcard/Little Photo folder.\n\nYou can find many very good free font on Internet, such as : \n\nhttp://www.dafont.com\n\nhttp://www.addictivefonts.com\n\nThe included font Journal.tff are free font from talented typographer : http://www.fontourist.com :)");

		Linkify.addLinks(fontmsg, Linkify.ALL);
		
		Button bask = (Button)pm.viewTextTool.findViewById(R.id.ask1);		
		bask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
					AlertDialog.Builder builder = new AlertDialog.Builder(pm);
					builder.setMessage(fontmsg).setCancelable(true)
					.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();	
			}
		});
		
		Button bfont = (Button)pm.viewTextTool.findViewById(R.id.fontbutton);
		bfont.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The font list always starts with two built-in names, then adds every file ending
				// in ".ttf" in a fixed folder under external storage; endsWith is case-sensitive,
				// so ".TTF" files are not listed. A missing folder or a null listing leaves only
				// the two built-ins.
				ArrayList<String> font = new ArrayList<String>();
				font.add("default font");
				font.add("Journal.ttf");
				
				File file = Environment.getExternalStorageDirectory();
				String path = file.getAbsolutePath();
				path += "/Little Photo/";
				File p2 = new File(path);
				if(p2.exists()) {
					String[] list = p2.list();				
					if(list != null) {
						for(String ss : list) {
							if(ss.endsWith(".ttf")) {
								font.add(ss);
							}
						}
					}
				}
				String[] items = font.toArray(new String[font.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(pm);
				builder.setTitle("Pick a font");

				// Picking a font stores its name in fontpath, loads it and updates the preview
				// typeface at once.
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        pm.textconfig.fontpath = items[item];
				        pm.textconfig.loadfont(items[item]);
						t1.setTypeface(pm.textconfig.face);
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}});
		
		
		// textconfig.size is kept in pixels while the preview and slider use density-independent
		// units: size 90 at density 1.5 shows 60 on both. Confirming multiplies back, so 60
		// becomes 90 pixels again; the slider's maximum of 300 caps the size at 300 × density
		// pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		pm.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		
		t1.setTextSize(pm.textconfig.size/metrics.density);
		
		final SeekBar sb = (SeekBar)pm.viewTextTool.findViewById(R.id.SeekBar01);		
		sb.setMax(300);
		sb.setProgress((int)((double)pm.textconfig.size/metrics.density));
		// Moving the slider only resizes the preview; the value reaches textconfig when the
		// confirm button is pressed.
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener () {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				t1.setTextSize(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		
		// Colours are picked by touching an image of the board drawable; the decoded bitmap is the
		// source the touched pixel is read from.
		ImageView img1 = (ImageView)pm.viewTextTool.findViewById(R.id.color1);

		final Bitmap mp = BitmapFactory.decodeResource(pm.getResources(), R.drawable.board);
		final Button bu1 = (Button)pm.viewTextTool.findViewById(R.id.colorbutton1);
		img1.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int act = event.getAction();
				if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {					
					try {
						// map the touch point onto the colour board bitmap
						ImageView imageView = (ImageView)view;
						// Touch positions are scaled from the ImageView's size to the bitmap's
						// size: a 200 px wide bitmap shown 400 px wide makes a touch at x=150 read
						// pixel 75. Points outside the bitmap, such as a drag past its edge, are
						// skipped, and a picked colour goes straight into textconfig.color.
						int x = (int)( event.getX()*((double)mp.getWidth()/imageView.getWidth()));
						int y = (int)( event.getY()*((double)mp.getHeight()/imageView.getHeight()));
						
						
						if(x >= 0 && x < mp.getWidth() && y >= 0 && y < mp.getHeight()) {
							int color = mp.getPixel(x, y);
							t1.setTextColor(color);
							view.invalidate();
							pm.textconfig.color = color;
						}
						
					} catch (OutOfMemoryError e) { };
				}
				// Returning true keeps ACTION_MOVE events coming to this listener after the first
				// press.
				return true;
			}
		});
		
		// Confirm button: copies the preview text, the size converted back to pixels and the
		// rotate flag into textconfig, saves and draws it, slides the panel out and calls
		// removeTouch.
		bu1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pm.textconfig.textMade = t1.getText().toString();
				int ts = sb.getProgress();
				
				DisplayMetrics metrics = new DisplayMetrics();
				pm.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int pixels = (int) (ts * metrics.density);
				
				
				pm.textconfig.size = pixels;
				pm.textconfig.textrotate = ch.isChecked();
				
				pm.textconfig.save();
				pm.textconfig.drawText();
				
				TranslateAnimation ani = new TranslateAnimation(0,pm.screen.right,0,0);
				ani.setDuration(500);
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}		
					@Override
					public void onAnimationRepeat(Animation animation) {
					}		
					@Override
					public void onAnimationEnd(Animation animation) {
						pm.viewTextTool.setVisibility(View.GONE);
					}});	
				pm.viewTextTool.startAnimation(ani);
				
				pm.removeTouch();
			}});
		// Slide-in from the right edge over 300 ms; only when it ends do the apply button and the
		// placement hint appear.
		TranslateAnimation ani = new TranslateAnimation(pm.screen.right,0,0,0);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}		
			@Override
			public void onAnimationRepeat(Animation animation) {
			}		
			@Override
			public void onAnimationEnd(Animation animation) {				
					pm.hideApply = false;
					pm.showApply = true;
					pm.imgApply.setVisibility(View.VISIBLE);
					if (pm.CHI)
						pm.text1.setText("請輕觸畫面以放置文字，並使用電話的選單鍵來進行文字設定。");
					else
						pm.text1.setText("Please touch the screen to place the text. Use Menu key to config.");
			}				
			});
		ani.setDuration(300);
		
		pm.viewTextTool.startAnimation(ani);
		// The rotate button becomes visible while text is being edited; its listener opens a
		// rotation panel.
		pm.imgRotate1.setVisibility(View.VISIBLE);
		pm.imgRotate1.setOnClickListener(new View.OnClickListener() {	 
            public void onClick(View v) {
                // The rotation panel is inflated and added once; later presses reuse it.
                if(pm.textRotateView == null) {
                	pm.textRotateView = View.inflate(pm, R.layout.rotate, null);
                	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                			ViewGroup.LayoutParams.FILL_PARENT,
                			ViewGroup.LayoutParams.FILL_PARENT);
                	pm.addContentView(pm.textRotateView, params);
                }
                SeekBar bb = (SeekBar)pm.textRotateView.findViewById(R.id.barrotate);
                // The slider works in whole degrees from 0 to 360 while textconfig.degree is in
                // radians: a stored π/2 starts the slider at 90, and moving it to 180 stores π and
                // redraws at once.
                bb.setMax(360);
                bb.setProgress((int)Math.toDegrees(pm.textconfig.degree)%360);
                
                bb.setOnSeekBarChangeListener(new OnSeekBarChangeListener () {
             	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
             	    	pm.textconfig.degree = Math.toRadians(progress);
         	    		pm.textconfig.drawText();
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // The panel's button and the TouchJob below do the same: restore the apply and
                // rotate buttons, hide the panel and call removeTouch.
                Button b1 = (Button)pm.textRotateView.findViewById(R.id.textrotate1);
                b1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pm.imgApply.setVisibility(View.VISIBLE);
						pm.imgRotate1.setVisibility(View.VISIBLE);
						pm.textRotateView.setVisibility(View.GONE);
						pm.removeTouch();
					}
				});
                
                TextView tt = (TextView)pm.textRotateView.findViewById(R.id.textrotate);			                
                if (pm.CHI)
                	tt.setText("旋轉");
                else
                	tt.setText("Rotation");
                
                // While the panel is open the apply button is hidden and the rotate button is
                // GONE, so it cannot be pressed again until the panel closes.
                pm.textRotateView.setVisibility(View.VISIBLE);
                pm.imgApply.setVisibility(View.INVISIBLE);
                pm.imgRotate1.setVisibility(View.GONE);

                
                TouchJob tjob = new TouchJob();
				tjob.touchFinish = new TouchJobInt() {
				@Override
					public void run(PaintMap pm, MotionEvent ev) {
						pm.imgApply.setVisibility(View.VISIBLE);
						pm.imgRotate1.setVisibility(View.VISIBLE);
						pm.textRotateView.setVisibility(View.GONE);
						pm.removeTouch();
					}		
				};
				pm.touches.add(tjob);
                
                
            }});		
		
		
		
	}
	/**
	 * Field rather than local so the help button's listener reads the message built by the latest
	 * showTextConfig call.
	 */
	SpannableString fontmsg;
	/**
	 * Starts bokeh painting after the strength is chosen. renderBokeh receives setting.bokeh+1, so
	 * the 0–25 slider becomes 1–26. The rendered mapMain is copied into a new mask of the same
	 * size through a Canvas with an identity matrix, and buffers of the mask and mapRaw are kept
	 * on pm as bokehib1 and bokehib2 for the painting stage.
	 */
	public void setupBokeh() {
		pm.mapBokehMask = Bitmap.createBitmap(pm.mapMain.getWidth(),pm.mapMain.getHeight(),Bitmap.Config.ARGB_8888);
		pm.render.renderBokeh(pm.mapRaw, pm.mapMain,pm.setting.bokeh+1);
		Canvas cc = new Canvas();
		cc.setBitmap(pm.mapBokehMask);
		cc.drawBitmap(pm.mapMain, new Matrix(), null);
		
		pm.bokehib1 = pm.render.makeBuffer(pm.mapBokehMask);
		pm.bokehib2 = pm.render.makeBuffer(pm.mapRaw);
		
		
		pm.renderBack();
		if (pm.CHI)
			pm.text1.setText("請輕觸屏幕來清除主體的散景 (大部份情況，散景在背後，主體在前)");
		else
			pm.text1.setText("Please touch the screen to clean your subject (bokeh in background, subject on the front)");
		
		TouchJob tjob;
		
		
		
		tjob = new TouchJob();
		
		// Every touch event during painting is passed to pm.bokehHandle.
		tjob.touch = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				pm.bokehHandle(ev);
			}
		};
			
		// The menu key opens a dialog with a size slider (0–150) and a force slider (0–20), filled
		// from pm.setting; its button writes both back into pm.setting and dismisses the dialog.
		tjob.touchMenu = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				Dialog dd = new Dialog(pm);
				if (pm.CHI)
					dd.setContentView(R.layout.bokehsetup2chi);
				else
					dd.setContentView(R.layout.bokehsetup2);
				SeekBar s1 = (SeekBar)dd.findViewById(R.id.bokeh2size);
				SeekBar s2 = (SeekBar)dd.findViewById(R.id.bokeh2force);
				Button b1 = (Button)dd.findViewById(R.id.bokeh2);
			    
				s1.setMax(150);
				s1.setProgress(EffectInit.this.pm.setting.bokehSize);
				s2.setMax(20);
				s2.setProgress(EffectInit.this.pm.setting.bokehForce);
				
				b1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EffectInit.this.pm.setting.bokehSize = s1.getProgress();
						EffectInit.this.pm.setting.bokehForce = s2.getProgress();
						dd.dismiss();
					}
				});
				dd.show();
		}};	
		
		// Finishing reloads and redisplays the image, leaves bokeh mode through cleanBokehMode and
		// fades imgView in over 300 ms.
		tjob.touchFinish = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				pm.loadFLB();
				pm.renderBack();
				pm.hideApply = true;
				pm.updateText();
				pm.afterEffect();
				pm.cleanBokehMode();
				AlphaAnimation ani = new AlphaAnimation(0,1);
				ani.setDuration(300);
				pm.imgView.startAnimation(ani);					

			}
		};
		// Apply keeps the painted result, records "Bokeh" as the status base and leaves bokeh
		// mode.
		tjob.touchApply = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent ev) {
				pm.status = "Bokeh";
				pm.updateTextBase();	
				pm.cleanBokehMode();
			}
		};
		pm.touches.add(tjob);
		// imgSample is shown for the painting stage before afterEffect refreshes the screen.
		pm.imgSample.setVisibility(View.VISIBLE);
		pm.afterEffect();
	}
	
	
}
