/* Stands in for the POS terminal's libFreeTypelib.so (glyph rasteriser for com.evretec.freetype.FreeTypeLib);
 * hands on to FreeType (Debian libfreetype-dev). */
#include <jni.h>
#include <stdlib.h>
#include <ft2build.h>
#include FT_FREETYPE_H

static FT_Library lib;
static FT_Face face;

static void done_face(void) {
    if (face) FT_Done_Face(face);
    face = NULL;
}

/* Loads the face at path; 0 on success, else FreeType's error code. */
JNIEXPORT jint JNICALL Java_com_evretec_freetype_FreeTypeLib_init(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL) return -1;
    if (!lib && FT_Init_FreeType(&lib)) return -1;
    done_face();
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FT_Error err = FT_New_Face(lib, p, 0, &face);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (err) face = NULL;
    return err;
}

JNIEXPORT jint JNICALL Java_com_evretec_freetype_FreeTypeLib_deinit(JNIEnv *env, jobject self) {
    done_face();
    return 0;
}

/* The glyph of character code `index` in a fontSize x fontSize cell, 1 bpp, MSB first, rows packed
 * back to back: dot (x, y) is bit x + fontSize * y. The baseline sits at the cell's ascent share.
 * As on the terminal's fonts, codes below 0x100 are half-width: wider glyphs are narrowed to fit. */
JNIEXPORT jbyteArray JNICALL Java_com_evretec_freetype_FreeTypeLib_getCharMonoBitmap(JNIEnv *env, jobject self,
        jint index, jint fontSize) {
    if (!face || fontSize <= 0) return NULL;
    int cell = index < 0x100 ? fontSize / 2 : fontSize;
    if (FT_Set_Pixel_Sizes(face, 0, fontSize) || FT_Load_Char(face, index, FT_LOAD_DEFAULT)) return NULL;
    long adv = face->glyph->advance.x >> 6;
    if (adv > cell && FT_Set_Pixel_Sizes(face, fontSize * cell / adv, fontSize)) return NULL;
    if (FT_Load_Char(face, index, FT_LOAD_RENDER | FT_LOAD_TARGET_MONO | FT_LOAD_MONOCHROME)) return NULL;
    FT_GlyphSlot g = face->glyph;
    long asc = face->size->metrics.ascender >> 6, desc = -(face->size->metrics.descender >> 6);
    int base = asc + desc > 0 ? (int) (fontSize * asc / (asc + desc)) : fontSize;
    int len = (fontSize * fontSize + 7) / 8;
    unsigned char *out = calloc(len, 1);
    if (!out) return NULL;
    FT_Bitmap *bm = &g->bitmap;
    for (unsigned int r = 0; r < bm->rows; r++) {
        int y = base - g->bitmap_top + (int) r;
        if (y < 0 || y >= fontSize) continue;
        const unsigned char *row = bm->buffer + (long) r * bm->pitch;
        for (unsigned int c = 0; c < bm->width; c++) {
            int x = g->bitmap_left + (int) c;
            if (x < 0 || x >= fontSize) continue;
            int on = bm->pixel_mode == FT_PIXEL_MODE_MONO ? row[c >> 3] & (0x80 >> (c & 7)) : row[c] >= 128;
            if (on) { int bit = x + fontSize * y; out[bit >> 3] |= 0x80 >> (bit & 7); }
        }
    }
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr) (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) out);
    free(out);
    return arr;
}
