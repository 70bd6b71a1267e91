package com.cyvitra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches CyviTra as the phone's launcher does and saves a picture of its screen in
 * target/launcher.png. Given a photo (-Dphoto=FILE), it returns that photo as the system picker
 * would, so the editor opens with it, and saves its screen in target/editor.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.mount();
		CyviTra top = Robolectric.buildActivity(CyviTra.class).setup().get();
		Host.idle();
		Host.screen(top, new File("target/launcher.png"));
		String photo = System.getProperty("photo", "");
		if (photo.isEmpty())
			return;
		top.findViewById(R.id.toploadfile).performClick();
		ShadowActivity shadow = shadowOf(top);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
		Activity editor = Robolectric.buildActivity(PaintMap.class, shadow.getNextStartedActivity()).setup().get();
		Host.idle();
		Host.screen(editor, new File("target/editor.png"));
	}
}
