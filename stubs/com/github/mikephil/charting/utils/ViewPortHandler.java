// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ViewPortHandler:
// only a type here (the ValueFormatter receives it; the callers do not use it).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
