/*
 * Manages locally stored ads through DbHelper and image files under FileUtils.SDPATH_AD. Each
 * image is named from the ad's id and update time, and both the save-path builder and the display
 * picker build that same name. The picker keeps only ads whose time window holds the current time.
 * It rotates through them using a showing index stored in the single AdvertisementSetting row
 * tagged "ad", and it saves the advanced index after every pick. The service check reads the same
 * row to decide whether to restamp it and start HandleAdService.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.dalravik.windrun.bean.Advertisement;
import com.dalravik.windrun.bean.AdvertisementSetting;
import com.dalravik.windrun.component.service.HandleAdService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *广告获取助手类
 */
public class AdvertisementHelper {

	/**获取广告的间隔**/
	private static final int checkUpdateInterval = 0;

	/**
	 * Clears both the database rows and the image directory, so no image is left without a record
	 * and no record without an image.
	 */
	public static void deleteAllAds(Context ct){
		DbHelper.getInstance(ct).deleteAll(Advertisement.class);
		FileUtils.deleteDirByPath(FileUtils.SDPATH_AD);
	}

	/**
	 * 保存显示这个广告的广告设置信息
	 * @param ct
	 * @param ad
	 */
	public static void saveSetting(Context ct, AdvertisementSetting ad){
		DbHelper.getInstance(ct).saveOrUpdate(ad);
	}

	/**
	 * 获取广告图片的保存路径，文件不存在时先创建
	 * @param ad
	 * @return 图片文件路径
	 */
	public static String getDownImageFilePath(Advertisement ad){
		String filePath = FileUtils.SDPATH_AD;
		File dirFirstFile = new File(filePath);//将要保存图片的路径
		if(!dirFirstFile.exists()){
			dirFirstFile.mkdirs();
		}
		// The file name must match the path built in getShowingImagePath. For example, id 12 with
		// update time 1500 gives "/12_1500.JPEG".
		String fileName = "/" + ad.getId() + "_" + ad.getUpdate_time() + ".JPEG";
		File imageFile = new File(filePath, fileName);
		// An empty file is created up front, so the returned path already exists before any image
		// data is written to it.
		if(!imageFile.exists())
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				LogUtils.e("file create failled due to:" + e.getMessage());
			}
		String savingAdPath = imageFile.getPath();
		return savingAdPath;
	}

	/**
	 * 获去当前广告历史中有用的广告（删除没有下载或者过期的广告）
	 * @return
	 */
	private static List<Advertisement> getUseFullShowAdDatas(Context ct){
		List<Advertisement> showAds = new ArrayList<Advertisement>();
		// The empty list made above is replaced here. DbHelper.search returns null on a database
		// error, so the null check below is needed.
		showAds = DbHelper.getInstance(ct).search(Advertisement.class);
		if(showAds != null && showAds.size() > 0){
			// The loop walks backwards so that remove(i) does not shift entries that have not been
			// checked yet.
			for(int i = showAds.size() - 1; i >= 0; i--){
				int currentTime = (int) (System.currentTimeMillis() / 1000  );
				// The start and end times are stored as strings of seconds. A value that is not
				// numeric throws NumberFormatException out of this method.
				int start_time = Integer.parseInt(showAds.get(i).getStart_time());
				int end_time = Integer.parseInt(showAds.get(i).getEnd_time());
				// A zero bound counts as unset and drops the ad, as does a window that does not
				// contain now. With start 100 and end 200, an ad is kept at 150 and removed at
				// 250.
				if(start_time == 0 || end_time == 0 || start_time > currentTime || end_time < currentTime)
					showAds.remove(i);
			}
		}
		return showAds;
	}

	/**
	 * 更新显示的广告
	 * @param ct
	 * @return
	 */
	public static Advertisement getShowingImagePath(Context ct){
		List<Advertisement> showAds = getUseFullShowAdDatas(ct);
		if(showAds != null && showAds.size() > 0){
			AdvertisementSetting ads = (AdvertisementSetting) DbHelper.getInstance(ct).searchOneByCriteria(AdvertisementSetting.class, "functionTag", "ad");
			// With no "ad" setting row, the method returns null and no index is advanced.
			// Otherwise the stored index is taken modulo the list size; for example, index 7 with
			// 3 ads shows position 1.
			if(ads != null){
				//循环取下一个广告显示
				int showIndex = ads.getShowingIndex() % showAds.size();
				LogUtils.d("显示的Index是：" + ads.getShowingIndex());
				Advertisement ad_show = null;

				String showImagePath = FileUtils.SDPATH_AD + "/" + showAds.get(showIndex).getId() + "_" + showAds.get(showIndex).getUpdate_time() + ".JPEG";
				// If the image for the chosen ad is not on disk, the method returns null for this
				// call. The index still advances below, so the next call tries the next ad.
				if(FileUtils.fileIsExists(showImagePath)){
					ad_show = showAds.get(showIndex);
					ad_show.setFilePath(showImagePath);
				}
				ads.setShowingIndex(ads.getShowingIndex() + 1);
				// The advanced index is saved before returning, so the rotation carries across
				// calls and app restarts.
				AdvertisementHelper.saveSetting(ct, ads);
				return ad_show;
			}
		}
		return null;
	}

	/**
	 * Converts a difference in seconds to minutes. For example, 1060 minus 1000 gives 1.0.
	 */
	private static float getPassedTime(int time, int checkTime){
		return (time - checkTime)/ 60.0f ;
	}

	/**
	 * 判断启动广告服务：检测服务
	 * @param ct
	 */
	public static void checkShouldOpenAdService(Context ct){
		AdvertisementSetting ads = (AdvertisementSetting) DbHelper.getInstance(ct).searchOneByCriteria(AdvertisementSetting.class, "functionTag", "ad");
		// checkUpdateInterval is 0, so the check is skipped only when no time has passed since the
		// stored timestamp and the download state is 1. For example, last update 1000 and now 1060
		// gives 1.0 minute, which is greater than 0, so the service starts.
		if(ads != null && getPassedTime((int) (System.currentTimeMillis() / 1000), ads.getLastUpDataTime()) <= checkUpdateInterval && ads.getDownLoadState() == 1){
			String t = "";
			t += ads == null ? "广告不存在" : "广告存在";
			t+= "-离上次广告监测："+ getPassedTime((int) (System.currentTimeMillis() / 1000), ads.getLastUpDataTime()) +"分钟";
			LogUtils.d("" + t);
		}else{
			// A missing row is replaced by a new setting tagged "ad", so the lookup by functionTag
			// finds it next time.
			if(ads == null){
				ads = new AdvertisementSetting();
				ads.setFunctionTag("ad");
			}
			// The whole AdvertisementSetting table is dropped before the save, so this object with
			// its new timestamp replaces every earlier row. drop reports failure only through its
			// return value, which is ignored here.
			DbHelper.getInstance(ct).drop(AdvertisementSetting.class);
			ads.setLastUpDataTime((int) (System.currentTimeMillis() / 1000));
			DbHelper.getInstance(ct).save(ads);
			// The timestamp is saved before the service starts, so the next check measures from
			// this start.
			ct.startService(new Intent(ct, HandleAdService.class));
		}
	}

}
