/*
 * Runnable that GuideFragment posts after building its layout. It snapshots the fragment's root
 * view through the drawing cache, hides the background layer, and blurs the snapshot with
 * RenderScript's intrinsic blur at radius 25. It then sets the result as bgView's background,
 * reveals the contents layer and shows the current guide page. It reads the fragment's
 * package-visible view fields directly, so onCreateView must have set them before this runs.
 */
package com.evtaro.desktoppet.business.guide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

final class BlurBackgroundTask
    implements Runnable
{

    final GuideFragment fragment;

    BlurBackgroundTask(GuideFragment guidefragment)
    {
        fragment = guidefragment;
    }

    @Override
    public final void run()
    {
        fragment.contentView.setDrawingCacheEnabled(true);
        // The snapshot is taken before backgroundView is hidden, so the cached image still
        // includes it.
        Bitmap drawingCache = fragment.contentView.getDrawingCache();
        fragment.backgroundView.setVisibility(8);
        View view = fragment.bgView;
        Resources resources = fragment.getResources();
        GuideFragment guidefragment = fragment;
        // The output bitmap has the snapshot's size, and its four-byte ARGB_8888 pixels match the
        // U8_4 element given to the blur.
        Bitmap blurredBitmap = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        RenderScript renderscript = RenderScript.create(guidefragment.getActivity().getApplicationContext());
        ScriptIntrinsicBlur scriptintrinsicblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
        Allocation input = Allocation.createFromBitmap(renderscript, drawingCache);
        Allocation output = Allocation.createFromBitmap(renderscript, blurredBitmap);
        scriptintrinsicblur.setRadius(25F);
        scriptintrinsicblur.setInput(input);
        scriptintrinsicblur.forEach(output);
        output.copyTo(blurredBitmap);
        // Once the pixels are copied out, the snapshot is recycled and the RenderScript context
        // destroyed; only blurredBitmap stays in use.
        drawingCache.recycle();
        renderscript.destroy();
        BitmapDrawable bitmapdrawable = new BitmapDrawable(resources, blurredBitmap);
        view.setBackgroundDrawable(bitmapdrawable);
        // Contents become visible only after the blurred background is in place.
        fragment.contentsView.setVisibility(0);
        GuideFragment.showCurrentPage(fragment);
    }
}
