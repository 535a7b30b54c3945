/*
 * A view that renders the SVG held in its public svg field, drawing nothing while the field is
 * null.
 */
package com.evtaro.desktoppet.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.caverock.androidsvg.SVG;

public class SVGDispView extends View {

	public SVG svg;
	
	public SVGDispView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SVGDispView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVGDispView(Context context) {
		super(context);
	}
	
	public SVG getSvg() {
		return svg;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Assigning svg does not redraw; the caller must invalidate the view to show a new
		// picture.
		if(svg != null)
		{
			svg.renderToCanvas(canvas);
		}
	}
}
