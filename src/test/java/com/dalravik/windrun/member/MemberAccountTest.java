/*
 * These tests walk the 我 tab's account screens the way a user would, through the MemberTestCase
 * helpers: meTab opens MainActivity on that tab, next and start open whatever screen the app last
 * asked for, and backFinished hands a finished screen's result back to the screen that started it.
 * Accounts are made with signUp, whose returned User also supplies an invite code, and answers
 * from the test server arrive off the main flow, so each check on a reply goes through waitUntil.
 * Each test uses its own phone numbers.
 */
package com.dalravik.windrun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalravik.windrun.BlankFragmentActivity;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.member.activity.ForgetPwdActivity;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.member.activity.ModifyPwdActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.member.activity.UserSettingActivity;
import com.dalravik.windrun.utils.AppUtils;

import java.lang.reflect.Field;

import joggle.JoggleServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The 我 tab's account jobs: sign in (password, QQ, WeChat, Weibo), register, passwords, sign out. */
public class MemberAccountTest extends MemberTestCase {

	@Test
	public void logInWithPassword() throws Exception {
		// The account exists but nobody is signed in, so the 我 tab shows the login tip.
		signUp("13800000011", "secret1");
		signOut();
		MainActivity main = meTab();
		assertTrue(shown(main, R.id.tv_login_tip));
		LoginActivity login = openLogin(main);
		type(login, R.id.et_login_name, "13800000011");
		// "123" is three characters, under the 6 to 16 that the toast asks for, so the submit is
		// refused at once with a shake and a toast.
		type(login, R.id.et_login_password, "123");
		View submit = login.findViewById(R.id.tv_login_submit);
		submit.performClick();
		assertNotNull(submit.getAnimation());// shakes
		assertEquals("请输入密码6-16位", toast());
		// Six characters pass the length check, so this wrong password reaches the server; its
		// refusal comes back as a toast and the login screen stays open.
		type(login, R.id.et_login_password, "wrong12");
		click(login, R.id.tv_login_submit);
		waitUntil(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// submitLogin types the right password, waits for LoginActivity to finish and passes its
		// result back to main, which then shows the account.
		submitLogin(main, login, "secret1");
		assertEquals("13800000011", text(main, R.id.txt_user_name));
		// An account with no uploaded runs has a balance of 0 run beans.
		assertEquals("0", text(main, R.id.txt_runbeannum));
		assertTrue(shown(main, R.id.lly_runbean));
	}

	@Test
	public void logInWithQqWeChatAndWeibo() throws Exception {
		MainActivity main = meTab();
		// The buttons and names arrays are parallel: entry i pairs a sign-in button with the user
		// name the tab must show after it.
		int[] buttons = { R.id.qq_login, R.id.wechat_login, R.id.sina_login };
		String[] names = { "QQ用户", "微信用户", "微博用户" };
		for (int i = 0; i < 3; i++) {
			socialLogin(main, buttons[i]);
			assertEquals(names[i], text(main, R.id.txt_user_name));
			// Signing out between rounds makes each round start from the signed-out tab.
			signOut();
		}
	}

	@Test
	public void firstSocialSignInOffersToCompleteTheProfileOnce() throws Exception {
		MainActivity main = meTab();
		socialLogin(main, R.id.sina_login);
		assertEquals("首次登陆，完善资料将能体验更多功能哦，立刻前往？", dialogMsg());
		dialogClick(R.id.dialog_ok);
		// Confirming the dialog opens UserDataActivity with its SMS code section showing.
		assertTrue(shown(next(UserDataActivity.class), R.id.lly_SMSCode));
		signOut();
		socialLogin(main, R.id.sina_login);
		// dialogMsg returns null when no dialog is showing, so the prompt is offered only on the
		// account's first sign-in.
		assertNull(dialogMsg());
	}

	@Test
	public void register() throws Exception {
		// The inviter's code is entered at registration; the last check finds the profile's invite
		// code section hidden for the invited account.
		User inviter = signUp("13800000031", "secret1");
		signOut();
		MainActivity main = meTab();
		LoginActivity login = openLogin(main);
		click(login, R.id.txt_more);
		BlankFragmentActivity reg = next(BlankFragmentActivity.class);
		type(reg, R.id.et_register_name, "13800000032");
		type(reg, R.id.et_register_password, "secret2");
		type(reg, R.id.et_invite_code, inviter.getInvitecode());
		click(reg, R.id.tv_sendcode);
		// smsCode takes the first 4 digits in the last message sent to this phone.
		String code = smsCode("13800000032");
		// The typed code always differs from the real one: "1111" when the real code is "0000",
		// otherwise "0000".
		type(reg, R.id.et_register_code, code.equals("0000") ? "1111" : "0000");
		click(reg, R.id.tv_register_submit);
		// The wrong code leaves the latest dialog closed and nobody signed in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// wrong code refused
		assertNull(MyApplication.loginUser);
		type(reg, R.id.et_register_code, code);
		click(reg, R.id.tv_register_submit);
		waitUntil(reg::isFinishing);
		// Results go back in the order the screens were started: register to login, then login to
		// main.
		backFinished(login, reg);
		backFinished(main, login);
		assertEquals("13800000032", text(main, R.id.txt_user_name));
		click(main, R.id.rly_userdata);
		assertFalse(shown(next(UserDataActivity.class), R.id.lly_invite_code));// invited
	}

	/** A closed profile screen no longer hears the register screen's SMS code (it crashed in submitPhoneData). */
	@Test
	public void registerAfterTheProfileScreenWasOpened() throws Exception {
		signUp("13800000033", "secret1");
		MainActivity main = meTab();
		click(main, R.id.rly_userdata);
		// The profile screen is destroyed straight away rather than by closeScreens, so it is
		// already gone when registering starts.
		start(UserDataActivity.class).close();
		signOut();
		click(openLogin(main), R.id.txt_more);
		BlankFragmentActivity reg = next(BlankFragmentActivity.class);
		type(reg, R.id.et_register_name, "13800000034");
		type(reg, R.id.et_register_password, "secret2");
		click(reg, R.id.tv_sendcode);
		type(reg, R.id.et_register_code, smsCode("13800000034"));
		click(reg, R.id.tv_register_submit);
		waitUntil(reg::isFinishing);
	}

	/** Leaving the register screen before the server answers keeps the new account signed in (it crashed on getActivity()). */
	@Test
	public void registerAndLeaveBeforeTheAnswer() throws Exception {
		MainActivity main = meTab();
		click(openLogin(main), R.id.txt_more);
		ActivityController<BlankFragmentActivity> c = start(BlankFragmentActivity.class);
		type(c.get(), R.id.et_register_name, "13800000035");
		type(c.get(), R.id.et_register_password, "secret2");
		click(c.get(), R.id.tv_sendcode);
		type(c.get(), R.id.et_register_code, smsCode("13800000035"));
		// setAccessible lets the test read the server's static "running" field whatever its
		// access; its value is the lock held below.
		Field running = JoggleServer.class.getDeclaredField("running");
		running.setAccessible(true);
		synchronized (running.get(null)) {// the server answers once the screen is closed
			click(c.get(), R.id.tv_register_submit);
			c.close();
		}
		// Once the lock is released the answer arrives, and the new account is signed in even
		// though its screen is gone.
		waitUntil(() -> MyApplication.loginUser != null);
		assertEquals("13800000035", MyApplication.loginUser.getPhone());
	}

	/** The blank screen asked for a fragment it does not know closes (mended: it went on to add a null fragment and crashed). */
	@Test
	public void blankScreenWithAnUnknownFragmentCloses() {
		// The extra names a fragment the blank screen does not host, so it must be finishing right
		// after setup.
		assertTrue(open(BlankFragmentActivity.class, new Intent().putExtra("childFragment", "LoginFragment")).isFinishing());
	}

	@Test
	public void forgottenPassword() throws Exception {
		signUp("13800000041", "secret1");
		signOut();
		MainActivity main = meTab();
		LoginActivity login = openLogin(main);
		click(login, R.id.tv_forget);
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.et_register_name, "13800000041");
		click(forget, R.id.tv_sendcode);
		type(forget, R.id.et_register_code, smsCode("13800000041"));
		type(forget, R.id.et_new_pwd, "secret9");
		click(forget, R.id.tv_register_submit);
		waitUntil(forget::isFinishing);
		backFinished(login, forget);
		// Back on the login screen, the name field already holds the phone whose password was
		// reset.
		assertEquals("13800000041", text(login, R.id.et_login_name));
		// Signing in with "secret9" shows that the new password replaced "secret1".
		submitLogin(main, login, "secret9");
		assertEquals("13800000041", text(main, R.id.txt_user_name));
	}

	@Test
	public void changePassword() throws Exception {
		signUp("13800000051", "secret1");
		MainActivity main = meTab();
		click(main, R.id.rly_setting);
		UserSettingActivity settings = next(UserSettingActivity.class);
		assertTrue(shown(settings, R.id.rlayout_fund));// for accounts with a password
		click(settings, R.id.rlayout_fund);
		ModifyPwdActivity modify = next(ModifyPwdActivity.class);
		type(modify, R.id.edit_old_pwd, "wrong12");
		type(modify, R.id.edit_new_pwd, "secret2");
		type(modify, R.id.edit_confirm_pwd, "secret2");
		click(modify, R.id.txt_submit);
		// The server refuses the wrong old password with a toast, and the modify screen stays
		// open.
		waitUntil(() -> "原始密码错误，修改失败".equals(toast()));
		// Only the old password is retyped; the new and confirm fields still hold "secret2".
		type(modify, R.id.edit_old_pwd, "secret1");
		click(modify, R.id.txt_submit);
		waitUntil(modify::isFinishing);
		assertEquals("密码修改成功", toast());
		signOut();
		// login opens the login screen from the 我 tab, types the account and submits the new
		// password.
		login(main, "13800000051", "secret2");
		assertEquals("13800000051", text(main, R.id.txt_user_name));
	}

	@Test
	public void logOut() throws Exception {
		signUp("13800000081", "secret1");
		MainActivity main = meTab();
		assertFalse(shown(main, R.id.tv_login_tip));
		click(main, R.id.rly_setting);
		UserSettingActivity settings = next(UserSettingActivity.class);
		click(settings, R.id.tv_login_out);
		// The looper is moved 300 ms on before checking that the settings screen closes and the
		// tab shows signed out.
		advance(300);
		assertTrue(settings.isFinishing());
		assertTrue(shown(main, R.id.tv_login_tip));
		assertFalse(shown(main, R.id.lly_runbean));
		assertFalse(AppUtils.checkHasCacheAcount(main));// no stored password to sign in with at the next start
	}
}
