/*
 * Robolectric tests for TakeActivity, the camera screen. open mounts storage, builds the activity
 * and fires surfaceCreated on the fake holder of sur1. Each test then triggers a shot by a tap,
 * the volume key, the camera key or the self-timer icon. It fires the shadow camera's autofocus
 * callback and checks that PaintMap is started with calledbyTake set. Refusing is a ShadowCamera
 * that keeps parameters as a flattened string and throws on any set holding one chosen key. With
 * it, the tests check that the preview still starts and that a failed shot restores the ringer.
 * The static flags PaintMap.calledbyTake and Refusing.refused persist between tests, so each test
 * sets the one it relies on.
 */
package com.cyvitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * The Little Photo folder on the mounted card, where the tests write their JPEGs and read
	 * tmp_photo.jpg back.
	 */
	File dir;
	ActivityController<TakeActivity> screen;
	TakeActivity take;
	ShadowSurfaceView.FakeSurfaceHolder holder;

	/** Opens the camera screen with its preview's surface created, as the phone does. */
	@Before
	public void open() {
		dir = Host.mount();
		// Static and shared by every test; focusAndShoot asserts it turns true, so a true left
		// over from an earlier test would hide a failure.
		PaintMap.calledbyTake = false;
		screen = Robolectric.buildActivity(TakeActivity.class).setup();
		take = screen.get();
		SurfaceView sur = take.findViewById(R.id.sur1);
		holder = shadowOf(sur).getFakeSurfaceHolder();
		// The fake holder does not run its callbacks by itself, so surfaceCreated is called by
		// hand on each registered one.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// Runs 40 ms of main-looper time so work the activity posted while the surface came up is
		// done before a test starts.
		Host.idle();
	}

	/** The camera focuses, then its shot reaches the app. */
	void focusAndShoot() {
		// Reports a successful focus; right after it the next started activity must be PaintMap.
		shadowOf(take.camera).invokeAutoFocusCallback(true, take.camera);
		assertEquals(PaintMap.class.getName(), LauncherTest.started(take));
		assertTrue(PaintMap.calledbyTake);
	}

	@Test
	public void tapFocusesShootsAndOpensEditorOnTheShot() throws Exception {
		Thread.sleep(600);
		Host.touch(take.findViewById(R.id.line1), MotionEvent.ACTION_DOWN, 200, 300);
		focusAndShoot();
		// A 64x48 JPEG stands in for the camera's data; onPictureTaken must write exactly these
		// bytes to tmp_photo.jpg.
		byte[] shot = Files.readAllBytes(Host.jpeg(new File(dir, "shot.jpg"), 64, 48).toPath());
		take.ccall.onPictureTaken(shot, take.camera);
		assertArrayEquals(shot, Files.readAllBytes(new File(dir, "tmp_photo.jpg").toPath()));
	}

	@Test
	public void volumeKeyShoots() {
		// True means the screen consumed the key instead of passing it on to the volume control.
		assertTrue(take.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		focusAndShoot();
	}

	@Test
	public void optionLoadOpensTheEditorOnThePickedPhotoUnturned() throws Exception {
		// Set to true before the pick because the test then builds PaintMap itself from the intent
		// TakeActivity started.
		PaintMap.calledbyTake = true;
		shadowOf(take).clickMenuItem(R.id.menuLoadTop);
		LauncherTest.pick(take, Host.jpeg(new File(dir, "picked.jpg"), 300, 200));
		PaintMap pm = Robolectric.buildActivity(PaintMap.class, shadowOf(take).getNextStartedActivity()).setup().get();
		// The 300x200 photo is scaled to width 800: 200 * 800 / 300 = 533.3, so height 533, and it
		// is not turned to portrait.
		assertEquals(800, pm.mapRaw.getWidth());
		assertEquals(533, pm.mapRaw.getHeight());
	}

	static void tapOn(View line, View icon) {
		// The touch goes to the line at a point two pixels inside the icon's top-left corner, so
		// the icon's coordinates must be relative to that line.
		Host.touch(line, MotionEvent.ACTION_DOWN, icon.getLeft() + 2, icon.getTop() + 2);
	}

	@Test
	public void flashIconToggles() {
		// The starting value comes from the saved setting, so the test checks both directions
		// against it rather than a fixed value.
		boolean flash = take.setting.flash;
		tapOn(take.findViewById(R.id.line1), take.imgFlash);
		assertEquals(!flash, take.setting.flash);
		assertEquals(flash ? R.drawable.flashoff : R.drawable.flashon, shadowOf(take.imgFlash.getDrawable()).getCreatedFromResId());
		tapOn(take.findViewById(R.id.line1), take.imgFlash);
		assertEquals(flash, take.setting.flash);
	}

	@Test
	public void selfTimerShootsAfterCountdown() throws Exception {
		tapOn(take.findViewById(R.id.line1), take.imgTimer);
		// The thread is captured before the wait. After 2 s it must still be alive, so the
		// countdown lasts longer than that; join then waits up to 3 s more.
		Thread timer = take.selfTimer;
		Thread.sleep(2000);
		assertTrue(timer.isAlive());
		timer.join(3000);
		Host.idle();
		focusAndShoot();
	}

	@Test
	public void closingTheScreenStopsTheFocusBlink() throws Exception {
		// After destroy, idle and a 500 ms wait, no message with what = 1 may remain queued on the
		// handler.
		screen.pause().stop().destroy();
		Host.idle();
		Thread.sleep(500);
		assertFalse(take.handle.hasMessages(1));
	}

	/** A camera as a device has one: its parameters are read afresh, and a set that holds the key refused fails whole. */
	@Implements(Camera.class)
	public static class Refusing extends ShadowCamera {
		/**
		 * Set by each test before the camera is configured; a parameter set that contains this key
		 * throws.
		 */
		static String refused;
		/**
		 * The camera's parameters as a flattened string, changed only by a setParameters call that
		 * succeeds.
		 */
		String kept;

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			// The first read captures the defaults. Later reads overwrite the fresh object with
			// kept, so only accepted sets show up, as on a device.
			if (kept == null)
				kept = p.flatten();
			p.unflatten(kept);
			return p;
		}

		@Implementation
		protected void setParameters(Camera.Parameters p) {
			// A refused set fails as a whole and leaves kept unchanged.
			if (p.get(refused) != null)
				throw new RuntimeException("setParameters failed");
			kept = p.flatten();
		}
	}

	@Test
	@Config(shadows = Refusing.class)
	public void previewStartsOnACameraThatRefusesJpegQuality() {
		Refusing.refused = "jpeg-quality";
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
		assertTrue(shadowOf(take.camera).isPreviewing());
		// Even though every set holding jpeg-quality throws, the preview must run and the kept
		// picture format must read back as JPEG.
		assertEquals(PixelFormat.JPEG, take.camera.getParameters().getPictureFormat());
	}

	@Test
	@Config(shadows = Refusing.class)
	public void aRefusedShotRestoresTheRingerAndLetsTheNextOneStart() {
		// With flash-mode refused, the set made for the shot throws.
		Refusing.refused = "flash-mode";
		AudioManager am = take.getSystemService(AudioManager.class);
		int mode = am.getRingerMode();
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
		take.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
		shadowOf(take.camera).invokeAutoFocusCallback(true, take.camera);
		// The ringer mode must be back to its earlier value after the failed shot.
		assertEquals(mode, am.getRingerMode());
		take.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
		// A second key press must request focus again, so the failed shot must not leave the
		// screen stuck mid-shot.
		assertTrue(shadowOf(take.camera).hasRequestedAutoFocus());
	}
}
