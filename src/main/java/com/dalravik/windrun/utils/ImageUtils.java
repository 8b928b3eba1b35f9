/*
 * Builds images to share by drawing onto a new ARGB_8888 bitmap and saving it through FileUtils.
 * MakeCanvasImage copies the photo and writes the run's start time, duration, distance and speed
 * over its upper quarter. MakeTotalCanvasImage2 keeps only a horizontal band of the photo and
 * stamps the app version on it. MakeTotalCanvasImage draws a rendered View, produced by
 * convertViewToBitmap, over the full photo. Each method returns the file path that FileUtils gives
 * back.
 */
package com.dalravik.windrun.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.RunResultData;

public class ImageUtils {
	
	/**
	 * 创建Canvas图片
	 * ——  绘制运动数据
	 *
	 */
	  public static String MakeCanvasImage(Bitmap bitmap, RunResultData mRunResultData, String fileName) {
		  // 运动总距离
		  String distance = "运动总距离:"+String.format("%.2f", mRunResultData.getRunDistance())+"米";
		  String speed = String.format("%.2f", mRunResultData.getSpeed());// 运动速度
		  String total = "您本次总共运动了:"+ String.valueOf(mRunResultData.getTotalSecond())+"秒";
		  // When either the duration or the distance is 0, the average speed is replaced by a
		  // fixed sentence, so no speed figure is shown for an empty run.
		  if(mRunResultData.getTotalSecond()==0||mRunResultData.getRunDistance()==0){
			  speed = "传说中的还没开始已经结束了";
		  }else{
			  speed = "平均速度:"+speed+"分/公里";
		  }
			
		    Bitmap photo = bitmap;
		    int width = photo.getWidth();
		    int hight = photo.getHeight();
		    System.out.println("宽" + width +"高"+ hight);
		    //新建一张空白图片，用来绘制图片和带有信息的Cnavas
		    Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);

		    Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上
		    
		    Paint photoPaint = new Paint(); // 建立画笔
		    photoPaint.setDither(true); // 获取更清晰的图像采样
		    photoPaint.setFilterBitmap(true);// 过滤一些
		    Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());// 创建一个指定的新矩形的坐标
		    	    
		    Rect dst = new Rect(0, 0, width,hight);// 创建一个指定的新矩形的坐标
		    // src and dst both cover the whole photo at its own size, so this is a 1:1 copy, not a
		    // scale.
		    canvas.drawBitmap(photo, src, dst, photoPaint);// 将photo 缩放或则扩大到 dst使用的填充区photoPaint
		    

		    Paint textPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		    textPaint4.setTextSize(90);  
		    textPaint4.setTypeface(Typeface.MONOSPACE);  
		    textPaint4.setColor(Color.DKGRAY);  
		    //阴影设置
		    textPaint4.setShadowLayer(4, 4, 4, Color.GRAY);
		    // All text lines share x = width/8 and step down by height/16 from the top. For a
		    // 1600-pixel-high photo the baselines land at y 100, 200, 300 and 400. Text sizes are
		    // fixed pixel values (90 and 80) and are not scaled to the photo.
		    canvas.drawText(StringUtils.getNormalTimeString(mRunResultData.getStartTime()), width/8, hight/16, textPaint4);
		    
		    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		    textPaint.setTextSize(80);  
		    textPaint.setTypeface(Typeface.DEFAULT_BOLD);  
		    textPaint.setColor(Color.RED);  
		    canvas.drawText(total, width/8, hight/8, textPaint);  
		    
		    Paint textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		    textPaint2.setTextSize(80);  
		    textPaint2.setTypeface(Typeface.DEFAULT_BOLD);  
		    textPaint2.setColor(Color.RED);  
		    canvas.drawText(distance, width/8, hight*3/16, textPaint2);  

		    Paint textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		    textPaint3.setTextSize(80);  
		    textPaint3.setTypeface(Typeface.DEFAULT_BOLD);  
		    textPaint3.setColor(Color.RED);  
		    canvas.drawText(speed, width/8, hight/4, textPaint3);  
		    canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas
	        // 存储新合成的图片
		    canvas.restore();// 恢复canvas
		    
		    // Only the composed copy is saved; the input bitmap is not drawn on.
		    return FileUtils.saveBitmap(icon, String.valueOf(fileName));
		  }
	  
	    /**
		 * 创建活动页面加载的Cnavas图片
		 * ——  截取图片中部
		 * 加入版本号
		 *
		 */
		  public static String MakeTotalCanvasImage2(Bitmap bitmap,View noteItemView,String fileName) {
			  Bitmap photo = bitmap;
			  int width = photo.getWidth();
			  // The output is 36% of the source height, which matches the band from 30% to 66%
			  // taken below, so the copy is close to 1:1. With integer division, a 1000-pixel
			  // photo maps rows 300 to 660 into a 360-pixel result. A 999-pixel photo maps rows
			  // 299 to 659 (360 rows) into 359, a slight squeeze.
			  int hight = photo.getHeight()*36/100;
			  System.out.println("宽" + width +"高"+ hight);
			  //新建一张空白图片，用来绘制图片和带有信息的Cnavas
			  Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
			    
			  Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上
			    
			  Paint photoPaint = new Paint(); // 建立画笔
			  photoPaint.setDither(true); // 获取更清晰的图像采样
			  photoPaint.setFilterBitmap(true);// 过滤一些
			  	    
			  Rect src = new Rect(0, photo.getHeight()*30/100, photo.getWidth(), photo.getHeight()*66/100);// 创建一个指定的新矩形的坐标
			  Rect dst = new Rect(0, 0, width,hight);// 创建一个指定的新矩形的坐标
			  canvas.drawBitmap(photo, src, dst, photoPaint);// 将photo 缩放或则扩大到 dst使用的填充区photoPaint

			  Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			  textPaint.setTextSize(15);
			  textPaint.setTypeface(Typeface.MONOSPACE);  
			  textPaint.setColor(Color.WHITE);  
			  // The version name is drawn in 15-pixel white text. Its baseline sits 15 pixels
			  // above the bottom, and it starts 50 pixels in from the right edge.
			  canvas.drawText(MyApplication.getInstance().getVersionName(), width-50, hight-15, textPaint);
			  canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas

			  // 存储新合成的图片
			  canvas.restore();// 恢复canvas
			  // The returned path comes from saveFitSizeBitmap. The thumbnail, saved from the same
			  // bitmap under the same name, is not returned.
			  String iconPath = FileUtils.saveFitSizeBitmap(icon, String.valueOf(fileName),100);
			  FileUtils.saveThumbnailSizeBitmap(icon, String.valueOf(fileName),20);
			  return iconPath;
		  }
		  
		  
		  
		  /**
			 * 创建活动页面加载的Cnavas图片
			 * ——  在图片上绘制页面视图
			 *
			 */
			  public static String MakeTotalCanvasImage(Bitmap bitmap,View noteItemView,String fileName) {
				  Bitmap photo = bitmap;
				  int width = photo.getWidth();
				  int hight = photo.getHeight();
				  System.out.println("宽" + width +"高"+ hight);
				  //新建一张空白图片，用来绘制图片和带有信息的Cnavas
				  Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
				    
				  Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上
				    
				  Paint photoPaint = new Paint(); // 建立画笔
				  photoPaint.setDither(true); // 获取更清晰的图像采样
				  photoPaint.setFilterBitmap(true);// 过滤一些
				  	    
				  Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());// 创建一个指定的新矩形的坐标
				  Rect dst = new Rect(0, 0, width,hight);// 创建一个指定的新矩形的坐标
				  canvas.drawBitmap(photo, src, dst, photoPaint);// 将photo 缩放或则扩大到 dst使用的填充区photoPaint
				  // The view is laid out at the composed bitmap's size, which equals the photo's.
				  // Reusing src for its drawing cache therefore covers the whole view and draws it
				  // over the photo.
				  Bitmap databitmap =  convertViewToBitmap(icon,noteItemView);
				  canvas.drawBitmap(databitmap, src, dst, photoPaint);// 将页面视图绘制到 dst使用的填充区photoPaint
				  
				  canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas

			        // 存储新合成的图片
				    canvas.restore();// 恢复canvas
				    // As in MakeTotalCanvasImage2, only the saveFitSizeBitmap path is returned.
				    String iconPath = FileUtils.saveFitSizeBitmap(icon, String.valueOf(fileName),100);
				    FileUtils.saveThumbnailSizeBitmap(icon, String.valueOf(fileName),20);
				    return iconPath;
			  }
		/**
		 * 将view 转换为bitmap
		 */
		 public static Bitmap convertViewToBitmap(Bitmap bitmap, View view) {
			 // layout forces the view to the bitmap's width and height without a measure pass, so
			 // the view is drawn at that size whatever its own layout params say.
			 view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());  
		     view.buildDrawingCache();  
		     // The returned bitmap is the view's drawing cache, held by the view rather than the
		     // caller. It shows the view as it was when buildDrawingCache ran.
		     return view.getDrawingCache();
		 }
	  
}
