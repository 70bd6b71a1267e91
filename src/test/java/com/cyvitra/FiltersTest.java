/*
 * Runs every listed effect row on the effect pages and their sub-pages. Each must show its
 * caption, change the picture, differ from the previous row's result and keep every pixel opaque.
 * The test then checks that row 1 restores the photo, that Half blends the effect with the photo,
 * and that an applied effect stacks with the next one in the caption. A second test checks the
 * look behind three names: grey B&W film, a bright-centred Spot light, and a vintage row that
 * differs from its routine run without texture.
 */
package com.cyvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;
import java.nio.IntBuffer;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
	/** Mean difference of two same-sized pictures over the three channels of every 5th pixel. */
	static double diff(Bitmap a, Bitmap b) {
		long sum = 0;
		int n = 0;
		for (int y = 0; y < a.getHeight(); y += 5)
			for (int x = 0; x < a.getWidth(); x += 5, n++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		// The mean over sampled points of the three channel differences summed, so it ranges from
		// 0 to 765.
		return (double) sum / n;
	}

	static int[] pixels(Bitmap bm) {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	static int grey(int p) {
		// The channel sum, 0 to 765, serves as brightness.
		return Color.red(p) + Color.green(p) + Color.blue(p);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everyFilterRowChangesThePhotoAndHalfAndApplyUseIt() throws Exception {
		PaintMap pm = Host.editor();
		Bitmap photo = pm.mapRaw.copy(Bitmap.Config.ARGB_8888, false), last = photo, film = null;
		// Menu lists alternate with strings of row=caption pairs; rows not listed are not run.
		Object[] pages = { pm.effectMenu, "2=Lomo film I;3=B&W smooth;4=B&W film;5=Heavy;6=White shine;7=White story;8=Outage;"
				+ "9=Instant film I;10=Dream;11=Vintage Aged;12=Spot light;13=2-hand I;14=f/1.4 lens;15=Waste film;"
				+ "16=Angel kiss;17=Black apple;18=Ghost soldier;19=4:50pm;21=SK-4 skin;22=Disco;24=Minute;25=Fresh fruit;26=Wither",
				pm.effectMenu2, "2=Magic powder;3=Hell fire;4=Digital age;5=Night flash;6=Comic conflict;7=201 Film;"
				+ "8=Ink dye;9=Coal;10=Chalk pen;12=Candle I;13=Mystery;15=Floor dust;16=Dry rose;19=Depress;20=Hard day;"
				+ "22=Take 2;23=Toy camera;24=After young;25=スカイ (Sky);26=Star falling",
				pm.effectMenu3, "2=Goldmine;3=Bloody Mary;5=White Story (Ending);6=Jolly cold;7=Film flaw;8=Mental fire;"
				+ "9=D-229;10=Rolling",
				pm.lomoMenu, "2=Lomo film I;3=Lomo film II;4=Lomo film III;5=Lomo film IV;6=Lomo film E1;7=Lomo film E2",
				pm.instantMenu, "2=Instant film I;3=Instant film II;4=Instant film III;5=Instant film thin",
				pm.vinMenu, "2=Vintage aged;3=Vintage page;4=Vintage light;5=Vintage notepad;6=Vintage dirty;7=Vintage dry",
				pm.oldlenMenu, "2=2-hand I;3=2-hand II;4=2-hand III;5=2-hand IV",
				pm.minuteMenu, "2=Minute;3=Minute II;4=Minute III;5=Minute IV;6=Minute V" };
		for (int page = 0; page < pages.length; page += 2)
			for (String row : ((String) pages[page + 1]).split(";")) {
				String[] r = row.split("=");
				Host.row(pm, (ArrayList<MenuUnit>) pages[page], Integer.parseInt(r[0]));
				assertEquals(r[1], pm.text1.getText().toString());
				// The caption is the assertion message, so a failure names the filter.
				assertFalse(r[1], pm.mapMain.sameAs(photo));
				assertFalse(r[1], pm.mapMain.sameAs(last));
				for (int p : pixels(pm.mapMain))
					assertEquals(r[1], 0xff, p >>> 24);
				last = pm.mapMain.copy(Bitmap.Config.ARGB_8888, false);
				if (r[1].equals("B&W film"))
					film = last;
			}

		Host.row(pm, pm.effectMenu, 1);
		// Row 1 shows the photo unchanged and clears the caption.
		assertTrue(pm.mapMain.sameAs(photo));
		assertEquals("", pm.text1.getText().toString());

		Host.row(pm, pm.effectMenu, 25);
		Bitmap fruit = pm.mapMain.copy(Bitmap.Config.ARGB_8888, false);
		pm.imgHalf.performClick();
		((SeekBar) pm.tuningHalf.dd.findViewById(R.id.bartune1)).setProgress(128);
		double apart = diff(fruit, photo);
		// At 128 the blend must lie more than a third of the fruit-to-photo distance away from
		// each of them.
		assertTrue(diff(pm.mapMain, photo) > apart / 3 && diff(pm.mapMain, fruit) > apart / 3);
		pm.tuningHalf.dd.findViewById(R.id.tune2).performClick();
		Bitmap half = pm.mapMain.copy(Bitmap.Config.ARGB_8888, false);
		pm.imgApply.performClick();
		// tune2 keeps the blend, and Apply makes it the new mapRaw.
		assertTrue(pm.mapRaw.sameAs(half));
		Host.row(pm, pm.effectMenu, 4);
		// The caption joins the applied effect with the new one, and the result differs from B&W
		// film on the plain photo.
		assertEquals("Fresh fruit + B&W film", pm.text1.getText().toString());
		assertFalse(pm.mapMain.sameAs(film));
		assertFalse(pm.mapMain.sameAs(half));
	}

	@Test
	public void filterNamesFixTheirLook() throws Exception {
		PaintMap pm = Host.editor();
		Host.row(pm, pm.effectMenu, 4);
		for (int p : pixels(pm.mapMain))
			assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));

		Host.row(pm, pm.effectMenu, 12);
		Bitmap m = pm.mapMain;
		int w = m.getWidth(), h = m.getHeight(), centre = grey(m.getPixel(w / 2, h / 2));
		// Spot light: the centre is brighter than each corner taken 2 to 3 pixels in.
		assertTrue(centre > grey(m.getPixel(2, 2)) && centre > grey(m.getPixel(w - 3, 2))
				&& centre > grey(m.getPixel(2, h - 3)) && centre > grey(m.getPixel(w - 3, h - 3)));

		Host.row(pm, pm.vinMenu, 6);
		// The row has emptied the mem slot again, so this run has no paper texture.
		IntBuffer ib = pm.render.makeBuffer(pm.mapRaw);
		PaintMap.effectVintage1(327, ib, w * h, w, h);
		Bitmap bare = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		pm.render.drawBuffer(ib, bare);
		// The bare run differs from both the row's output and the raw photo.
		assertFalse(bare.sameAs(pm.mapMain));
		assertFalse(bare.sameAs(pm.mapRaw));
	}
}
