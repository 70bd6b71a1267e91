/* styles.c: the named one-tap style filters of the effect pages: colour grades, some with a step
   of their own (glow, blur, edges, the mem slot's image). */
#include "ndk1.h"

/* A colour grade, every field 0 for no change: colour strength, contrast and the channel gains in
   256ths added to 256, a brightness offset, how far the corners darken (below 0: lighten) and how
   strong the grain is. */
struct look {
	int sat, con, bright, r, g, b, vignette, grain;
};

/* Channel value v with contrast, brightness and gain g applied. */
static int tone(int v, const struct look *l, int g)
{
	return clamp255(((((v - 128) * (256 + l->con)) >> 8) + 128 + l->bright) * (256 + g) >> 8);
}

/* Grades the w x h pixels px by l, with the grain drawn from a fixed seed. */
static void grade(uint32_t *px, int w, int h, struct look l)
{
	int x, y, k = 0;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++, k++) {
			uint32_t p = saturate(px[k], 256 + l.sat);
			int f = 256 - l.vignette * centre_distance(x, y, w, h) / 256, n = l.grain * noise(k, 229) / 128;
			f = f < 0 ? 0 : f;
			px[k] = RGB(clamp255(tone(PR(p), &l, l.r) * f / 256 + n),
				clamp255(tone(PG(p), &l, l.g) * f / 256 + n), clamp255(tone(PB(p), &l, l.b) * f / 256 + n));
		}
}

/* Grades the image in b by l. */
static void style(JNIEnv *env, jobject b, int i, int j, int k, struct look l)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		grade(px, w, h, l);
}

/* A blur radius of one part-th of the longer side. */
static int reach(int w, int h, int part)
{
	return (w > h ? w : h) / part + 1;
}

/* A blurred copy of the w x h pixels px (free it after use), or NULL. */
static uint32_t *blurred(const uint32_t *px, int w, int h, int r)
{
	uint32_t *soft = copy(px, w, h);
	if (soft)
		blur(soft, w, h, r, 3);
	return soft;
}

/* The clean photo of the mem slot screened with a copy blurred by one part-th of the longer side,
   its channels turned round when turn is set, then graded by l. */
static void glow(JNIEnv *env, jobject b, int i, int j, int k, int part, int turn, struct look l)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *m = mem_pixels(w * h);
	if (!px || !m)
		return;
	blur(px, w, h, reach(w, h, part), 3);
	for (n = 0; n < w * h; n++)
		px[n] = mix(m[n], screen(m[n], turn ? RGB(PB(px[n]), PR(px[n]), PG(px[n])) : px[n]), 160);
	grade(px, w, h, l);
}

static uint32_t multiply(uint32_t a, uint32_t b)
{
	return RGB(PR(a) * PR(b) / 255, PG(a) * PG(b) / 255, PB(a) * PB(b) / 255);
}

/* Lomo film and its variants: dark corners and strong colour, each with its own cast. */
FN(effectLomo)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 110, .con = 64, .vignette = 220 });
}

FN(effectLomo2)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 70, .con = 50, .r = 16, .b = -50, .vignette = 200 });
}

FN(effectLomo3)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 80, .con = 50, .r = -30, .g = 8, .b = 34, .vignette = 210 });
}

FN(effectLomo4)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = 90, .con = 44, .r = 34, .g = -16, .b = -36, .vignette = 230 });
}

FN(effectLomo5)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 170, .con = 100, .bright = -10, .vignette = 256 });
}

FN(effectLomo6)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 50, .con = 84, .g = 14, .vignette = 250, .grain = 14 });
}

/* B&W film: grey, with contrast, grain and a light vignette. */
FN(effectBWFilm)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -256, .con = 64, .vignette = 100, .grain = 20 });
}

FN(effectHeavy)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -60, .con = 100, .bright = -40, .vignette = 120 });
}

/* White shine: whiter and brighter; only a pixel count is given, so there are no corners to darken. */
FN(effectWhiteSkin)(JNIEnv *env, jclass c, jint mode, jobject b, jint i)
{
	style(env, b, i, 0, 0, (struct look) { .sat = -60, .con = -40, .bright = 44 });
}

FN(effectWhiteStory)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -100, .con = -60, .bright = 50, .r = -6, .b = 10, .vignette = -60 });
}

/* Outage (drought): dry, pale and warm. */
FN(effectOutage)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -140, .con = -36, .bright = 10, .r = 20, .g = -6, .b = -56 });
}

/* Instant film: the colour only; Java crops the result into the card. */
FN(effectInstant)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -40, .con = -26, .bright = 12, .r = 10, .b = -20, .vignette = 60 });
}

/* Dream: a soft haze, the photo screened with a blurred copy of itself. */
FN(effectDream)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *soft = px ? blurred(px, w, h, reach(w, h, 60)) : NULL;
	if (!soft)
		return;
	for (n = 0; n < w * h; n++)
		px[n] = mix(px[n], screen(px[n], soft[n]), 192);
	free(soft);
	grade(px, w, h, (struct look) { .sat = -60, .con = -40, .bright = 10, .b = 8 });
}

/* Vintage paper: the faded grade under the paper that Java multiplies on afterwards. */
FN(effectVintage3)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -120, .con = -56, .bright = 20, .r = 14, .g = -6, .b = -46 });
}

/* Vintage dirty and dry: an aged grade with the paper texture of the mem slot blended in
   (multiplied, or three quarters of it for the dry paper). */
static void vintage(JNIEnv *env, jobject b, int i, int j, int k, struct look l, int t)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *m = mem_pixels(w * h);
	if (!px)
		return;
	grade(px, w, h, l);
	for (n = 0; m && n < w * h; n++)
		px[n] = mix(px[n], multiply(px[n], m[n]), t);
}

FN(effectVintage1)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	vintage(env, b, i, j, k,
		(struct look) { .sat = -150, .con = -30, .bright = 16, .r = 20, .b = -30, .vignette = 80 }, 256);
}

FN(effectVintage2)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	vintage(env, b, i, j, k,
		(struct look) { .sat = -190, .con = -50, .bright = 24, .r = 10, .g = 4, .b = -60 }, 192);
}

/* Spot light: brighter in the centre, falling to dark toward the corners. */
FN(effectSpot)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .con = 30, .r = 50, .g = 50, .b = 50, .vignette = 240 });
}

/* 2-hand lens I (and III under Java's old2 texture): a soft lens with dark corners. */
FN(effectBadlens01)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	blur(px, w, h, reach(w, h, 300), 2);
	grade(px, w, h, (struct look) { .con = -20, .g = 10, .vignette = 150 });
}

/* 2-hand lens II: colour fringes, red and blue taken from the clean photo in the mem slot a few
   pixels to either side. */
FN(effectBadlens02)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y, d;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *m = mem_pixels(w * h), *row;
	if (!px || !m)
		return;
	d = reach(w, h, 150);
	for (y = 0, row = m; y < h; y++, row += w)
		for (x = 0; x < w; x++)
			px[y * w + x] = RGB(PR(row[x > d ? x - d : 0]), PG(row[x]), PB(row[x + d < w ? x + d : w - 1]));
	grade(px, w, h, (struct look) { .con = -10, .vignette = 120 });
}

/* 2-hand lens IV: a worn, dusty lens; Java tints it warm afterwards. */
FN(effectBadlens04)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -76, .con = 24, .vignette = 180, .grain = 8 });
}

/* f/1.4 lens: sharp in the centre (the clean photo in the mem slot), blurred toward the edges. */
FN(effectF28)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y, n = 0;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *m = mem_pixels(w * h);
	if (!px || !m)
		return;
	blur(px, w, h, reach(w, h, 80), 3);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++, n++) {
			int t = 2 * centre_distance(x, y, w, h);
			px[n] = mix(m[n], px[n], t > 256 ? 256 : t);
		}
	grade(px, w, h, (struct look) { .con = 10, .vignette = 60 });
}

/* Waste film: expired stock, faded with a green cast and grain. */
FN(effectRecall)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -86, .con = -46, .bright = 14, .r = -26, .g = 6, .vignette = 60, .grain = 12 });
}

/* Angel kiss: a rosy glow, the clean photo of the mem slot screened with a blurred copy. */
FN(effectAngel)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	glow(env, b, i, j, k, 40, 0, (struct look) { .sat = -30, .bright = 8, .r = 24, .g = -6, .b = 6 });
}

FN(renderBlackApple)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -106, .con = 74, .bright = -50, .r = 14, .g = -26, .b = -26, .vignette = 160 });
}

/* Ghost soldier: a pale, cold double image. */
FN(renderGhost)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y, d;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	d = reach(w, h, 20);
	for (y = 0; y < h; y++)
		for (x = 0; x + d < w; x++)
			px[y * w + x] = mix(px[y * w + x], px[y * w + x + d], 112);
	grade(px, w, h, (struct look) { .sat = -200, .con = -40, .bright = 20, .r = -20, .b = 30 });
}

/* 4:50pm: golden late-afternoon light. */
FN(effecte450)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = 34, .con = 14, .bright = 6, .r = 34, .b = -66, .vignette = 90 });
}

/* SK-4 skin: whiter, softer skin tones. */
FN(effectSK4)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -56, .con = -26, .bright = 28, .r = 6, .b = 6 });
}

/* Disco: coloured light, the clean photo of the mem slot screened with a blurred copy whose
   channels are turned round. */
FN(effectGrand)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	glow(env, b, i, j, k, 30, 1, (struct look) { .sat = 120, .con = 40 });
}

/* Minute (and IV): old sepia film; Java adds the dust for Minute. */
FN(effectMinute)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -196, .con = 4, .r = 24, .g = -6, .b = -56, .vignette = 140, .grain = 10 });
}

/* Minute II (and V): old cold film; Java adds the scribbles for Minute II. */
FN(effectMinute2)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -156, .con = -16, .bright = -6, .r = -16, .g = -4, .b = 20, .vignette = 180, .grain = 14 });
}

FN(effectFruit)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 144, .con = 34, .bright = 8 });
}

FN(effectWither)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -166, .con = -66, .bright = -8, .r = 10, .g = -6, .b = -42 });
}

/* Hell fire: red and orange. */
FN(effectFlame)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = 44, .con = 44, .r = 84, .g = -46, .b = -136, .vignette = 120 });
}

/* Digital age: each channel cut to four levels, the darkest of them black. */
FN(effectBlackPaint)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	grade(px, w, h, (struct look) { .sat = 40 });
	for (n = 0; n < w * h; n++)
		px[n] = RGB((PR(px[n]) >> 6) * 85, (PG(px[n]) >> 6) * 85, (PB(px[n]) >> 6) * 85);
}

/* Night flash: a cold flash that lights the middle, with hard contrast and grain. */
FN(effectDrunken)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .con = 80, .bright = 10, .r = -20, .b = 30, .vignette = 200, .grain = 8 });
}

/* 201 Film: a film stock with a little grain. */
FN(effect501)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -26, .con = 24, .r = 6, .b = -16, .grain = 8 });
}

/* Ink dye: the grey picture dyed blue. */
FN(effectBreak)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -256, .con = 24, .r = -66, .g = -36, .b = 44 });
}

/* Coal: the grey photo drawn through the charcoal streaks of the mem slot, white between them. */
FN(effectHard)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *m = mem_pixels(w * h);
	struct look l = { .con = 60 };
	if (!px)
		return;
	for (n = 0; n < w * h; n++) {
		int t = m ? 255 - luma(m[n]) : 0, v = 255 - (255 - tone(luma(px[n]), &l, 0)) * (t + 64) / 320;
		px[n] = RGB(v, v, v);
	}
}

/* Chalk pen: the photo's edges in white on a dark green board. */
FN(effectChalk)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int v = clamp255(4 * edge(px, x, y, w, h) + luma(px[y * w + x]) / 4);
			px[y * w + x] = RGB(clamp255(40 + v), clamp255(52 + v), clamp255(46 + v));
		}
	grade(px, w, h, (struct look) { .grain = 6 });
}

/* Take 2: dark ink lines over a pale wash of the photo's colours. */
FN(effectInk)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int v = clamp255(255 - 4 * edge(px, x, y, w, h));
			px[y * w + x] = multiply(mix(px[y * w + x], RGB(255, 255, 255), 160), RGB(v, v, v));
		}
}

/* Mystery (supernatural): dark and green, closing in from the corners. */
FN(effectMystery)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -136, .con = 44, .bright = -20, .r = -56, .g = 34, .b = -26, .vignette = 200 });
}

/* Dry rose: faded pink. */
FN(effectRosy)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -126, .con = -46, .bright = 12, .r = 26, .g = -20, .b = -10 });
}

/* Depress: dull, dark and cold. */
FN(effectDepress)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -186, .con = -56, .bright = -24, .r = -16, .g = -6, .b = 10 });
}

/* Hard day: gritty, hard contrast and little colour. */
FN(effectHardday)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -146, .con = 104, .vignette = 120, .grain = 16 });
}

/* Toy camera: dark corners and bright, shifted colour. */
FN(effectToy)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 74, .con = 44, .g = 14, .b = -26, .vignette = 240 });
}

/* After young: the years have faded it. */
FN(effectAfteryoung)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k,
		(struct look) { .sat = -176, .con = -76, .bright = 20, .r = 6, .b = -20, .grain = 6 });
}

/* Sakui (sky): light, airy and blue. */
FN(effectFeather)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -76, .con = -46, .bright = 30, .r = -20, .b = 30 });
}

/* Goldmine: the grey picture in gold. */
FN(effectgm)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -256, .con = 24, .r = 44, .g = -6, .b = -106 });
}

/* Bloody Mary: nearly grey, flooded with red. */
FN(effectBMary)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -216, .con = 44, .r = 84, .g = -56, .b = -56 });
}

/* White Ending: the white story's end, fading out to lighter corners. */
FN(effectWhiteEnding)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -116, .con = -40, .bright = 30, .vignette = -200 });
}

/* Jolly cold: a cool blue tone. */
FN(effectJolly)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = -16, .con = 4, .bright = 10, .r = -36, .g = -6, .b = 44 });
}

/* Film flaw: grainy, worn film with light scratches down a few columns. */
FN(effectFilmplay)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	grade(px, w, h, (struct look) { .sat = -50, .con = 20, .vignette = 120, .grain = 20 });
	for (x = 0; x < w; x++)
		if (noise(x, 17) > 122)
			for (y = 0; y < h; y++)
				px[y * w + x] = mix(px[y * w + x], RGB(255, 255, 255), 128);
}

/* Mental fire: the photo screened with a blurred glow of its reds and yellows. */
FN(effectToday)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, n;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *soft = px ? blurred(px, w, h, reach(w, h, 40)) : NULL;
	if (!soft)
		return;
	for (n = 0; n < w * h; n++)
		px[n] = screen(px[n], RGB(PR(soft[n]), PG(soft[n]) / 2, 0));
	free(soft);
	grade(px, w, h, (struct look) { .sat = 60, .con = 40, .vignette = 100 });
}

/* D-229: a magenta cross-processed cast. */
FN(effectd229)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	style(env, b, i, j, k, (struct look) { .sat = 20, .con = 34, .g = -20, .b = 24, .vignette = 40 });
}

/* Rolling: smeared along the rows, as if the camera rolled sideways. */
FN(effectRolling)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (!px)
		return;
	for (y = 0; y < h; y++)
		blur(px + y * w, w, 1, reach(w, h, 40), 2);
	grade(px, w, h, (struct look) { .sat = 60, .con = 30 });
}
