/*
 * Records the active network once, at construction, and reports its type, giving -1 when no
 * network was active then.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoUtils {

    private NetworkInfo info;
    private ConnectivityManager connectMgr;

    public NetworkInfoUtils(Context context) {
        connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectMgr.getActiveNetworkInfo();
    }

    /***
     * 返回网络类型  可以通过 ConnectivityManager.类型 进行判断
     * 返回-1 则网络不可用
     */
    public int getNetType() {
        // Reflects construction time, not the moment of the call: a NetworkInfoUtils kept for
        // later reports the old state.
        int result = -1;
        if (info != null) {
            result = info.getType();
        }
        return result;
    }

}
