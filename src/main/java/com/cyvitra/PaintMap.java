/*
 * Runs a photo editing screen that loads one image, keeps a committed copy and a working copy of
 * it, and draws a screen-sized view of the working copy. onCreate decodes the photo (from a share
 * intent or a fixed temp file) and sets up helpers, onResume wires the buttons and touch listener,
 * and effects draw into mapMain until applyEffect commits it into mapRaw. Key, touch, menu and
 * apply events go first to the newest TouchJob on the touches stack, so tools push a job to take
 * over input and pop it when done. Pixel work is done by static native methods loaded from a
 * native library.
 */
package com.cyvitra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaintMap extends Activity {
	DisplayMetrics metrics;
	Rect screen;
	/**
	 * Last committed image; applyEffect copies mapMain into it and loadFLB and the half slider
	 * read it back, so it is the baseline that previews are compared against.
	 */
	Bitmap mapRaw;
	/**
	 * Working image that effects and tools draw into; renderBack scales it into mapBack for
	 * display.
	 */
	Bitmap mapMain;
	/**
	 * Screen-sized bitmap shown by imgView; it is recreated whenever the screen size changes.
	 */
	Bitmap mapBack;
	ImageView imgView;
	/**
	 * Menu currently bound to list; showMenu compares against it to tell a re-show from a switch.
	 */
	ArrayList<MenuUnit> currentMenu;
	ArrayList<MenuUnit> mainMenu;
	ArrayList<MenuUnit> instantMenu;
	ArrayList<MenuUnit> lomoMenu;
	ArrayList<MenuUnit> frameMenu;
	ArrayList<MenuUnit> clipMenu;
	ArrayList<MenuUnit> decoMenu;
	ArrayList<MenuUnit> effectMenu;
	ArrayList<MenuUnit> effectMenu2;
	ArrayList<MenuUnit> effectMenu3;
	ArrayList<MenuUnit> childpaintMenu;
	ArrayList<MenuUnit> vinMenu;
	ArrayList<MenuUnit> tiltMenu;
	ArrayList<MenuUnit> oldlenMenu;
	ArrayList<MenuUnit> minuteMenu;
	ArrayList<MenuUnit> eye4Menu;
	ArrayList<MenuUnit> leakMenu;
	ArrayList<MenuUnit> plugMenu;
	/**
	 * First visible rows of effectMenu and effectMenu2, saved when leaving those menus and
	 * restored when returning.
	 */
	int effectMenuLastPos;
	int effectMenuLastPos2;

	CListView list;
	/**
	 * True while the menu list is shown; back and taps on the image use it to decide whether to
	 * close or open the menu.
	 */
	boolean menuNow;
	TextView text1;
	AlphaAnimation aniClear;
	boolean showApply;
	boolean hideApply;
	ImageView imgApply;
	ImageView imgHalf;
	ImageView imgTune;
	ImageView imgSample;
	ImageView imgUndo;
	ImageView imgRotate1;
	Render render;
	String savePath;
	String autoSavePath;
	String status;
	String status_base;
	/**
	 * Stack of active tool handlers; only the last element receives back, volume, menu, touch and
	 * apply events.
	 */
	ArrayList<TouchJob> touches;
	Tuning tuning;
	TuningColor tuningColor;
	TuningMerge tuningMerge;
	TuningCrop tuningCrop;
	TuningHalf tuningHalf;
	boolean currentRotate;
	TextConfig textconfig;
	PhotoFile photoFile;
	Setting setting;
	String loadPath;
	View bokehSetup;
	Bitmap loadedAdditionalPhoto;
	/**
	 * Set outside this class; when true memoryDecode rotates a portrait-mode decode by 90 degrees
	 * and onConfigurationChanged rotates both images with the screen.
	 */
	public static boolean calledbyTake = false;
	public static boolean takebyLands = false;
	/**
	 * Set by memoryDecode to whether the last decoded bitmap was wider than tall.
	 */
	public static boolean landscapeInput = false;
	View exitView;
	View textRotateView;
	View saveFileView;
	View viewTextTool;
	Bitmap mapBokeh;
	Bitmap mapBokehMask;
	IntBuffer bokehib1, bokehib2;
	/**
	 * Rectangle in mapBack where renderBack last drew mapMain; bokehHandle uses it to map screen
	 * touches to image pixels.
	 */
	Rect imgPlacement;
	String location;
	boolean CHI;
	MediaScannerConnection mmc;
	/**
	 * Rotation in degrees matching the last seen orientation, 0 for portrait and 90 for landscape,
	 * used to compute the turn in onConfigurationChanged.
	 */
	public int odegree = 0;
	DrawConfig drawconfig;
	EffectInit effect;
	ProgressDialog pDialog;
	/**
	 * Target length in pixels of the longer side of a decoded photo; copied from setting in
	 * onCreate.
	 */
	float resolution = 640;
	/**
	 * Run after a photo picked with request code 2 or 3 has been loaded.
	 */
	Runnable afterSelectPhoto;
	/**
	 * Set when loading failed and the activity is finishing; onResume and onDestroy then skip
	 * their work because views and bitmaps may not exist.
	 */
	boolean forceExit = false;

	/**
	 * Builds state in a fixed order: orientation, settings, language, tool helpers, screen
	 * rectangle and effects, then loads the photo, since later steps (loadPhoto sizing mapBack
	 * from screen, autosave reading loadPath) need the earlier ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint);
		forceExit = false;
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Portrait maps to 0 degrees and landscape to 90; any other value is treated as portrait.
		int r = this.getScreenOrientation();
		if (r == Configuration.ORIENTATION_PORTRAIT)
			odegree = 0;
		else if (r == Configuration.ORIENTATION_LANDSCAPE)
			odegree = 90;
		else
			odegree = 0;

		setting = new Setting(this);
		resolution = setting.resolution;

		photoFile = new PhotoFile(this);
		location = this.getResources().getConfiguration().locale.getCountry();
		// Chinese text is used only when the locale country is TW or CN and the English setting is
		// off.
		if (location.equalsIgnoreCase("TW")
				|| location.equalsIgnoreCase("CN")) {
			if (setting.english)
				CHI = false;
			else
				CHI = true;
		} else {
			CHI = false;
		}
		touches = new ArrayList<TouchJob>();
		tuning = new Tuning(this);
		tuningColor = new TuningColor(this);
		tuningMerge = new TuningMerge(this);
		tuningCrop = new TuningCrop(this);
		tuningHalf = new TuningHalf(this);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.metrics = metrics;

		screen = new Rect();
		screen.right = metrics.widthPixels;
		screen.bottom = metrics.heightPixels;
		screen.top = 0;
		screen.left = 0;
		effect = new EffectInit(this);
		effect.init();

		drawconfig = new DrawConfig(this);
		status_base = "";
		status = "";
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		File file = Environment.getExternalStorageDirectory();
		String path = file.getAbsolutePath();

		// A shared image arrives as EXTRA_STREAM; its file path is looked up through the content
		// resolver's DATA column.
		if (Intent.ACTION_SEND.equals(action)) {
			if (extras.containsKey(Intent.EXTRA_STREAM)) {

				Uri selectedImage = extras.getParcelable(Intent.EXTRA_STREAM);

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				String filePath = "";

				// With no cursor or no rows the URI's path is used directly, so a plain file URI
				// still works.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor == null) {
					filePath = selectedImage.getPath();
				} else if (cursor.getCount() == 0) {
					filePath = selectedImage.getPath();
				} else {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndex(filePathColumn[0]);
					// A provider without a file path for the image gives the URI's own path.
					filePath = columnIndex < 0 || cursor.isNull(columnIndex) ? selectedImage
							.getPath() : cursor.getString(columnIndex);
				}
				if (cursor != null) {
					cursor.close();
				}
				File f = new File(filePath);
				// A path that does not exist or resolves inside the app's own data directory is
				// refused; the activity marks forceExit and finishes before any view is set up.
				if (!f.exists() || isInsideAppData(f)) {
					if (CHI) {
						Toast toast = Toast.makeText(this,
								"載入失敗: 找不到暫存檔，請確定 SDcard 可以存取",
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						Toast toast = Toast
								.makeText(
										this,
										"Load failed: tmp file not found. Please make sure your SDcard is available.",
										Toast.LENGTH_LONG);
						toast.show();
					}
					forceExit = true;
					this.finish();
					return;
				}
				loadPhoto(filePath, true);
				loadPath = filePath;
			}
		} else {
			// Without a share intent the photo always comes from tmp_photo.jpg in the app folder
			// on external storage, which is created if missing.
			path += "/Little Photo/";
			new File(path).mkdirs();
			loadPath = path + ("tmp_photo.jpg");
			loadPhoto(loadPath, true);
		}

		text1 = (TextView) findViewById(R.id.text1);
		if (CHI)
			text1.setText("原照片");
		else
			text1.setText("Original photo");
		render = new Render(this);

		// In the share case path is still the bare external storage root, so the autosave copy
		// lands there rather than in the app folder.
		if (setting.autosave) {
			String d = "";
			// Builds a timestamped name and retries until no file has it; if one exists for the
			// current second the loop spins until the clock moves on.
			while (true) {
				d = "auto" + DateFormat.format("yyyyMMdd-hhmmss", new Date())
						+ ".jpg";
				autoSavePath = path + d;
				File f = new File(autoSavePath);
				if (!f.exists())
					break;
			}

			// write original
			byte[] buffer = new byte[512];
			// Copies the loaded file byte for byte in 512-byte chunks; a missing source only logs
			// a stack trace and leaves no copy.
			try (FileInputStream ff = new FileInputStream(loadPath);
					FileOutputStream oo = new FileOutputStream(autoSavePath)) {
				while (true) {
					int p = ff.read(buffer);
					if (p == -1)
						break;
					oo.write(buffer, 0, p);
				}
				ff.close();
				oo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Connects to the media scanner so the autosaved file shows up in the gallery; the
			// scan starts once connected and the connection is dropped when the scan completes.
			mmc = new MediaScannerConnection(this,
					new MediaScannerConnectionClient() {
						@Override
						public void onMediaScannerConnected() {
							mmc.scanFile(autoSavePath, null);
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
							mmc.disconnect();
						}
					});
			mmc.connect();
		}
	}

	static {
		// Loads the native library when the class is first used, before any of the static native
		// methods below can be called.
		System.loadLibrary("ndk1");
	}

	/**
	 * Returns the photo at path decoded and scaled so its longer side equals resolution, or null
	 * for a missing, empty or undecodable file. The sample size only cuts decode memory; the final
	 * Matrix scale sets the exact size, upscaling small images too.
	 */
	public Bitmap memoryDecode(String path, boolean rotate) {
		File fx = new File(path);
		if (!fx.exists())
			return null;
		if (fx.length() < 1)
			return null;

		Bitmap b3 = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inDither = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// PreDecode: only to get the image size
		BitmapFactory.Options opt2 = new BitmapFactory.Options();
		opt2.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt2);
		// Integer division gives the sample size; e.g. a 4000x3000 file at resolution 640 gives 6,
		// while a 320x240 file gives 0 and is raised to 1.
		int ddmax = Math.max(opt2.outWidth, opt2.outHeight);
		ddmax = (int) (ddmax / resolution);
		opt.inSampleSize = ddmax;
		if (opt.inSampleSize < 1)
			opt.inSampleSize = 1;
		boolean err = false;
		// retry with a larger sample size on out-of-memory
		for (int k = 0; k < 10; k++) {
			try {
				// Each out-of-memory error raises inSampleSize by one, for at most ten attempts;
				// b3 stays null if all fail.
				b3 = BitmapFactory.decodeFile(path, opt);
				break;
			} catch (OutOfMemoryError e) {
				opt.inSampleSize++;
				Log.e("aaa", "opt " + opt.inSampleSize);
				if (err)
					continue;
				err = true;
			}
		}

		if (b3 == null) {
			Log.e("aaa", "" + fx.length());
			Log.e("aaa", "decode fail");
			return null;
		}

		Matrix mtx = new Matrix();
		float sc = 0;
		int w = b3.getWidth();
		int h = b3.getHeight();
		if (w > h)
			landscapeInput = true;
		else
			landscapeInput = false;
		float dd = Math.max(w, h);
		// sc maps the longer side to resolution; e.g. a 1000x750 decode at 640 gives sc 0.64 and a
		// 640x480 result, and a 320x240 decode gives sc 2.
		sc = resolution / dd;
		// The rotation applies only when calledbyTake is set and the screen is in portrait, not
		// when the rotate argument is set.
		if (calledbyTake) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int r = this.getScreenOrientation();
			if (r == Configuration.ORIENTATION_PORTRAIT) {
				mtx.postRotate(90);
				Log.e("aaa", "90");
			}
		}
		mtx.postScale(sc, sc);
		Log.e("aaa", "sc" + sc);

		// Applying rotation and scale in one createBitmap call with filtering produces the final
		// bitmap in a single pass.
		b3 = Bitmap.createBitmap(b3, 0, 0, b3.getWidth(), b3.getHeight(), mtx,
				true);

		return b3;
	}

	/**
	 * Replaces mapRaw and mapMain with the photo at path and allocates a fresh screen-sized
	 * mapBack; on failure it shows a toast and sets forceExit instead.
	 */
	public void loadPhoto(String path, boolean rotate) {
		currentRotate = rotate;
		File pfile = new File(path);
		if (!pfile.exists()) {
			if (CHI) {
				Toast toast = Toast.makeText(this,
						"載入失敗: 找不到暫存檔，請確定電話的 SDcard 可以存取",
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast
						.makeText(
								this,
								"Load failed: tmp file not found. Please make sure your SDcard is available.",
								Toast.LENGTH_LONG);
				toast.show();
			}
			// A missing file also finishes the activity, while a decode failure below only sets
			// forceExit, which onResume then acts on.
			forceExit = true;
			finish();
			return;
		}
		Bitmap maptmp = memoryDecode(path, rotate);
		if (maptmp == null) {
			if (CHI) {
				Toast toast = Toast.makeText(this,
						"載入失敗 : 錯誤的檔案, 或記憶內存不足", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this,
						"Load failed: Invalid file or memory error",
						Toast.LENGTH_LONG);
				toast.show();
			}
			forceExit = true;
			return;
		}
		// The decoded bitmap is copied into a new ARGB_8888 bitmap and recycled, so mapRaw is
		// mutable and the decode's memory is released.
		mapRaw = Bitmap.createBitmap(maptmp.getWidth(), maptmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cc = new Canvas();
		cc.setBitmap(mapRaw);
		cc.drawBitmap(maptmp, new Matrix(), null);
		maptmp.recycle();
		maptmp = null;
		System.gc();

		// mapMain starts as an identical copy of mapRaw, so nothing differs until an effect draws.
		this.mapMain = Bitmap.createBitmap(mapRaw.getWidth(),
				mapRaw.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cc1 = new Canvas();
		cc1.setBitmap(mapMain);
		cc1.drawBitmap(mapRaw, new Matrix(), null);

		// mapBack depends on screen, so screen must be set before this call.
		mapBack = Bitmap.createBitmap(screen.right, screen.bottom,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Joins the committed description and the pending one; e.g. status_base "A" and status "B"
	 * show "A + B", and an empty status shows only "A".
	 */
	public void updateText() {
		String b;
		if (status_base.length() == 0)
			b = status;
		else {
			if (status.length() == 0)
				b = "";
			else
				b = " + " + status;
		}
		text1.setText(status_base + b);
	}

	/**
	 * Moves a non-empty pending status into status_base with a " + " separator and clears it, so
	 * applied effects accumulate in the label.
	 */
	public void updateTextBase() {
		if (!status.equalsIgnoreCase("")) {
			if (status_base.equalsIgnoreCase(""))
				status_base += status;
			else
				status_base += " + " + status;
			status = "";
			updateText();
		}
	}

	/**
	 * Shows a non-cancelable spinner; loadingStop expects this to have run first, since it
	 * dismisses the dialog stored here.
	 */
	public void loading() {
		if (CHI) {
			pDialog = ProgressDialog.show(PaintMap.this, "", "載入中，請等候...",
					true);
			pDialog.setCancelable(false);
		} else {
			pDialog = ProgressDialog.show(PaintMap.this, "",
					"Loading. Please wait... ", true);
			pDialog.setCancelable(false);
		}
	}

	public void loadingStop() {

		pDialog.dismiss();
	}

	/**
	 * Showing the menu already bound only fades the list back in. Switching menus first saves the
	 * scroll position of an effect menu being left, then binds a new adapter; null means the main
	 * menu.
	 */
	public void showMenu(ArrayList<MenuUnit> m) {
		if (m != null)
			if (m == currentMenu) {
				menuNow = true;
				AlphaAnimation ani = new AlphaAnimation(0, 1);
				ani.setDuration(500);
				list.startAnimation(ani);
				list.setVisibility(View.VISIBLE);
				return;
			}
		if (this.currentMenu == effectMenu) {
			effectMenuLastPos = list.getFirstVisiblePosition();
		}
		if (this.currentMenu == effectMenu2) {
			effectMenuLastPos2 = list.getFirstVisiblePosition();
		}
		if (m == null)
			m = this.mainMenu;
		menuNow = true;
		MenuAdapter ma = new MenuAdapter(m, this);
		// Clearing the adapter before changing currentMenu detaches the old list before the new
		// one is bound.
		list.setAdapter(null);
		currentMenu = m;
		list.setAdapter(ma);
		AlphaAnimation ani = new AlphaAnimation(0, 1);
		ani.setDuration(500);
		list.startAnimation(ani);
		// Restoring the scroll is posted so it runs after the list has laid out the new adapter's
		// rows.
		if (this.currentMenu == effectMenu)
			list.post(new Runnable() {
				public void run() {
					list.setSelectionFromTop(effectMenuLastPos, 0);
				}
			});
		if (this.currentMenu == effectMenu2)
			list.post(new Runnable() {
				public void run() {
					list.setSelectionFromTop(effectMenuLastPos2, 0);
				}
			});

		list.setVisibility(View.VISIBLE);
	}

	/**
	 * Only clears the flag and starts aniClear; visibility is left to that animation.
	 */
	public void closeMenu() {
		menuNow = false;
		list.startAnimation(aniClear);
	}

	/**
	 * Back first ends and pops the newest tool job, else closes or returns from a submenu, else
	 * shows the exit prompt. Volume keys go only to the newest job. Handled keys return true so
	 * the system does not act on them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (touches.size() > 0) {
				TouchJob tt = touches.get(touches.size() - 1);
				if (tt.touchFinish != null)
					tt.touchFinish.run(this, null);

				removeTouch();
			} else if (menuNow) {
				if (currentMenu == mainMenu)
					closeMenu();
				else
					showMenu(mainMenu);
			} else {
				// The exit view is inflated and added once, then reused by toggling visibility.
				if (exitView == null) {
					if (CHI)
						exitView = View.inflate(this, R.layout.exitchi, null);
					else
						exitView = View.inflate(this, R.layout.exit, null);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					this.addContentView(exitView, params);

				}
				Button b1 = (Button) exitView.findViewById(R.id.exit2);
				Button b2 = (Button) exitView.findViewById(R.id.exit3);
				b1.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						PaintMap.this.finish();
					}
				});
				b2.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						exitView.setVisibility(View.GONE);
						removeTouch();
					}
				});
				exitView.setVisibility(View.VISIBLE);
				// An empty job is pushed while the prompt is up so taps on the image and the apply
				// button are ignored; the cancel button pops it.
				TouchJob tj = new TouchJob();
				tj.allowApply = false;
				touches.add(tj);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (touches.size() > 0) {
				TouchJob tou = touches.get(touches.size() - 1);
				if (tou.touchVolDown != null)
					tou.touchVolDown.run(this, null);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (touches.size() > 0) {
				TouchJob tou = touches.get(touches.size() - 1);
				if (tou.touchVolUp != null)
					tou.touchVolUp.run(this, null);
			}
		} else
			b = super.onKeyDown(keyCode, event);
		return b;

	}

	/**
	 * Recycles the bokeh bitmaps, drops both pixel buffers and hides the sample button.
	 */
	public void cleanBokehMode() {
		if (mapBokeh != null)
			mapBokeh.recycle();
		if (mapBokehMask != null)
			mapBokehMask.recycle();
		bokehib1 = null;
		bokehib2 = null;
		imgSample.setVisibility(ImageView.GONE);

	}

	/**
	 * Recycles each bitmap only if it is still live, then clears the field so nothing can draw a
	 * recycled bitmap.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// After a failed load the views and list were never set up, so cleanup is skipped.
		if (forceExit)
			return;
		list.setVisibility(View.GONE);
		imgView.setVisibility(View.GONE);
		touches.clear();
		if (mapRaw != null) {
			if (!mapRaw.isRecycled())
				mapRaw.recycle();
			mapRaw = null;
		}
		if (mapMain != null) {
			if (!mapMain.isRecycled())
				mapMain.recycle();
			mapMain = null;
		}
		if (mapBack != null) {
			if (!mapBack.isRecycled())
				mapBack.recycle();
			mapBack = null;
		}
		if (list.buffer != null) {
			if (!list.buffer.isRecycled())
				list.buffer.recycle();
			list.buffer = null;
		}

	}

	/**
	 * Commits the working image: mapMain is copied into mapRaw, the pending status joins the
	 * label, and the newest job's apply callback runs before that job is popped.
	 */
	public void applyEffect() {
		showApply = false;
		imgApply.setVisibility(ImageView.INVISIBLE);
		imgTune.setVisibility(ImageView.GONE);
		imgHalf.setVisibility(ImageView.INVISIBLE);
		// mapRaw is reallocated when a tool changed mapMain's size or mapRaw was recycled, so the
		// copy below always matches mapMain.
		if (mapMain.getWidth() != mapRaw.getWidth()
				|| mapMain.getHeight() != mapRaw.getHeight()) {
			mapRaw = Bitmap.createBitmap(mapMain.getWidth(),
					mapMain.getHeight(), Bitmap.Config.ARGB_8888);
		}
		if (mapRaw.isRecycled()) {
			mapRaw = Bitmap.createBitmap(mapMain.getWidth(),
					mapMain.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas can = new Canvas();
		can.setBitmap(mapRaw);
		// Filling black first makes transparent areas of mapMain black in the committed image.
		can.drawColor(Color.BLACK);
		can.drawBitmap(mapMain, new Matrix(), null);
		this.updateTextBase();
		this.actionTouch();
		removeTouch();
	}

	/**
	 * Finds the views and wires their listeners on every resume; a pending forced exit finishes
	 * here because onCreate returned before views were ready.
	 */
	protected void onResume() {
		super.onResume();
		if (forceExit) {
			finish();
			return;
		}
		AlphaAnimation ani1 = new AlphaAnimation(0, 1);
		ani1.setDuration(500);

		ImageView img;
		img = (ImageView) findViewById(R.id.img1);
		imgView = img;
		img.setImageBitmap(this.mapBack);
		imgApply = (ImageView) findViewById(R.id.imgapply);
		// While a tool job is active, apply works only if that job allows it.
		imgApply.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (touches.size() > 0) {
					TouchJob t = touches.get(touches.size()-1);
					if (t.allowApply)
						applyEffect();
				} else
					applyEffect();
				
			}
		});
		imgHalf = (ImageView) findViewById(R.id.imghalf);
		// Snapshots mapMain into tuningHalf.tmp so the slider can blend that result against
		// mapRaw; if the copy runs out of memory the slider is not shown.
		imgHalf.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				// tunning
				try{
					System.gc();
					tuningHalf.tmp = mapMain.copy(Bitmap.Config.ARGB_8888,
						false);
				}catch(OutOfMemoryError e){
					System.gc();
					Toast toast = Toast.makeText(
							PaintMap.this,
							"Out of memory error.", Toast.LENGTH_SHORT);
					toast.show();		
					return;
				}
				
				tuningHalf.seek =new OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						Canvas c = new Canvas();
						c.setBitmap(mapMain);
						// Draws the effect result, then the committed image over it with alpha 255
						// minus progress; progress 0 shows the original, and e.g. progress 100
						// leaves the original at alpha 155.
						Paint p = new Paint();p.setAlpha(255-arg1);
						
						c.drawBitmap(tuningHalf.tmp, new Matrix(), null);
						c.drawBitmap(mapRaw,new Matrix(),p);
						renderBack();
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					public void onStopTrackingTouch(SeekBar arg0) {
					}
				};
				tuningHalf.show();

			}
		});

		imgSample = (ImageView) findViewById(R.id.imgsample);
		imgSample.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Dialog dd = new Dialog(PaintMap.this);
				dd.setContentView(R.layout.sample);
				TextView tt = (TextView) dd.findViewById(R.id.textsample);
				if (CHI)
					tt.setText("(使用例子) 清晰的主體在散景中");
				else
					tt.setText("(Sample) Bokeh background and clear subject");
				dd.show();

			}
		});
		imgUndo = (ImageView) findViewById(R.id.imgundo);
		imgTune = (ImageView) findViewById(R.id.imgtune);
		imgRotate1 = (ImageView) findViewById(R.id.imgrotate1);
		this.renderBack();

		list.makeBuffer();

		img.startAnimation(ani1);

		// While a job is active every motion event goes to it; otherwise only ACTION_DOWN is
		// handled, where touches above text1's top toggle the menu and lower ones are ignored.
		img.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int act = arg1.getAction();
				if (touches.size() > 0) {
					TouchJob touch = touches.get(touches.size() - 1);
					if (touch.touch != null) {
						touch.touch.run(PaintMap.this, arg1);
					}
				} else if (act == MotionEvent.ACTION_DOWN) {
					if (arg1.getRawY() > text1.getTop()) {
						return true;
					} else {
						if (menuNow)
							closeMenu();
						else {
							list.makeBuffer();
							showMenu(currentMenu);
						}
						return true;
					}
				}
				return true;
			}
		});

	}

	/**
	 * Scales mapMain into mapBack on a black background and records the destination in
	 * imgPlacement. The image fills the width but is never drawn larger than its own size, and in
	 * landscape it is also shrunk to fit the height.
	 */
	public void renderBack() {
		if (this.mapBack == null) {
			mapBack = Bitmap.createBitmap(screen.right,
					screen.bottom, Bitmap.Config.ARGB_8888);
		}
		Canvas ca = new Canvas();
		ca.setBitmap(this.mapBack);
		Rect dst = new Rect();
		float sc;

		int backw = mapBack.getWidth();
		int backh = mapBack.getHeight();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int r = this.getScreenOrientation();
		// In portrait a wide image is placed so its bottom edge sits at y equal to the screen
		// width; e.g. a 1024x768 image on a 720x1280 back gives top 180 and bottom 720.
		if (r == Configuration.ORIENTATION_PORTRAIT) {
			int mh = mapMain.getHeight();
			int mw = mapMain.getWidth();
			if (mh < mw) {
				float resizeW = (float) mw / backw;
				int real_h = (int) (mh / resizeW);
				dst.top = backw - real_h;
				dst.left = 0;
			} else {
				dst.top = 0;
				dst.left = 0;
			}

			double dd = (mapBack.getWidth() - 0.0) / mapMain.getWidth();
			dst.right = mapBack.getWidth() + 0;
			dst.bottom = (int) (mapMain.getHeight() * dd) + dst.top;
			ca.drawColor(Color.BLACK);
			Paint ppp = new Paint();
			ppp.setAntiAlias(true);
			ppp.setDither(true);
			ppp.setFilterBitmap(true);
			// If fitting the width would upscale, the image is drawn at its own size at the
			// top-left instead.
			int fw = dst.right - dst.left;
			if (fw > mapMain.getWidth()) {
				dst.top = 0;
				dst.left = 0;
				dst.right = mapMain.getWidth();
				dst.bottom = mapMain.getHeight();
			}

			ca.drawBitmap(mapMain, null, dst, ppp);

		} else {
			int mh = mapMain.getHeight();
			int mw = mapMain.getWidth();
			if (mh < mw) {
				float resizeW = (float) mw / backw;
				int real_h = (int) (mh / resizeW);
				dst.top = 0;
				dst.left = 0;
			} else {
				dst.top = 0;
				dst.left = 0;
			}

			double dd = (mapBack.getWidth() - 0.0) / mapMain.getWidth();
			dst.right = mapBack.getWidth() + 0;
			dst.bottom = (int) (mapMain.getHeight() * dd) + dst.top;
			ca.drawColor(Color.BLACK);
			Paint ppp = new Paint();
			ppp.setAntiAlias(true);
			ppp.setDither(true);
			ppp.setFilterBitmap(true);
			int fw = dst.right - dst.left;
			if (fw > mapMain.getWidth()) {
				dst.top = 0;
				dst.left = 0;
				dst.right = mapMain.getWidth();
				dst.bottom = mapMain.getHeight();
			}
			// shrink to fit the screen height
			if (dst.bottom - dst.top > mapBack.getHeight()) {
				// Keeps the aspect ratio; e.g. a 1024x768 image on a 1280x720 back is first kept
				// at 1024x768, then sc 0.9375 gives a 960x720 destination.
				sc = (float) mapBack.getHeight() / (float) (dst.bottom - dst.top);
				dst.bottom = (int) ((dst.bottom - dst.top) * sc + dst.top);
				dst.right = (int) ((dst.right - dst.left) * sc + dst.left);
			}
			ca.drawBitmap(mapMain, null, dst, ppp);

		}
		imgPlacement = dst;

		imgView.invalidate();
	}

	/**
	 * Does nothing while the apply button is GONE; otherwise a set hideApply hides the apply and
	 * half buttons once and is cleared, and an unset one shows both.
	 */
	public void afterEffect() {
		if (this.imgApply.getVisibility() != ImageView.GONE) {
			if (hideApply) {
				hideApply = false;
				showApply = false;
				imgApply.setVisibility(ImageView.INVISIBLE);
				imgHalf.setVisibility(ImageView.INVISIBLE);
			} else {
				showApply = true;
				imgApply.setVisibility(ImageView.VISIBLE);
				imgHalf.setVisibility(ImageView.VISIBLE);
			}
		}

	}

	/**
	 * Rebuilds the options menu in the current language each time it opens; with a tool job
	 * active, the job's menu callback runs and false keeps the menu closed.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean b = true;
		if (menu != null)
			menu.clear();
		if (menu != null) {
			if (CHI)
				getMenuInflater().inflate(R.menu.menuchi, menu);
			else
				getMenuInflater().inflate(R.menu.menu, menu);

			if (touches.size() > 0) {
				TouchJob touch = touches.get(touches.size() - 1);
				if (touch.touchMenu != null) {
					touch.touchMenu.run(this, null);
				}
				b = false;
			}
		}

		return b;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		return true;

	}

	/**
	 * Edits autosave, language and resolution; 800 wins if both size boxes are checked, and
	 * neither gives 640. Saving drops the menu list, redoes language and effect setup, then asks
	 * to finish the activity.
	 */
	public void showAdvance() {
		final Dialog adv = new Dialog(this);
		adv.setContentView(R.layout.adv);
		adv.setTitle("Advance config");
		Button bb = (Button) adv.findViewById(R.id.adv1);
		final CheckBox cc = (CheckBox) adv.findViewById(R.id.check1);
		final CheckBox cc2 = (CheckBox) adv.findViewById(R.id.check2);
		final CheckBox cc3 = (CheckBox) adv.findViewById(R.id.check800);
		final CheckBox cc1024 = (CheckBox) adv.findViewById(R.id.check1024);
		cc.setChecked(setting.autosave);
		cc2.setChecked(setting.english);
		if (setting.resolution == 800)
			cc3.setChecked(true);
		else
			cc3.setChecked(false);
		if (setting.resolution == 1024)
			cc1024.setChecked(true);
		else
			cc1024.setChecked(false);

		bb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setting.autosave = cc.isChecked();
				setting.english = cc2.isChecked();
				if (cc3.isChecked())
					setting.resolution = 800;
				else if (cc1024.isChecked())
					setting.resolution = 1024;
				else
					setting.resolution = 640;
				setting.save();
				PaintMap.this.closeMenu();

				list.setAdapter(null);
				list = null;
				if (location.equalsIgnoreCase("TW")
						|| location.equalsIgnoreCase("CN")) {
					if (setting.english)
						CHI = false;
					else
						CHI = true;
				} else {
					CHI = false;
				}
				effect.init();
				adv.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PaintMap.this);
				builder.setMessage("Setting saved. \nPlease press OK to restart.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										PaintMap.this.finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		adv.show();

	}

	/**
	 * Handles save, pick a photo, reload the original, settings and share.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menuSave:
			photoFile.saveFile();
			break;
		// Request code 1 makes onActivityResult load the picked photo as the main image.
		case R.id.menuLoad:
			Intent intent = new Intent();
			/* 取得相片 */
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片後返回本画面 */
			startActivityForResult(intent, 1);
			break;
			
		// Fades the image out, reloads the photo from loadPath into fresh bitmaps, resets the
		// label and hides the apply buttons, then fades back in.
		case R.id.menuLoadOriginal:
			closeMenu();
			AlphaAnimation an = new AlphaAnimation(1, 0);
			an.setDuration(500);
			an.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					// The view lets go of mapBack before the bitmaps are recycled so it never
					// draws a recycled bitmap.
					imgView.setImageBitmap(null);
					mapBack.recycle();
					mapMain.recycle();
					mapRaw.recycle();
					loadPhoto(loadPath, currentRotate);
					renderBack();
					imgView.setImageBitmap(mapBack);
					imgView.invalidate();
					if (CHI)
						text1.setText("原照片");
					else
						text1.setText("Original photo");
					status = "";
					status_base = "";
					hideApply = true;
					afterEffect();
					AlphaAnimation ani1 = new AlphaAnimation(0, 1);
					ani1.setDuration(500);
					imgView.startAnimation(ani1);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
				}
			});
			imgView.startAnimation(an);
			break;
		case R.id.menuAdvance:
			showAdvance();
			break;
		// Writes mapMain as a JPEG to tmp_share.jpg in the app folder and sends it by file URI; a
		// write failure stops before any intent is sent.
		case R.id.menuShare:
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();
			path += "/Little Photo/";
			File p = new File(path);
			p.mkdirs();

			path = path + ("tmp_share.jpg");
			try {
				FileOutputStream stream = new FileOutputStream(path);
				mapMain.compress(CompressFormat.JPEG, 95, stream);
				stream.close();
			} catch (IOException e) {
				// Nothing is shared when the file can't be written.
				e.printStackTrace();
				break;
			}
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("image/jpg");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			startActivity(i);
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;

	}

	/**
	 * Resolves the picked image to a file path as onCreate does, refuses missing files or ones
	 * inside the app's data directory, and copies the file over tmp_photo.jpg in the app folder.
	 */
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			String filePath = "";

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				filePath = selectedImage.getPath();
			} else if (cursor.getCount() == 0) {
				filePath = selectedImage.getPath();
			} else {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A provider without a file path for the image gives the URI's own path.
				filePath = columnIndex < 0 || cursor.isNull(columnIndex) ? selectedImage
						.getPath() : cursor.getString(columnIndex);
			}
			if (cursor != null)
				cursor.close();

			File f = new File(filePath);
			if (!f.exists() || isInsideAppData(f)) {
				if (CHI) {
					Toast toast = Toast.makeText(this,
							"載入失敗: 找不到暫存檔，請確定 SDcard 可以存取",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					Toast toast = Toast
							.makeText(
									this,
									"Load failed: tmp file not found. Please make sure your SDcard is available.",
									Toast.LENGTH_LONG);
					toast.show();
				}
				this.finish();
				return;
			}
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();
			path += "/Little Photo/";
			File p2 = new File(path);
			p2.mkdirs();
			String path2 = path + ("tmp_photo.jpg");

			byte[] buffer = new byte[1000];
			File file2 = new File(path2);
			try (FileOutputStream out = new FileOutputStream(file2);
					FileInputStream in = new FileInputStream(f)) {
				while (true) {
					int n = in.read(buffer);
					if (n != -1) {
						out.write(buffer, 0, n);
					} else {
						break;
					}
				}
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Clearing calledbyTake keeps memoryDecode from rotating the picked photo.
			calledbyTake = false;
			// Request code 3 loads into loadedAdditionalPhoto and leaves the main image alone;
			// other codes replace it.
			if (requestCode == 3)
				loadPhotoAdd(filePath, false);
			else
				loadPhoto(filePath, false);
			if (requestCode == 2 || requestCode == 3)
				if (afterSelectPhoto != null)
					afterSelectPhoto.run();
		}
	}

	/**
	 * Paints bokeh at the touch point: the native merge updates bokehib1, the mask bitmap drawn
	 * from it is laid over mapMain, and a translucent circle marks the brush until the finger
	 * lifts.
	 */
	public void bokehHandle(MotionEvent arg1) {
		int act = arg1.getAction();
		int x = (int) (arg1.getRawX());
		int y = (int) (arg1.getRawY());
		float ox = x - imgPlacement.left;
		float oy = y - imgPlacement.top;

		// map screen coordinates to bitmap coordinates
		int fx = (int) (mapMain.getWidth() * (ox / (float) (imgPlacement.right - imgPlacement.left)));
		int fy = (int) (mapMain.getHeight() * (oy / (float) (imgPlacement.bottom - imgPlacement.top)));
		// E.g. with imgPlacement 0..960 by 0..720 and a 1024x768 mapMain, a touch at (480, 360)
		// maps to pixel (512, 384); touches outside the image are dropped.
		if (fx < mapMain.getWidth() && fy < mapMain.getHeight() && fx >= 0
				&& fy >= 0) {
			// The numeric mode is passed as is; the call also gets the mask's pixel count and
			// size, both buffers, the touch pixel, mapRaw's pixel count and the bokeh size and
			// force settings.
			PaintMap.effectMerge(327, bokehib1, mapBokehMask.getWidth()
					* mapBokehMask.getHeight(), mapBokehMask.getWidth(),
					mapBokehMask.getHeight(), bokehib2, fx, fy,
					mapRaw.getWidth() * mapRaw.getHeight(), setting.bokehSize,
					setting.bokehForce);
			render.drawBuffer(bokehib1, mapBokehMask);
			Canvas can2 = new Canvas();
			can2.setBitmap(mapMain);
			can2.drawBitmap(mapBokehMask, new Matrix(), null);
			Canvas can3 = new Canvas();
			can3.setBitmap(mapMain);

			Paint pp2 = new Paint();
			pp2.setColor(0x66000000);
			pp2.setAntiAlias(true);
			// The circle is drawn on each event except ACTION_UP, so the image left after lifting
			// has no brush mark.
			if (act != MotionEvent.ACTION_UP)
				can3.drawCircle(fx, fy, setting.bokehSize / 2, pp2);

			renderBack();
		}

	}

	/**
	 * Resets the working image to the committed one, dropping any unapplied change.
	 */
	public void loadFLB() {

		Canvas can = new Canvas();
		can.setBitmap(mapMain);
		can.drawBitmap(mapRaw, new Matrix(), null);
	}

	/**
	 * Pops the newest tool job; with none active it does nothing.
	 */
	public void removeTouch() {
		if (touches.size() > 0) {
			touches.remove(touches.size() - 1);
		}
	}

	/**
	 * Runs the newest job's apply callback without popping it; applyEffect pops afterwards.
	 */
	public void actionTouch() {
		if (touches.size() > 0) {
			TouchJob t = touches.get(touches.size() - 1);
			if (t.touchApply != null)
				t.touchApply.run(this, null);
		}
	}

	/**
	 * Reports whether an activity with the given package and class names can be resolved on the
	 * device.
	 */
	public boolean isplug() {
		boolean found = false;
		Intent intent = new Intent();
		intent.setClassName("com.littlephotoplugin",
				"com.littlephotoplugin.CyviTraPlugin");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			found = true;
		}
		return found;
	}

	/**
	 * Loads a second photo into loadedAdditionalPhoto, leaving mapRaw and mapMain unchanged.
	 */
	public void loadPhotoAdd(String path, boolean rotate) {
		currentRotate = rotate;
		File pfile = new File(path);
		if (!pfile.exists()) {
			if (CHI) {
				Toast toast = Toast.makeText(this,
						"載入失敗: 找不到暫存檔，請確定電話的 SDcard 可以存取",
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast
						.makeText(
								this,
								"Load failed: tmp file not found. Please make sure your SDcard is available.",
								Toast.LENGTH_LONG);
				toast.show();
			}
			// A missing file finishes the activity without setting forceExit, while a failed
			// decode only shows a toast.
			finish();
			return;
		}
		Bitmap b = memoryDecode(path, rotate);
		if (b == null) {
			if (CHI) {
				Toast toast = Toast.makeText(this,
						"載入失敗 : 記憶內存不足", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, "Load failed: Out of memory",
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			loadedAdditionalPhoto = b;
		}
	}

	/**
	 * Recomputes the screen rectangle, resets undoCount, recreates mapBack at the new size and
	 * redraws.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (this.drawconfig != null)
			this.drawconfig.undoCount = 0;
		this.metrics = metrics;
		screen = new Rect();
		screen.right = metrics.widthPixels;
		screen.bottom = metrics.heightPixels;
		screen.top = 0;
		screen.left = 0;
		int degree;
		int r = this.getScreenOrientation();
		if (r == Configuration.ORIENTATION_PORTRAIT)
			degree = 0;
		else if (r == Configuration.ORIENTATION_LANDSCAPE)
			degree = 90;
		else
			degree = 0;

		// rotate the taken photo along with the screen
		if (calledbyTake) {
			// The turn is the old angle minus the new one; portrait to landscape gives 0 - 90 =
			// -90 degrees, and createBitmap sizes the result to fit the rotated image.
			int rotate = odegree - degree;
			odegree = degree;
			Matrix m = new Matrix();
			m.postRotate(rotate, mapRaw.getWidth()/2, mapRaw.getHeight()/2);
			mapRaw = Bitmap.createBitmap(mapRaw, 0, 0, 
						mapRaw.getWidth(), mapRaw.getHeight(), m, false);
			mapMain = Bitmap.createBitmap(mapMain, 0, 0, 
					mapMain.getWidth(), mapMain.getHeight(), m, false);
		}
		// mapBack is recycled before replacement because its size follows the old screen.
		mapBack.recycle();
		mapBack = Bitmap.createBitmap(screen.right, screen.bottom,
				Bitmap.Config.ARGB_8888);
		imgView.setImageBitmap(mapBack);
		imgView
				.setLayoutParams(new FrameLayout.LayoutParams(screen.right,
						screen.bottom));
		renderBack();
		list.makeBuffer();
		list.invalidate();
	}

	/**
	 * Returns the Configuration orientation constant, which callers compare to portrait and
	 * landscape.
	 */
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Compares canonical paths, so links and ".." cannot hide a path under the data directory; the
	 * appended separator keeps a sibling directory whose name only starts the same from matching.
	 */
	private boolean isInsideAppData(File f) {
		try {
			String base = new File(getApplicationInfo().dataDir)
					.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as inside, so callers refuse it.
			return true;
		}
	}

	/**
	 * Each native method takes a mode and most take an IntBuffer of pixels plus int arguments
	 * whose meaning is set by the native library.
	 */
	public static native void effect1(int mode, IntBuffer b, int l);

	public static native void effect501(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectAfteryoung(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectAngel(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBMary(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBW(int mode, IntBuffer b, int i);

	public static native void effectBWFilm(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBadlens01(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBadlens02(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBadlens04(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBallpoint(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectBlackPaint(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBlur(int mode, IntBuffer b, int i);

	public static native void effectBokeh(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectBreak(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectBrightness(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n, int o);

	public static native void effectChalk(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectContrast(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n, int o);

	public static native void effectDarkbit(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectDarken(int mode, IntBuffer b, int i, int j, int k, int l, int m,
			int n);

	public static native void effectDepress(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectDream(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectDrunken(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectEscape(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectExpand(int mode, IntBuffer b, int i, int j, int k, int l, int m,
			int n);

	public static native void effectExpandFast(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n);

	public static native void effectExposure(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n, int o);

	public static native void effectF28(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFastBlurBW(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFeather(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFilmplay(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFlame(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFruit(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectFusionAngle(int mode, IntBuffer b, int i, int j, int k, int l,
			int m);

	public static native void effectGrace(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectGrand(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectHalfFusionCircle(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectHard(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectHardday(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectHeavy(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectHood(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectInk(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectInstant(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectJolly(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLady(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLightLeak(int mode, IntBuffer b, int i, int j, int k, int l,
			int m);

	public static native void effectLightLeak2(int mode, IntBuffer b, int i, int j, int k, int l,
			int m);

	public static native void effectLighten(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n);

	public static native void effectLightspot(int mode, IntBuffer b, int i, int j, int k, int l,
			int m, int n);

	public static native void effectLomo(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLomo2(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLomo3(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLomo4(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLomo5(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectLomo6(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectMemClean(int mode, int i);

	public static native void effectMemMake(int mode, int i);

	public static native void effectMemPut(int mode, int i, IntBuffer b);

	/**
	 * Called by bokehHandle with bokehib1, bokehib2, the touch pixel and the bokeh size and force
	 * settings.
	 */
	public static native void effectMerge(int mode, IntBuffer b, int i, int j, int k, IntBuffer b2,
			int a, int a2, int num2, int center, int range);

	public static native void effectMergeFast(int mode, IntBuffer b, int i, int j, int k,
			IntBuffer b2, int a, int a2, int num2);

	public static native void effectMinute(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectMinute2(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectMystery(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectOutage(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectQuickPaint(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectRain(int mode, IntBuffer b, int i, int j, int k, IntBuffer b2,
			int a, int a2, int num2, int center, int range);

	public static native void effectRecall(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectRolling(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectRosy(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectSK4(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectSaturation(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectShaded(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectSkin(int mode, IntBuffer b, int i, int j, int k, int l, int m,
			int n);

	public static native void effectSlowly(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectSpot(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectTest(int mode, IntBuffer b,int i,int num,int a);

	public static native void effectTilt(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectTilt2(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectTimetravel(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectToday(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectToy(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectTrace(int mode, IntBuffer b, int i, int j, int k);

	/**
	 * These take a mode and an int, and the read and write forms also an IntBuffer; none of them
	 * is called in this class.
	 */
	public static native void effectUndoAlloc(int mode, int i);

	public static native void effectUndoFree(int mode, int i);

	public static native void effectUndoRead(int mode, int i, IntBuffer b);

	public static native void effectUndoWrite(int mode, int i, IntBuffer b);

	public static native void effectVintage1(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectVintage2(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectVintage3(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectWhiteEnding(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectWhiteSkin(int mode, IntBuffer b, int i);

	public static native void effectWhiteStory(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectWindowlight(int mode, IntBuffer b, int i, int j, int k, int l);

	public static native void effectWither(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectd229(int mode, IntBuffer b, int i, int j, int k);

	public static native void effecte450(int mode, IntBuffer b, int i, int j, int k);

	public static native void effectgm(int mode, IntBuffer b, int i, int j, int k);

	/**
	 * Same argument shape as most effect methods: a mode, a pixel buffer and three ints.
	 */
	public static native void renderBlackApple(int mode, IntBuffer b, int i, int j, int k);

	public static native void renderGhost(int mode, IntBuffer b, int i, int j, int k);
}
