// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend:
// only what the chart fragments call (the legend is switched off; it is not drawn).
package com.github.mikephil.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
