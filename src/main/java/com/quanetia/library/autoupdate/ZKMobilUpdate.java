/*
 * Static entry point that configures and drives AnyVersion. Each initUpdate overload sets some
 * static settings and chains down to initUpdate(Application). That method reads the app's version,
 * builds the JSON request body from the static fields and hands the URL and body to AnyVersion.
 * update, cancelUpdate, setCallback and clearIgnore only forward to the AnyVersion singleton.
 */
package com.quanetia.library.autoupdate;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZKMobilUpdate {

    /**
     * These fields are read only when initUpdate(Application) runs. Changes made afterwards take
     * effect only on the next initUpdate call.
     */
    public static String VER_POST_URI = "m/apiv1/app/update";
    public static String VER_POST_URL = "http://192.168.3.17:48086/" + VER_POST_URI;
    public static String APPKEY ="YOUR_APP_ID";
    public static String SECRETKEY="";
    public static String SYS="timecube";
    public static String AGENT="ZK";
    public static String INTFVER="1.0.0";
    public static String PLATFORM="android";
    public static String LANG = "zh-CN";
    public static String TZ = "+8:00";

    public static void initUpdate(Application application, String url,String key){
        // The base is concatenated with no separator, so it needs a trailing slash. Without one,
        // the host part runs straight into "m/apiv1/...".
        VER_POST_URL = url+ VER_POST_URI;
        initUpdate(application,key);
    }
    /**
     * @param application
     * @param url
     * @param sys         系统名称，用于统一管理不同工程的APP更新
     * @param key         可以由服务器端统一发起（找后台申请），也可以用App里必须唯一的名字代替，只用于作协议校验。
     */
    public static void initUpdate(Application application, String url,String sys,String key) {
        VER_POST_URL = url + VER_POST_URI;
        SYS = sys;
        initUpdate(application,key);
    }

    public static void initUpdate(Application application,String key) {

        APPKEY = key;
        ZKMobilUpdate.initUpdate(application);
    }

    public static void initUpdate(Application application) {
        AnyVersion.init(application);

        PackageManager pm = application.getPackageManager();

        int verCode = 0;
        String verName = null;
        try {
            PackageInfo piResult = pm.getPackageInfo(application.getPackageName(), 0);
            verName = piResult.versionName;
            verCode = piResult.versionCode;
            pm.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AnyVersion anyVersion = AnyVersion.getInstance();
        anyVersion.setURL(VER_POST_URL);
        try {
            JSONObject _verObjP = new JSONObject();
            _verObjP.put("appId", APPKEY);
            _verObjP.put("secretKey", SECRETKEY);
            _verObjP.put("verCode", verCode);
            _verObjP.put("verName", verName);

            JSONObject _verObjPayload = new JSONObject();
            _verObjPayload.put("params", _verObjP);

            // Resulting body: lang, tz, platform, agent, intfVer and sys at the top level, plus
            // payload.params holding appId, secretKey, verCode and verName.
            JSONObject _verObj = new JSONObject();
            _verObj.put("lang", LANG);
            _verObj.put("tz", TZ);
            _verObj.put("platform", PLATFORM);
            _verObj.put("agent", AGENT);
            _verObj.put("intfVer", INTFVER);
            _verObj.put("sys", SYS);
            _verObj.put("payload", _verObjPayload);

            anyVersion.setParams(_verObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setCallback(Callback callback) {
        AnyVersion.getInstance().setCallback(callback);
    }

    public static void cancelUpdate() {
        AnyVersion.getInstance().cancelCheck();
    }

    public static void update() {
        AnyVersion.getInstance().check(NotifyStyle.Dialog);
    }

    public static void clearIgnore(){
        AnyVersion.getInstance().clearIgnore();
    }
}
