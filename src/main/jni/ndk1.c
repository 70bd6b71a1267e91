/* ndk1.c: CyviTra's native effects library: buffer access, shared helpers, the mem slot,
   the undo stack and the menu's blurred backdrop. */
#include "ndk1.h"

uint32_t *pixels(JNIEnv *env, jobject b, int i, int *n)
{
	uint32_t *px = b ? (*env)->GetDirectBufferAddress(env, b) : NULL;
	jlong cap = b ? (*env)->GetDirectBufferCapacity(env, b) : 0;
	*n = i < cap ? i : (int) cap;
	return px && *n > 0 ? px : NULL;
}

uint32_t *image(JNIEnv *env, jobject b, int i, int j, int k, int *w, int *h)
{
	int n;
	uint32_t *px = pixels(env, b, i, &n);
	if (j > 0 && k > 0 && (long) j * k == n) {
		*w = j;
		*h = k;
	} else {
		*w = n;
		*h = 1;
	}
	return px;
}

int clamp255(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

uint32_t mix(uint32_t a, uint32_t b, int t)
{
	return RGB(PR(a) + ((PR(b) - PR(a)) * t >> 8), PG(a) + ((PG(b) - PG(a)) * t >> 8),
		PB(a) + ((PB(b) - PB(a)) * t >> 8));
}

int luma(uint32_t p)
{
	return (PR(p) * 77 + PG(p) * 150 + PB(p) * 29) >> 8;
}

uint32_t saturate(uint32_t p, int s)
{
	int l = luma(p);
	return RGB(clamp255(l + ((PR(p) - l) * s >> 8)), clamp255(l + ((PG(p) - l) * s >> 8)),
		clamp255(l + ((PB(p) - l) * s >> 8)));
}

int centre_distance(int x, int y, int w, int h)
{
	long dx = 2L * x - w, dy = 2L * y - h, r2 = (long) w * w + (long) h * h;
	return r2 > 0 ? (int) (256 * (dx * dx + dy * dy) / r2) : 0;
}

int noise(int k, int seed)
{
	uint32_t v = (uint32_t) k * 2654435761u ^ (uint32_t) seed * 40503u;
	v ^= v >> 15;
	v *= 2246822519u;
	v ^= v >> 13;
	return (int) (v & 0xFF) - 128;
}

uint32_t screen(uint32_t p, uint32_t q)
{
	return RGB(255 - (255 - PR(p)) * (255 - PR(q)) / 255, 255 - (255 - PG(p)) * (255 - PG(q)) / 255,
		255 - (255 - PB(p)) * (255 - PB(q)) / 255);
}

uint32_t *copy(const uint32_t *px, int w, int h)
{
	uint32_t *to = malloc(sizeof(uint32_t) * w * h);
	if (to)
		memcpy(to, px, sizeof(uint32_t) * w * h);
	return to;
}

int edge(const uint32_t *px, int x, int y, int w, int h)
{
	long k = (long) y * w + x;
	int v = luma(px[k]);
	return abs(luma(px[x + 1 < w ? k + 1 : k]) - v) + abs(luma(px[y + 1 < h ? k + w : k]) - v);
}

/* One running-average pass over count pixels, step apart, with the edge pixels repeated. */
static void blur_line(uint32_t *px, int count, int step, int r, uint32_t *tmp)
{
	int k, sr = 0, sg = 0, sb = 0, span = 2 * r + 1;
	for (k = 0; k < count; k++)
		tmp[k] = px[(long) k * step];
	for (k = -r; k <= r; k++) {
		uint32_t p = tmp[k < 0 ? 0 : k >= count ? count - 1 : k];
		sr += PR(p); sg += PG(p); sb += PB(p);
	}
	for (k = 0; k < count; k++) {
		uint32_t in = tmp[k + r + 1 < count ? k + r + 1 : count - 1], out = tmp[k - r > 0 ? k - r : 0];
		px[(long) k * step] = RGB(sr / span, sg / span, sb / span);
		sr += PR(in) - PR(out); sg += PG(in) - PG(out); sb += PB(in) - PB(out);
	}
}

void blur(uint32_t *px, int w, int h, int r, int passes)
{
	uint32_t *tmp = malloc(sizeof(uint32_t) * (w > h ? w : h));
	int x, y;
	while (tmp && r > 0 && passes-- > 0) {
		for (y = 0; y < h; y++)
			blur_line(px + (long) y * w, w, 1, r, tmp);
		for (x = 0; h > 1 && x < w; x++)
			blur_line(px + x, h, w, r, tmp);
	}
	free(tmp);
}

/* The mem slot. */
static uint32_t *mem;
static int mem_count;

uint32_t *mem_pixels(int n)
{
	return mem && mem_count == n ? mem : NULL;
}

FN(effectMemClean)(JNIEnv *env, jclass c, jint mode, jint i)
{
	free(mem);
	mem = NULL;
	mem_count = 0;
}

FN(effectMemMake)(JNIEnv *env, jclass c, jint mode, jint i)
{
	Java_com_cyvitra_PaintMap_effectMemClean(env, c, mode, 0);
	mem = i > 0 ? malloc(sizeof(uint32_t) * i) : NULL;
	mem_count = mem ? i : 0;
}

FN(effectMemPut)(JNIEnv *env, jclass c, jint mode, jint i, jobject b)
{
	int n;
	uint32_t *px = pixels(env, b, i < mem_count ? i : mem_count, &n);
	if (px)
		memcpy(mem, px, sizeof(uint32_t) * n);
}

/* The undo stack: the last UNDO_MAX snapshots of undo_size bytes, newest on top. */
#define UNDO_MAX 4
static unsigned char *undo[UNDO_MAX];
static int undo_size, undo_count;

FN(effectUndoFree)(JNIEnv *env, jclass c, jint mode, jint i)
{
	int k;
	for (k = 0; k < UNDO_MAX; k++) {
		free(undo[k]);
		undo[k] = NULL;
	}
	undo_size = undo_count = 0;
}

FN(effectUndoAlloc)(JNIEnv *env, jclass c, jint mode, jint i)
{
	Java_com_cyvitra_PaintMap_effectUndoFree(env, c, mode, i);
	undo_size = i > 0 ? i : 0;
}

/* The bytes of b that a snapshot covers, with *n set to their count. */
static unsigned char *undo_bytes(JNIEnv *env, jobject b, int i, int *n)
{
	int count;
	unsigned char *px = (unsigned char *) pixels(env, b, (i < undo_size ? i : undo_size) / 4, &count);
	*n = 4 * count;
	return px;
}

FN(effectUndoWrite)(JNIEnv *env, jclass c, jint mode, jint i, jobject b)
{
	int n;
	unsigned char *px = undo_bytes(env, b, i, &n);
	if (!px)
		return;
	if (undo_count == UNDO_MAX) {
		unsigned char *oldest = undo[0];
		memmove(undo, undo + 1, sizeof(undo[0]) * (UNDO_MAX - 1));
		undo[UNDO_MAX - 1] = oldest;
		undo_count--;
	}
	if (!undo[undo_count] && !(undo[undo_count] = malloc(undo_size)))
		return;
	memcpy(undo[undo_count++], px, n);
}

FN(effectUndoRead)(JNIEnv *env, jclass c, jint mode, jint i, jobject b)
{
	int n;
	unsigned char *px = undo_bytes(env, b, i, &n);
	if (px && undo_count > 0)
		memcpy(px, undo[--undo_count], n);
}

/* The menu's backdrop: only the pixel count is known, so the strip is blurred along its rows. */
FN(effectBlur)(JNIEnv *env, jclass c, jint mode, jobject b, jint i)
{
	int n;
	uint32_t *px = pixels(env, b, i, &n);
	if (px)
		blur(px, n, 1, 12, 3);
}
