/*
 * Boots the app under Robolectric against the loopback backend replacement and walks the chain of
 * activities the app starts by itself. Each activity is built from the previous one's intent and
 * printed by show. It is then handed to next, which advances the main looper's clock in 100 ms
 * steps until the app starts another activity or 6 s have passed. The guide is swiped and tapped
 * through so the chain can reach the main screen, which is then drawn to a PNG. The server is
 * stopped even if a step throws.
 */
package com.dalravik.windrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import joggle.JoggleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts WindRun as Android would, with Robolectric as the host and the backend replacement
 * (joggle.JoggleServer) on loopback: the Application (made by Robolectric from the manifest), then the
 * launcher activity; lets time pass, follows the activities the app starts (taps through the guide as a
 * user would) and prints what each screen shows; draws the main screen to target/main-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 leaves the choice of port to the server; the real address is read back with
		// getAddress.
		JoggleServer.start(0);
		// Set before any activity is built, so the requests the launched screens make go to the
		// replacement.
		System.setProperty("windrun.address", JoggleServer.getAddress());
		System.out.println("== backend replacement at " + JoggleServer.getAddress());
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("== application " + app.getClass().getName());
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity last = null;
			// A null intent from next ends the walk.
			while (intent != null) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				last = activity;
				show(activity);
				if (activity instanceof com.dalravik.windrun.guide.GuideActivity) {
					tapThroughGuide(activity);
				}
				intent = next(activity);
			}
			// Only a chain that ends on the main screen is drawn.
			if (last instanceof MainActivity) {
				drawPng(last, new File("target/main-screen.png"));
			}
		} finally {
			JoggleServer.stop();
		}
	}

	/** Lets the looper's clock run (and worker threads answer) until the app starts another activity. */
	private static Intent next(Activity activity) throws Exception {
		// 60 rounds of 100 ms on the looper clock make the 6000 ms limit. The 50 ms real sleep
		// lets HTTP threads post their answers before the clock runs. A start seen in round 25 is
		// reported as after 2500 ms.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
			// An intent without a component has already been taken off the queue and is passed
			// over.
			if (started != null && started.getComponent() != null) {
				System.out.println("== after " + (i + 1) * 100 + " ms " + activity.getClass().getSimpleName()
						+ " starts " + started.getComponent().getShortClassName()
						+ (activity.isFinishing() ? " and finishes" : ""));
				return started;
			}
		}
		System.out.println("== after 6000 ms no other activity started; the screen now:");
		show(activity);
		return null;
	}

	private static void tapThroughGuide(Activity guide) {
		ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
		int pages = pager.getAdapter().getCount();
		// Page 0 was printed already; each jump is unanimated, and 500 ms of looper time lets the
		// pager settle.
		for (int i = 1; i < pages; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			System.out.println("-- swiped to page " + (i + 1) + " of " + pages);
			show(guide);
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, so the one whose left edge equals the pager's scroll offset
			// is the one in view: with 480 px pages, the third page has left 960.
			if (page.getLeft() == pager.getScrollX()) {
				System.out.println("-- tap the page");
				page.performClick();
			}
		}
	}

	/** Prints the texts (and image descriptions) of the visible views of the activity and of a dialog it shows. */
	private static void show(Activity activity) {
		// Runs pending posts first so the printed text is current.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== screen " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "   ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog, and only if this activity owns it.
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
			System.out.println("   [dialog]");
			print(dialog.getWindow().getDecorView(), "   ");
		}
	}

	private static void print(View view, String indent) {
		// An invisible, fully transparent or off-screen view is skipped together with its whole
		// subtree.
		if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println(indent + "[image " + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/**
	 * Depth-first, parent before children; the first match wins, and null means none was found.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void drawPng(Activity activity, File file) {
		try {
			View decor = activity.getWindow().getDecorView();
			// Sized from the laid-out decor view; a zero size makes createBitmap throw, which the
			// catch turns into a message. The class's native graphics mode is what makes draw
			// produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== drew the main screen to " + file.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("== no PNG: " + e);
		}
	}
}
