/*
 * Draws a chart of percent against time of day and estimates minutes until a percent trend reaches
 * 100 or 0. onDraw maps each sample to pixels with mapSample, draws axes and labels, then joins
 * two samples with a line, or more with cubic Bezier segments whose control points lie on the
 * slope between neighbours, ending in a dashed extension to the 0% or 100% edge. getEstimateTime
 * and the static solveTime repeat that arithmetic in minutes and percents instead of pixels.
 */
package com.evtaro.desktoppet.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PowerChart extends View {

	private Paint curvePaint = new Paint();
	private Paint dashPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint axisPaint = new Paint();
	private Path curvePath = new Path();
	private Path dashPath = new Path();
	
	/**
	 * Holds Sample objects read in list order; changing it does not redraw until the view is
	 * invalidated.
	 */
	public List samples = new ArrayList();
	
	private int marginLeft = 5;
	private int labelGap = 5;
	private int timeLabelOffset = 35;
	private int marginBottom = 5;
	private int marginTop = 50;
	private int marginRight = 50;
	

	public PowerChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initPaints();
	}

	public PowerChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}

	public PowerChart(Context context) {
		super(context);
		
		initPaints();
	}
	
	/**
	 * Each constructor calls this; the dash effect is added later in onDraw.
	 */
	private void initPaints() {
		curvePaint.setColor(0xff90c000);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(6f);
		
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setStrokeWidth(3f);
		
		dashPaint.setColor(0xff90c000);		
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(6f);
		
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(40f);
	}
	
	/**
	 * The body reads the first array as the samples' percents and the second as their minutes, the
	 * order PhoneInfoView passes them in. Returns -1 when fewer than two points are given, the
	 * arrays differ in length, or two points lie on a flat line.
	 */
	public static int solveTime(int[] minutes, int[] powers) {
		if (minutes.length < 2 || minutes.length != powers.length) {
			return -1;
		}

		// With two points the first array's values act as percents and the second's as minutes,
		// whatever the local names say. Example: first {50, 60}, second {100, 120} gives k0 = 10 /
		// 20 = 0.5, x = 60 - 60 = 0 and, rising, time = 100 / 0.5 - 120 = 80.
		if (minutes.length == 2) {
			int minute1 = minutes[0];
			int power1 = powers[0];
			int minute2 = minutes[1];
			int power2 = powers[1];

			float k0;
			if (power2 - power1 != 0) {
				// Percent per minute, as in getEstimateTime; two samples of the same minute give a
				// slope of 0.
				k0 = (float) (minute2 - minute1) / (power2 - power1);
			} else {
				k0 = 0;
			}
			int x = minute2 - (int) (k0 * power2);
			if (k0 == 0) {
				return -1;
			}

			int time;
			// Rising lines are solved for 100 and falling ones for 0, then the last point's minute
			// is subtracted to give minutes from it.
			if (k0 > 0) {
				time = (int) ((100 - x) / k0) - power2;
			} else {
				time = (int) ((0 - x) / k0) - power2;
			}

			return time;
		} else {
			// With three or more points the loop carries the control point before each inner
			// point, newY a minute and newX a percent, and returns once it reaches the
			// second-to-last index.
			int newX = 0;
			int newY = 0;
			for (int i = 0; i < minutes.length; i++) {
				int power1 = minutes[i];
				int minute1 = powers[i];
				if (i == minutes.length - 2) {
					int power2 = minutes[i + 1];
					int minute2 = powers[i + 1];
					// Point at t = 0.9 on the last segment, with weights about 0.001, 0.027, 0.243
					// and 0.729 summing to 1; the last point is both second control and end, as in
					// onDraw.
					float testY = (minute1 * 0.100000024f * 0.100000024f * 0.100000024f) + (newY * 3 * 0.9f * 0.100000024f * 0.100000024f)
										+ (minute2 * 3 * 0.9f * 0.9f * 0.100000024f) + (minute2 * 0.9f * 0.9f * 0.9f);
					float testX = (newX * 3 * 0.9f * 0.100000024f * 0.100000024f) + (power1 * 0.100000024f * 0.100000024f * 0.100000024f)
										+ (power2 * 3 * 0.9f * 0.9f * 0.100000024f) + (power2 * 0.9f * 0.9f * 0.9f);
					
					float k;
					if (minute2 - testY != 0) {
						k = (power2 - testX) / (minute2 - testY);
					} else {
						k = 0;
					}
					
					int x = power2 - (int) (minute2 * k);
					int time;
					if (k > 0) {
						time = (int) ((100 - x) / k) - minute2;
					} else {
						time = (int) ((0 - x) / k) - minute2;
					}
					
					return time;
				}

				int power2 = minutes[i + 1];
				int minute2 = powers[i + 1];
				int power3 = minutes[i + 2];
				int minute3 = powers[i + 2];
				
				float k;
				// The slope from point i to point i + 2 is the tangent at point i + 1; the next
				// control point sits a third of the way toward point i + 2's minute, by integer
				// division, on that tangent.
				if (minute3 - minute1 != 0) {
					k = (float) (power3 - power1) / (minute3 - minute1);
				} else {
					k = 0;
				}
				
				int x = power2 - (int) (minute2 * k);
				
				newY = minute2 + (minute3 - minute2) / 3;
				newX = (int) (k * newY) + x;
			}
			
			return 0;
		}
	}
	
	/**
	 * Estimates minutes until the line through the last samples reaches 100% when rising or 0%
	 * when falling; -1 with fewer than two samples, or with two samples on a flat line.
	 */
	public int getEstimateTime() {
		if (samples.size() < 2) {
			return -1;
		}

		// Example: samples (50%, minute 600) and (40%, minute 620) give k = -0.5 and x = 40 + 310
		// = 350; falling, time = -350 / -0.5 - 620 = 80 minutes.
		if (samples.size() == 2) {
			Sample sample1 = (Sample) samples.get(0);
			Sample sample2 = (Sample) samples.get(1);

			int power1 = sample1.percent;
			int minute1 = sample1.minute;
			int power2 = sample2.percent;
			int minute2 = sample2.minute;

			float k;
			if (minute2 - minute1 != 0) {
				k = (float) (power2 - power1) / (minute2 - minute1);
			} else {
				k = 0;
			}
			int x = power2 - (int) (k * minute2);
			if (k == 0) {
				return -1;
			}

			int time;
			if (k > 0) {
				time = (int) ((100 - x) / k) - minute2;
			} else {
				time = (int) ((0 - x) / k) - minute2;
			}

			return time;
		} else {
			int newX = 0;
			int newY = 0;
			// Here the power* locals hold minutes and the minute* locals hold percents.
			for (int i = 0; i < samples.size(); i++) {
				Sample sample1 = (Sample) samples.get(i);
				int power1 = sample1.minute;
				int minute1 = sample1.percent;
				if (i == samples.size() - 2) {
					Sample sample2 = (Sample) samples.get(i + 1);
					int power2 = sample2.minute;
					int minute2 = sample2.percent;
					// Curve point at t = 0.9 on the final segment; testY is its minute and testX
					// its percent.
					float testY = (power1 * 0.100000024f * 0.100000024f * 0.100000024f) + (newY * 3 * 0.9f * 0.100000024f * 0.100000024f)
										+ (power2 * 3 * 0.9f * 0.9f * 0.100000024f) + (power2 * 0.9f * 0.9f * 0.9f);
					float testX = (minute1 * 0.100000024f * 0.100000024f * 0.100000024f) + (newX * 3 * 0.9f * 0.100000024f * 0.100000024f)
										+ (minute2 * 3 * 0.9f * 0.9f * 0.100000024f) + (minute2 * 0.9f * 0.9f * 0.9f);
					
					float k;
					if (power2 - testY != 0) {
						k = (sample2.percent - testX) / (sample2.minute - testY);
					} else {
						k = 0;
					}
					
					int x = sample2.percent - (int) (sample2.minute * k);
					int time;
					if (k > 0) {
						time = (int) ((100 - x) / k) - sample2.minute;
					} else {
						time = (int) ((0 - x) / k) - sample2.minute;
					}
					
					return time;
				}

				Sample sample2 = (Sample) samples.get(i + 1);
				int power2 = sample2.minute;
				int minute2 = sample2.percent;

				Sample sample3 = (Sample) samples.get(i + 2);
				int power3 = sample3.minute;
				int minute3 = sample3.percent;

				float k;
				// The slope from sample i to sample i + 2 is the tangent at sample i + 1; newY and
				// newX match control1 in onDraw.
				if (power3 - power1 != 0) {
					k = (float) (minute3 - minute1) / (power3 - power1);
				} else {
					k = 0;
				}
				int x = minute2 - (int) (power2 * k);

				newY = power2 + (power3 - power2) / 3;
				newX = (int) (k * newY) + x;
			}
			
			return 0;
		}
	}
	
	/**
	 * Example with maxWidth 480: minute 750 gives 750 / 60 = 12 whole hours and 12 * 480 / 24 =
	 * 240 pixels past the axis; percent 25 with maxHeight 400 lands 300 pixels below marginTop.
	 */
	private Point mapSample(Sample sample, int maxWidth, int maxHeight) {
		Point point = new Point();
		point.x = (int) textPaint.measureText("100%") + marginLeft + labelGap + (sample.minute / 60 * maxWidth / 24);
		point.y = marginTop + ((100 - sample.percent) * maxHeight / 100);
		return point;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float fontHeight = (float) Math.ceil(metrics.descent - metrics.ascent) + 2;
		
		// Plot height left after the time-label line, offset and margins; e.g. height 600 with a
		// fontHeight of 50 leaves 600 - (50 + 35 + 5 + 50) = 460.
		int maxHeight = getHeight() - (int) (fontHeight + timeLabelOffset + marginBottom + marginTop);
		float yTextWidth = textPaint.measureText("100%");
		int maxWidth = getWidth() - (int) (marginLeft + yTextWidth + labelGap + marginRight);
		
		canvas.drawText("100%", marginLeft, marginTop, textPaint);
		// Placed at 80% of the plot height down, where mapSample puts a 20% sample.
		canvas.drawText("20%", marginLeft, marginTop + (maxHeight * 0.8f), textPaint);
		canvas.drawText("0%", marginLeft, marginTop + maxHeight, textPaint);
		
		canvas.drawLine(marginLeft + yTextWidth + labelGap, marginTop, marginLeft + yTextWidth + labelGap, marginTop + maxHeight, axisPaint);
		
		canvas.drawText("0:00", marginLeft + yTextWidth + labelGap, marginTop + maxHeight + timeLabelOffset, textPaint);
		canvas.drawText("6:00", marginLeft + yTextWidth + labelGap + (maxWidth / 4) - (textPaint.measureText("6:00") / 2f), marginTop + maxHeight + timeLabelOffset, textPaint);
		canvas.drawText("12:00", marginLeft + yTextWidth + labelGap + (maxWidth * 2 / 4) - (textPaint.measureText("12:00") / 2f), marginTop + maxHeight + timeLabelOffset, textPaint);
		canvas.drawText("18:00", marginLeft + yTextWidth + labelGap + (maxWidth * 3 / 4) - (textPaint.measureText("18:00") / 2f), marginTop + maxHeight + timeLabelOffset, textPaint);
		canvas.drawText("24:00", marginLeft + yTextWidth + labelGap + maxWidth - textPaint.measureText("24:00"), marginTop + maxHeight + timeLabelOffset, textPaint);
		
		canvas.drawLine(marginLeft + yTextWidth + labelGap, marginTop + maxHeight, marginLeft + yTextWidth + labelGap + maxWidth, marginTop + maxHeight, axisPaint);
		
		if (samples.size() > 1) {
			if(samples.size() == 2) {
				Point point1 = mapSample((Sample) samples.get(0), maxWidth, maxHeight);
				Point point2 = mapSample((Sample) samples.get(1), maxWidth, maxHeight);
				
				canvas.drawLine(point1.x, point1.y, point2.x, point2.y, curvePaint);
				
			} else {
				curvePath.reset();
				
				// control1 carries the outgoing control point of the previous sample into the next
				// segment; for the first segment it is the start point itself.
				Point control1 = new Point();
				for (int i = 0; i < samples.size(); i++) {
					Point point1 = mapSample((Sample) samples.get(i), maxWidth, maxHeight);
					if (i == 0) {
						curvePath.moveTo(point1.x, point1.y);
						control1.set(point1.x, point1.y);
					}
					
					if (i == samples.size() - 2) {
						Point point2 = mapSample((Sample) samples.get(i + 1), maxWidth, maxHeight);
						curvePath.cubicTo(control1.x, control1.y, point2.x, point2.y, point2.x, point2.y);
						
						// Point of the last Bezier segment at t = 0.9, used for the slope of the dashed extension
						PointF p1 = new PointF();
						p1.x = (point1.x * 0.100000024f * 0.100000024f * 0.100000024f) + (control1.x * 3 * 0.9f * 0.100000024f * 0.100000024f)
									+ (point2.x * 3 * 0.9f * 0.9f * 0.100000024f) + (point2.x * 0.9f * 0.9f * 0.9f);
						p1.y = (point1.y * 0.100000024f * 0.100000024f * 0.100000024f) + (control1.y * 3 * 0.9f * 0.100000024f * 0.100000024f)
									+ (point2.y * 3 * 0.9f * 0.9f * 0.100000024f) + (point2.y * 0.9f * 0.9f * 0.9f);
						
						float k = 0;
						if (point2.x - p1.x != 0) {
							k = (point2.y - p1.y) / (point2.x - p1.x);
						}
						
						// Pixel y at which the extension line meets x = 0.
						int x = point2.y - (int) (point2.x * k);
						
						// Pixel y grows downward, so k > 0 means the percent is falling and the
						// dash runs down to the 0% line; otherwise it runs up to the 100% line at
						// marginTop.
						if (k > 0) {
							Point dash = new Point();
							dash.y = marginTop + maxHeight;
							dash.x = (int) ((dash.y - x) / k);
							
							DashPathEffect dashPathEffect = new DashPathEffect(new float[] {5, 5, 5, 5}, 1);
							dashPaint.setPathEffect(dashPathEffect);
							dashPath.reset();
							dashPath.moveTo(point2.x, point2.y);
							dashPath.lineTo(dash.x, dash.y);
							canvas.drawPath(dashPath, dashPaint);
						} else {
							Point dash = new Point();
							dash.y = marginTop;
							dash.x = (int) ((dash.y - x) / k);
							
							DashPathEffect dashPathEffect = new DashPathEffect(new float[] {5, 5, 5, 5}, 1);
							dashPaint.setPathEffect(dashPathEffect);
							dashPath.reset();
							dashPath.moveTo(point2.x, point2.y);
							dashPath.lineTo(dash.x, dash.y);
							canvas.drawPath(dashPath, dashPaint);
						}
						
						// Ends the loop after the last segment; without it the next index would
						// fall into the else branch and read samples past the end of the list.
						break;
					} else {
						Point point2 = mapSample((Sample) samples.get(i + 1), maxWidth, maxHeight);
						Point point3 = mapSample((Sample) samples.get(i + 2), maxWidth, maxHeight);
						
						float k;
						if (point3.x - point1.x != 0) {
							k = (point3.y - point1.y) / (point3.x - point1.x);
						} else {
							k = 0;
						}
						
						int x = point2.y - (int) (point2.x * k);
						
						Point control2 = new Point();
						// Control point before point2, a third of the way back toward point1 in x,
						// on the line through point2 with slope k.
						control2.x = point2.x - ((point2.x - point1.x) / 3);
						control2.y = (int) (control2.x * k) + x;
						curvePath.cubicTo(control1.x, control1.y, control2.x, control2.y, point2.x, point2.y);
						
						// Control point after point2 on the same line, so the curve enters and
						// leaves point2 with one slope and joins smoothly.
						control1.x = point2.x + ((point3.x - point2.x) / 3);
						control1.y = (int) (control1.x * k) + x;
					}
				}
				
				canvas.drawPath(curvePath, curvePaint);
			}
		}
	}
	

	/**
	 * Inner class, so instances are made through a PowerChart, as chart.new Sample(percent,
	 * minute).
	 */
	public final class Sample {
	    public int percent;
	    public int minute;
	    
	    public Sample(int percent, int minute) {
	        this.percent = percent;
	        this.minute = minute;
	    }
	}
}
