/* adjust.c: libndk1's adjustments, slider effects, brushes and the Half-F blends. */
#include <math.h>
#include "ndk1.h"

#define WHITE RGB(255, 255, 255)
#define BLACK RGB(0, 0, 0)

/* Runs curve over the pixels of b, on the channels whose flag is set (the Tune panel's R, G and B boxes). */
static void tune(JNIEnv *env, jobject b, int i, const int *curve, int r, int g, int bl)
{
	int n, k;
	uint32_t *px = pixels(env, b, i, &n);
	for (k = 0; px && k < n; k++) {
		uint32_t p = px[k];
		px[k] = RGB(r ? curve[PR(p)] : PR(p), g ? curve[PG(p)] : PG(p), bl ? curve[PB(p)] : PB(p));
	}
}

/* v as a share of 0..256 parts, for mix. */
static int part(int v)
{
	return v < 0 ? 0 : v > 256 ? 256 : v;
}

/* The hue of p on a circle of 0..255 (0 red, 85 green, 170 blue). */
static int hue(uint32_t p)
{
	int r = PR(p), g = PG(p), b = PB(p), max = r > g ? (r > b ? r : b) : (g > b ? g : b);
	int d = max - (r < g ? (r < b ? r : b) : (g < b ? g : b));
	if (d == 0)
		return 0;
	return (max == r ? 43 * (g - b) / d : max == g ? 85 + 43 * (b - r) / d : 171 + 43 * (r - g) / d) & 255;
}

/* How much each pixel's grey differs from its right and lower neighbours (0..255). */
static unsigned char *edges(const uint32_t *px, int w, int h)
{
	unsigned char *e = malloc((size_t) w * h);
	int x, y;
	for (y = 0; e && y < h; y++)
		for (x = 0; x < w; x++)
			e[(long) y * w + x] = clamp255(edge(px, x, y, w, h));
	return e;
}

FN(effectBW)(JNIEnv *env, jclass c, jint mode, jobject b, jint i)
{
	int n, k;
	uint32_t *px = pixels(env, b, i, &n);
	for (k = 0; px && k < n; k++)
		px[k] = saturate(px[k], 0);
}

/* Brightness, contrast and exposure: l runs 0..256 and changes nothing at 128. */
FN(effectBrightness)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n, jint o)
{
	int curve[256], v;
	for (v = 0; v < 256; v++)
		curve[v] = clamp255(v + l - 128);
	tune(env, b, i, curve, m, n, o);
}

FN(effectContrast)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n, jint o)
{
	int curve[256], v;
	for (v = 0; v < 256; v++)
		curve[v] = clamp255(128 + (v - 128) * l / 128);
	tune(env, b, i, curve, m, n, o);
}

/* Exposure multiplies: two stops up or down at the ends of the slider. */
FN(effectExposure)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n, jint o)
{
	int curve[256], v;
	double gain = pow(2, (l - 128) / 64.0);
	for (v = 0; v < 256; v++)
		curve[v] = clamp255((int) (v * gain + 0.5));
	tune(env, b, i, curve, m, n, o);
}

/* l 0..255: grey at 0, unchanged at 128, twice the colour at 256. */
FN(effectSaturation)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int n, q;
	uint32_t *px = pixels(env, b, i, &n);
	for (q = 0; px && q < n; q++)
		px[q] = saturate(px[q], 2 * l);
}

/* Tilt shift: a band across the middle stays sharp, wider as l grows; beyond it the photo blurs more
   the farther it lies. The band runs along the rows, or down the columns when across is set. */
static void tilt(uint32_t *px, int w, int h, int l, int across)
{
	int x, y, len = across ? w : h, band = len / 16 + l * len / 1024, ramp = len / 4 + 1;
	uint32_t *soft = copy(px, w, h);
	if (!soft)
		return;
	blur(soft, w, h, len / 100 + 2, 3);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			long k = (long) y * w + x;
			int d = abs(2 * (across ? x : y) - len) / 2 - band;
			px[k] = mix(px[k], soft[k], part(d * 256 / ramp));
		}
	free(soft);
}

FN(effectTilt)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		tilt(px, w, h, l, 0);
}

FN(effectTilt2)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		tilt(px, w, h, l, 1);
}

/* Warm sunlight falling in from the top left, l/256 strong. */
FN(effectWindowlight)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	for (y = 0; px && y < h; y++)
		for (x = 0; x < w; x++) {
			long q = (long) y * w + x;
			int t = clamp255(320 - x * 256 / w - y * 256 / h) * l >> 8;
			px[q] = mix(px[q], screen(px[q], RGB(255, 214, 150)), t);
		}
}

/* A light leak of colour, l/256 strong, from the left edge (m > 0) or the right (m < 0); from the
   top left or bottom right corner when corner is set. */
static void leak(uint32_t *px, int w, int h, int l, int m, uint32_t colour, int corner)
{
	int x, y;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			long k = (long) y * w + x;
			double ex = (m < 0 ? w - 1 - x : x) / (double) w, ey = (m < 0 ? h - 1 - y : y) / (double) h;
			double d = corner ? sqrt(ex * ex + ey * ey) : ex * 2;
			int t = d >= 1 ? 0 : (int) ((1 - d) * (1 - d) * l);
			px[k] = mix(px[k], screen(px[k], colour), t);
		}
}

FN(effectLightLeak)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		leak(px, w, h, l, m, RGB(255, 90, 20), 0);
}

FN(effectLightLeak2)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		leak(px, w, h, l, m, RGB(255, 210, 60), 1);
}

/* Blue ballpoint lines on white paper where the photo has edges; l sets how dense they are. */
FN(effectBallpoint)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h, q;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	unsigned char *e = px ? edges(px, w, h) : NULL;
	for (q = 0; e && q < w * h; q++)
		px[q] = mix(WHITE, RGB(30, 40, 140), clamp255(e[q] * l / 24));
	free(e);
}

/* A quick painting: softened, lightened colours with dark outlines as strong as l. */
FN(effectQuickPaint)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h, q;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	unsigned char *e = px ? edges(px, w, h) : NULL;
	if (!e)
		return;
	blur(px, w, h, 2, 1);
	for (q = 0; q < w * h; q++)
		px[q] = mix(mix(px[q], WHITE, 64), BLACK, clamp255(e[q] * l / 32));
	free(e);
}

/* Light falling off toward the corners, l (0..255) strong. */
FN(effectHood)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	for (y = 0; px && y < h; y++)
		for (x = 0; x < w; x++)
			px[(long) y * w + x] = mix(px[(long) y * w + x], BLACK, centre_distance(x, y, w, h) * l / 255);
}

/* Colour masking: colours near hue l (0..255) keep their colour, the rest turn grey. */
FN(effectShaded)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int n, q;
	uint32_t *px = pixels(env, b, i, &n);
	for (q = 0; px && q < n; q++) {
		int d = abs(((hue(px[q]) - l + 128) & 255) - 128);
		px[q] = saturate(px[q], part((48 - d) * 11));
	}
}

/* Half-F angle: b (the photo) takes the mem slot's image (the previous effect) on the side of the
   centre that the angle l/256 of a turn (turned m times) points to, with a soft edge along the cut. */
FN(effectFusionAngle)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *mem = mem_pixels(w * h);
	double a = l * m * 6.2831853 / 256, ca = cos(a), sa = sin(a), ramp = (w < h ? w : h) / 8 + 1;
	for (y = 0; px && mem && y < h; y++)
		for (x = 0; x < w; x++) {
			long q = (long) y * w + x;
			double along = (x - w / 2.0) * ca + (y - h / 2.0) * sa;
			px[q] = mix(px[q], mem[q], part((int) (128 + along * 128 / ramp)));
		}
}

/* Half-F circle: the mem slot's image (the previous effect) in the middle, fading to b (the photo)
   toward the corners. */
FN(effectHalfFusionCircle)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k)
{
	int w, h, x, y;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *mem = mem_pixels(w * h);
	for (y = 0; px && mem && y < h; y++)
		for (x = 0; x < w; x++) {
			long q = (long) y * w + x;
			px[q] = mix(px[q], mem[q], part((192 - centre_distance(x, y, w, h)) * 2));
		}
}

/* The blurred background of the Bokeh tool, l (1..26) wide. */
FN(effectBokeh)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		blur(px, w, h, l, 2);
}

/* How strongly a brush of radius r at (cx, cy) works on (x, y): 256 over its inner half, down to 0 at the rim. */
static int reach(int x, int y, int cx, int cy, int r)
{
	double d = sqrt((double) (x - cx) * (x - cx) + (double) (y - cy) * (y - cy));
	return d >= r ? 0 : d * 2 <= r ? 256 : (int) ((r - d) * 512 / r);
}

/* Pulls the pixels of a brush of radius r at (cx, cy) toward to (an image of the same size) or, when
   to is NULL, toward colour, by force/256 at the middle. */
static void spot(uint32_t *px, const uint32_t *to, uint32_t colour, int w, int h, int cx, int cy, int r, int force)
{
	int x, y;
	for (y = cy - r > 0 ? cy - r : 0; y <= cy + r && y < h; y++)
		for (x = cx - r > 0 ? cx - r : 0; x <= cx + r && x < w; x++) {
			long k = (long) y * w + x;
			px[k] = mix(px[k], to ? to[k] : colour, reach(x, y, cx, cy, r) * force >> 8);
		}
}

/* The bokeh brush: paints the sharp photo b2 back into the blurred b, within size/2 of (a, a2), force/20 a touch. */
FN(effectMerge)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jobject b2, jint a, jint a2, jint num2, jint center, jint range)
{
	int w, h, n2;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *sharp = pixels(env, b2, num2, &n2);
	if (px && sharp && n2 == w * h)
		spot(px, sharp, 0, w, h, a, a2, center / 2, range * 256 / 20);
}

/* Body glow: the undimmed patch b2 shines back into the dimmed patch b around its middle, num2/20 a touch. */
FN(effectMergeFast)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jobject b2, jint a, jint a2, jint num2)
{
	int w, h, n2;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *lit = pixels(env, b2, a, &n2);
	if (px && lit && n2 == w * h && a2 == w)
		spot(px, lit, 0, w, h, w / 2, h / 2, a2 / 2, num2 * 256 / 20);
}

/* The brushes below work around (l, m) with radius n, a little at each touch event. */
FN(effectLighten)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		spot(px, NULL, WHITE, w, h, l, m, n, 32);
}

FN(effectDarken)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		spot(px, NULL, BLACK, w, h, l, m, n, 32);
}

/* Burn spot: a strong warm light. */
FN(effectLightspot)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px)
		spot(px, NULL, RGB(255, 230, 170), w, h, l, m, n, 96);
}

/* Smooth skin: each pixel near (l, m) is pulled toward the mean of its neighbours within 4 pixels
   whose grey lies within 40 of its own, so that edges stay sharp. */
FN(effectSkin)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h, x, y, dx, dy;
	uint32_t *px = image(env, b, i, j, k, &w, &h), *soft = px ? copy(px, w, h) : NULL;
	if (!soft)
		return;
	for (y = m - n > 0 ? m - n : 0; y <= m + n && y < h; y++)
		for (x = l - n > 0 ? l - n : 0; x <= l + n && x < w; x++) {
			int g = luma(px[(long) y * w + x]), sr = 0, sg = 0, sb = 0, count = 0;
			for (dy = y > 4 ? -4 : -y; dy <= 4 && y + dy < h; dy++)
				for (dx = x > 4 ? -4 : -x; dx <= 4 && x + dx < w; dx++) {
					uint32_t p = px[(long) (y + dy) * w + x + dx];
					if (abs(luma(p) - g) <= 40) {
						sr += PR(p); sg += PG(p); sb += PB(p); count++;
					}
				}
			soft[(long) y * w + x] = RGB(sr / count, sg / count, sb / count);
		}
	spot(px, soft, 0, w, h, l, m, n, 160);
	free(soft);
}

/* The pixel at (x, y) of px, read between pixels. */
static uint32_t sample(const uint32_t *px, int w, int h, double x, double y)
{
	int x0 = x < w - 1 ? (int) x : w - 1, y0 = y < h - 1 ? (int) y : h - 1;
	int x1 = x0 + 1 < w ? x0 + 1 : x0, y1 = y0 + 1 < h ? y0 + 1 : y0;
	int fx = (int) ((x - x0) * 256), fy = (int) ((y - y0) * 256);
	return mix(mix(px[(long) y0 * w + x0], px[(long) y0 * w + x1], fx),
		mix(px[(long) y1 * w + x0], px[(long) y1 * w + x1], fx), fy);
}

/* Enlarge: the disc of radius r at (cx, cy) swells, each pixel taken from nearer the middle; slow
   reads between pixels, fast takes the nearest one. */
static void swell(uint32_t *px, int w, int h, int cx, int cy, int r, int slow)
{
	int x, y;
	uint32_t *src = copy(px, w, h);
	for (y = cy - r > 0 ? cy - r : 0; src && y <= cy + r && y < h; y++)
		for (x = cx - r > 0 ? cx - r : 0; x <= cx + r && x < w; x++) {
			double dx = x - cx, dy = y - cy, u = 1 - sqrt(dx * dx + dy * dy) / r, f = 1 - 0.3 * u * u;
			if (u > 0)
				px[(long) y * w + x] = slow ? sample(src, w, h, cx + dx * f, cy + dy * f)
					: sample(src, w, h, floor(cx + dx * f + 0.5), floor(cy + dy * f + 0.5));
		}
	free(src);
}

FN(effectExpand)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px && n > 0)
		swell(px, w, h, l, m, n, 1);
}

FN(effectExpandFast)(JNIEnv *env, jclass c, jint mode, jobject b, jint i, jint j, jint k, jint l, jint m, jint n)
{
	int w, h;
	uint32_t *px = image(env, b, i, j, k, &w, &h);
	if (px && n > 0)
		swell(px, w, h, l, m, n, 0);
}
