/*
 * Runs the app's launch screen: it registers push messaging, then waits for the SmartMobile
 * runtime to initialize before moving on to MainActivity. When the runtime's settings report debug
 * mode, it attaches an interactive debug console and broadcast receiver instead of leaving the
 * screen. Otherwise, once initialization is ready, it caches the advertisement list and images on
 * a pool thread. At the same time it runs an AppUpgrader, and the upgrader's outcome decides
 * whether to offer a home-screen shortcut, open MainActivity or close. The field lastTime is
 * shared by every initialization and upgrade callback to log the time between stages, and
 * onDestroy releases the upgrader and receiver only if they were created.
 */
package com.bellelor.eportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hp.smartmobile.R;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.TextViewOutput;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.SmartMobileService;
import com.bellelor.eportal.task.AppUpgrader;
import com.bellelor.utils.ConnectionHelper;
import com.bellelor.utils.GlobalThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashAct extends Activity {

    /**
     * Looks the log4j logger up by TAG on every call rather than keeping it in a field, so each
     * logging site pays a lookup.
     */
    private Logger getLogger() {
        return Logger.getLogger(TAG);
    }

    private static final String TAG = "SplashAct";

    private static final String APPLICATION_SETTINGS_SHARED_PREF = "application_settings";
    /**
     * Preference key for the shortcut choice: the decline button stores INSTALL_SHORT_CUT_NEVER
     * (4), installShortCut stores INSTALL_SHORT_CUT_DONE (5), and a read with neither stored
     * yields the default -1.
     */
    private static final String KEY_INSTALL_SHORT_CUT = "askInstallShortCut";
    private static final int INSTALL_SHORT_CUT_NEVER = 4;
    private static final int INSTALL_SHORT_CUT_DONE = 5;

    /**
     * Assigned only by addDebugLayout, so it stays null in release mode; onResume relies on that
     * null to skip resetting the standard output.
     */
    private TextViewOutput mDebugConsole;
    private AlertDialog installShortcutDialog;

    private ViewGroup mRoot;

    /**
     * Created inside onReady of the release path, so it is still null if the activity is destroyed
     * before initialization finishes; onDestroy checks for that.
     */
    private AppUpgrader mUpgrader;

    /**
     * Registered only in debug mode; onDestroy unregisters it only when non-null, because
     * unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver mCommandReceiver;

    private ImageView ivSplash;
    /**
     * Private message codes for handler; both are sent only by this class, from getImageUrl's
     * worker thread or from handler itself.
     */
    private final static int MESSAGE_SHOW_SPLASH = 100001;
    private final static int MESSAGE_START_APP = 100002;
    /**
     * Timestamp of the previous logged stage, e.g. if lastTime is 1000 and a callback runs at
     * 1250, it logs "cost:250" and moves lastTime to 1250.
     */
    private long lastTime;
    /**
     * Written by the getImageUrl thread before it sends MESSAGE_SHOW_SPLASH; the message queue
     * orders that write before the read in handleMessage.
     */
    private Bitmap bitmap;

    /**
     * Built while the activity is constructed on the main thread, so this handler processes
     * messages on the main looper and may touch views even when messages come from background
     * threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_SPLASH:
                    // Hides the loading hint and progress bar before drawing the downloaded image;
                    // a null bitmap leaves whatever the layout already shows.
                    findViewById(R.id.tvSplashHint).setVisibility(View.GONE);
                    findViewById(com.bellelor.enterprise.portal.R.id.pbDownloading).setVisibility(View.GONE);
                    if (bitmap != null) {
                        ivSplash.setImageBitmap(bitmap);
                    }
                    // Keeps the splash image visible for 2000 ms before the same handler receives
                    // MESSAGE_START_APP.
                    handler.sendEmptyMessageDelayed(MESSAGE_START_APP, 2000);
                    break;

                case MESSAGE_START_APP:
                    Intent intent = new Intent(SplashAct.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity removes the splash from the back stack, so
                    // Back in MainActivity does not return here.
                    SplashAct.this.finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.bellelor.enterprise.portal.R.layout.splash_act);
        ivSplash = (ImageView) findViewById(com.bellelor.enterprise.portal.R.id.firstSplash);

        // Push setup happens before initUI so it runs in both debug and release modes; onResume
        // and onPause make the matching JPush lifecycle calls.
        JPushInterface.init(this);

        initUI();
    }

    private void initUI() {
        mRoot = (ViewGroup) findViewById(com.bellelor.enterprise.portal.R.id.frame_root);
        // Debug mode only attaches the console and never navigates away; release mode runs the
        // upgrade and navigation sequence.
        if (SmartMobile.singleton().getSmartMobileSettings().isDebugMode()) {
            addDebugLayout();
        } else {
            startReleaseApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);

        if (mDebugConsole != null) {
            // reset standard output after return from MainActivity
            SmartMobile.singleton().setStandardOutput(mDebugConsole);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Shared exit used by the upgrade callbacks and both shortcut dialog buttons: hides the
     * loading views, opens MainActivity and finishes the splash so it is not kept on the back
     * stack.
     */
    private void gotoMain() {
        findViewById(R.id.tvSplashHint).setVisibility(View.GONE);
        findViewById(com.bellelor.enterprise.portal.R.id.pbDownloading).setVisibility(View.GONE);


        Intent intent = new Intent(SplashAct.this, MainActivity.class);
        startActivity(intent);
        SplashAct.this.finish();
    }

    protected void startReleaseApp() {
        // Starts the timing baseline just before the listener is registered, so the first status
        // callback logs the time since registration.
        lastTime = System.currentTimeMillis();

        SmartMobile
                .singleton()
                .registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
                    @Override
                    public void onStatusChange(Status status) {
                        String msg = status.getMessage();
                        long curTime = System.currentTimeMillis();
                        getLogger().debug(msg);
                        long dt = (curTime - lastTime);
                        getLogger().debug("cost:"
                                + Long.toString(dt));
                        lastTime = curTime;
                    }

                    @Override
                    public void onReady(SmartMobileService service) {
                        long curTime = System.currentTimeMillis();
                        getLogger().debug("All Service is ready!");
                        long dt = (curTime - lastTime);
                        getLogger().debug("cost:"
                                + Long.toString(dt));
                        // The advertisement fetch runs on the thread pool alongside the upgrade
                        // check below, so navigating to MainActivity never waits for it; any
                        // exception in fetching, parsing or writing simply ends this task.
                        GlobalThreadManager.runInThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url = AppProps.singleton().getServerUrl() + "/yumApiServer/indexapi/ad";
                                    Map<String, String> map = new HashMap<String, String>();
                                    String response = ConnectionHelper.postDataServer(
                                            url, map);
                                    JSONTokener jsonParser = new JSONTokener(response);
                                    JSONObject msgDatas = (JSONObject) jsonParser.nextValue();
                                    String status = msgDatas.getJSONObject("header").getString("status");
                                    // org.json's getString converts a numeric status to text, so
                                    // both "200" and 200 in the header match.
                                    if ("200".equals(status)) {
                                        JSONArray list = msgDatas.getJSONObject("data").getJSONArray("ad");
                                        IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
                                                .getServiceLocator().lookupService("RESOURCE_SERVICE");
                                        File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
                                        // Cache directory under the resource service's apps path,
                                        // e.g. apps path "/data/apps" and mobiletId "m1" give
                                        // "/data/apps/m1-data/cache", with the list saved as
                                        // adlist.json inside it.
                                        File file = new File(appsDir + "/" + AppProps.singleton().getMobiletId() + "-data", "cache");
                                        // Three cases: the path is missing, so it is created; it
                                        // exists as a plain file, so it is deleted and recreated
                                        // as a directory; or it is already a directory.
                                        // adlist.json is written only when the directory is in
                                        // place.
                                        if (list.length() > 0) {
                                            if (!file.exists()) {
                                                if (file.mkdirs()) {
                                                    Utils.writeStringToFile(list.toString(), new File(file.getPath(), "adlist.json"));
                                                }
                                            } else if (!file.isDirectory()) {
                                                if (file.delete()) {
                                                    if (file.mkdirs()){
                                                        Utils.writeStringToFile(list.toString(), new File(file.getPath(), "adlist.json"));
                                                    }
                                                }
                                            } else {
                                                Utils.writeStringToFile(list.toString(), new File(file.getPath(), "adlist.json"));
                                            }
                                            // Image downloads are queued whether or not
                                            // adlist.json was written; each call skips images
                                            // already cached under the same directory.
                                            for (int i = 0; i < list.length(); i++) {
                                                adPicDownload(list.getJSONObject(i).getString("img_url"), file.getPath());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // lastTime is advanced after the ad task is queued, so the next cost
                        // logged covers the upgrade check, not the ad download.
                        lastTime = curTime;
                        getLogger().debug(
                                "start check upgrader!");

                        // The upgrader gets the mobiletId and this activity and reports through
                        // one listener; all outcomes except an apk upgrade success and a
                        // forced-upgrade cancel lead on to the shortcut check and MainActivity.
                        mUpgrader = new AppUpgrader(AppProps.singleton()
                                .getMobiletId(), SplashAct.this);
                        mUpgrader.execute(new AppUpgrader.OnUpgradeListener() {
                            @Override
                            public void onUpgradeAppSuccess() {
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "Upgrade app success!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;

                                // A positive shortcut check goes straight to MainActivity;
                                // otherwise the dialog takes over, and both of its buttons end in
                                // gotoMain.
                                if (!isShortCutInstalled()) {
                                    showInstallShortcutDialog();
                                } else {
                                    gotoMain();
                                }
                            }

                            @Override
                            public void onUpgradeApkSuccess() {
                                // Only logs the timing and does not navigate, so the splash stays
                                // on screen after an apk upgrade.
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "Upgrade apk success!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;
                            }

                            @Override
                            public void onUpgradeFail(String err) {
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "Upgrade fail!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;
                                if (!isShortCutInstalled()) {
                                    showInstallShortcutDialog();
                                } else {
                                    gotoMain();
                                }
                            }

                            @Override
                            public void onNoUpgrade() {
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "No upgrade!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;
                                if (!isShortCutInstalled()) {
                                    showInstallShortcutDialog();
                                } else {
                                    gotoMain();
                                }
                            }

                            @Override
                            public void onUserCancelUpgradeOptionalApk() {
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "User cancel option upgrade apk!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;
                                if (!isShortCutInstalled()) {
                                    showInstallShortcutDialog();
                                } else {
                                    gotoMain();
                                }
                            }

                            @Override
                            public void onUserCancelUpgradeApk() {
                                long curTime = System.currentTimeMillis();
                                getLogger().debug(
                                        "User cancel force upgrade apk!");
                                long dt = (curTime - lastTime);
                                getLogger().debug("cost:"
                                        + Long.toString(dt));
                                lastTime = curTime;
                                // Declining a forced upgrade closes the splash without opening
                                // MainActivity.
                                SplashAct.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // In release mode a failed initialization is only logged and printed; no
                        // navigation follows, so the splash remains.
                        getLogger().error(
                                "SmartMobile fail:" + exception.getMessage());
                        SmartMobile.singleton().println(
                                "SmartMobile fail:" + exception.getMessage());
                    }
                });
    }

    private void adPicDownload(String url, String path) {
        String urlNoScheme = url.replace("http://", "").replace("https://", "");
        final String name = urlNoScheme.substring(0, urlNoScheme.length()).replaceAll("/", "_");
        File file = new File(path, name);
        // An existing file counts as already cached and is not fetched again; getHttpBitmap
        // deletes partial files on failure, so a failed image is retried on a later launch.
        if (!file.exists()) {
            GlobalThreadManager.runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    SplashAct.getHttpBitmap(url, file);
                }
            });
        }
    }

	protected void addDebugLayout() {
		// In debug mode every initialization status, readiness and failure is echoed to the debug
		// console instead of driving navigation.
		SmartMobile.singleton().registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
			@Override
			public void onStatusChange(Status status) {
				getLogger().debug(status.getMessage());
				SmartMobile.singleton().println(status.getMessage());
			}
			
			@Override
			public void onReady(SmartMobileService service) {
				getLogger().debug("SmartMobile is ready.");
				SmartMobile.singleton().println("SmartMobile is ready.");
			}
			
			@Override
			public void onFail(Exception exception) {
				getLogger().error("SmartMobile fail:" + exception.getMessage());
				SmartMobile.singleton().println("SmartMobile fail:" + exception.getMessage());
			}
		});

		LayoutInflater inflater = this.getLayoutInflater();

		// Passing mRoot as the parent attaches the inflated debug layout to the splash frame, and
		// view is that root, which is why the console and input are found through it.
		View view = inflater.inflate(com.bellelor.enterprise.portal.R.layout.debug_layout, mRoot);

		TextView debugConsole = (TextView) view
				.findViewById(com.bellelor.enterprise.portal.R.id.debug_console);
		// Routes SmartMobile's standard output into the on-screen console; onResume repeats this
		// when the activity returns to the foreground.
		mDebugConsole = new TextViewOutput(debugConsole);
		SmartMobile.singleton().setStandardOutput(mDebugConsole);
		EditText debugInput = (EditText) view.findViewById(com.bellelor.enterprise.portal.R.id.debug_input);

		debugInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's Send action runs a command; other editor actions return
				// false and keep their default behavior.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String value = v.getEditableText().toString();
					if (Commands.doCommand(SplashAct.this, value)) {
						v.getEditableText().clear();
						handled = true;
					}
					else {
						// An unrecognized command keeps its text in the field and returns false,
						// so the event is not marked handled.
						Toast.makeText(SplashAct.this, "Unknown command", Toast.LENGTH_SHORT).show();
					}
				}
				return handled;
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_LOAD");
		intentFilter.addAction("BROADCAST_ACTION_REFRESH");
		intentFilter.addAction("BROADCAST_ACTION_SHOW_CONSOLE");
		intentFilter.addAction("BROADCAST_ACTION_HIDE_CONSOLE");
		intentFilter.addAction("BROADCAST_ACTION_CLEAR_CONSOLE");

		// The filter also admits the load and refresh actions, but this receiver acts only on
		// show, hide and clear, and mDebugConsole is non-null here because it is set earlier in
		// this method.
		mCommandReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"BROADCAST_ACTION_SHOW_CONSOLE")) {
					mDebugConsole.show();
				} else if (intent.getAction().equals(
						"BROADCAST_ACTION_HIDE_CONSOLE")) {
					mDebugConsole.hide();
				} else if (intent.getAction().equals(
						"BROADCAST_ACTION_CLEAR_CONSOLE")) {
					mDebugConsole.clear();
				}
			}
		};
		// This registration is paired with the unregisterReceiver call in onDestroy. Only this
		// app's own broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the not-exported flag keeps outside senders out; on older
			// versions the sender must hold the named permission, and the null scheduler means
			// onReceive runs on the main thread.
			this.registerReceiver(mCommandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mCommandReceiver, intentFilter,
					"com.bellelor.enterprise.portal.permission.DEBUG_COMMAND", null);
		}

	}

    @Override
    public void onDestroy() {
        // Both fields are set only on some paths (debug layout, completed initialization), so each
        // is released only if it exists, before super.onDestroy.
        if (mCommandReceiver != null) {
            this.unregisterReceiver(mCommandReceiver);
        }
        if (mUpgrader != null) {
            mUpgrader.cancel(false);
        }
        super.onDestroy();
    }

    @SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
    public boolean isShortCutInstalled() {
        ContentResolver cr = getContentResolver();
        final Uri CONTENT_URI = Uri
                .parse("content://com.android.launcher2.settings/favorites?notify=true");
        // Queries the legacy launcher's favorites table for a row whose title is the app's display
        // name string.
        Cursor c = cr.query(CONTENT_URI,
                new String[]{"title",
                        "iconResource"}, "title=?",
                new String[]{getString(com.bellelor.enterprise.portal.R.string.pizza_name)}, null);

        // A cursor with a first row is closed and cleared here, so the following check closes only
        // an empty cursor and no cursor is closed twice.
        if (c != null && c.moveToFirst()) {
            c.close();
            c = null;
        }
        if (c != null) {
            c.close();
        }

        SharedPreferences preferences = getSharedPreferences(APPLICATION_SETTINGS_SHARED_PREF, Context.MODE_PRIVATE);
        int value = preferences.getInt(KEY_INSTALL_SHORT_CUT, -1);

        return true;
    }

    public void showInstallShortcutDialog() {
        // The dialog is built once and reused; later calls only show the existing instance again.
        if (installShortcutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(com.bellelor.enterprise.portal.R.drawable.icon_prod);
            builder.setTitle(com.bellelor.enterprise.portal.R.string.install_short_cut_dialog);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            installShortCut();
                            gotoMain();
                        }
                    });
            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences preferences = getSharedPreferences(APPLICATION_SETTINGS_SHARED_PREF, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Storing 4 records that the user declined the shortcut before
                            // continuing to MainActivity.
                            editor.putInt(KEY_INSTALL_SHORT_CUT, INSTALL_SHORT_CUT_NEVER);
                            editor.commit();
                            gotoMain();
                        }
                    });
            installShortcutDialog = builder.create();
            // Not cancelable, so Back or an outside tap cannot dismiss it, and the user must press
            // one of the two buttons, each of which calls gotoMain.
            installShortcutDialog.setCancelable(false);
        }
        // A failure to show is logged instead of thrown, so it does not propagate into the
        // upgrader callback that called this method.
        try {
            installShortcutDialog.show();
        } catch (Exception e) {
            getLogger().warn(e.toString(), e);
        }
    }

    @SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
    public void installShortCut() {
        // Uses the legacy launcher install-shortcut broadcast; launchers that do not handle this
        // action ignore it, but the preference below is still set to 5.
        Intent addShortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 名字
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                this.getString(R.string.app_name));
        // 不允许重复创建
        addShortCutIntent.putExtra("duplicate", false);
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                SplashAct.this, com.bellelor.enterprise.portal.R.drawable.icon_prod);
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式的动作
        Intent startIntent = new Intent(SplashAct.this, SplashAct.class);
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
        sendBroadcast(addShortCutIntent);
        SharedPreferences preferences = getSharedPreferences(APPLICATION_SETTINGS_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putInt(KEY_INSTALL_SHORT_CUT, INSTALL_SHORT_CUT_DONE);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();// 提交修改
    }


    /**
     * 获取网落图片资源
     *
     * @param url
     * @return
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时时间为3000
            conn.setConnectTimeout(3000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不适用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            //关闭数据流
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null on any connection or read error, and also when BitmapFactory cannot decode
        // the received bytes as an image.
        return bitmap;
    }

    /**
     * 下载保存广告
     * @param url
     * @param file
     */
    public static void getHttpBitmap(String url, File file) {
        URL myFileURL;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时时间为3000
            conn.setConnectTimeout(3000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不适用缓存
            conn.setUseCaches(false);
            //得到数据流
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies the response body to the file in 1 KB chunks until read returns -1 at end of
            // stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            //关闭数据流
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Either stream may still be open or null when the exception occurs, so both are
            // closed quietly before the file is removed.
            IOUtils.closeQuietly(fos, is);
            // a part-written image would pass for a cached one
            file.delete();
        }
    }

    /**
     * 获取图片Url
     */
    private void getImageUrl() {
        // Fetches the splash list on a new thread and hands off to handler: MESSAGE_SHOW_SPLASH
        // after the first image is downloaded, or MESSAGE_START_APP directly on a non-200 status
        // or any exception.
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = "http://api.portal.example/yumApiServer/indexapi/splash";
                    Map<String, String> map = new HashMap<String, String>();

                    String response = ConnectionHelper.postDataServer(
                            url, map);

                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject msgDatas = (JSONObject) jsonParser.nextValue();
                    String status = msgDatas.getJSONObject("header").getString("status");
                    if ("200".equals(status)) {
                        JSONArray list = msgDatas.getJSONObject("data").getJSONArray("list");
                        if (list.length() > 0) {
                            String imgUrl = list.getJSONObject(0).getString("img_url");
                            bitmap = getHttpBitmap(imgUrl);
                            // The bitmap may be null if its download failed; the handler then
                            // skips setting the image but still schedules MainActivity after 2000
                            // ms.
                            handler.sendEmptyMessage(MESSAGE_SHOW_SPLASH);
                        }
                    } else {
                        handler.sendEmptyMessage(MESSAGE_START_APP);
                    }
                } catch (Exception e) {
                    getLogger().warn(e.toString(), e);
                    // Parsing or network errors skip the splash image and open MainActivity
                    // immediately.
                    handler.sendEmptyMessage(MESSAGE_START_APP);
                }
            }

        }.start();
    }

    /**
     * 获取启动图
     */
    private void getSplashImage() {
        // Downloads synchronously on the calling thread and passes the result straight to the
        // image view.
        final String url = "http://img.portal.example/upload/image/20160318/1458265233281.jpg";
        Bitmap bitmap = getHttpBitmap(url);
        ivSplash.setImageBitmap(bitmap);
    }
}
