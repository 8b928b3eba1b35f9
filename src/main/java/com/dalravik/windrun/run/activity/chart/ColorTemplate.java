package com.dalravik.windrun.run.activity.chart;

/**
 * 统计图表的柱状颜色
 */
public class ColorTemplate {

	/** Material 配色：绿、黄、红、蓝 */
	public static final int[] MATERIAL_COLORS = { 0xFF2ECC71, 0xFFF1C40F, 0xFFE74C3C, 0xFF3498DB };

}
