/*
 * Builds request URLs for the app's server calls in two ways. getConnectUrl picks, by UrlType
 * constant, the UrlConstants template of the same name and passes it with the caller's parameter
 * map to concatRestUriTemplate, which substitutes each map key literally by its value and then
 * encodes spaces; the result is logged and returned. getDownUrl instead goes through
 * concatRequestDomain, which leaves http or https links untouched and otherwise joins a relative
 * path to a given base with one slash. The class keeps no state, so its methods may be called in
 * any order.
 */
package com.dalravik.windrun.utils.url;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.dalravik.windrun.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class URLUtils {
    /**
     * Every constant here has a case in getConnectUrl that reads the UrlConstants field of
     * identical name, so a new constant needs both a template field and a new case; a constant
     * with no case leaves the returned URL null.
     */
    public enum UrlType {
        // 显示活动
        FUNCTION_LOAD_ALL_LIST_AMUSEMENTS, FUNCTION_LOAD_NEARBY_LIST_AMUSEMENTS,
        FUNCTION_LOAD_MY_LIST_AMUSEMENTS,
        // 删除
        FUNCTION_DEL_MY_AMUSEMENTS, FUNCTION_DEL_MY_APPLY,
        // 登陆
        FUNCION_USER_LOGIN,
        FUNCION_USER_REGISTER,
        FUNCTION_UPLOAD_DATAFILE,
        FUNCTION_UPLOAD_ERROR_FILE,FUNCION_USER_LOAD_DATEFILE,FUNCION_USER_DELETE,
        FUNCTION_MEMBER_CHANGE_PWD,FUNCTION_MEMBER_UPDATE_ICO,
        FUNCTION_ORDER_AMUSEMENTT_RESULT,
        // 活动详情
        FUNCTION_LOAD_AMUSEMENT_DETAIL,
        // 报名
        FUNCTION_SUBMIT_APPLY, FUNCTION_LOAD_AMUSEMENT_APPLYDATA, FUNCTION_LOAD_MYAMUSEMENT_APPLYDATA,
        FUNCTION_LOAD_MY_APPLYDATA, FUNCTION_HANDLE_APPLY,FUNCTION_DELETE_APPLY,
        //留言
        FUNCTION_LOAD_WORDS,FUNCTION_SEND_WORDS,FUNCTION_DELETE_WORDS,
        FUNCION_UPDATE_USERDATA,
        FUNCION_SUBMIT_LOTTERY, FUNCION_LOAD_LOTTERY, FUNCION_DEL_LOTTERY, FUNCION_LOTTERY_PRIZE_GETLUCKER,FUNCION_LOTERY_USER_LIST,
        FUNCION_AMUSEMENT_SIGNG,
        FUNCION_UPLOAD_SHARE_IAMGE,
        FUNCION_CHART_WEEK,
        FUNCION_LOAD_INVITE_CODE,
        FUNCION_CHECK_PHONE,
        FUNCION_SUBMIT_INVATECODE,
        FUNCTION_MY_RUN_BEAN, FUNCTION_MY_RUN_BEAN_CHANGE,FUNCTION_RUNBEAN_PRIZE_LIST,FUNCTION_RUNBEAN_PRIZE_SUNBMIT,
        FUNCTION_SUBMIT_ADVICE,
        FUNCTION_FORGETPWD,
        FUNCTION_AD
    }

    /**
     * 非常规下载，自定义的链接构造
     */
    public static String getDownUrl(String requestUrl, String linkMapperAddress) {
        // Arguments keep their order: requestUrl is the path or full link, and linkMapperAddress
        // is the base it is joined to when needed.
        return concatRequestDomain(requestUrl, linkMapperAddress);
    }
    /**
     * 常规下载，平台默认的连接构造
     */
    public static String getConnectUrl(Map reqParam,UrlType urlType) {
        // Stays null only when urlType matches no case below; each of the current constants has
        // one, so each call gets a template.
        String urlString = null;
        // urlType must not be null, since switching on a null enum throws NullPointerException
        // before any template is chosen.
        switch (urlType){
            case FUNCTION_LOAD_MY_LIST_AMUSEMENTS:
                // Cases differ only in which template they read; reqParam passes through
                // unchanged, so its keys must be the brace-wrapped placeholders, e.g. "{pagesize}"
                // and not "pagesize".
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_MY_LIST_AMUSEMENTS,reqParam);
                break;
            case FUNCTION_LOAD_NEARBY_LIST_AMUSEMENTS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_NEARBY_LIST_AMUSEMENTS,reqParam);
                break;
            case FUNCTION_LOAD_ALL_LIST_AMUSEMENTS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_ALL_LIST_AMUSEMENTS,reqParam);
                break;
            case FUNCTION_DEL_MY_AMUSEMENTS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_DEL_MY_AMUSEMENTS,reqParam);
                break;
            case FUNCTION_DEL_MY_APPLY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_DEL_MY_APPLY,reqParam);
                break;
            case FUNCION_USER_LOGIN:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_USER_LOGIN,reqParam);
                break;
            case FUNCION_USER_REGISTER:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_USER_REGISTER,reqParam);
                break;
            case FUNCTION_UPLOAD_DATAFILE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_UPLOAD_DATAFILE,reqParam);
                break;
            case FUNCTION_UPLOAD_ERROR_FILE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_UPLOAD_ERROR_FILE,reqParam);
                break;
            case FUNCION_USER_LOAD_DATEFILE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_USER_LOAD_DATEFILE,reqParam);
                break;
            case FUNCION_USER_DELETE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_USER_DELETE,reqParam);
                break;
            case FUNCTION_MEMBER_CHANGE_PWD:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_MEMBER_CHANGE_PWD,reqParam);
                break;
            case FUNCTION_MEMBER_UPDATE_ICO:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_MEMBER_UPDATE_ICO,reqParam);
                break;
            case FUNCTION_ORDER_AMUSEMENTT_RESULT:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_ORDER_AMUSEMENTT_RESULT,reqParam);
                break;
            case FUNCTION_LOAD_AMUSEMENT_DETAIL:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_AMUSEMENT_DETAIL,reqParam);
                break;
            case FUNCTION_SUBMIT_APPLY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_SUBMIT_APPLY,reqParam);
                break;
            case FUNCTION_LOAD_AMUSEMENT_APPLYDATA:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_AMUSEMENT_APPLYDATA,reqParam);
                break;
            case FUNCTION_LOAD_MYAMUSEMENT_APPLYDATA:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_MYAMUSEMENT_APPLYDATA,reqParam);
                break;
            case FUNCTION_LOAD_MY_APPLYDATA:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_MY_APPLYDATA,reqParam);
                break;
            case FUNCTION_DELETE_APPLY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_DELETE_APPLY,reqParam);
                break;
            case FUNCTION_HANDLE_APPLY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_HANDLE_APPLY,reqParam);
                break;
            case FUNCTION_LOAD_WORDS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_LOAD_WORDS,reqParam);
                break;
            case FUNCTION_SEND_WORDS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_SEND_WORDS,reqParam);
                break;
            case FUNCTION_DELETE_WORDS:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_DELETE_WORDS,reqParam);
                break;
            case FUNCION_UPDATE_USERDATA:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_UPDATE_USERDATA,reqParam);
                break;
            case FUNCION_SUBMIT_LOTTERY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_SUBMIT_LOTTERY,reqParam);
                break;
            case FUNCION_LOAD_LOTTERY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_LOAD_LOTTERY,reqParam);
                break;
            case FUNCION_DEL_LOTTERY:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_DEL_LOTTERY,reqParam);
                break;
            case FUNCION_LOTTERY_PRIZE_GETLUCKER:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_LOTTERY_PRIZE_GETLUCKER,reqParam);
                break;
            case FUNCION_LOTERY_USER_LIST:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_LOTERY_USER_LIST,reqParam);
                break;
            case FUNCION_AMUSEMENT_SIGNG:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_AMUSEMENT_SIGNG,reqParam);
                break;
            case FUNCION_UPLOAD_SHARE_IAMGE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_UPLOAD_SHARE_IAMGE,reqParam);
                break;
            case FUNCION_CHART_WEEK:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_CHART_WEEK,reqParam);
                break;
            case FUNCION_LOAD_INVITE_CODE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_LOAD_INVITE_CODE,reqParam);
                break;
            case FUNCION_SUBMIT_INVATECODE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_SUBMIT_INVATECODE,reqParam);
                break;
            case FUNCION_CHECK_PHONE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCION_CHECK_PHONE,reqParam);
                break;
            case FUNCTION_MY_RUN_BEAN:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_MY_RUN_BEAN,reqParam);
                break;
            case FUNCTION_MY_RUN_BEAN_CHANGE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_MY_RUN_BEAN_CHANGE,reqParam);
                break;
            case FUNCTION_RUNBEAN_PRIZE_LIST:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_RUNBEAN_PRIZE_LIST,reqParam);
                break;
            case FUNCTION_RUNBEAN_PRIZE_SUNBMIT:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_RUNBEAN_PRIZE_SUNBMIT,reqParam);
                break;
            case FUNCTION_SUBMIT_ADVICE:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_SUBMIT_ADVICE,reqParam);
                break;
            case FUNCTION_FORGETPWD:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_FORGETPWD,reqParam);
                break;
            case FUNCTION_AD:
                urlString = concatRestUriTemplate(UrlConstants.FUNCTION_AD,reqParam);
                break;
        }
        // Prefixing an empty string makes the log message non-null, so a null result is logged as
        // the text null.
        LogUtils.i(""+urlString);
        return urlString;
    }

    /**
     * String.replace swaps every occurrence of each key, braces included. Example:
     * "lists?pagesize={pagesize}&offset={offset}" with {"{pagesize}":"20"} gives
     * "lists?pagesize=20&offset={offset}"; placeholders with no map entry stay in the URL, and
     * keys absent from the template change nothing.
     */
    private static String concatRestUriTemplate(String restUriTemplate,
                                                Map<String, String> restPathParam) throws IllegalArgumentException {
        // A blank template fails here with IllegalArgumentException instead of producing an empty
        // URL; every template getConnectUrl passes in is non-empty.
        if (StringUtils.isEmpty(restUriTemplate)) {
            throw new IllegalArgumentException("restUriTemplate 不能为空！");
        }
        String restUri = restUriTemplate;
        // A null key or value, or an entry that is not a String, throws inside this block; the
        // exception is logged, and the replacements already made, in the map's iteration order,
        // remain in restUri.
        try {
            Set<Map.Entry<String, String>> entrys = restPathParam.entrySet();
            for (Map.Entry<String, String> param : entrys) {
                restUri = restUri.replace(param.getKey(), param.getValue());
            }
        }catch (Exception e){
            LogUtils.e("========================"+e.getClass()+e.getLocalizedMessage()+"Url构建出错，缺少参数！",e);
            // This extra message appears when the map holds no non-empty value under the literal
            // key "{address}".
            if (TextUtils.isEmpty(restPathParam.get("{address}"))){
                LogUtils.e("Url构建出错，缺少域名！");
            }
        }

        // Spaces are encoded after substitution, so spaces inside values become %20 too, e.g.
        // "good run" becomes "good%20run"; no other character is encoded, so & or ? in a value
        // pass through as they are.
        return restUri.replace(" ", "%20");
    }

    public static String concatRequestDomain(String requestUrl,String linkMapperAddress) throws IllegalArgumentException {
        // An empty path is only logged and processing carries on; with a base lacking a trailing
        // slash it comes back as the base plus "/".
        if (StringUtils.isEmpty(requestUrl)) {
            LogUtils.e("requestUrl 不能为空！");
        }
        if (!requestUrl.startsWith("http://")
                && !requestUrl.startsWith("https://")) {
            // The scheme check on the base only logs; the join below still runs with whatever base
            // was passed.
            if (!linkMapperAddress.startsWith("http://")
                    && !linkMapperAddress.startsWith("https://")) {
                LogUtils.e("linkMapperAddress 必须以http://或https://开头");
            }
            // The four branches cross a trailing slash on the base with a leading slash on the
            // path; only one leading slash is dropped, so a path starting with "//" keeps one
            // extra.
            if (linkMapperAddress.endsWith("/")) {
                if (requestUrl.startsWith("/")) {
                    requestUrl = linkMapperAddress + requestUrl.substring(1);
                } else {
                    requestUrl = linkMapperAddress + requestUrl;
                }
            } else {
                if (requestUrl.startsWith("/")) {
                    requestUrl = linkMapperAddress + requestUrl;
                } else {
                    requestUrl = linkMapperAddress + "/" + requestUrl;
                }
            }
        }
        return requestUrl;
    }
}
