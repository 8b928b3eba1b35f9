/*
 * Handles login through the Tencent SDK. Login creates the SDK instance in the static mtencent and
 * starts login on the given Activity. On a successful result LoginListener stores the openid and
 * token in GlobalVariable, hands them to mtencent and requests the profile, which reaches the
 * caller's UserInfoListener. doUserInfoSucessStudff parses that profile into GlobalVariable, and
 * LoginOut acts only once Login has created mtencent.
 */
package com.dalravik.windrun.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.fifthitem.GlobalVariable;

import org.json.JSONObject;

public class QQLoginHelper {
    public static Tencent mtencent;

    private static String TAG = "LoginActivity";
    private static String qq_ID = "YOUR_QQ_APP_ID";

    /**
     * Does nothing before the first Login, because mtencent is still null then.
     */
    public static void LoginOut(Context ct) {
        if (mtencent != null) {
            mtencent.logout(ct);
        }
    }

    /**
     * ct is cast to Activity, so a non-Activity Context throws ClassCastException; each call
     * replaces mtencent with a new instance.
     */
    public static void Login(Context ct, UserInfoListener activity) {
        mtencent = Tencent.createInstance(qq_ID, ct);
        mtencent.login((Activity) ct, "all", new LoginListener(activity));
    }

    public static void doUserInfoSucessStudff(Object res) {
        // 获取用户信息回调结果
        Log.i(TAG, "获取用户信息成功");
        // Fields are read in order and getString throws when a key is missing, so the fields after
        // a missing one are left unchanged; the catch ignores the error.
        if (res != null) {
            try {
                JSONObject jo = (JSONObject) res;
                int ret = jo.getInt("ret");
                System.out.println("json=" + String.valueOf(jo));
                GlobalVariable.qqnickname = jo.getString("nickname");
                GlobalVariable.qqheadurl = jo.getString("figureurl_qq_2");
                GlobalVariable.qqgender = jo.getString("gender");

                Log.i(TAG, "nickname" + GlobalVariable.qqnickname +
                        "gender" + GlobalVariable.qqgender + "qqheadurl" +
                        GlobalVariable.qqheadurl);
                String qqnickname = GlobalVariable.qqnickname;

            } catch (Exception e) {
            }
        }
    }

    /**
     * Redeclares the three IUiListener callbacks; the caller's implementation receives the profile
     * request result from LoginListener.
     */
    public interface UserInfoListener extends IUiListener {
        @Override
        void onCancel();

        @Override
        void onComplete(Object o);

        @Override
        void onError(UiError uiError);
    }

    private static class LoginListener implements IUiListener {
        private UserInfoListener userInfoListener;

        public LoginListener(UserInfoListener activity) {
            this.userInfoListener = activity;
        }

        @Override
        public void onComplete(Object o) {
            Log.i(TAG, TAG + " onComplete登录成功");
            System.out.println("有数据返回..");
            if (o != null) {
                try {
                    JSONObject jo = (JSONObject) o;
                    int ret = jo.getInt("ret");
                    String msg = jo.getString("msg");
                    System.out.println("msg=" + msg);

                    // Only ret 0 stores credentials and goes on to the profile request; other
                    // values and parse errors end the login silently.
                    if (ret == 0) {
                        Log.i(TAG, "登录成功啦");
                        GlobalVariable.qqopenid = jo.getString("openid");//Openid
                        GlobalVariable.accessToken = jo.getString("access_token");//AccessToken
                        String expires = jo.getString("expires_in");
                        //Expires
                        mtencent.setOpenId(GlobalVariable.qqopenid);//设置openid到SDK中
                        // The openid and token must be set on mtencent before getQQToken below,
                        // because UserInfo uses them for the profile request.
                        mtencent.setAccessToken(GlobalVariable.accessToken, expires);//设置认证信息到SDK中，为以后请求用户信息做准备
                        Log.i(TAG, "看看看看看看看qqopenid" + GlobalVariable.qqopenid);
                        UserInfo userInfo = new UserInfo(MyApplication.getInstance(), mtencent.getQQToken());//获取用户QQ基本信息
                        userInfo.getUserInfo(userInfoListener);//获取用户信息并拉取相关数据
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.i(TAG, "QQ登录错误");
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "QQ登录取消");
        }
    }
}
