/* ndk1.h: what the files of the CyviTra effects library (libndk1) share. */
#ifndef NDK1_H
#define NDK1_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* Channel positions in a pixel read as a 32-bit word: an Android device stores the bytes R, G, B, A,
   the desktop host that runs the tests stores B, G, R, A. Alpha is always the top byte. */
#ifdef __ANDROID__
#define SHIFT_R 0
#define SHIFT_B 16
#else
#define SHIFT_R 16
#define SHIFT_B 0
#endif
#define SHIFT_G 8
#define PR(p) ((int)(((p) >> SHIFT_R) & 0xFF))
#define PG(p) ((int)(((p) >> SHIFT_G) & 0xFF))
#define PB(p) ((int)(((p) >> SHIFT_B) & 0xFF))
#define RGB(r, g, b) (0xFF000000u | (uint32_t)(r) << SHIFT_R | (uint32_t)(g) << SHIFT_G | (uint32_t)(b) << SHIFT_B)

#define FN(name) JNIEXPORT void JNICALL Java_com_cyvitra_PaintMap_##name

/* The pixels of buffer b, at most i of them, with *n set to their count; NULL when there are none. */
uint32_t *pixels(JNIEnv *env, jobject b, int i, int *n);
/* The pixels of a w x h image in b (i = w*h); when j*k does not match i, the pixels are taken as one row. */
uint32_t *image(JNIEnv *env, jobject b, int i, int j, int k, int *w, int *h);

int clamp255(int v);
/* a and b mixed channel by channel, t of 256 parts b. */
uint32_t mix(uint32_t a, uint32_t b, int t);
/* The grey value of p (0..255). */
int luma(uint32_t p);
/* p with its colour strength scaled by s/256 (0 grey, 256 unchanged, above 256 stronger). */
uint32_t saturate(uint32_t p, int s);
/* How far (x, y) lies from the centre of a w x h image: 0 at the centre, 256 at the corners. */
int centre_distance(int x, int y, int w, int h);
/* A repeatable noise value -128..127 for pixel k and a seed. */
int noise(int k, int seed);
/* p lit by light q (screen blend). */
uint32_t screen(uint32_t p, uint32_t q);
/* A copy of the w x h pixels, or NULL when memory is short. */
uint32_t *copy(const uint32_t *px, int w, int h);
/* How sharply the grey changes at (x, y) toward the right and downward neighbours. */
int edge(const uint32_t *px, int x, int y, int w, int h);
/* Box blur of radius r in place, run passes times (three passes come close to a gaussian). */
void blur(uint32_t *px, int w, int h, int r, int passes);

/* The mem slot (a second image that Java puts before an effect): its pixels when it holds n, else NULL. */
uint32_t *mem_pixels(int n);

#endif
