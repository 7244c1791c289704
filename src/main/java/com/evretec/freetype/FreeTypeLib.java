/*
 * Declares native font-loading and glyph bitmap calls from FreeTypelib, which is loaded when the
 * class initializes.
 */
package com.evretec.freetype;

public class FreeTypeLib {
	static {
		System.loadLibrary("FreeTypelib");
	}
	public native int init(String ttfPathString);
	public native int deinit();
	public native byte[] getCharMonoBitmap(int index, int fontSize);
}
