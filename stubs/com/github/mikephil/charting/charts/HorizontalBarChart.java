// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.HorizontalBarChart: a small renderer.
// It keeps what it is given (data, axis settings, the value-selected listener) and draws the bars from left
// to right with x index 0 at the bottom (as the real chart does) and the x labels on the left. The app turns
// touch off, so no bar is ever selected and the listener is only kept.
// A ViewGroup, like the real chart (the callers use setClipToPadding).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class HorizontalBarChart extends ViewGroup {

	private BarData data;
	private OnChartValueSelectedListener listener;
	private XAxis xAxis = new XAxis();
	private YAxis axisLeft = new YAxis();
	private YAxis axisRight = new YAxis();
	private Legend legend = new Legend();
	private ViewPortHandler viewPortHandler = new ViewPortHandler();
	private String description = "";
	private String noDataText = "No chart data available.";
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private boolean pinchZoom;
	private boolean scaleXEnabled = true;
	private boolean scaleYEnabled = true;
	private boolean drawGridBackground = true;
	private boolean touchEnabled = true;
	private int maxVisibleValueCount = 100;
	private float extraBottomOffset;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	/** 所持的数据（2.x 的 Chart.getData()） */
	public BarData getData() {
		return data;
	}

	/**
	 * The listener is only kept, and this stub never calls it, whereas the real chart calls it
	 * when a bar is tapped with touch on.
	 */
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		this.listener = l;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * The description, bar shadow, value-above-bar, zoom, scale, grid background, touch and
	 * max-visible-count settings are stored but never read by onDraw, so unlike the real chart
	 * none of them changes what is drawn.
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}

	public void setNoDataText(String text) {
		this.noDataText = text;
	}

	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		this.drawValueAboveBar = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setScaleXEnabled(boolean enabled) {
		this.scaleXEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		this.scaleYEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		this.maxVisibleValueCount = count;
	}

	public void setExtraBottomOffset(float offset) {
		this.extraBottomOffset = offset;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	private float rowHeight() {
		return (getHeight() - extraBottomOffset) / (float) data.getXVals().length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		if (data == null || data.getXVals().length == 0) {
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextSize(12 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		String[] xVals = data.getXVals();
		float rowH = rowHeight();

		// 左侧的 x 标签
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(xAxis.getTypeface());
		paint.setTextSize(xAxis.getTextSize() * density);
		float labelWidth = 0;
		for (String s : xVals) {
			labelWidth = Math.max(labelWidth, paint.measureText(s));
		}
		labelWidth += 4 * density;
		paint.setColor(Color.WHITE);
		for (int i = 0; i < xVals.length; i += xAxis.getLabelsToSkip() + 1) {
			float centerY = getHeight() - extraBottomOffset - (i + 0.5f) * rowH;
			canvas.drawText(xVals[i], 0, centerY + paint.getTextSize() / 3, paint);
		}
		paint.setColor(xAxis.getAxisLineColor());
		paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
		canvas.drawLine(labelWidth, 0, labelWidth, getHeight() - extraBottomOffset, paint);

		// 条与数值
		float max = 0;
		for (IBarDataSet set : data.getDataSets()) {
			for (int i = 0; i < xVals.length; i++) {
				BarEntry e = set.getEntryForXIndex(i);
				if (e != null) {
					max = Math.max(max, e.getVal());
				}
			}
		}
		// Bars are scaled from zero to the largest value only, ignoring both y axes; the real
		// chart scales them to its y-axis range and also draws negative values.
		if (max <= 0) {
			return;
		}
		paint.setTextSize(data.getValueTextSize() * density);
		float valueRoom = paint.measureText("0000.00") + 4 * density;
		float barRoom = getWidth() - labelWidth - valueRoom;
		ValueFormatter f = data.getValueFormatter();
		for (int d = 0; d < data.getDataSets().size(); d++) {
			IBarDataSet set = data.getDataSets().get(d);
			for (int i = 0; i < xVals.length; i++) {
				BarEntry e = set.getEntryForXIndex(i);
				if (e == null) {
					continue;
				}
				float top = getHeight() - extraBottomOffset - (i + 1) * rowH;
				float space = rowH * set.getBarSpace() / 2;
				float right = labelWidth + barRoom * e.getVal() / max;
				paint.setColor(set.getColor(i));
				canvas.drawRect(labelWidth, top + space, right, top + rowH - space, paint);
				String text = f != null ? f.getFormattedValue(e.getVal(), e, d, viewPortHandler)
						: String.valueOf(e.getVal());
				paint.setColor(data.getValueTextColor());
				canvas.drawText(text, right + 2 * density, top + rowH / 2 + paint.getTextSize() / 3, paint);
			}
		}
	}
}
