package com.dalravik.windrun.imagepickertool.util;

/**
 * 相册中的一张图片
 */
public class ImageItem {
}
