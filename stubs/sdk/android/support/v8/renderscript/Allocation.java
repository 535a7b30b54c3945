/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript, shipped only with
 * the Android SDK build tools, not served by a registry). RenderScript is a renderer, which is not
 * rebuilt here: this is a plain stand-in that lets GuideFragment's blur step run. Only the members
 * BlurBackgroundTask calls exist; the "blur" hands the input picture through unchanged.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

	/** The pixels this allocation holds. */
	final Bitmap bitmap;

	private Allocation(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		return new Allocation(b.copy(Bitmap.Config.ARGB_8888, true));
	}

	public void copyTo(Bitmap b) {
		int w = Math.min(b.getWidth(), bitmap.getWidth());
		int h = Math.min(b.getHeight(), bitmap.getHeight());
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		b.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
