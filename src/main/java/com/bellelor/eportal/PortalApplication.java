/*
 * Prepares process-wide state before any activity runs: it installs the crash handler, builds the
 * container settings, starts SmartMobile with the service locator and initializes
 * GlobalThreadManager. It also watches every activity pause to refresh an unread-count badge
 * stored in the "setting" preferences, and it destroys SmartMobile on termination.
 */
package com.bellelor.eportal;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.platform.AndroidContext;
import com.webtrends.mobile.android.WebtrendsApplication;
import com.bellelor.enterprise.portal.R;
import com.bellelor.eportal.utils.SharePreferenceUtil;
import com.bellelor.utils.GlobalThreadManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PortalApplication extends WebtrendsApplication {

	@Override
	  public void onCreate() {
		super.onCreate();
		CrashHandler catchHandler = CrashHandler.getInstance();
		//注册crashHandler
		catchHandler.init(this);
	    AndroidContext ctx = new AndroidContext(this);
        // Social-platform keys and redirect URIs come from AppProps. Debug mode is set to false
        // here, which keeps MainActivity's debug console and command receiver off.
        SmartMobileSettings appSettings = new SmartMobileSettings();
        appSettings.setSinaWeiboAppKey(AppProps.singleton().getWeiboKey());
        appSettings.setSinaWeiboAppSecret(AppProps.singleton().getWeiboSecretKey());
        appSettings.setSinaWeiboRedirectUri(AppProps.singleton().getWeiboRedirectURL());
        appSettings.setTencentWeiboAppKey(AppProps.singleton().getTecentKey());
        appSettings.setTencentWeiboAppSecret(AppProps.singleton().getTecentSecret());
        appSettings.setTencentWeiboRedirectUri(AppProps.singleton().getTencentRedirectURL());
        appSettings.setDebugMode(false);
        // The locator receives the same context and settings that SmartMobile is initialized with.
        SmartMobile.singleton().init(ctx, appSettings, new Mos3ServiceLocator(ctx, appSettings));
        GlobalThreadManager.init(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				// Runs on every activity pause. A missing "badge" value reads as 0, and
				// setAppBadge then does nothing.
				int number = SharePreferenceUtil.getSharedPreferences(getApplicationContext(), "setting").getInt("badge",0);
				setAppBadge(number);
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				
			}
		});
	  }
	
	private void setAppBadge(int count) {
		// Zero means no unread messages, so no notification is posted.
		if(count == 0)
			return ;
		String phoneType = android.os.Build.MODEL;
		Log.e("TAG", "型号===" + phoneType);
		// Only models whose name contains "MI" or "HM" get the badge; all others are skipped.
		if (phoneType.contains("MI") || phoneType.contains("HM")) {
			try {
				// 获取Notification类的class对象
				Class notificationClazz = Notification.class;
				// 获取field对象
				Field field = notificationClazz.getDeclaredField("extraNotification");
				// 创建Notification实例
				NotificationManager mNotificationManager = (NotificationManager) MainActivity.instance
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(
						MainActivity.instance).setContentTitle("百宝箱通知").setContentText(
						"您有" + count + "条未读消息,请点击查看!").setSmallIcon(R.drawable.icon).setAutoCancel(
						true).setContentIntent(
						PendingIntent.getActivity(MainActivity.instance, 0,
								new Intent(MainActivity.instance, MainActivity.class),
								PendingIntent.FLAG_ONE_SHOT));
				Notification n = builder.build();

				Object extraNotification = field.get(n);
				// 获取类
				Class extraNotificationClazz = extraNotification.getClass();
				// 获取方法
				Method method = extraNotificationClazz.getDeclaredMethod("setMessageCount",
						int.class);
				// 调用方法
				method.invoke(extraNotification, count);
				// The fixed id of 0 replaces any earlier badge notification instead of adding
				// another.
				mNotificationManager.notify(0, n);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	  public void onTerminate() {
	    // Releases the container started in onCreate.
	    SmartMobile.singleton().destroy();
	    super.onTerminate();
	  }
}
