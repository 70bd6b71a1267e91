/*
 * Runs a camera capture screen. The preview surface's callbacks own the camera: they open it when
 * the surface appears, size the preview to the picture's aspect ratio, start the preview when the
 * surface changes, and release it when the surface goes away. A touch, a volume or camera key, or
 * the self-timer starts a shot by calling autoFocus with autoback. autoback takes the picture, and
 * ccall writes the JPEG to a fixed file and opens PaintMap. The taking flag allows one shot at a
 * time, and modeRinger with oldRingerMode hold the user's ringer mode across a capture.
 */
package com.cyvitra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakeActivity extends Activity {
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed or on a camera switch; null means
	 * no camera is held, and every shot path checks for that.
	 */
	Camera camera;
	SurfaceView preview;
	SurfaceHolder previewHolder;
	SurfaceHolder.Callback surfaceCallback;
	/**
	 * True from the start of a shot until the surface is recreated or a failure path clears it; it
	 * blocks a second shot and a camera switch.
	 */
	boolean taking = false;
	ImageView circle, imgFlash, imgTimer, imgChcam;
	Handler handle;
	CImageView imgv;
	/**
	 * Non-null only while a countdown thread runs, so a second tap on the timer icon starts
	 * nothing.
	 */
	Thread selfTimer;
	Timer timer;
	View viewBlack;
	Setting setting;
	/**
	 * oldRingerMode holds the ringer mode saved before a capture, and modeRinger says it still has
	 * to be restored.
	 */
	int oldRingerMode;
	boolean modeRinger = false;
	/**
	 * True while the surface holds an open camera; onMenuOpened refuses the menu while it is set.
	 */
	boolean camMode = false;
	boolean enteringCamera = false;
	Bitmap newMap;
	/**
	 * camTime is when the surface last opened the camera; shutter touches in the next 500 ms are
	 * ignored.
	 */
	long camTime,selfTimerStart;
	boolean chinese,stopflag,stockCamIntent,topScreen;
	Camera.Size cameraSize;
	boolean vibrateAfterTake;
	/**
	 * Set true in surfaceCreated; turning flash on is allowed only while it is set.
	 */
	boolean supportFlash;
	LinearLayout line1;
	String location;
	/**
	 * Static so that the choice survives the finish-and-restart a camera switch does;
	 * surfaceCreated of the new instance reads it.
	 */
	static boolean frontcam = false;
	
	// Empty shutter callback
	final ShutterCallback shub = new ShutterCallback() {

		public void onShutter() {
		}
	};

	//As soon as take a photo, immediately invoked
	final PictureCallback ccall = new PictureCallback() {

		// Receives the JPEG bytes: it restores vibration and ringer state, writes the file, and
		// opens the editor.
		public void onPictureTaken(byte[] data, Camera camera) {

			// After a self-timer shot, vibrate
			if (vibrateAfterTake) {
				// Cleared before use so that only the self-timer shot that set it vibrates.
				vibrateAfterTake = false;
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null)
					v.vibrate(600);
			}
			// Puts back the ringer mode that autoback saved just before the capture.
			if(modeRinger)
			{
				modeRinger = false;
				AudioManager am =(AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				am.setRingerMode(oldRingerMode);
			}
			circle.setImageResource(R.drawable.focus2); // Change circle

			//Create directories and save temp files
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();

			// Creates the folder on each shot; mkdirs does nothing when it already exists.
			path += "/Little Photo/";
			File ff = new File(path);
			ff.mkdirs();

			// The same file name is used for every shot, so each capture overwrites the last one.
			path += "tmp_photo.jpg";
			File fff = new File(path);

			boolean saved = false;
			try (FileOutputStream out = new FileOutputStream(fff))
			{out.write(data, 0, data.length);
			out.close();
			saved = true; } 
			catch (FileNotFoundException e) 
			{e.printStackTrace();} 
			catch (IOException e) 
			{e.printStackTrace();}

			// A photo that could not be written is not opened: the error is shown, and the
			// preview starts again for another shot.
			if (!saved) {
				Toast toast;
				if (chinese)
					toast = Toast.makeText(TakeActivity.this, "錯誤: 儲存失敗", Toast.LENGTH_LONG);
				else
					toast = Toast.makeText(TakeActivity.this, "Error: save failed.", Toast.LENGTH_LONG);
				toast.show();
				taking = false;
				camera.startPreview();
				return;
			}

			// Tells PaintMap this photo came from the camera; onActivityResult sets it false for a
			// picked photo.
			PaintMap.calledbyTake = true;

			System.gc(); // Garbage collection, release memory

			Intent i = new Intent(TakeActivity.this, PaintMap.class);
			
			startActivity(i);
			// Stopping the preview after launching the editor; a RuntimeException here is ignored
			// so the launch still stands.
			try{
				camera.stopPreview();}catch(RuntimeException e){};
			

		}
	};

	//Start timer, take photo
	OnTouchListener takeHandle = new OnTouchListener() {

		// Handles only a first touch-down while a camera is open and no shot is in progress. It
		// hit-tests the flash icon, then the timer icon, then the switch icon, and treats any
		// other point as the shutter. It returns false so the event is not consumed.
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN
					&& camera != null && !taking) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect r = new Rect();
				r.left = imgFlash.getLeft();
				r.top = imgFlash.getTop();
				r.right = imgFlash.getLeft() + imgFlash.getWidth();
				r.bottom = imgFlash.getTop() + imgFlash.getHeight();

				Rect rr = new Rect();
				rr.left = imgTimer.getLeft();
				rr.top = imgTimer.getTop();
				rr.right = imgTimer.getRight();
				rr.bottom = imgTimer.getBottom();
				
				// Left empty when the add-on is not installed, and an empty rect contains no
				// point, so the switch branch cannot match.
				Rect rrf = new Rect();
				if(isplug())
				{rrf.left = imgChcam.getLeft();
				rrf.top = imgChcam.getTop();
				rrf.right = imgChcam.getRight();
				rrf.bottom = imgChcam.getBottom();}


				if (r.contains(x, y)) {
					if (setting.flash) {
						setting.flash = false;
						if(chinese)
							imgFlash.setImageResource(R.drawable.flashoffchi);
						else
							imgFlash.setImageResource(R.drawable.flashoff);

					} else
					{
						// Flash can be turned on only when supportFlash is set; turning it off is
						// always allowed.
						if(supportFlash)
						{setting.flash = true;
						if(chinese)
							imgFlash.setImageResource(R.drawable.flashonchi);
						else
							imgFlash.setImageResource(R.drawable.flashon);}
					}

				} else if (rr.contains(x, y)) {
					if (selfTimer == null) {
						// The countdown runs on its own thread so the sleeps do not block the UI
						// thread. Its view changes are posted back with runOnUiThread.
						selfTimer = new Thread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										imgTimer.setVisibility(View.GONE);
									}
								});
								// Three 200 ms buzzes one second apart, so the shot comes about
								// three seconds after the tap.
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								if (v != null)
									v.vibrate(200);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (v != null)
									v.vibrate(200);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (v != null)
									v.vibrate(200);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// A shot started by touch or key during the countdown takes
								// priority, and then the timer shoots nothing. The check runs on
								// the UI thread, as touches and keys do, so only one shot starts.
								runOnUiThread(new Runnable() {
									public void run() {
										if (!taking) {
											try{
											vibrateAfterTake = true;
											taking = true;
											if (camera != null)
												camera.autoFocus(autoback);}catch(RuntimeException e){}
										}
									}
								});

								// Cleared on the countdown thread, so a new countdown can start
								// once this one has posted its shot.
								selfTimer = null;

								runOnUiThread(new Runnable() {
									public void run() {
										imgTimer.setVisibility(View.VISIBLE);
									}
								});
							}
						});
						selfTimer.start();
					}
				}
				else if (isplug()&&rrf.contains(x, y)&&!taking)
				{if (!taking) {
					// Flips between front and back camera. The camera is released under the same
					// lock as surfaceDestroyed, and then the activity restarts itself so the new
					// instance opens the other camera.
					frontcam = frontcam == false ? true : false;
						synchronized(TakeActivity.this)
						{if (camera != null) {
							
							camera.setPreviewCallback(null);
							camera.stopPreview();
							camera.release();
							camera = null;
						}}
						TakeActivity.this.finish();
						Intent i = new Intent(TakeActivity.this, TakeActivity.class);
						TakeActivity.this.startActivity(i);
					
				}
				}
				else {
					// Equivalent to directly press the shutter
					Date d = new Date();
					// Example: if the surface opened the camera at time 1000 ms, a touch at 1400
					// is ignored and a touch at 1600 starts the shot.
					if (d.getTime() > camTime + 500) {
						taking = true;
						camera.autoFocus(autoback);
					}

				}
			}
			return false;
		}
	};

	// After automatic focusing, take a photo
	final AutoFocusCallback autoback = new AutoFocusCallback() {
		// Shoots whether or not focus succeeded. The ringer goes to vibrate for the capture, and
		// ccall restores oldRingerMode, or the catch below when the capture fails.
		public void onAutoFocus(boolean success, Camera cam) {

			// The current mode is saved before it is switched to vibrate, so ccall or the catch
			// below can put it back.
			AudioManager am =(AudioManager) getSystemService(Context.AUDIO_SERVICE); 
			oldRingerMode = am.getRingerMode();
			modeRinger = true;
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE); 
			try
			{
				if (camera != null) {
					// The flash mode is written into a fresh copy of the camera's parameters
					// before each capture, so the current setting.flash decides it.
					Parameters pp = camera.getParameters();
					Method m=null;
					if (setting.flash) {
						// Reflection checks whether Parameters has setFlashMode; if it does not,
						// the raw "flash-mode" key is set with the same value.
						try {
						      Class<?> sm = Camera.Parameters.class;
						      m = sm.getMethod("setFlashMode", new Class[] { String.class });
						    }
						    catch (NoSuchMethodException e) {
						    	Log.e("aaa","2");
						      m = null;
						    }
						    if (m != null) {
						    	pp.setFlashMode("on");
						    }
						    else {
						    	pp.set("flash-mode","on");
						    }
						
						} else {

							try {
							      Class<?> sm = Camera.Parameters.class;
							      m = sm.getMethod("setFlashMode", new Class[] { String.class });
							    }
							    catch (NoSuchMethodException e) {
							    	
							      m = null;
							    }
							    if (m != null) {
							    	pp.setFlashMode("off");
							    }
							    else {
							    	pp.set("flash-mode","off");
							    }
						}
					camera.setParameters(pp);
					// shub is the shutter callback, no raw-data callback is given, and ccall
					// receives the JPEG.
					camera.takePicture(shub, null, ccall);
				}}catch(RuntimeException e)
				{   modeRinger = false;
					am.setRingerMode(oldRingerMode);
					taking = false;
					Toast toast;
					if(chinese)
						{toast = Toast.makeText(TakeActivity.this, "執行錯誤:相機硬體錯誤", Toast.LENGTH_SHORT); 
						
						toast.show();}
					else
					{toast = Toast.makeText(TakeActivity.this, "Error: camera hardware failure", Toast.LENGTH_SHORT); 
					
					toast.show();}
				}
		}
	};

	/**
	 * Reads the settings and chooses the language before create2 builds the views, since create2
	 * and every callback pick images and messages by chinese.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setting = new Setting(this);
		location = getResources().getConfiguration().locale.getCountry();
		// Example: a US locale gives false; a TW or CN locale gives true unless setting.english is
		// set.
		if ((!location.equalsIgnoreCase("TW") && !location.equalsIgnoreCase("CN"))) //CN TW
			chinese = false;
		else if (setting.english)
			chinese = false;
		else
			chinese = true;
		vibrateAfterTake = false;
		create2();
	}

	public void create2() {
		// Without writable external storage, only a dialog is shown, and its button finishes the
		// activity; no camera views or callbacks are created.
		if (!checkSD()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Error: SD Card is not mounted")
			
			.setCancelable(false).setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							TakeActivity.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setContentView(R.layout.main);
			// Must run before addCallback below, which registers the field it fills.
			makeCallBack(); // New every time invoked
			preview = (SurfaceView) findViewById(R.id.sur1);
			previewHolder = preview.getHolder();
			previewHolder.addCallback(surfaceCallback);
			// Push-buffer type lets the camera draw directly into this surface.
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			ImageView tx;
			
			if (chinese)
			{tx=new ImageView(this);
			tx.setImageResource(R.drawable.touchchi);
			}
			else
			{tx=new ImageView(this);
			tx.setImageResource(R.drawable.touch);}
						
			imgFlash = new ImageView(this);
			imgTimer = new ImageView(this);
			if (chinese)
				imgTimer.setImageResource(R.drawable.timerchi);
			else
				imgTimer.setImageResource(R.drawable.timer);
			
			// A horizontal row of icons laid over the main layout by addContentView: the touch
			// hint, flash, timer, and the camera switch when the add-on is present.
			LinearLayout ln3 = new LinearLayout(this);
			ln3.setOrientation(LinearLayout.HORIZONTAL);
			ln3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ln3.setGravity(Gravity.LEFT);
			ln3.addView(tx);
			ln3.addView(imgFlash);
			ln3.addView(imgTimer);
			
			if(isplug())
			{imgChcam = new ImageView(this);
			if(chinese)
				imgChcam.setImageResource(R.drawable.chcamchi);
			else
				imgChcam.setImageResource(R.drawable.chcam);
			ln3.addView(imgChcam);}
					
			addContentView(ln3, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The focus circle sits centred in a full-screen layer over the preview.
			circle = new ImageView(this);
			LinearLayout ln2 = new LinearLayout(this);
			ln2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ln2.setGravity(Gravity.CENTER);
			ln2.addView(circle);
			addContentView(ln2, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			// Created on the UI thread, so its messages run there and may change views; the timer
			// thread only sends messages.
			handle = new Handler(new Handler.Callback() {
				int a = 0;

				public boolean handleMessage(Message msg) {
					if (msg.what == 1) {
						a++;
						if (taking) {
							// While taking, the image alternates on each 200 ms message, one full
							// blink every 400 ms; otherwise the circle is cleared.
							if (a % 2 == 0) {
								circle.setImageResource(R.drawable.focus);
							} else {
								circle.setImageResource(R.drawable.focus2);
							}
						} else {
							circle.setImageBitmap(null);
						}
					} else {
						if (msg.what == 0) {
						}
					}
					return false;
				}
			});

			timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					handle.sendEmptyMessage(1);
				}
			};
			// First message after 100 ms, then one every 200 ms until onDestroy cancels the timer.
			timer.schedule(task, 100, 200); // 閃爍!!

			LinearLayout linebase = (LinearLayout) findViewById(R.id.line1);
			// The touch listener goes on the base layout, and takeHandle decides by the touch
			// position which control was hit.
			linebase.setOnTouchListener(takeHandle);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The blink timer ends with the screen, which a camera switch also finishes.
		if (timer != null)
			timer.cancel();
	}

	public void makeCallBack() {
		// New every time
		surfaceCallback = new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Opens the back camera unless frontcam is set. The front one is found by
					// openFrontFacingCameraGingerbread, and the back camera is used when that
					// returns null.
					if (camera == null) {
						if(frontcam==false)
							camera = Camera.open();
						else
						{camera = TakeActivity.this.openFrontFacingCameraGingerbread();
						if(camera==null)
							camera=Camera.open();}
					}} 
					catch (RuntimeException e) {
					  Toast tt;
					  if(chinese)
					  tt = Toast.makeText(TakeActivity.this, "執行錯誤: 不能打開相機, 請確定沒有其他程式正在使用相機", Toast.LENGTH_LONG);
					  else
					  tt = Toast.makeText(TakeActivity.this, "Error: camera could not be opened. Please make sure that there is no other app using the camera", Toast.LENGTH_LONG);
					  tt.show();}

				// No camera could be opened
				if (camera == null)
					return;
			
				// A freshly opened camera resets shot state and starts the 500 ms touch guard.
				taking = false;
				camMode = true;
				enteringCamera = false;

				Date date = new Date();
				camTime = date.getTime();

				Parameters parameters = camera.getParameters();

				supportFlash = true;

				if (chinese) {
					if (setting.flash)
						imgFlash.setImageResource(R.drawable.flashonchi);
					else
						imgFlash.setImageResource(R.drawable.flashoffchi);

				} else {
					if (setting.flash)
						imgFlash.setImageResource(R.drawable.flashon);
					else
						imgFlash.setImageResource(R.drawable.flashoff);
				}


				cameraSize = parameters.getPictureSize();

				Size s = parameters.getPictureSize();

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Preview height is the screen's short side, and its width follows the picture
				// ratio. Example: screen 1080x1920, picture 4000x3000: dd is 1.333, so the preview
				// is 1440x1080.
				double hh = Math.min(metrics.widthPixels, metrics.heightPixels);

				double ww2 = Math.max(s.width, s.height);
				double hh2 = Math.min(s.width, s.height);
				double dd = ww2 / hh2;

				preview.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (dd * hh), (int) hh));

				try {
					camera.setPreviewDisplay(previewHolder);
				} catch (Throwable t) {
					Toast tt;
					if (chinese)
						tt = Toast.makeText(TakeActivity.this, "執行錯誤:相機硬體錯誤", Toast.LENGTH_LONG);
					else
						tt = Toast.makeText(TakeActivity.this, "Error: camera hardware failure", Toast.LENGTH_LONG);
					tt.show();
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

				// Does nothing without a camera, for example after the open in surfaceCreated
				// failed.
				if (camera == null)
					return;

				Camera.Parameters parameters = camera.getParameters();

				try {
					
					// Set in its own try so that a device rejecting jpeg-quality still gets the
					// format set and the preview started: the camera's parameters are read again
					// without the rejected value.
					parameters.set("jpeg-quality", 100);
					camera.setParameters(parameters);
					}
				catch(RuntimeException e)
				{parameters = camera.getParameters();}
				try {
				// A failure here is ignored, so the preview may not start, with no message.
				parameters.setPictureFormat(PixelFormat.JPEG);

				camera.setParameters(parameters);
				
				camera.startPreview();
				}
				catch(RuntimeException e)
				{}
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				// Shares the activity lock with the camera-switch path so that the camera is not
				// released twice at once.
				synchronized(TakeActivity.this)
				{if (camera != null) {
					camMode = false;
					camera.stopPreview();
					camera.release();
					camera = null;
					
					}}
					
			}
		};
	}



	/* Checks if external storage is available for read and write */
	public boolean checkSD() {
		// Only MEDIA_MOUNTED counts; a read-only card or any other state gives false, since photos
		// are written to it.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable & mExternalStorageWriteable);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menutop, menu);
		return true;
	}

	/**
	 * The menu opens only while no camera is active.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (!camMode)
			return true;
		else
			return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean check = true;
		switch (item.getItemId()) {
		// Opens a picker for any image type; the result comes back to onActivityResult under
		// request code 1.
		case R.id.menuLoadTop:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
			break;
		default:
			check = super.onOptionsItemSelected(item);
		}
		return check;
	}

	// The picked photo goes to the editor by its share route; a picked photo is never turned as a shot is.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful result for the picker's request code 1; a cancelled pick does
		// nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			PaintMap.calledbyTake = false;
			startActivity(new Intent(Intent.ACTION_SEND, null, this, PaintMap.class).putExtra(Intent.EXTRA_STREAM, data.getData()));
		}
	}

	// Trigger with volume keys or the camera key
	public boolean onKeyDown(int keyCode, KeyEvent keevt) {
		// Volume and camera keys are always consumed, even when no shot can start, so they never
		// change the volume on this screen.
		boolean used = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			if (camera != null && !taking) {
				taking = true;
				
				camera.autoFocus(autoback);
			}
		} else {
			used = super.onKeyDown(keyCode, keevt);
		}
		return used;
	}
	
	/**
	 * Uses reflection to find camera info, the camera count, and open-by-index. It opens the first
	 * camera whose facing is front, stores it in camera and returns it. It returns null when no
	 * front camera exists or any reflective step throws.
	 */
	public Camera openFrontFacingCameraGingerbread()
	{
	    int cameraCount = 0;
	    Object cameraInfo = null;

	        try {
	            // Replace Camera.CameraInfo with opened reflection classes
	            String sClassName = "android.hardware.Camera$CameraInfo";
	            Class<?> classCamInfo = Class.forName(sClassName);
	            cameraInfo = classCamInfo.newInstance();
	            
	            // Replace Camera.getNumberOfCameras() with opened reflection methods
	            Class<?> classCam = Camera.class;
	    	    Method numCam = classCam.getMethod("getNumberOfCameras");
	    	    if (numCam == null)
	    	         return null;
	    	    cameraCount = (Integer) numCam.invoke(null,(Object[]) null);
	    	    
	    	    // Replace getCameraInfo() with reflection
		    	    Method camInfoMet = classCam.getMethod("getCameraInfo", int.class,classCamInfo);

		    	    if (camInfoMet == null)
		    	         return null;
	            
	            Field field = classCamInfo.getField("facing");
	            
	            
	            for ( int camIdx = 0; camIdx < cameraCount; camIdx++) 
	            {
	            	camInfoMet.invoke(null,camIdx,cameraInfo);
	                if (field.getInt(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT) 
	                {
	                    // Replace Camera.open(camIdx) with reflection
	                	Method mopen = classCam.getMethod("open", new Class[]{int.class});
	            	    
	            	    camera = (Camera)mopen.invoke(null,camIdx);
	            	    return camera;
	                }
	            }
	        
	        } catch (ClassNotFoundException ex) {
	        } catch (IllegalAccessException ex1) { ex1.printStackTrace(); } catch (InstantiationException e2) { e2.printStackTrace(); } catch (SecurityException e3) { e3.printStackTrace(); } catch (NoSuchMethodException e4) { e4.printStackTrace(); } catch (IllegalArgumentException e5) { e5.printStackTrace(); } catch (InvocationTargetException e5) { e5.printStackTrace(); } catch (NoSuchFieldException e5) { e5.printStackTrace(); }
	        
	    
	    return null;
	}
	
	/**
	 * Returns true when the package manager can resolve an activity by the fixed package and class
	 * name given; the camera-switch icon and its touch area depend on this.
	 */
	public boolean isplug()
	{
		Intent intent = new Intent();
		intent.setClassName("com.littlephotoplugin","com.littlephotoplugin.CyviTraPlugin");
		PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0; 
	}
}
