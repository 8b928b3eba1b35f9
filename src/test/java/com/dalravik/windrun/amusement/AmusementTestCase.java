package com.dalravik.windrun.amusement;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalravik.windrun.AppTestCase;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AddAmusementsActivity;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.amusement.activity.EditAmusementContentActivity;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the 活动 jobs: members, publishing through the publish screen, finding rows, dialogs. */
public abstract class AmusementTestCase extends AppTestCase {
	/**
	 * One hour in milliseconds; the publish helpers take their times in milliseconds from now.
	 */
	static final long HOUR = 3600000L;

	/** A member with a complete profile: signed up, then the nickname saved as UserDataActivity saves it. */
	static User member(String phone, String nickname) throws Exception {
		// Every member gets the same password.
		User user = signUp(phone, "123456");
		complete(nickname);
		return user;
	}

	static void complete(String nickname) throws Exception {
		post(URLUtils.UrlType.FUNCION_UPDATE_USERDATA, null, "nickname", nickname);
		// The nickname is set on the server and on the in-memory loginUser, so checks on either
		// see a complete profile.
		MyApplication.loginUser.setNickname(nickname);
	}

	/** Publishes with the request the publish screen sends, here at the current location; returns the id. */
	static int quickPublish(String title, long start, boolean audit) throws Exception {
		// Times are in seconds here and mirror those typed in fill. For a start of 24 h: s =
		// 86400, end 97200 (3 h later) and sign-up 82800 (1 h before).
		long s = start / 1000;
		return quickPublish(title, "西湖断桥", MyApplication.lat, MyApplication.lon, s, s + 10800, Math.max(s - 3600, 3600), audit, title + "的内容");
	}

	static String time(long fromNow) {
		// The minutes precision drops seconds, so the typed times can be up to a minute earlier
		// than asked.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + fromNow));
	}

	/** Publishes on the publish screen: starts in `start` ms (negative: already started), content through its editor. */
	static void publish(String title, long start, boolean audit, boolean picture) throws Exception {
		fill(Robolectric.buildActivity(AddAmusementsActivity.class).setup().get(), title, start, audit, picture);
	}

	static void fill(AddAmusementsActivity a, String title, long start, boolean audit, boolean picture) throws Exception {
		type(a, R.id.et_title, title);
		type(a, R.id.et_address, "西湖断桥");
		type(a, R.id.et_starttime, time(start));
		type(a, R.id.et_endtime, time(start + 3 * HOUR));
		// The sign-up deadline is one hour before the start, but never less than an hour from now.
		// A start of -2 h (already started) still gives a deadline at +1 h.
		type(a, R.id.et_signuptime, time(Math.max(start - HOUR, HOUR)));
		type(a, R.id.et_fee, "20");
		if (audit) {
			a.findViewById(R.id.cb_regaudit).performClick();
		}
		if (picture) {
			pickPicture(a, R.id.iv_pic);
		}
		// The content is entered on its own editor screen and only comes back to the publish
		// screen through the handed-back result.
		a.findViewById(R.id.tv_content).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		EditAmusementContentActivity e = Robolectric.buildActivity(EditAmusementContentActivity.class, edit).setup().get();
		type(e, R.id.et_content, title + "的内容");
		e.findViewById(R.id.txt_more).performClick();
		back(a, edit, e);
		a.findViewById(R.id.txt_more).performClick();
		// The publish screen closes on a successful publish, so waiting for it to finish waits for
		// the server.
		waitUntil(() -> a.isFinishing());
	}

	/** The picture menu → 从相册中选择 → the gallery's pick → the crop app's result (it writes the output file). */
	static void pickPicture(Activity a, int image) throws Exception {
		pickPicture(a, image, true);
	}

	/** As above; data: whether the crop app's result intent carries the picture (some only write the file). */
	static void pickPicture(Activity a, int image, boolean data) throws Exception {
		a.findViewById(image).performClick();
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册中选择").performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The gallery's answer has to come back before the crop screen is started.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		Bitmap bitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		// The file must be written before the crop result arrives, since a result without data
		// leaves only the file to read.
		try (FileOutputStream out = new FileOutputStream(FileUtils.getUserImageIco())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, data ? new Intent().putExtra("data", bitmap) : null);
	}

	/** Drags a finger over the view from (x, y) by (dx, dy) pixels. */
	static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// All event times are counted from t, so the gesture lasts 2 s whatever the real clock
		// does.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 100 ms apart, each a tenth of the way; a 600 px drag moves 60 px per
			// step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Work the gesture posted, such as a refresh or a page load, runs before this returns.
		idle();
	}

	/** Hands a finished screen's result back to the one that started it. */
	static void back(Activity parent, Intent started, Activity child) {
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The main screen on its 活动 tab. */
	static MainActivity main() {
		// The main screen opens on another tab, so the 活动 tab is tapped and its work run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lly_first).performClick();
		idle();
		return main;
	}

	/** The row of the list showing `text` (headers and footers left out), once it is there. */
	static View row(ListView list, String text) throws Exception {
		// The array lets the lambda hand back the row it found.
		View[] row = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Child views are numbered from the first visible position. Header and footer
				// positions are skipped, and the last matching child wins.
				int p = list.getFirstVisiblePosition() + i;
				if (p >= list.getHeaderViewsCount() && p < list.getCount() - list.getFooterViewsCount()
						&& find(list.getChildAt(i), text) != null) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps the row showing `text` and returns the screen it starts. */
	static Intent tapRow(ListView list, String text) throws Exception {
		row(list, text).performClick();
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** The detail screen for this intent, once loaded. */
	static AmusementDetailActivity detail(Intent intent) throws Exception {
		AmusementDetailActivity d = Robolectric.buildActivity(AmusementDetailActivity.class, intent).setup().get();
		// An empty title means the activity has not loaded yet.
		waitUntil(() -> text(d, R.id.tv_amusementtitle).length() > 0);
		return d;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean has(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void type(android.app.Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** Taps the button with this text in the latest dialog. */
	static void inDialog(String button) {
		View b = find(dialog().getWindow().getDecorView(), button);
		// The message names the button when it is missing from the dialog.
		assertNotNull(button, b);
		b.performClick();
		idle();
	}
}
