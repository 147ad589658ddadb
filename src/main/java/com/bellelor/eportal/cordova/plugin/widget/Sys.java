/*
 * Provides the same Cordova bridge as the plugin of the same name in the sys package: page script
 * can get server time, post error logs, read app and container info, open URLs or another app's
 * activity, check whether a target can be opened, and start an APK install. execute dispatches on
 * the action name, ignoring case, to private handlers that always return true and answer only
 * through the callback. Handlers find native services through the SmartMobile service locator by
 * string key and take the mobilet id and server URLs from AppProps. Launch and install actions
 * reply with openAppOK or openAppERROR, while the rest wrap their data with ClientResult or
 * SocialJsonUtil.
 */
package com.bellelor.eportal.cordova.plugin.widget;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ClientResult;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.utils.SocialJsonUtil;
import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.service.ILogService;
import com.bellelor.eportal.service.IOtherService;
import com.bellelor.eportal.vo.LogObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sys extends CordovaPlugin {

  /**
   * Action strings script passes to execute; because matching ignores case, "getinfo" also selects
   * doGetInfo.
   */
  public static final String COMMAND_LOCALE = "locale";
  public static final String COMMAND_SYNCTIME = "syncTime";
  public static final String COMMAND_POSTLOG = "postLog";
  public static final String COMMAND_GETINFO = "getInfo";
  public static final String COMMAND_OPENAPP = "openApp";
  public static final String COMMAND_ISOPENAPPENABLE = "isOpenAppEnable";
  public static final String COMMAND_INSTALAPK = "installApk";

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Tests actions in this order and returns the first matching handler's true. Unmatched actions
    // go to the base CordovaPlugin.execute.
    return COMMAND_LOCALE.equalsIgnoreCase(action) ? doLocale(args, callbackContext)
            : COMMAND_SYNCTIME.equalsIgnoreCase(action) ? doSyncTime(args, callbackContext)
            : COMMAND_POSTLOG.equalsIgnoreCase(action) ? doPostLog(args, callbackContext)
            : COMMAND_GETINFO.equalsIgnoreCase(action) ? doGetInfo(args, callbackContext)
            : COMMAND_OPENAPP.equalsIgnoreCase(action) ? openApp(args, callbackContext)
            : COMMAND_INSTALAPK.equalsIgnoreCase(action) ? installApk(args, callbackContext)
            : COMMAND_ISOPENAPPENABLE.equalsIgnoreCase(action) ? isOpenAppEnable(args, callbackContext)
            : super.execute(action, args, callbackContext);
  }

  private boolean doLocale(JSONArray args, CallbackContext callbackContext) {
    return true;
  }

  /**
   * 同步客户端时间
   */
  private boolean doSyncTime(JSONArray args, CallbackContext callbackContext) {
    // The whole sequence, including the service lookup and cast, is inside the try, so any
    // exception becomes an ERROR result carrying its message.
    try {
      IOtherService otherService = (IOtherService) SmartMobile.singleton().getServiceLocator()
              .lookupService("OTHER_SERVICE");
      long time = otherService.currentTimeMillis();

      // The pattern uses the device's default time zone; 0 ms in a UTC zone formats as "1970-01-01
      // 00:00:00".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
      String strTime = sdf.format(new Date(time));
      ClientResult result = ClientResult.generateClientResult(super.cordova.getActivity(), 0, strTime);
      callbackContext.sendPluginResult(new PluginResult(Status.OK, result.toJSONObject()));
    } catch (Exception e) {
      String error = e.getMessage();
      ClientResult result = ClientResult.generateClientResult(super.cordova.getActivity(), -1, error);
      callbackContext.sendPluginResult(new PluginResult(Status.ERROR, result.toJSONObject()));
    }
    return true;
  }

  /**
   * 提交log日志信息
   */
  private boolean doPostLog(JSONArray args, CallbackContext callbackContext) {

    // optJSONObject returns null when there is no object at index 0. Missing keys become empty
    // strings through optString.
    JSONObject object = args.optJSONObject(0);
    String errCode = object.optString("errCode");
    String errName = object.optString("errName");
    String errMsg = object.optString("errMsg");
    String errStack = object.optString("errStack");

    ILogService logService = (ILogService) SmartMobile.singleton().getServiceLocator()
            .lookupService("LOG_SERVICE");

    // The mobilet id selects the App whose id and version go into the log record.
    String id = AppProps.singleton().getMobiletId();

    IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService(
            "APP_SERVICE");
    IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService(
            "RESOURCE_SERVICE");

    ContainerInfo cinfo = resMgr.getContainerInfo();
    App app = appMgr.getApp(id);

    // Joins the caller's error fields with app id and version plus the container's device id and
    // container version.
    LogObject logObject = LogObject.newPostLog("", app.getId(), cinfo.getDeviceId(), app.getVersion(),
            cinfo.getContainerVersion(), errCode, errName, errMsg, errStack);

    Gson gson = new Gson();

    String logString = gson.toJson(logObject);

    // Only RemoteException from postLog is caught here. Errors in the lookups above leave execute
    // as exceptions.
    try {
      logService.postLog(AppProps.singleton().getServerUrl(), logString);
      ClientResult result = ClientResult.generateClientResult(super.cordova.getActivity(), 0, null);
      callbackContext.sendPluginResult(new PluginResult(Status.OK, result.toJSONObject()));
    } catch (RemoteException e) {
      String error = e.getMessage();
      ClientResult result = ClientResult.generateClientResult(super.cordova.getActivity(), -1, error);
      callbackContext.sendPluginResult(new PluginResult(Status.ERROR, result.toJSONObject()));
    }
    return true;
  }

  /**
   * 获取mobiletId的info信息
   */
  private boolean doGetInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Becomes the content of the OK result and is rebuilt from the services on each call.
    HashMap<String, Object> r = new HashMap<String, Object>();

    String id = AppProps.singleton().getMobiletId();

    IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService(
            "APP_SERVICE");
    App app = appMgr.getApp(id);

    IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService(
            "RESOURCE_SERVICE");

    ContainerInfo cinfo = resMgr.getContainerInfo();
    ServiceInfo ser = resMgr.getServiceInfo();

    // deviceId and macAddress are both taken from getMacAddress.
    r.put("deviceId", cinfo.getMacAddress());
    r.put("deviceType", "android");
    r.put("currentContainerVer", cinfo.getContainerVersion());
    // Always ends with "/", so /data/res is reported as /data/res/.
    r.put("sourceRoot", ser.getSourcePath() + "/");
    r.put("mobilet", app.getId());
    r.put("versionFlag", "P");
    r.put("macAddress", cinfo.getMacAddress());
    r.put("resourceVersion", app.getVersion());
    r.put("downloadUrl", AppProps.singleton().getDistributeUrl());

    ClientResult result = ClientResult.generateClientResult(super.cordova.getActivity(), 0, r);
    callbackContext.sendPluginResult(new PluginResult(Status.OK, result.toJSONObject()));

    return true;
  }


  /**
   * Request code for the explicit-activity launch in openApp.
   */
  private static final int REQ_CODE_SEARCHLIST = 1001;

  /**
   * 打开第三方应用
   */
  private boolean openApp(JSONArray jsonArray, CallbackContext callbackContext) {

    Log.i("applog", "------openApp," + jsonArray.toString());
    try {
      // Accepts element 0 either as a JSON object or as its string form, since both are read as
      // text and parsed.
      JSONObject json = new JSONObject(jsonArray.getString(0));

      String url = (String) json.get("url");

      // A substring test, so an http or https marker anywhere in the value selects the plain VIEW
      // branch.
      if (url.contains("http://") || url.contains("https://")) {
        CordovaActivity ctx = (CordovaActivity) super.cordova.getActivity();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        ctx.startActivity(intent);

        openAppOK(callbackContext);

      } else if (url.contains("://")) {

        CordovaActivity ctx = (CordovaActivity) super.cordova.getActivity();
        Intent url_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        url_intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ctx.startActivity(url_intent);
        openAppOK(callbackContext);
      } else {

        // With no "://", url is a package name and jsonParams.classURL names the activity; if
        // either key is missing, the exception ends in the catch.
        String classURL = (String) ((JSONObject) json.get("jsonParams")).get("classURL");

        CordovaActivity ctx = (CordovaActivity) super.cordova.getActivity();
        Intent intent = new Intent();
        intent.setClassName(url, classURL);
        // The callback gets OK immediately after the launch request, not after the activity
        // returns its result.
        ctx.startActivityForResult(intent, REQ_CODE_SEARCHLIST);
        openAppOK(callbackContext);
      }

    } catch (Exception e) {
      // Reports every failure as ERROR with code -1 and message "error".
      callbackContext.sendPluginResult(new PluginResult(Status.ERROR, SocialJsonUtil.toJSONObject(super.cordova.getActivity(), -1, "error", null)));
      e.printStackTrace();
    }
    return true;
  }

  /**
   * 判断该第三方应用是否存在
   */
  private boolean isOpenAppEnable(JSONArray jsonArray, CallbackContext callbackContext) {
    Log.i("applog", "------isOpenAppEnable," + jsonArray.toString());
    try {
      JSONObject json = new JSONObject(jsonArray.getString(0));

      String url = (String) json.get("url");

      // Web and scheme URLs answer true without asking the system whether anything can open them.
      if (url.contains("http://") || url.contains("https://")) {
        JSONObject r = SocialJsonUtil.toJSONObject(super.cordova.getActivity(), 0, "success", true);
        callbackContext.sendPluginResult(new PluginResult(Status.OK, r));

      } else if (url.contains("://")) {

        JSONObject r = SocialJsonUtil.toJSONObject(super.cordova.getActivity(), 0, "success", true);
        callbackContext.sendPluginResult(new PluginResult(Status.OK, r));
      } else {

        String classURL = (String) ((JSONObject) json.get("jsonParams")).get("classURL");

        CordovaActivity ctx = (CordovaActivity) super.cordova.getActivity();
        Intent intent = new Intent();
        intent.setClassName(url, classURL);

        // getPackageInfo throws NameNotFoundException for a package that is not installed, so that
        // case reaches the catch and reports false.
        PackageInfo pi = super.cordova.getActivity().getPackageManager().getPackageInfo(url, PackageManager.GET_INSTRUMENTATION);
        if (pi != null) {
          JSONObject r = SocialJsonUtil.toJSONObject(super.cordova.getActivity(), 0, "success", true);
          callbackContext.sendPluginResult(new PluginResult(Status.OK, r));
        } else {
          JSONObject r = SocialJsonUtil.toJSONObject(super.cordova.getActivity(), 0, "success", false);
          callbackContext.sendPluginResult(new PluginResult(Status.OK, r));
        }
      }

    } catch (Exception e) {
      // Failures yield OK status with false, so script reads "not available" rather than an error.
      JSONObject r = SocialJsonUtil.toJSONObject(super.cordova.getActivity(), 0, "success", false);
      callbackContext.sendPluginResult(new PluginResult(Status.OK, r));
      e.printStackTrace();
    }
    return true;
  }

  /**
   * 安装第三方apk应用
   */
  private boolean installApk(JSONArray jsonArray, CallbackContext callbackContext) {
    try {
      JSONObject json = new JSONObject(jsonArray.getString(0));
      // A missing "apkPath" throws JSONException and leads to openAppERROR.
      String apkPath = (String) json.get("apkPath");
      File file = new File(apkPath);
      //if the apk file is missing, report an error
      if (!file.exists()) {
        openAppERROR(callbackContext);
      } else {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive MIME type makes the system installer handle this file URI.
        i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        super.cordova.getActivity().startActivity(i);
        // Success means the installer was launched; the install outcome is not tracked.
        openAppOK(callbackContext);
      }
    } catch (Exception e) {
      openAppERROR(callbackContext);
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Sends {content: {}, message: "", result: 0} with OK status when a context is given; a null
   * context is ignored.
   */
  private void openAppOK(CallbackContext context) {
    if (context != null) {
      JSONObject success = new JSONObject();
      try {

        JSONObject content = new JSONObject();
        success.put("content", content);

        success.put("message", "");
        success.put("result", 0);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      context.sendPluginResult(new PluginResult(Status.OK, success));
    }
  }

  /**
   * Mirrors openAppOK with result -1 and ERROR status, giving script the same object shape in both
   * cases.
   */
  private void openAppERROR(CallbackContext callbackContext) {
    if (callbackContext != null) {
      JSONObject error = new JSONObject();
      try {

        JSONObject content = new JSONObject();
        error.put("content", content);

        error.put("message", "");
        error.put("result", -1);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      callbackContext.sendPluginResult(new PluginResult(Status.ERROR, error));
    }
  }

}
