/*
 * Tests the editor jobs that draw over the photo or bring in a second one. These cover frames, the
 * text tool, the colour decorations Garden and Metal, Four eyes and Multi exposure, the quarter
 * turn, and Merge photo and Crop from the plug-in menu. open keeps an unedited copy of the loaded
 * 800x600 photo so checks can compare mapMain pixels with it through at, a summed channel
 * distance. second writes a one-colour 400x300 JPEG, and answer returns it as the result of the
 * ACTION_GET_CONTENT picker the editor started. Most checks allow small distances because of JPEG
 * rounding.
 */
package com.cyvitra;

import static com.cyvitra.Host.confirm;
import static com.cyvitra.Host.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor's frames, text, decorations, second-photo jobs, rotation and the plug-in's Merge photo and Crop. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
	PaintMap pm;
	Bitmap photo;

	/** Opens the editor and keeps the photo as it was loaded. */
	void open() throws Exception {
		pm = Host.editor();
		// A copy, so later edits to mapRaw leave the reference photo as it was loaded.
		photo = pm.mapRaw.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** How far pixel (x, y) of mapMain lies from colour c, summed over the channels. */
	int at(int x, int y, int c) {
		int p = pm.mapMain.getPixel(x, y);
		// Ranges 0 to 765; pure red against (250, 5, 0) gives 5 + 5 + 0 = 10.
		return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c));
	}

	/** Writes a second photo of one colour, as the gallery would hold it. */
	static File second(int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		File file = new File(Host.mount(), "second.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Stored as JPEG at quality 95, so the colour comes back close but not exact; checks
			// use distances below 8.
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Answers the editor's picker with the file, as the gallery would. */
	void answer(File file) {
		// Fails unless the editor has just started a picker for a result.
		Intent picker = shadowOf(pm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(pm).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Host.idle();
	}

	/** Checks that a frame covers the corner in white (W) or black (B), changes the top edge and keeps the photo's middle. */
	void framed(char corner) {
		int w = pm.mapMain.getWidth(), h = pm.mapMain.getHeight();
		assertEquals(corner == 'W' ? Color.WHITE : Color.BLACK, pm.mapMain.getPixel(0, 0));
		// The samples at (400, 3) and (400, 300) assume the photo is 800x600, so they match w / 2
		// and h / 2.
		assertTrue(at(w / 2, 3, photo.getPixel(400, 3)) > 50);
		assertTrue(at(w / 2, h / 2, photo.getPixel(400, 300)) < 8);
	}

	@Test
	public void simpleFrameAndEveryFrameRow() throws Exception {
		open();
		// The paper frames scatter their stamps at random, and now and then one reaches a corner.
		pm.render.rand = new Random(1);
		Host.row(pm, pm.mainMenu, 4);
		assertEquals(pm.frameMenu, pm.currentMenu);
		framed('W');
		// One letter per frameMenu row from 2 to 12, eleven in all.
		String corners = "WBWBWBBBWBB";
		for (int row = 2; row <= 12; row++) {
			Host.row(pm, pm.frameMenu, row);
			framed(corners.charAt(row - 2));
		}
	}

	/** Counts the pixels of mapMain near colour c in the box; the photo has none near pure red or blue. */
	int count(int c, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (at(x, y, c) < 90)
					n++;
		return n;
	}

	/** Pixels of the blue text in the box. */
	int text(int left, int top, int right, int bottom) {
		return count(Color.BLUE, left, top, right, bottom);
	}

	@Test
	public void textPanelRotationDragAndApply() throws Exception {
		open();
		// An empty hand.ttf in the photo folder must appear in the font list after the built-in
		// entries.
		new File(Host.mount(), "hand.ttf").createNewFile();
		Host.row(pm, pm.decoMenu, 3);
		View panel = pm.viewTextTool;
		TextView preview = panel.findViewById(R.id.colortext1);
		preview.setText("HHH");
		((SeekBar) panel.findViewById(R.id.SeekBar01)).setProgress(80);
		View board = panel.findViewById(R.id.color1);
		// The board has eight equal bands, each 0.125 wide; 0.55 / 0.125 = 4.4 falls in the fifth
		// band, blue.
		Host.touch(board, MotionEvent.ACTION_DOWN, 0.55f * board.getWidth(), board.getHeight() / 2f);
		assertEquals(Color.BLUE, preview.getCurrentTextColor());
		panel.findViewById(R.id.fontbutton).performClick();
		AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "default font", "Journal.ttf", "hand.ttf" }, shadowOf(fonts).getItems());
		Typeface face = preview.getTypeface();
		// Choosing Journal.ttf gives the preview a different typeface.
		shadowOf(fonts).clickOnItem(1);
		assertNotSame(face, preview.getTypeface());
		((CheckBox) panel.findViewById(R.id.textrotate)).setChecked(true);
		panel.findViewById(R.id.colorbutton1).performClick();
		Host.idle();
		assertEquals("Please touch the screen to place the text. Use Menu key to config.", pm.text1.getText().toString());
		// Size 80 from the centre: tall letters along the baseline y = 300, nothing below it.
		assertTrue(text(400, 240, 600, 255) > 0 && text(400, 310, 470, 480) == 0);

		// imgRotate1 opens textRotateView.
		pm.imgRotate1.performClick();
		((SeekBar) pm.textRotateView.findViewById(R.id.barrotate)).setProgress(90);
		// Turned by 90, the text runs down from the centre: pixels appear below y = 300 and leave
		// the stretch right of x = 470.
		assertTrue(text(400, 310, 470, 480) > 0 && text(470, 240, 600, 300) == 0);
		pm.textRotateView.findViewById(R.id.textrotate1).performClick();

		// The options menu brings the text panel back, as the placing hint says.
		pm.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(pm));
		((CheckBox) panel.findViewById(R.id.textrotate)).setChecked(false);
		panel.findViewById(R.id.colorbutton1).performClick();
		// With rotation unchecked, the text lies along the baseline again.
		assertTrue(text(470, 240, 600, 300) > 0 && text(400, 310, 470, 480) == 0);

		// The text job takes raw touch points as bitmap pixels: the drag moves it by (-50, 50).
		Host.touch(pm.imgView, MotionEvent.ACTION_DOWN, 100, 100);
		Host.touch(pm.imgView, MotionEvent.ACTION_MOVE, 50, 150);
		// After the drag the text starts near (350, 350) and no longer reaches (530, 240).
		assertTrue(text(350, 300, 400, 350) > 0 && text(530, 240, 600, 290) == 0);
		pm.imgApply.performClick();
		assertEquals("Text", pm.text1.getText().toString());
		// Apply commits mapMain into mapRaw and clears the stored touches.
		assertTrue(pm.mapRaw.sameAs(pm.mapMain));
		assertTrue(pm.touches.isEmpty());
	}

	@Test
	public void gardenAndMetalInThePickedColour() throws Exception {
		open();
		Host.row(pm, pm.decoMenu, 8);
		// 0.55 picks blue. Garden must cover more than 720 of the 800 pixels in row 597 and leave
		// rows 280 to 290 free.
		pick(0.55f);
		confirm();
		assertEquals("Garden", pm.text1.getText().toString());
		assertTrue(count(Color.BLUE, 0, 597, 800, 598) > 720);
		assertEquals(0, count(Color.BLUE, 0, 280, 800, 290));

		Host.row(pm, pm.decoMenu, 9);
		// 0.05 lies in the first band, red.
		pick(0.05f);
		confirm();
		assertEquals("Metal", pm.text1.getText().toString());
		assertTrue(count(Color.RED, 0, 0, 800, 2) > 100);
		// The unconfirmed Garden border is gone, so Metal draws on the photo, and the centre stays
		// exactly the photo's.
		assertEquals(0, count(Color.BLUE, 0, 597, 800, 598));
		assertEquals(0, at(400, 300, photo.getPixel(400, 300)));
	}

	@Test
	public void fourEyesAndMultiExposureLayInASecondPhoto() throws Exception {
		open();
		Host.row(pm, pm.decoMenu, 5);
		assertEquals("Please choose 4 photos (Actionsampler combination)", pm.text1.getText().toString());
		// Four eyes starts on black; touching a cell opens the picker for that cell's photo.
		assertEquals(Color.BLACK, pm.mapMain.getPixel(100, 100));
		Host.touch(pm, MotionEvent.ACTION_DOWN, 200, 150);
		answer(second(Color.RED));
		// The red photo fills a cell that reaches from (200, 150) to at least (390, 290) but not
		// the border pixel (1, 1) nor (500, 400).
		assertTrue(at(200, 150, Color.RED) < 8 && at(390, 290, Color.RED) < 8);
		assertEquals(Color.BLACK, pm.mapMain.getPixel(1, 1));
		assertEquals(Color.BLACK, pm.mapMain.getPixel(500, 400));
		// Back must clear the touches the job stored.
		pm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pm.touches.isEmpty());

		Host.row(pm, pm.decoMenu, 14);
		answer(second(Color.BLUE));
		assertEquals("Multi exposure", pm.text1.getText().toString());
		// Screened with pure blue: red and green stay, blue goes full.
		int p = photo.getPixel(600, 300);
		// Screen gives 255 - (255 - a)(255 - b) / 255: with b = 0 a channel stays a, and with b =
		// 255 it becomes 255.
		assertTrue(at(600, 300, Color.rgb(Color.red(p), Color.green(p), 255)) < 8);
		// mapRaw is untouched until the job is applied.
		assertTrue(pm.mapRaw.sameAs(photo));
		pm.imgTune.performClick();
		((SeekBar) pm.tuning.dd.findViewById(R.id.bartune1)).setProgress(0);
		// At 0 the bar removes the second photo entirely, so the pixel equals the photo exactly.
		assertEquals(0, at(600, 300, p));
	}

	@Test
	public void rotateTurnsThePhotoAQuarterLeft() throws Exception {
		open();
		Host.row(pm, pm.mainMenu, 6);
		// The 800x600 photo becomes 600x800, and the turn goes straight into mapRaw.
		assertEquals(600, pm.mapMain.getWidth());
		assertEquals(800, pm.mapMain.getHeight());
		assertTrue(pm.mapRaw.sameAs(pm.mapMain));
		for (int[] q : new int[][] { { 10, 20 }, { 500, 700 }, { 300, 533 } })
			assertTrue(at(q[0], q[1], photo.getPixel(799 - q[1], q[0])) < 8);
	}

	@Test
	public void mergePhotoAndCropBehindThePlugIn() throws Exception {
		// With the plug-in activity installed, decoMenu row 2 opens plugMenu.
		Host.installPlugin();
		open();
		Host.row(pm, pm.decoMenu, 2);
		Host.row(pm, pm.plugMenu, 6);
		answer(second(Color.RED));
		assertEquals("Merge photo", pm.text1.getText().toString());
		// The points checked fit a 400x300 photo centred on 800x600, covering x 200 to 599 and y
		// 150 to 449.
		assertTrue(at(400, 300, Color.RED) < 8 && at(210, 160, Color.RED) < 8);
		assertEquals(0, at(150, 100, photo.getPixel(150, 100)));
		Host.touch(pm, MotionEvent.ACTION_DOWN, 400, 300);
		Host.touch(pm, MotionEvent.ACTION_MOVE, 500, 350);
		// A drag of (100, 50) in bitmap pixels moves the red photo: (680, 480) turns red, and
		// (250, 170) shows the photo again.
		assertTrue(at(680, 480, Color.RED) < 8);
		assertEquals(0, at(250, 170, photo.getPixel(250, 170)));
		pm.imgTune.performClick();
		View tune = pm.tuningMerge.tuneView;
		((SeekBar) tune.findViewById(R.id.bartune1)).setProgress(128);
		assertTrue(at(150, 100, Color.RED) < 8);
		((SeekBar) tune.findViewById(R.id.bartune2)).setProgress(64);
		assertEquals(0, at(150, 100, photo.getPixel(150, 100)));
		assertTrue(at(210, 100, Color.RED) < 8);
		// tune2 returns to the list menu; reopening tuning and pressing tune1 commits the merge.
		tune.findViewById(R.id.tune2).performClick();
		assertTrue(pm.menuNow && pm.list.getVisibility() == View.VISIBLE);
		pm.imgTune.performClick();
		tune.findViewById(R.id.tune1).performClick();
		assertTrue(pm.mapRaw.sameAs(pm.mapMain));
		assertEquals(pm.plugMenu, pm.currentMenu);

		Bitmap merged = pm.mapRaw.copy(Bitmap.Config.ARGB_8888, false);
		Host.row(pm, pm.plugMenu, 10);
		View crop = pm.tuningCrop.dd;
		// The trims take 100 from the top, 50 from the left, 60 from the bottom and 70 from the
		// right, so 800 - 50 - 70 = 680 and 600 - 100 - 60 = 440.
		int[] bars = { R.id.bartune1, R.id.bartune2, R.id.bartune3, R.id.bartune4 }, trims = { 100, 50, 60, 70 };
		for (int k = 0; k < 4; k++)
			((SeekBar) crop.findViewById(bars[k])).setProgress(trims[k]);
		// While tuning, the trimmed margins show as black.
		assertEquals(Color.BLACK, pm.mapMain.getPixel(20, 20));
		assertEquals(Color.BLACK, pm.mapMain.getPixel(790, 590));
		crop.findViewById(R.id.tune1).performClick();
		assertEquals(680, pm.mapRaw.getWidth());
		assertEquals(440, pm.mapRaw.getHeight());
		// The new corners map back to merged (50, 100) and (729, 539).
		assertEquals(0, at(0, 0, merged.getPixel(50, 100)));
		assertEquals(0, at(679, 439, merged.getPixel(729, 539)));
	}
}
