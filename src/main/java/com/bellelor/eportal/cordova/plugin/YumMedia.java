/*
 * Cordova plugin for two media actions. resizeImage scales a local image into the container's
 * resize-image folder and tells the caller where to find it. photoToAlbum asks the media scanner
 * to index a photo file. Both parse options from a JSON string in the first argument. Both reply
 * with the same content, message and result shape: 0 under OK, or -1 under ERROR through
 * resultERROR.
 */
package com.bellelor.eportal.cordova.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.utils.ImageCompressUtil;

import java.io.File;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体操作
 * 
 */
public class YumMedia extends CordovaPlugin {

    /**
     * Action names, matched ignoring case in execute.
     */
    public static final String COMMAND_RESIZEIMAGE = "resizeImage";
    public static final String COMMAND_PHOTOTOABUM = "photoToAlbum";

    /**
     * Keys read from the options JSON.
     */
    public static final String PARAM_path = "path";
    public static final String PARAM_width = "width";
    public static final String PARAM_height = "height";
    public static final String PARAM_photoFile = "photoFile";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (COMMAND_RESIZEIMAGE.equalsIgnoreCase(action)) {
            return resizeImage(args, callbackContext);
        } else if (COMMAND_PHOTOTOABUM.equalsIgnoreCase(action)) {
            return photoToAlbum(args, callbackContext);
        } else {
            return super.execute(action, args, callbackContext);
        }
    }

    /**
     * [width]图片宽度
     * [height]图片高度
     * [path]文件路径
     */
    private boolean resizeImage(JSONArray args, CallbackContext callbackContext) {
        // The file is saved to ServiceInfo's resize-image path, but the reply describes it as
        // sourceRoot plus "resizeimages/" and the file name, so the caller finds it through the
        // source root.
        try {
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
            ServiceInfo ser = resMgr.getServiceInfo();
            // 获取资源根路径及缩略图保存路径
            String sourcePath = ser.getSourcePath() + "/";
            String resizeImagePath = ser.getResizeImagePath();
            // 参数解析
            JSONObject json = new JSONObject(args.getString(0));
            String path = (String) json.get(PARAM_path);
            if (path != null && !path.equals("")) {
                path = path.replace("file://", "");
            }
            // getInt throws when width or height is missing or not numeric, which leads to the
            // catch and the ERROR reply.
            Integer width = json.getInt(PARAM_width);
            Integer height = json.getInt(PARAM_height);

            if (path != null && width != null && height != null) {
                String fileType = ".jpg";
                // The extension is taken from the last dot, so /a/b.png gives .png; with no dot,
                // .jpg is used.
                if (path.lastIndexOf(".") >= 0) {
                    fileType = path.substring(path.lastIndexOf("."));
                }
                // 新文件名：使用时间戳+扩展名
                String fileName = (new Date().getTime()) + fileType;
                // 生成缩略图
                Bitmap bitmap = ImageCompressUtil.compressBySize(path, width, height);
                // 保存缩略图
                ImageCompressUtil.saveImg(bitmap, resizeImagePath, fileName);
                // The reply carries the source root and the new file name under resizeimages/.
                resizeImageOK(callbackContext, sourcePath, fileName);
            } else {
                // A null path sends the ERROR reply and then returns false, the only case in this
                // class that returns false after replying.
                resultERROR(callbackContext);
                return false;
            }
        } catch (Exception e) {
            resultERROR(callbackContext);
            e.printStackTrace();
        }
        return true;
    }

    private boolean photoToAlbum(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaActivity ctx = (CordovaActivity) cordova.getActivity();

            JSONObject json = new JSONObject(args.getString(0));
            String photoFile = (String) json.get(PARAM_photoFile);

            // The scan request is a broadcast, so the OK reply only means the request was sent,
            // not that the file is indexed.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(photoFile));
            intent.setData(uri);
            ctx.sendBroadcast(intent);

            photoToAlbumOK(callbackContext);

        } catch (Exception e) {
            resultERROR(callbackContext);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * content holds sourceRoot and relativePath; for the file name 123.jpg, relativePath is
     * resizeimages/123.jpg.
     */
    private void resizeImageOK(CallbackContext context, String sourceRoot, String filename) {
        if (context != null) {
            JSONObject success = new JSONObject();
            try {
                JSONObject content = new JSONObject();
                content.put("sourceRoot", sourceRoot);
                content.put("relativePath", "resizeimages/" + filename);
                success.put("content", content);
                success.put("message", "");
                success.put("result", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
        }
    }

    /**
     * Replies OK with empty content, empty message and result 0; a null context sends nothing.
     */
    private void photoToAlbumOK(CallbackContext context) {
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
            context.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
        }
    }


    /**
     * Shared failure reply for both actions, with empty content, empty message and result -1 under
     * ERROR status.
     */
    private void resultERROR(CallbackContext callbackContext) {
        if (callbackContext != null) {
            JSONObject error = new JSONObject();
            try {
                error.put("content", new JSONObject());
                error.put("message", "");
                error.put("result", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error));
        }
    }

}
