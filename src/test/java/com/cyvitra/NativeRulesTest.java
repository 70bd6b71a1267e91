/*
 * Calls PaintMap's static native effects directly on small direct buffers to pin down rules that
 * the editor's tools rely on. It covers undo depth and order, the mem slot keeping its own copy,
 * colour flags that exclude a channel, and brushes near the image edge. Buffers come from ints()
 * in native byte order, so each int matches the word the library reads. The bitmap test
 * round-trips its pixels through a Bitmap instead.
 */
package com.cyvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the editor's tools rest on in the native library: undo stack, mem slot, colour flags, brushes at the edge. */
@RunWith(RobolectricTestRunner.class)
public class NativeRulesTest {
	/** A direct buffer holding the given words as the library reads them (in the machine's byte order). */
	static IntBuffer ints(int... values) {
		// Four bytes per int; the buffer must be direct for the library to read its memory.
		IntBuffer ib = ByteBuffer.allocateDirect(4 * values.length).order(ByteOrder.nativeOrder()).asIntBuffer();
		// put leaves the position at the end; rewind sets it back to 0 so the library and get(0)
		// see the first word.
		ib.put(values).rewind();
		return ib;
	}

	static int popped() {
		IntBuffer ib = ints(0, 0);
		// Reads the top snapshot into the two-word buffer; the test shows 0 in the first word when
		// the stack is empty.
		PaintMap.effectUndoRead(327, 8, ib);
		return ib.get(0);
	}

	@Test
	public void undoStackGivesTheLastFourSnapshotsNewestFirst() {
		// Six snapshots 1..6 are pushed, but pops give 6, 5, 4, 3 and then 0: only the newest four
		// survive, newest first.
		PaintMap.effectUndoAlloc(327, 8);
		for (int s = 1; s <= 6; s++)
			PaintMap.effectUndoWrite(327, 8, ints(s, s));
		for (int s = 6; s >= 3; s--)
			assertEquals(s, popped());
		assertEquals(0, popped());

		PaintMap.effectUndoWrite(327, 8, ints(7, 7));
		// A fresh alloc after a write drops it, so the next pop gives 0.
		PaintMap.effectUndoAlloc(327, 8);
		assertEquals(0, popped());
		PaintMap.effectUndoWrite(327, 8, ints(8, 8));
		PaintMap.effectUndoFree(327, 8);
		// Freeing twice in a row must be harmless, and a pop afterwards still gives 0.
		PaintMap.effectUndoFree(327, 8);
		assertEquals(0, popped());
	}

	/** Half-F circle of a black 3x3 image over the mem slot: the centre shows the slot, the corners the image. */
	static IntBuffer circle() {
		IntBuffer ib = ints(new int[9]);
		for (int k = 0; k < 9; k++)
			ib.put(k, Color.BLACK);
		PaintMap.effectHalfFusionCircle(327, ib, 9, 3, 3);
		return ib;
	}

	@Test
	public void memSlotHoldsACopyOfItsImageUntilCleaned() {
		IntBuffer white = ints(new int[9]);
		for (int k = 0; k < 9; k++)
			white.put(k, Color.WHITE);
		PaintMap.effectMemMake(327, 9);
		PaintMap.effectMemPut(327, 9, white);
		// The buffer changes only after the put, yet the circle's centre still shows white, so the
		// slot holds its own copy.
		white.put(4, Color.BLUE);
		IntBuffer ib = circle();
		assertEquals(Color.WHITE, ib.get(4));
		assertEquals(Color.BLACK, ib.get(0));

		PaintMap.effectMemClean(327, 0);
		PaintMap.effectMemClean(327, 0);
		// After cleaning, no slot shows: the centre keeps the image's black. Cleaning twice must
		// also be harmless.
		assertEquals(Color.BLACK, circle().get(4));
		PaintMap.effectMemMake(327, 4);
		PaintMap.effectMemPut(327, 4, white);
		// A slot of 4 pixels is smaller than the 9-pixel image, and the centre stays black.
		assertEquals(Color.BLACK, circle().get(4));
		PaintMap.effectMemClean(327, 0);
	}

	@Test
	public void aColourFlagLeftOffLeavesThatChannel() {
		Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		for (int off = 0; off < 3; off++) {
			bm.setPixel(0, 0, Color.rgb(100, 150, 200));
			IntBuffer ib = ByteBuffer.allocateDirect(4).asIntBuffer();
			bm.copyPixelsToBuffer(ib);
			// On each pass one flag is 0: red for brightness, green for contrast, blue for
			// exposure.
			int r = off == 0 ? 0 : 1, g = off == 1 ? 0 : 1, b = off == 2 ? 0 : 1;
			if (off == 0)
				PaintMap.effectBrightness(327, ib, 1, 1, 1, 160, r, g, b);
			else if (off == 1)
				PaintMap.effectContrast(327, ib, 1, 1, 1, 160, r, g, b);
			else
				PaintMap.effectExposure(327, ib, 1, 1, 1, 160, r, g, b);
			bm.copyPixelsFromBuffer(ib.rewind());
			int p = bm.getPixel(0, 0);
			assertEquals(255, Color.alpha(p));
			// The channel whose flag is 0 must keep its value, and each flagged channel must
			// change.
			assertEquals(r == 0, Color.red(p) == 100);
			assertEquals(g == 0, Color.green(p) == 150);
			assertEquals(b == 0, Color.blue(p) == 200);
		}
	}

	@Test
	public void brushesAtTheImageEdgeWorkInsideItOnly() {
		int[] ramp = new int[200];
		for (int k = 0; k < 200; k++)
			ramp[k] = Color.rgb(k % 20 * 12, 0, 0);
		IntBuffer ib = ints(ramp);
		PaintMap.effectExpand(327, ib, 200, 20, 10, 20, 10, 10);
		PaintMap.effectExpandFast(327, ib, 200, 20, 10, 20, 10, 10);
		// The pixel at column 15, row 7 must change, while pixel 0 must stay.
		assertNotEquals(ramp[7 * 20 + 15], ib.get(7 * 20 + 15));
		assertEquals(ramp[0], ib.get(0));

		PaintMap.effectLighten(327, ib, 200, 20, 10, 0, 0, 4);
		// The brush at the corner must reach pixel 0 but leave column 10, row 5 alone.
		assertNotEquals(ramp[0], ib.get(0));
		assertEquals(ramp[5 * 20 + 10], ib.get(5 * 20 + 10));
	}
}
