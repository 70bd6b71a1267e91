/*
 * Drives the launcher activity CyviTra under Robolectric and checks where each control leads: the
 * change-log dialog, the camera tap, the picker and stock-camera routes, and the help page. Each
 * test calls launch(), which sets the activity up fully and lets Host.idle() finish pending work.
 * The test then reads or answers the started intents through the shadow activity. pick() answers a
 * picker request as the gallery would. The file copied from a picked or captured photo is expected
 * as tmp_photo.jpg in dir.
 */
package com.cyvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Directory from Host.mount(); the tests expect the launcher to write tmp_photo.jpg here.
	 */
	File dir;
	/**
	 * Kept from the latest launch() so a test can drive lifecycle steps such as pause and resume
	 * on that same activity.
	 */
	ActivityController<CyviTra> controller;

	@Before
	public void mount() {
		dir = Host.mount();
	}

	CyviTra launch() {
		// setup() takes the activity through create, start and resume; Host.idle() then runs what
		// those steps queued.
		controller = Robolectric.buildActivity(CyviTra.class).setup();
		Host.idle();
		return controller.get();
	}

	static String started(Activity activity) {
		// Takes the next intent from the shadow's queue, so successive calls check successive
		// starts in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Answers the picker that the launcher started with the photo, as the gallery would. */
	static void pick(Activity activity, File photo) {
		pick(activity, Uri.fromFile(photo));
	}

	static void pick(Activity activity, Uri photo) {
		ShadowActivity shadow = shadowOf(activity);
		// Takes the oldest pending start-for-result, so it must follow the click that opens the
		// picker; the assertion rules out answering the camera request by mistake.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Delivers RESULT_OK with the photo's Uri as data, as onActivityResult would get it from
		// the picker.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
	}

	@Test
	public void changeLogShowsOnFirstStartOnly() {
		CyviTra top = launch();
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		// A newline in the note shows that the change log holds several lines.
		assertTrue(((TextView) note.findViewById(R.id.notemsg)).getText().toString().contains("\n"));
		assertEquals("Press camera to start", ((TextView) top.findViewById(R.id.toptext1)).getText().toString());
		note.findViewById(R.id.noteclose).performClick();
		assertTrue(!note.isShowing());
		// Clears the recorded dialogs so that a null after the second launch proves that launch
		// showed none.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tapStartsCamera() {
		CyviTra top = launch();
		Host.touch(top.findViewById(R.id.top1), MotionEvent.ACTION_DOWN, 100, 300);
		assertEquals(TakeActivity.class.getName(), started(top));
	}

	@Test
	public void loadIconAndOptionCopyPickedPhotoAndOpenEditor() throws Exception {
		CyviTra top = launch();
		// A 64x48 JPEG under external storage, outside dir, so the copy into dir can be told apart
		// from the source.
		File photo = Host.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 64, 48);
		top.findViewById(R.id.toploadfile).performClick();
		pick(top, photo);
		File tmp = new File(dir, "tmp_photo.jpg");
		// The copy must match the source byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(tmp.toPath()));
		assertEquals(PaintMap.class.getName(), started(top));

		// Deleting the copy makes the menu route prove that it writes the file again, not that the
		// old one lingers.
		tmp.delete();
		shadowOf(top).clickMenuItem(R.id.menuLoadTop);
		pick(top, photo);
		assertTrue(tmp.exists());
		assertEquals(PaintMap.class.getName(), started(top));
	}

	@Test
	public void missingPickedFileSaysLoadFailed() {
		CyviTra top = launch();
		top.findViewById(R.id.toploadfile).performClick();
		// gone.jpg is never created, so the launcher reads a file that does not exist.
		pick(top, new File(dir, "gone.jpg"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Load failed"));
		assertTrue(top.isFinishing());
		// After the failure the next started intent is expected to be another content request.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(top).getNextStartedActivity().getAction());
	}

	@Test
	public void pickedPhotoWithoutAFilePathSaysLoadFailed() {
		CyviTra top = launch();
		top.findViewById(R.id.toploadfile).performClick();
		pick(top, Host.pathless());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Load failed"));
		assertTrue(top.isFinishing());
	}

	@Test
	public void stockCameraWritesTmpPhotoAndOpensEditor() throws Exception {
		CyviTra top = launch();
		top.findViewById(R.id.stockcam).performClick();
		Intent capture = shadowOf(top).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture request names where the camera must write its photo; the test checks that
		// this is the tmp file in dir.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(dir, "tmp_photo.jpg").getPath(), out.getPath());
		// Writes the photo where the camera would.
		Host.jpeg(new File(out.getPath()), 64, 48);
		// No result is delivered, so the pause-resume cycle alone must lead the launcher to the
		// written file and start PaintMap.
		controller.pause().resume();
		assertEquals(PaintMap.class.getName(), started(top));
	}

	@Test
	public void helpOpensHelpPage() {
		CyviTra top = launch();
		top.findViewById(R.id.help).performClick();
		Intent view = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://photohelp.example/help-center-tutorial/", view.getDataString());
	}
}
