/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript, shipped only with
 * the Android SDK build tools, not served by a registry). RenderScript is a renderer, which is not
 * rebuilt here: this is a plain stand-in that lets GuideFragment's blur step run. Only the members
 * BlurBackgroundTask calls exist; the "blur" hands the input picture through unchanged.
 */
package android.support.v8.renderscript;

public class Element {

	private Element() {
	}

	/** The 4 x 8-bit (RGBA) element. */
	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
