package com.cyvitra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the phone does around the app in the tests and the start example: storage, photos, taps, screens. */
public class Host {
	/** Mounts external storage as a phone's card and returns the app's photo folder. */
	static File mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Little Photo");
		dir.mkdirs();
		return dir;
	}

	/** Writes a w x h JPEG with colour gradients, fine stripes and a dark disc, as a camera would give. */
	static File jpeg(File file, int w, int h) throws IOException {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				bm.setPixel(x, y, Color.rgb(40 + 180 * x / w, 30 + 150 * y / h + x / 6 % 2 * 40, 200 - 120 * x / w));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(30, 90, 40));
		new Canvas(bm).drawCircle(w / 3f, h / 2f, h / 5f, paint);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Opens the editor as the camera screen does, on a fresh 320x240 tmp_photo.jpg. */
	static PaintMap editor() throws IOException {
		jpeg(new File(mount(), "tmp_photo.jpg"), 320, 240);
		PaintMap.calledbyTake = false;
		PaintMap pm = Robolectric.buildActivity(PaintMap.class).setup().get();
		idle();
		return pm;
	}

	/** Taps row of menu in the list menu, as the user does. */
	static void row(PaintMap pm, ArrayList<MenuUnit> menu, int row) {
		pm.showMenu(menu);
		pm.list.performItemClick(null, row, row);
		idle();
	}

	/** Touches img1 where bitmap pixel (x, y) of mapMain is shown. */
	static void touch(PaintMap pm, int action, int x, int y) {
		touch(pm.imgView, action, pm.imgPlacement.left + (x + 0.5f) * pm.imgPlacement.width() / pm.mapMain.getWidth(),
				pm.imgPlacement.top + (y + 0.5f) * pm.imgPlacement.height() / pm.mapMain.getHeight());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Picks the colour band at fraction x of the colour picker's board (bands: red, yellow, green, cyan, blue, magenta, white, black). */
	static void pick(float x) {
		View board = inDialog(R.id.color1);
		touch(board, MotionEvent.ACTION_DOWN, x * board.getWidth(), board.getHeight() / 2f);
	}

	static void confirm() {
		inDialog(R.id.colorbuttondraw1).performClick();
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
	}

	/** Installs the paid plug-in's activity on the phone, which opens the Plug-in menu. */
	static void installPlugin() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.littlephotoplugin", "com.littlephotoplugin.CyviTraPlugin"));
	}

	/** A gallery whose rows hold no file path, as many providers on a phone give. */
	public static class PathlessGallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { "a.jpg" });
			return cursor;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** An image of that gallery. */
	static Uri pathless() {
		Robolectric.setupContentProvider(PathlessGallery.class, "gallery");
		return Uri.parse("content://gallery/images/1");
	}

	/** Draws what the activity's window shows into a PNG file. */
	static void screen(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
