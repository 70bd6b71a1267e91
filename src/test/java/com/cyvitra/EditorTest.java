/*
 * Checks that the editor opens tmp_photo.jpg at 800x600 with the caption "Original photo" and
 * shows the photo's dark disc where expected. It also checks that a tap just above text1 opens the
 * list menu over a strip blurred from the screen's right edge, with roughness as the measure of
 * blur.
 */
package com.cyvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/** How much a picture changes from a pixel to its right neighbour, on average. */
	static int roughness(Bitmap bm) {
		long sum = 0;
		int n = 0;
		for (int y = 0; y < bm.getHeight(); y += 7)
			for (int x = 1; x < bm.getWidth(); x++, n++)
				sum += Math.abs(Color.red(bm.getPixel(x, y)) - Color.red(bm.getPixel(x - 1, y)));
		// Scaled by 1000 so a small mean stays an integer; a mean red step of 0.3 gives 300.
		return (int) (1000 * sum / n);
	}

	@Test
	public void opensPhotoAndTapShowsMenuOverBlurredStrip() throws Exception {
		PaintMap pm = Host.editor();
		assertEquals("Original photo", pm.text1.getText().toString());
		assertEquals(800, pm.mapRaw.getWidth());
		assertEquals(600, pm.mapRaw.getHeight());
		Bitmap shown = ((BitmapDrawable) pm.imgView.getDrawable()).getBitmap();
		int disc = shown.getPixel(pm.imgPlacement.left + pm.imgPlacement.width() / 3, pm.imgPlacement.centerY());
		// The disc is rgb(30, 90, 40); the ranges allow for scaling and JPEG rounding.
		assertTrue(Color.green(disc) > 70 && Color.green(disc) < 110 && Color.red(disc) < 50);
		assertEquals(View.GONE, pm.list.getVisibility());

		Host.touch(pm.imgView, MotionEvent.ACTION_DOWN, 100, pm.text1.getTop() - 10);
		Host.idle();
		assertEquals(View.VISIBLE, pm.list.getVisibility());
		int strip = pm.list.buffer.getWidth();
		Bitmap sharp = Bitmap.createBitmap(shown, shown.getWidth() - strip, 0, strip, shown.getHeight());
		// The menu's buffer must be less than half as rough as the same strip cut from the shown
		// bitmap.
		assertTrue(roughness(pm.list.buffer) < roughness(sharp) / 2);
	}
}
