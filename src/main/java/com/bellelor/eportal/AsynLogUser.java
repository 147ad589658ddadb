package com.bellelor.eportal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;
import com.bellelor.eportal.dao.LocalLogDao;
import com.bellelor.eportal.persist.LogDatabase;
import com.bellelor.eportal.utils.NetworkUtils;
import com.bellelor.eportal.utils.RawHttpPostTask;
import com.bellelor.eportal.vo.LocalLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsynLogUser {
	private static final String TAG = "AsynLogUser";
	
	/**
	 * Holds the context from the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private static AsynLogUser instance;
	private LocalLogDao localLogDao;
	private Context context;
	
	private static final int MSG_COMMIT_ALL_LOGS = 1;
	
	private LogHandler logHandler;
	
	public static AsynLogUser getInstance(Context context)
	{
		if (instance == null)
			instance = new AsynLogUser(context);
		return instance;
	}
	
	/**
	 * Starts one handler thread for the lifetime of the instance, so network posts never run on
	 * the caller's thread and two passes never overlap.
	 */
	private AsynLogUser(Context context)
	{
		this.context = context;
		LogDatabase logDatabase = new LogDatabase(context);
		localLogDao = new LocalLogDao(logDatabase);
		
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		
		logHandler = new LogHandler(handlerThread.getLooper());
	}
	
	public void logUser(String destAddress, String logJason)
	{
		getLogger().debug("logUser " + logJason);
		LocalLog localLog = new LocalLog();
		Log.i("applog", "------logUser,"+destAddress + AppProps.singleton().getVirtualDir()+"/mu/mobile/logUser");
		localLog.setLogDest(destAddress + AppProps.singleton().getVirtualDir()+"/mu/mobile/logUser");
		localLog.setLogString(logJason);
		localLog.setLogTime(new Date().getTime());
		
		localLogDao.insert(localLog);
		
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;
		message.arg1 = 1; // a logon: the pass reports it to Webtrends
		logHandler.sendMessage(message);
	}
	
	
	
	/**
	 * obtainMessage hands out a message with arg1 at 0, so passes queued from here skip the
	 * Webtrends event.
	 */
	public void postLog(String destAddress, String logJason)
	{
		getLogger().debug("postLog " + logJason);
		LocalLog localLog = new LocalLog();
		localLog.setLogDest(destAddress + AppProps.singleton().getVirtualDir()+"/mu/mobile/postLog");
		localLog.setLogString(logJason);
		localLog.setLogTime(new Date().getTime());
		
		localLogDao.insert(localLog);
		
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;
		logHandler.sendMessage(message);
	}
	
	
	
	
	public void postUsageProfile(String destAddress, String logJason)
	{
		getLogger().debug("postUsageProfile " + logJason);
		LocalLog localLog = new LocalLog();
		localLog.setLogDest(destAddress + AppProps.singleton().getVirtualDir()+"/mu/mobile/postUsageProfile");
		localLog.setLogString(logJason);
		localLog.setLogTime(new Date().getTime());
		
		localLogDao.insert(localLog);
		
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;
		logHandler.sendMessage(message);
	}
	
	public void postEvent(String destAddress, String logJson) {
		getLogger().debug("post event " + logJson);
		LocalLog localLog = new LocalLog();
		localLog.setLogDest(destAddress + AppProps.singleton().getVirtualDir()+"/mu/mobile/logEvent");
		localLog.setLogString(logJson);
		localLog.setLogTime(new Date().getTime());
		
		localLogDao.insert(localLog);
		
		Message message = logHandler.obtainMessage();
		message.what = MSG_COMMIT_ALL_LOGS;
		logHandler.sendMessage(message);
	}
	
	private class LogHandler extends Handler
	{

		public LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message types other than MSG_COMMIT_ALL_LOGS are ignored.
			switch (msg.what)
			{
			case MSG_COMMIT_ALL_LOGS:
				commitAllLocalLogs(msg.arg1 == 1);
				break;
			}
		}

	}
	
	
	/**
	 * Every pass reads all stored rows, not just the newest, so a row left by an earlier failed or
	 * rejected post is tried again whenever any later post queues a pass.
	 */
	private void commitAllLocalLogs(boolean logon) {
		try {
			getLogger().debug("commitAllLocalLogs begin.");
			// With no network the whole pass ends here, Webtrends event included, and the rows
			// wait for the next queued pass.
			if (NetworkUtils.getNetworkType(context) == -1) {
				getLogger().info("commitAllLocalLogs cannot executed because network is not available.");
				return;
			}
			
			ArrayList<LocalLog> localLogs = localLogDao.findAll();
			if (localLogs != null) {
				getLogger().debug("cached logs size = " + localLogs.size());
				for (LocalLog log : localLogs) {
					try {
						RawHttpPostTask httpPostTask = new RawHttpPostTask("log " + log.getId(), log.getLogDest());
						// Rows are stored URL-encoded and sent decoded, e.g. "%7B%7D" is posted as
						// "{}".
						String postData=URLDecoder.decode(log.getLogString(), "UTF-8");
						Log.i("applog", "------log.getLogString()," + postData);
						httpPostTask.setData(postData);
						String response = httpPostTask.execute(context);
						Log.i("applog", "------response," + response);
						// An empty response or a status other than "ok" leaves the log stored for a
						// later pass. A log that fails to decode, a missing "status" key or a
						// non-object response throws, which leaves that log stored and goes on with
						// the next.
						if (!TextUtils.isEmpty(response)) {
							getLogger().debug("commit " + httpPostTask.getName() + " response : " + response);	
							JSONObject responseObj = (JSONObject) new JSONTokener(response).nextValue();
							String value = responseObj.getString("status");
							// a log is removed locally only once the server accepted it
							if(value.equals("ok")) {
								localLogDao.delete(log);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// A Webtrends "logon_suc" event is sent only on the pass that logUser queued.
			if (!logon) {
				return;
			}
			// A failed service lookup or a null result throws into the outer catch, which drops
			// only the Webtrends event; the log posting above has already finished.
			IResourceManager resMgr = (IResourceManager)SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			ContainerInfo cinfo = resMgr.getContainerInfo();
			Map<String, String>customData = new HashMap<String, String>();
			customData.put("wt.event", "logon_suc");
			customData.put("wt.dcsvid", "");
			customData.put("wt.uid", cinfo.getDeviceId());
			customData.put("wt.fr", AppProps.singleton().getDistributeUrl());
			customData.put("wt.hybird", cinfo.getContainerVersion());
			SmartMobileAppManager appMgr = (SmartMobileAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
			App app = appMgr.getApp(AppProps.singleton().getMobiletId());
			// "wt.js" is sent only when the app registered under the mobile id is found.
			if (app != null)
				customData.put("wt.js", app.getVersion());
			
			WebtrendsDataCollector.getInstance().onButtonClick("/logon", "logon_suc", "load", customData);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getLogger().debug("commitAllLocalLogs end.");
		}
	}
	
	/**
	 * Looked up by TAG on each call rather than kept in a field.
	 */
	private static Logger getLogger()
	{
		return Logger.getLogger(TAG);
	}
}
