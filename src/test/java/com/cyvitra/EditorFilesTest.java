/*
 * Tests the editor PaintMap's jobs with files and with leaving, through its list menu, options
 * menu and dialogs. Each test opens the editor, taps rows or menu items, then checks files on the
 * mounted card, started intents, toasts and whether the activity is finishing. Edited and unedited
 * pictures are told apart by grey at one pixel, because effectMenu row 3 turns the coloured test
 * photo grey. sharedIn builds an editor from an ACTION_SEND intent, as another app's share would.
 */
package com.cyvitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs with files and with leaving: save, share, load, settings, exit and the share-in route. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilesTest {
	PaintMap pm;

	boolean grey(Bitmap bm, int x, int y) {
		int p = bm.getPixel(x, y);
		// A pixel counts as grey when neighbouring channels differ by less than 6. At (600, 300)
		// the 320x240 test photo scaled to 800x600 comes from source x = 240: red = 40 + 135 = 175
		// and blue = 200 - 90 = 110, so it is not grey.
		return Math.abs(Color.red(p) - Color.green(p)) < 6 && Math.abs(Color.green(p) - Color.blue(p)) < 6;
	}

	void save(String name) {
		TextView field = pm.saveFileView.findViewById(R.id.savefilename);
		// Null leaves the proposed name in the field.
		if (name != null)
			field.setText(name);
		pm.saveFileView.findViewById(R.id.savefile1).performClick();
		Host.idle();
	}

	@Test
	public void saveWritesTheEditedPictureAndNeverOverATakenName() throws Exception {
		pm = Host.editor();
		// An effect row, then mainMenu row 7, which fills saveFileView with a proposed name.
		Host.row(pm, pm.effectMenu, 3);
		Host.row(pm, pm.mainMenu, 7);
		String proposed = ((TextView) pm.saveFileView.findViewById(R.id.savefilename)).getText().toString();
		// Proposed names sit in the Little Photo folder as p followed by 8 digits, a dash, 6
		// digits and .jpg.
		assertTrue(proposed.matches(".*/Little Photo/p\\d{8}-\\d{6}\\.jpg"));
		save(null);
		Bitmap saved = BitmapFactory.decodeFile(proposed);
		assertEquals(800, saved.getWidth());
		// The saved file is grey while mapRaw is not, so saving writes the edited picture without
		// applying it to mapRaw.
		assertTrue(grey(saved, 600, 300) && !grey(pm.mapRaw, 600, 300));

		byte[] first = Files.readAllBytes(new File(proposed).toPath());
		// The folder's file count before the refused save, so the test can show no extra file was
		// written.
		int files = new File(proposed).getParentFile().list().length;
		Host.row(pm, pm.effectMenu, 4);
		shadowOf(pm).clickMenuItem(R.id.menuSave);
		// The next proposal must differ from the name already on disk.
		assertFalse(proposed.equals(((TextView) pm.saveFileView.findViewById(R.id.savefilename)).getText().toString()));
		// Typing the taken name back in must be refused with a toast, leaving the file's bytes and
		// the folder's count unchanged.
		save(proposed);
		assertEquals("Error: File name already exists.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(first, Files.readAllBytes(new File(proposed).toPath()));
		assertEquals(files, new File(proposed).getParentFile().list().length);
	}

	@Test
	public void shareWritesTmpShareAndSendsIt() throws Exception {
		pm = Host.editor();
		shadowOf(pm).clickMenuItem(R.id.menuShare);
		File shared = new File(Host.mount(), "tmp_share.jpg");
		assertEquals(800, BitmapFactory.decodeFile(shared.getPath()).getWidth());
		Intent send = shadowOf(pm).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The intent's stream extra must point at that same tmp_share.jpg.
		assertEquals(shared.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void loadReplacesThePictureAndLoadOriginalDropsTheEdits() throws Exception {
		pm = Host.editor();
		File photo = Host.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 240, 240);
		shadowOf(pm).clickMenuItem(R.id.menuLoad);
		LauncherTest.pick(pm, photo);
		// The 240x240 photo becomes 800x800, a square scaled to 800.
		assertEquals(800, pm.mapRaw.getHeight());
		// Loading copies the picked file byte for byte into tmp_photo.jpg.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Host.mount(), "tmp_photo.jpg").toPath()));

		Host.row(pm, pm.effectMenu, 3);
		// Apply commits the grey effect into mapRaw; Load original must then reread tmp_photo.jpg
		// and bring the colour back.
		pm.imgApply.performClick();
		assertTrue(grey(pm.mapRaw, 600, 300));
		shadowOf(pm).clickMenuItem(R.id.menuLoadOriginal);
		Host.idle();
		assertFalse(grey(pm.mapRaw, 600, 300));
		assertEquals(800, pm.mapMain.getHeight());
		assertEquals("Original photo", pm.text1.getText().toString());

		shadowOf(pm).clickMenuItem(R.id.menuLoad);
		// A content URI whose provider gives no file path must fail with a Load failed toast and
		// close the editor.
		LauncherTest.pick(pm, Host.pathless());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Load failed"));
		assertTrue(pm.isFinishing());
	}

	@Test
	public void advanceConfigSavesTheBoxesAndTheNextStartTakesTheResolution() throws Exception {
		pm = Host.editor();
		shadowOf(pm).clickMenuItem(R.id.menuAdvance);
		Dialog adv = ShadowDialog.getLatestDialog();
		CheckBox autosave = adv.findViewById(R.id.check1), r800 = adv.findViewById(R.id.check800);
		// The 800 resolution box starts checked.
		assertTrue(r800.isChecked());
		autosave.setChecked(true);
		r800.setChecked(false);
		((CheckBox) adv.findViewById(R.id.check1024)).setChecked(true);
		// Saves the boxes and asks for a restart; pressing OK finishes the editor.
		adv.findViewById(R.id.adv1).performClick();
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Setting saved. \nPlease press OK to restart.", shadowOf(restart).getMessage().toString());
		restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(pm.isFinishing());

		// A fresh Setting reads the saved values back from storage.
		Setting setting = new Setting(pm);
		assertTrue(setting.autosave && !setting.english);
		// The next editor started scales the photo to the newly chosen width of 1024.
		assertEquals(1024, Host.editor().mapRaw.getWidth());
	}

	void back() {
		pm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksBeforeLeavingAndTheCameraRowLeaves() throws Exception {
		pm = Host.editor();
		// Back shows exitView; exit3 hides it and keeps the editor open, while exit2 finishes it.
		back();
		pm.findViewById(R.id.exit3).performClick();
		assertEquals(View.GONE, pm.exitView.getVisibility());
		assertFalse(pm.isFinishing());
		back();
		assertEquals(View.VISIBLE, pm.exitView.getVisibility());
		pm.findViewById(R.id.exit2).performClick();
		assertTrue(pm.isFinishing());

		pm = Host.editor();
		// mainMenu row 8 finishes the editor without asking.
		Host.row(pm, pm.mainMenu, 8);
		assertTrue(pm.isFinishing());
	}

	static ActivityController<PaintMap> sharedIn(File photo) {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		return Robolectric.buildActivity(PaintMap.class, send).setup();
	}

	@Test
	public void sharedPhotoOpensAndAMissingOneClosesWithItsToast() throws Exception {
		File dir = Host.mount();
		// 200 * 800 / 300 = 533.3, so the shared 300x200 photo opens 533 pixels high.
		pm = sharedIn(Host.jpeg(new File(dir, "sent.jpg"), 300, 200)).get();
		assertEquals(533, pm.mapRaw.getHeight());
		assertEquals("Original photo", pm.text1.getText().toString());

		ActivityController<PaintMap> gone = sharedIn(new File(dir, "gone.jpg"));
		assertTrue(gone.get().isFinishing());
		// The missing file closes the editor; the toast is read after the controller destroys it.
		gone.destroy();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Load failed: tmp file not found."));
	}

	@Test
	public void missingTmpPhotoClosesTheEditorWithItsToast() throws Exception {
		// Only the folder is made; no tmp_photo.jpg is written before the editor starts.
		Host.mount();
		ActivityController<PaintMap> editor = Robolectric.buildActivity(PaintMap.class).setup();
		assertTrue(editor.get().isFinishing());
		editor.destroy();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Load failed: tmp file not found."));
	}
}
