/*
 * Stand-in for the RChart chart renderer (com.java4less.rchart), a commercial library that no
 * registry serves: just the members this app calls.
 */
package com.java4less.rchart.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.java4less.rchart.Chart;

/** A view the size of its chart that draws the SERIE_DATA_1 values as a plain line. */
public class ChartPanel extends View {
	private Chart chart;

	public ChartPanel(Context context) {
		super(context);
	}

	public Chart getChart() {
		return chart;
	}

	public void setChart(Chart chart) {
		this.chart = chart;
		postInvalidate();
	}

	/** The values of SERIE_DATA_1, written "a|b|c|". */
	public float[] getValues() {
		String data = chart == null ? null : chart.getParameter("SERIE_DATA_1");
		if (data == null || data.length() == 0) {
			return new float[0];
		}
		String[] parts = data.split("\\|");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Float.parseFloat(parts[i]);
		}
		return values;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (chart == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(chart.getWidth(), chart.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] values = getValues();
		if (values.length == 0) {
			return;
		}
		float min = values[0], max = values[0];
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		float range = max > min ? max - min : 1;
		float w = getWidth(), h = getHeight(), pad = 10;
		float step = values.length > 1 ? (w - 2 * pad) / (values.length - 1) : 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		canvas.drawColor(Color.rgb(224, 224, 224));
		for (int i = 0; i < values.length; i++) {
			float x = pad + i * step;
			float y = h - pad - (values[i] - min) / range * (h - 2 * pad);
			canvas.drawCircle(x, y, 3, paint);
			if (i > 0) {
				canvas.drawLine(pad + (i - 1) * step,
						h - pad - (values[i - 1] - min) / range * (h - 2 * pad), x, y, paint);
			}
		}
	}
}
