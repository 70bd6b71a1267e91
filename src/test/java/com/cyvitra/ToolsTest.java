/*
 * Opens the editor through Host.editor() and uses its tools as a user does. It picks menu rows
 * with Host.row, confirms dialogs, moves sliders, touches the image and presses undo. It then
 * compares mapMain, the working image, against mapRaw or an earlier snapshot. The helpers touch,
 * tap, menuKey, undo and tuneBar wrap these gestures, and most of them run Host.idle() so the
 * results can be read at once. Pixels are judged by off (distance per channel), sum (channel
 * total), edge (largest green step, high on the photo's fine stripes) and grey. Plug-in tests call
 * Host.installPlugin() before opening the editor.
 */
package com.cyvitra;

import static com.cyvitra.Host.confirm;
import static com.cyvitra.Host.inDialog;
import static com.cyvitra.Host.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor's tools that rest on the native adjustments, brushes and undo stack, used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * Editor under test, set by each test through Host.editor() or plugIn().
	 */
	PaintMap pm;

	void touch(int action, int x, int y) {
		Host.touch(pm, action, x, y);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Idle after the release so that work queued by the stroke finishes before pixels are
		// read.
		Host.idle();
	}

	Bitmap shot() {
		// A separate bitmap, so it keeps this moment's pixels while the tools go on drawing on
		// mapMain.
		return pm.mapMain.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** How far pixel (x, y) of mapMain lies from that of bm, summed over the channels. */
	int off(Bitmap bm, int x, int y) {
		int p = pm.mapMain.getPixel(x, y), q = bm.getPixel(x, y);
		// For example, (200,10,10) against (190,20,10) gives 10 + 10 + 0 = 20; 0 means an
		// identical pixel.
		return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
	}

	static int sum(Bitmap bm, int x, int y) {
		int p = bm.getPixel(x, y);
		return Color.red(p) + Color.green(p) + Color.blue(p);
	}

	/** The largest step in green between neighbours on row y from x to x + 40: the fine stripes of the photo make it big. */
	static int edge(Bitmap bm, int x, int y) {
		int most = 0;
		// Reads pixels x to x + 40, so the bitmap must be at least x + 41 wide.
		for (int k = x; k < x + 40; k++)
			most = Math.max(most, Math.abs(Color.green(bm.getPixel(k + 1, y)) - Color.green(bm.getPixel(k, y))));
		return most;
	}

	void menuKey() {
		// Calls onMenuOpened with an empty menu, as the menu key would; the tools tested here
		// answer with a dialog of their own.
		pm.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(pm));
		Host.idle();
	}

	void undo() {
		pm.imgUndo.performClick();
		Host.idle();
	}

	SeekBar tuneBar(View panel) {
		pm.imgTune.performClick();
		// The caller passes the panel that holds the slider, so the same helper serves both tuning
		// and tuningColor.
		return panel.findViewById(R.id.bartune1);
	}

	@Test
	public void lightLeakSliderChangesResultOkAppliesCancelKeepsPhoto() throws Exception {
		pm = Host.editor();
		Bitmap photo = pm.mapRaw.copy(Bitmap.Config.ARGB_8888, false);
		Host.row(pm, pm.effectMenu2, 14);
		assertEquals("Light leak I", pm.text1.getText().toString());
		int leak150 = off(photo, 5, 300);
		// The leak lights the left edge at x = 5 and leaves the right edge at x = 795 exactly as
		// it was.
		assertTrue(leak150 > 30 && off(photo, 795, 300) == 0);
		SeekBar bar = tuneBar(pm.tuning.dd);
		assertEquals(150, bar.getProgress());
		bar.setProgress(256);
		assertTrue(off(photo, 5, 300) > leak150);
		// tune2 cancels: mapRaw stays the photo, and the tune button remains available.
		pm.tuning.dd.findViewById(R.id.tune2).performClick();
		assertTrue(pm.mapRaw.sameAs(photo));
		assertEquals(View.VISIBLE, pm.imgTune.getVisibility());

		tuneBar(pm.tuning.dd).setProgress(0);
		assertTrue(pm.mapMain.sameAs(photo));
		// bar is still the slider inside the reopened panel, so moving it drives that panel.
		bar.setProgress(200);
		pm.tuning.dd.findViewById(R.id.tune1).performClick();
		// tune1 applies: mapRaw takes mapMain's pixels and the leak menu becomes current.
		assertTrue(pm.mapRaw.sameAs(pm.mapMain));
		assertFalse(pm.mapRaw.sameAs(photo));
		assertEquals(pm.leakMenu, pm.currentMenu);
	}

	@Test
	public void burnSpotLightsOnlyNearTheTouchAndUndoBringsItBack() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 15);
		confirm();
		Bitmap before = shot();
		tap(600, 300);
		// Tapping at (600, 300) must raise the channel sum by over 60 there, while 60 pixels below
		// and far away stay unchanged.
		assertTrue(sum(pm.mapMain, 600, 300) > sum(before, 600, 300) + 60);
		assertEquals(0, off(before, 600, 360));
		assertEquals(0, off(before, 100, 100));
		undo();
		assertTrue(pm.mapMain.sameAs(before));

		// A stroke that slides below the image view leaves the pad answering the next one.
		touch(MotionEvent.ACTION_DOWN, 600, 300);
		// The move and release go to imgView with y past its height, ending the stroke outside the
		// image.
		Host.touch(pm.imgView, MotionEvent.ACTION_MOVE, 100, pm.imgView.getHeight() + 20);
		Host.touch(pm.imgView, MotionEvent.ACTION_UP, 100, pm.imgView.getHeight() + 20);
		before = shot();
		tap(600, 150);
		assertTrue(sum(pm.mapMain, 600, 150) > sum(before, 600, 150) + 60);
	}

	@Test
	public void stickerInPickedColourAndMosaicBlockWithUndo() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 7);
		// Row 2 of the clip menu chooses the sticker; a hue of 0.55 on the picker makes its tapped
		// pixels strongly blue.
		Host.row(pm, pm.clipMenu, 2);
		pick(0.55f);
		confirm();
		Bitmap before = shot();
		tap(600, 300);
		assertTrue(Color.blue(pm.mapMain.getPixel(600, 300)) > 240);
		assertEquals(0, off(before, 600, 340));
		undo();
		assertTrue(pm.mapMain.sameAs(before));

		pm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.row(pm, pm.decoMenu, 10);
		confirm();
		before = shot();
		tap(610, 290);
		int block = pm.mapMain.getPixel(580, 260);
		// Samples every 13 pixels, at 580, 593, 606 and 619 across and at 260, 273, 286 and 299
		// down, and each must equal one block colour.
		for (int y = 260; y < 300; y += 13)
			for (int x = 580; x < 620; x += 13)
				assertEquals(block, pm.mapMain.getPixel(x, y));
		// The photo differed within the block before, so the equal samples come from the mosaic.
		assertNotEquals(before.getPixel(580, 260), before.getPixel(586, 260));
		undo();
		assertTrue(pm.mapMain.sameAs(before));
	}

	@Test
	public void drawAndMarkerPenStrokesInPickedColourWithUndo() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 4);
		menuKey();
		pick(0.55f);
		confirm();
		Bitmap before = shot();
		touch(MotionEvent.ACTION_DOWN, 500, 200);
		touch(MotionEvent.ACTION_MOVE, 700, 200);
		touch(MotionEvent.ACTION_UP, 700, 200);
		// The same hue of 0.55 gives pure blue on the stroke from x 500 to 700; 30 pixels below
		// stays unchanged.
		assertEquals(Color.BLUE, pm.mapMain.getPixel(600, 200));
		assertEquals(0, off(before, 600, 230));
		undo();
		assertTrue(pm.mapMain.sameAs(before));

		// Applying ends the pen before the marker row is chosen.
		pm.imgApply.performClick();
		Host.row(pm, pm.decoMenu, 11);
		before = shot();
		touch(MotionEvent.ACTION_DOWN, 500, 200);
		touch(MotionEvent.ACTION_MOVE, 700, 200);
		// The marker line reads black on the stroke and red 5 pixels below; undo must work even
		// though the stroke was never released.
		assertEquals(Color.BLACK, pm.mapMain.getPixel(600, 200));
		assertEquals(Color.RED, pm.mapMain.getPixel(600, 205));
		undo();
		assertTrue(pm.mapMain.sameAs(before));
	}

	@Test
	public void bokehBlursThenTouchBringsSharpnessBack() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 6);
		SeekBar amount = pm.bokehSetup.findViewById(R.id.SeekBar02);
		assertEquals(12, amount.getProgress());
		pm.bokehSetup.findViewById(R.id.bokeh1).performClick();
		Host.idle();
		// Amount 12 leaves every green step under 4 near the touch point and far from it.
		assertTrue(edge(pm.mapMain, 600, 300) < 4 && edge(pm.mapMain, 200, 100) < 4);

		assertEquals(View.VISIBLE, pm.imgSample.getVisibility());
		pm.imgSample.performClick();
		assertEquals("(Sample) Bokeh background and clear subject", ((TextView) inDialog(R.id.textsample)).getText().toString());

		menuKey();
		SeekBar size = (SeekBar) inDialog(R.id.bokeh2size), force = (SeekBar) inDialog(R.id.bokeh2force);
		assertEquals(100, size.getProgress());
		force.setProgress(20);
		inDialog(R.id.bokeh2).performClick();
		tap(600, 300);
		// After the tap, sharpness near (600, 300) matches mapRaw again, and far away the blur
		// stays.
		assertEquals(edge(pm.mapRaw, 590, 300), edge(pm.mapMain, 590, 300));
		assertEquals(0, off(pm.mapRaw, 600, 300));
		assertTrue(edge(pm.mapMain, 200, 100) < 4);
	}

	@Test
	public void bodyGlowLightsTheDimmedPhotoWhereTouched() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 16);
		int dim = Color.red(pm.mapMain.getPixel(600, 300)), raw = Color.red(pm.mapRaw.getPixel(600, 300));
		// The tool dims the photo before any touch, to below 70% of the raw red at the test point.
		assertTrue(dim < raw * 7 / 10);
		Bitmap dimmed = shot();
		tap(600, 300);
		// The tap lifts red back above 80% of raw; 80 pixels below keeps the dimmed value.
		assertTrue(Color.red(pm.mapMain.getPixel(600, 300)) > raw * 8 / 10);
		assertEquals(0, off(dimmed, 600, 380));
		undo();
		assertTrue(pm.mapMain.sameAs(dimmed));
	}

	/** Grey pixels are where the previous effect (B&W smooth) shows. */
	boolean grey(int x, int y) {
		int p = pm.mapMain.getPixel(x, y);
		return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
	}

	@Test
	public void halfFusionCircleAndAngleBlendThePreviousEffect() throws Exception {
		pm = Host.editor();
		// Row 3 of the effect menu leads to effectMenu3, where rows 11 and 12 blend in the
		// previous effect, B&W smooth.
		Host.row(pm, pm.effectMenu, 3);
		Host.row(pm, pm.effectMenu3, 11);
		assertEquals("Half-Fusion circle (B&W smooth)", pm.text1.getText().toString());
		assertTrue(grey(400, 300));
		assertEquals(0, off(pm.mapRaw, 0, 0));

		Host.row(pm, pm.effectMenu, 3);
		Host.row(pm, pm.effectMenu3, 12);
		assertEquals("Half-Fusion angle (B&W smooth)", pm.text1.getText().toString());
		// By default the grey half lies right; at progress 128 it moves left and the right side
		// shows the raw photo.
		assertTrue(grey(700, 300) && !grey(100, 300));
		tuneBar(pm.tuning.dd).setProgress(128);
		assertTrue(grey(100, 300) && !grey(700, 300));
		assertEquals(0, off(pm.mapRaw, 700, 300));
	}

	@Test
	public void plugInRowWithoutThePlugInShowsThePurchaseAlert() throws Exception {
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 2);
		// Without the plug-in, row 2 shows the purchase alert and the deco menu stays current.
		assertEquals("Little Photo Plug-in is created for advance user. Please purchase plugin on Android Market.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(pm.decoMenu, pm.currentMenu);
	}

	@Test
	public void brightnessContrastExposureLeaveAnUncheckedChannel() throws Exception {
		plugIn(2);
		// Rows 2 to 4 are brightness, contrast and exposure; plugIn(2) has already opened row 2.
		for (int row = 2; row <= 4; row++) {
			if (row > 2)
				Host.row(pm, pm.plugMenu, row);
			// Before the slider moves, the working image stays within 8 of the photo.
			assertTrue(off(pm.mapRaw, 700, 300) < 8);
			SeekBar bar = tuneBar(pm.tuningColor.dd);
			((CheckBox) pm.tuningColor.dd.findViewById(R.id.tunegreen)).setChecked(false);
			bar.setProgress(220);
			int p = pm.mapMain.getPixel(700, 300), q = pm.mapRaw.getPixel(700, 300);
			assertTrue(Color.red(p) > Color.red(q) + 20);
			// With green unchecked, green must equal the raw value while red rises by more than
			// 20.
			assertEquals(Color.green(q), Color.green(p));
			// Cancelling restores the photo, so the next row starts from it.
			pm.tuningColor.dd.findViewById(R.id.tune2).performClick();
		}
	}

	/** Opens the editor with the plug-in installed and taps row of the Plug-in menu. */
	void plugIn(int row) throws Exception {
		// The plug-in must be installed before the editor opens, so row 2 opens the Plug-in menu
		// and not the alert.
		Host.installPlugin();
		pm = Host.editor();
		Host.row(pm, pm.decoMenu, 2);
		assertEquals(pm.plugMenu, pm.currentMenu);
		Host.row(pm, pm.plugMenu, row);
	}

	@Test
	public void saturationRendersWhenTheSliderIsReleased() throws Exception {
		plugIn(5);
		SeekBar bar = tuneBar(pm.tuning.dd);
		// Moving the slider alone must not render the result.
		bar.setProgress(0);
		assertFalse(grey(700, 300));
		// Releasing the slider renders it: both points turn grey.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(grey(700, 300) && grey(100, 500));
	}

	/** Opens a plug-in brush, confirms its size and rubs at (600, 300); returns mapMain before the stroke. */
	Bitmap plugBrush(int row) throws Exception {
		plugIn(row);
		confirm();
		Bitmap before = shot();
		touch(MotionEvent.ACTION_DOWN, 600, 300);
		// Rubs 40 pixels right and back without releasing; the stroke's effect is read before any
		// lift.
		touch(MotionEvent.ACTION_MOVE, 640, 300);
		touch(MotionEvent.ACTION_MOVE, 600, 300);
		assertEquals(0, off(before, 600, 380));
		return before;
	}

	@Test
	public void smoothSkinSoftensTheFineStripesWhereTouched() throws Exception {
		Bitmap before = plugBrush(7);
		// Over the rubbed area the largest green step must drop below half of its value before the
		// stroke.
		assertTrue(edge(pm.mapMain, 600, 300) < edge(before, 600, 300) / 2);
	}

	@Test
	public void lightenAndDarkenSpots() throws Exception {
		Bitmap before = plugBrush(8);
		assertTrue(sum(pm.mapMain, 620, 300) > sum(before, 620, 300) + 40);
		// Each plugBrush call opens a fresh editor, so the darkening is measured against the plain
		// photo again.
		before = plugBrush(9);
		assertTrue(sum(pm.mapMain, 620, 300) < sum(before, 620, 300) - 40);
	}
}
