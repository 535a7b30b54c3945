package com.evtaro.desktoppet.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the assigned svg picture; nothing is drawn while svg is null.
 */
public class SVGDispView extends View {

	public com.vector.svg.render.SvgPicture svg;
	
	public SVGDispView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SVGDispView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVGDispView(Context context) {
		super(context);
	}
	
	public com.vector.svg.render.SvgPicture getSvg() {
		return svg;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(svg != null)
		{
			// Nothing here triggers a redraw; a caller setting svg has to invalidate the view.
			svg.draw(canvas);
		}
	}
}
