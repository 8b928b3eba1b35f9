// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.highlight.Highlight: which bar is selected.
// Only its type is used (OnChartValueSelectedListener.onValueSelected); the app never selects a bar.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
