/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript, shipped only with
 * the Android SDK build tools, not served by a registry). RenderScript is a renderer, which is not
 * rebuilt here: this is a plain stand-in that lets GuideFragment's blur step run. Only the members
 * BlurBackgroundTask calls exist; the "blur" hands the input picture through unchanged.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
	}

	public void setInput(Allocation in) {
		input = in;
	}

	/** Writes the input's pixels to the output, unblurred. */
	public void forEach(Allocation out) {
		input.copyTo(out.bitmap);
	}
}
