/*
 * Speaks running prompts by joining short raw-resource audio clips into a queue and playing them
 * one after another. Each public trigger first checks the stored run setting. It then calls a list
 * builder, which clears urls, resets playTag and appends clip URIs; getAllIntNumURI turns integers
 * into digit and place-unit clips. The trigger then stops any clip still playing, requests
 * transient audio focus and calls playMedia, whose completion callback moves playTag forward until
 * the queue ends and then releases focus. urls, playTag and mediaPlayer are shared by every call,
 * so a new trigger replaces the queue that is playing.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.RunSetting;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RunVoiceHelper implements OnAudioFocusChangeListener {
	/**
	 * One player is reused for every clip and every prompt; playMedia resets it before loading
	 * each clip.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * The play queue of android.resource URIs, in speaking order; each builder rebuilds it from
	 * empty.
	 */
	private List<Uri> urls = new ArrayList<Uri>();
	private Context context;
	private AudioManager mAudioManager;
	/**
	 * Index in urls of the clip now playing. Each builder sets it back to 0, and the completion
	 * callback raises it by one per finished clip.
	 */
	private int playTag = 0;
	private boolean isplaying = false;
	private static RunVoiceHelper instance;

	private RunVoiceHelper() {
	}

	public RunVoiceHelper(Context ct) {
		this.context = ct;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Creates the shared instance lazily on the first call and keeps that call's context; contexts
	 * passed later are ignored.
	 */
	public static RunVoiceHelper getInstance(Context ct) {
		if (instance == null) {
			instance = new RunVoiceHelper(ct);
		}
		return instance;
	}

	/**
	 * 当完成一个指定范围跑步时候的声音
	 * 
	 * @param tagdistance
	 */
	public void MakeFinishTagDistanceSound(Float tagdistance) {
		// Nothing is built or played unless the run setting's runSound is non-zero; with it at 0,
		// urls and the player stay as they were.
		RunSetting rs = CaculateDataUtils.getRunSetting(MyApplication
				.getInstance());
		if (rs.getRunSound() != 0) {
			// Order matters: the queue is rebuilt first, so playMedia starts from clip 0 of the
			// new prompt after any running clip is stopped.
			this.getTagDistanceSoundList(tagdistance);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			requestFocus();
			playMedia();
		}
	}

	/**
	 * 当完成一次指定时间的跑步时候的声音
	 * 
	 * @param totalsec
	 */
	public void MakeFinishTagTimeSound(int totalsec) {
		// Same gate and sequence as the distance prompt, but the queue comes from
		// getTagTimeSoundList.
		RunSetting rs = CaculateDataUtils.getRunSetting(MyApplication
				.getInstance());
		if (rs.getRunSound() != 0) {
			this.getTagTimeSoundList(totalsec);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			requestFocus();
			playMedia();
		}
	}

	/**
	 * 当完成一次指定时长跑动报的时间 目前统一格式 "恭喜，你已跑动x小x分钟"
	 * 
	 * @param totalsec
	 */
	private void getTagTimeSoundList(int totalsec) {
		// Clearing urls and zeroing playTag together keeps clips from the previous prompt out of
		// this one and starts playback at its first clip.
		urls.clear();
		playTag = 0;
		Uri gongxi = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.gongxi);
		Uri good = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.good);
		urls.add(gongxi);// 恭喜
		// Only hours and minutes are spoken here, so 3725 s gives gongxi, one, hour, two, min,
		// good.
		addHourAndMinSound(totalsec);// 一小时二十分钟
		urls.add(good);// 跑得很好！
	}

	/**
	 * 中间插入的 小时和分钟 比如: "一小时二十分钟"
	 * 
	 * @param totalsec
	 */
	private void addHourAndMinSound(int totalsec) {
		// Seconds are dropped; any totalsec below 60 adds no clips, so only gongxi and good are
		// queued.
		int hour = totalsec / 3600;
		int min = (totalsec - hour * 3600) / 60;
		if (hour > 0) {
			this.getAllIntNumURI(hour, false);
			Uri hournum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.hour);
			urls.add(hournum);
		}
		if (min > 0) {
			this.getAllIntNumURI(min, false);
			Uri minnum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.min);
			urls.add(minnum);
		}
	}

	/**
	 * 获得指定跑动完成时候的提示音列表 目前： "恭喜，你已累计跑动x点x公里"
	 * 
	 * @param tagdistance
	 */
	private void getTagDistanceSoundList(Float tagdistance) {
		urls.clear();
		playTag = 0;
		// single sound
		Uri gongxi = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.gongxi);
		Uri porint = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.point);
		Uri km = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.km);
		// get sound url by integer number
		int firstIntgerNum = (int) (1.0f * tagdistance);
		int firstdotNum = Math.round((tagdistance - (float) firstIntgerNum) * 10.0f);
		urls.add(gongxi);// 恭喜
		this.getAllIntNumURI(firstIntgerNum, false);// x
		urls.add(porint);// .
		this.getAllIntNumURI(firstdotNum, false);// x
		urls.add(km);// 公里
	}

	/**
	 * 获得跑动类型为 跑动式的音频列表
	 * 
	 * @param distanceTag
	 *            当前跑动的距离
	 * @param totalsec
	 *            当前总用时
	 * @param lastsec
	 *            最后一公里用时
	 */
	public void getSoundList(int type, int distanceTag, int totalsec, int lastsec) {
		// Types 0, 2, 3 and 4 queue one fixed clip, and type 1 builds the full progress report.
		// Any other type leaves urls empty, and playMedia's urls.get(0) then throws inside its
		// try, which only logs.
		urls.clear();
		playTag = 0;
		switch (type) {
		case 0:// 开始锻炼
			Uri start = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.start);
			urls.add(start);
			break;
		case 1:// 跑动模式
				// single sounds
			Uri have_already = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.have_already);
			Uri kilometer = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.km);
			Uri speedtime = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.speedtime);
			Uri nearbyonemile = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.nearbyonemile);
			Uri comeon = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.comeon);
			// ---生成urls
			urls.add(have_already);// 已跑动：
			this.getAllIntNumURI(distanceTag, false);// x
			urls.add(kilometer);// 公里
			urls.add(speedtime);// ,总用时：
			addtotalTimSound(totalsec);// x分x秒
			// The last-kilometre part is added only after more than one kilometre and with a
			// positive split time; it reuses the speedtime clip before the split.
			if (distanceTag > 1 && lastsec > 0) {// 最后一公里用时：
				urls.add(nearbyonemile);
				urls.add(speedtime);
				addLastOneKmTimeSound(lastsec);// x分x秒
			}
			urls.add(comeon);// 加油，你很棒
			break;
		case 2:// 结束锻炼
			Uri end = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.end);
			urls.add(end);
			break;
		case 3:// 暂停跑步
			Uri stop = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.stoprun);
			urls.add(stop);
			break;
		case 4:// 重新开始
			Uri recover = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.recover);
			urls.add(recover);
			break;
		}
	}

	/**
	 * 添加最后一公里 用时 的提示音
	 * 
	 * @param lastsec
	 */
	private void addLastOneKmTimeSound(int lastsec) {
		// Splits lastsec into hours, minutes and seconds. Hours and minutes are skipped when zero,
		// but seconds are always spoken: 125 gives two, min, five, sec, and 120 gives two, min,
		// zero, sec.
		int hour = lastsec / 3600;
		int min = (lastsec - hour * 3600) / 60;
		int sec = lastsec - hour * 3600 - min * 60;
		if (hour > 0) {
			this.getAllIntNumURI(hour, false);
			Uri hournum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.hour);
			urls.add(hournum);
		}
		if (min > 0) {
			this.getAllIntNumURI(min, false);
			Uri minnum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.min);
			urls.add(minnum);
		}
		this.getAllIntNumURI(sec, false);
		Uri secnum = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.sec);
		urls.add(secnum);
	}

	/**
	 * 添加总计跑动时长的 音频源
	 * 
	 * @param totalsec
	 */
	private void addtotalTimSound(int totalsec) {
		// Same split as the last-kilometre time, applied to the whole run: 3725 gives one, hour,
		// two, min, five, sec.
		int hour = totalsec / 3600;
		int min = (totalsec - hour * 3600) / 60;
		int sec = totalsec - hour * 3600 - min * 60;
		if (hour > 0) {
			this.getAllIntNumURI(hour, false);
			Uri hournum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.hour);
			urls.add(hournum);
		}
		if (min > 0) {
			this.getAllIntNumURI(min, false);
			Uri minnum = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.min);
			urls.add(minnum);
		}
		this.getAllIntNumURI(sec, false);
		Uri secnum = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.sec);
		urls.add(secnum);
	}

	/**
	 * 将数字tag 转化成mp3 uri 并将转化的音频添到urls中 ,当前支持最多为五位数的数字，万以上的以
	 * 万为单位，千到万 以千为单位，百到千 以百为单位，十到百以十为单位，零到九以零到九的数字单位 showAppendZero 为 true 时先补"零"
	 */
	private void getAllIntNumURI(int tag, boolean showAppendZero) {
		if (showAppendZero) {
			Uri zero = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.zero_voice);
			urls.add(zero);
		}
		// Only the highest non-zero place is handled in each call; the remainder is spoken by a
		// recursive call. For example, 12345 gives one, wan, then 2345 gives two, thousand, and so
		// on down to five.
		boolean fivePozitionNum = tag / 10000 > 0;
		boolean fourPozitionNum = tag / 1000 > 0;
		boolean threePozitionNum = tag / 100 > 0;
		boolean twoPozitionNum = tag / 10 > 0;

		if (fivePozitionNum) {
			int five = tag / 10000;
			int rest = tag % 10000;
			getOneToNieNum(five);
			Uri wan = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.wan);
			urls.add(wan);
			// A zero clip is inserted when the remainder skips the next place down. For 10005,
			// rest = 5 and 5/1000 == 0, so the result is one, wan, zero, five. For 10050 it is
			// one, wan, zero, five, ten.
			if (rest != 0) {
				if (rest / 1000 == 0) {
					this.getAllIntNumURI(rest, true);
				} else {
					this.getAllIntNumURI(rest, false);
				}
			}
		} else if (fourPozitionNum) {
			int four = tag / 1000;
			int rest = tag % 1000;
			getOneToNieNum(four);
			Uri thousand = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.thousand);
			urls.add(thousand);
			if (rest != 0) {
				if (rest / 100 == 0) {
					this.getAllIntNumURI(rest, true);
				} else {
					this.getAllIntNumURI(rest, false);
				}
			}
		} else if (threePozitionNum) {
			int three = tag / 100;
			int rest = tag % 100;
			getOneToNieNum(three);
			Uri hundred = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.hundred);
			urls.add(hundred);
			if (rest != 0) {
				// 305 gives three, hundred, and then, since 5/10 == 0, zero, five.
				if (rest / 10 == 0) {
					this.getAllIntNumURI(rest, true);
				} else {
					this.getAllIntNumURI(rest, false);
				}
			}
		} else if (twoPozitionNum) {
			int two = tag / 10;
			int rest = tag % 10;
			// -----十-------
			getOneToNieNum(two);
			Uri ten = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.ten);
			urls.add(ten);
			// The units digit always directly follows the tens, so it never gets a zero: 12 gives
			// one, ten, two, and 10 gives one, ten.
			if (rest != 0) {
				this.getAllIntNumURI(rest, false);
			}
		} else {
			// Single digits, 0 included, map straight to their clip, so a tag of 0 queues the zero
			// clip.
			getOneToNieNum(tag);
		}
	}

	/**
	 * Appends the clip for one digit from 0 to 9; every branch of getAllIntNumURI ends up here for
	 * its digits.
	 */
	private void getOneToNieNum(int num) {
		Uri numUrl = null;
		switch (num) {
		// integer number
		case 0:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.zero_voice);
			break;
		case 1:

			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.one_voice);
			break;
		case 2:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.two_voice);
			break;
		case 3:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.three_voice);
			break;
		case 4:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.four_voice);
			break;
		case 5:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.five_voice);

			break;
		case 6:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.six_voice);
			break;
		case 7:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.seven_voice);
			break;
		case 8:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.eight_voice);
			break;
		case 9:
			numUrl = Uri.parse("android.resource://" + context.getPackageName()
					+ "/" + R.raw.nine_voice);
			break;
		}
		urls.add(numUrl);
	}

	public void MakeSound(int type) {
		// Type 1, the progress report that reads distance and times, is ignored here and only
		// plays through the four-argument overload.
		if (type != 1) {
			this.MakeSound(type, 0, 0, 0);
		}
	}

	public void MakeSound(int type, int distance, int totalsec, int lastsec) {
		RunSetting rs = CaculateDataUtils.getRunSetting(MyApplication
				.getInstance());
		// Same runSound gate and build, stop, focus, play order as the other triggers.
		if (rs.getRunSound() != 0) {
			this.getSoundList(type, distance, totalsec, lastsec);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			requestFocus();
			playMedia();
		}
	}

	private void playMedia() {
		try {
			// MediaPlayer accepts setDataSource only in its Idle state, and reset returns it there
			// whatever state the previous clip left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, urls.get(playTag));
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Each finished clip starts the next one. With 3 clips, playTag goes
							// 0, 1, 2; after clip 2 it is 3, which exceeds size − 1, so focus is
							// released instead.
							playTag++;
							if (playTag <= urls.size() - 1) {
								playMedia();
							}else{
								//断了音频焦点
								abandonFocus();
							}
						}
					});
				}
			});
		} catch (Exception ex) {
			// Any failure in loading or preparing a clip is only logged, and no further clips from
			// that queue are started.
			LogUtils.d("语音错误原因：" + ex.getMessage());
		}
	}

	/**
	 * 获取音频焦点
	 */
	public boolean requestFocus() {
		// Asks for exclusive transient focus on the music stream; returns true only when the
		// AudioManager reports the request granted.
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE));
	}

	/**
	 * 放弃音频焦点
	 */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	/**
	 * Focus changes are not acted on; playback continues regardless of other apps taking focus.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
