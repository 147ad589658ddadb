/*
 * Keeps the registry of installed mobile apps: a map of App records mirrored in the app table
 * through AppDao, the upgrades in flight, and a ready flag per app id. onCreate loads the table
 * into the map. When the table is empty, or checkNeedUp reports a newer bundled version, it clears
 * the records and runs installDefaultApps, which unpacks the archives bundled in the assets folder
 * into the apps directory. upgradeApp registers an AppUpgradeTask under the object lock, then lets
 * it download and unpack the package outside the lock. Status changes and progress are posted to
 * the UI thread. Other services are looked up through the SmartMobile service locator each time
 * they are needed.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.persistance.AppDao;
import com.hp.smartmobile.persistance.SMAppDao;
import com.hp.smartmobile.persistance.SMSQLiteOpenHelper;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class SmartMobileAppManager extends SmartMobileService implements IAppManager {
	
	private static final String TAG = "SmartMobileAppManager";
	
	/**
	 * Installed apps keyed by app id; the in-memory mirror of the app table, so every insert or
	 * removal here is paired with the matching AppDao call.
	 */
	private HashMap<String, App> mMobiApps = new HashMap<String, App>();
	/**
	 * Upgrades in flight keyed by app id; an entry makes a second upgradeApp for the same id do
	 * nothing until upgradeApp removes it.
	 */
	private HashMap<String, AppUpgradeTask> mMobiUpgrades = new HashMap<String, SmartMobileAppManager.AppUpgradeTask>();
	/**
	 * Flags set by callers through setAppReady; they are not stored in the table and are not
	 * guarded by the object lock.
	 */
	private HashMap<String,Boolean> mapAppsReady=new HashMap<String, Boolean>();
	/**
	 * Looked up on the first upgradeApp call and shared by every AppUpgradeTask.
	 */
	private IDownloadManager mDownloadManager;
	private AppDao mAppDao;
    private SmartMobileSettings mSettings;
    private String mLibInstallPath;
	/**
	 * Settings may be null; installDefaultApps then falls back to its default asset folder and
	 * extension.
	 */
	public SmartMobileAppManager(IContextable context, SmartMobileSettings settings) {
		super(context);
		mSettings=settings;
	}
	
	@Override
	protected void onCreate() {
	   SmartMobileService.OnStatusChangeListener listener=getInitializtionListener();
		// The DAO is built only once, so a repeated onCreate reuses it.
		if (mAppDao == null) {
			if(listener!=null){
				Status status=new Status();
				status.setMessage("Init app table");
				listener.onStatusChange(status);
			}
			SMSQLiteOpenHelper dbHelper = SmartMobile.singleton().getSMSQLiteOpenHelper();
			mAppDao = new SMAppDao(dbHelper);
		}
		
		// The map is filled before checkNeedUp runs, because that check reads the EPORTAL record
		// through getApp.
		List<App> apps = mAppDao.findAll();
		for (App app: apps) {
			mMobiApps.put(app.getId(), app);
		}
        if(apps.size()==0){
            installDefaultApps();
        }else if(checkNeedUp()){
        	for (App app: apps) {
    			mAppDao.remove(app);
    			mMobiApps.remove(app.getId());
    		}
        	installDefaultApps();
        }
        // onReady fires only after any default install has finished, since installDefaultApps runs
        // synchronously here.
        if(listener!=null)
        	listener.onReady(this);
	}

	/**
	 * Creates a record with version "0" and status 1 for an unknown app id, so an upgrade has a
	 * record to update; a known id is left untouched.
	 */
	@Override
	public synchronized void initApp(AppMeta meta) {
		String mobiId = meta.getAppId();
		if (!mMobiApps.containsKey(mobiId)) {
			App app = new App();
	    	app.setId(mobiId);
	    	app.setLabel(meta.getAppName());
	    	app.setDescription(meta.getDescription());
	    	IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
	    		.getServiceLocator().lookupService("RESOURCE_SERVICE");
	    	// The language comes from the container info, not from the meta.
	    	app.setLang(resMgr.getContainerInfo().getContainerLanguage());
	    	app.setStatus(1);
	    	app.setVersion("0");
	    	
	    	mAppDao.insert(app);
	    	mMobiApps.put(mobiId, app);
		}
	}
	/**
	 * Downloads and installs the latest package of the app.
	 */
    @Override
	public void upgradeApp(AppMeta meta, UpgradeListener listener,int method) {
    	String mobiId = meta.getAppId();
    	AppUpgradeTask task = null;
    	String targetPath = null;
    	// The lock covers registering the task only; the download runs outside it.
    	synchronized(this) {
			SmartMobile env = SmartMobile.singleton();
			// If the locator returns no download service, nothing is registered and the method
			// returns without calling the listener.
			if (mDownloadManager == null) {
				mDownloadManager = (IDownloadManager) env.getServiceLocator().
					lookupService("DOWNLOAD_SERVICE");
			}
			if (mDownloadManager != null) {
				if (!mMobiApps.containsKey(mobiId)) {
					// initApp is synchronized as well, but this thread already holds the lock, so
					// the reentrant call goes straight through.
					initApp(meta);
				}
				App app = mMobiApps.get(mobiId);
				String url = getDownloadUrl(app, meta);
				// A running upgrade for this id, or an empty URL, leaves task null, so the call
				// returns with no work and no callback.
				if (!mMobiUpgrades.containsKey(mobiId)
						&& (url != null) && (url.length() != 0)) {
					task = new AppUpgradeTask(app, meta,method);
			    	mMobiUpgrades.put(mobiId, task);
			    	IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
			    		getServiceLocator().lookupService("RESOURCE_SERVICE");
			    	// Each app is unpacked into its own folder, named by its id, under the apps
			    	// path.
			    	targetPath = resMgr.getServiceInfo().getAppsPath() + 
			    		File.separator + mobiId;
				}
			}
    	} // end synchronized block
    	if (task != null) {
	    	task.upgrade(targetPath,listener);
	    	// The entry is removed only after upgrade returns, so another upgradeApp for this id
	    	// during the download finds it and does nothing.
	    	synchronized (this) {
	    		mMobiUpgrades.remove(mobiId);
			}
    	}
	}
    
    /**
     * Tells onCreate whether the bundled apps must be reinstalled, using the versions
     * installDefaultApps stored when it last installed EPORTAL. It returns true when there is no
     * EPORTAL record, when either stored property is missing, or when the container version
     * differs. Otherwise it compares the versions as floats: a stored APP_VERSION of "1.1" against
     * an installed "1.0" gives true, and "1.0" against "1.0" gives false.
     */
    public boolean checkNeedUp(){
    	boolean needUp=true;
    	App app=getApp("EPORTAL");
    	if(app==null){
    		return true;
    	}
    	IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
        getServiceLocator().lookupService("RESOURCE_SERVICE");
    	IStorageManager smgr=(IStorageManager) SmartMobile.singleton().
        getServiceLocator().lookupService("STORAGE_SERVICE");
        String containerVersion=smgr.getProperty("CONTAINNER_VERSION");
        String appVersion=smgr.getProperty("APP_VERSION");
        if(containerVersion==null||appVersion==null){
        	return true;
        }
        if(!containerVersion.equals(resMgr.getContainerInfo().getContainerVersion())) return true;
        // Both versions must parse as floats; a non-numeric value throws NumberFormatException out
        // of this method.
        float nowLv=Float.parseFloat(app.getVersion());
        float apkLv=Float.parseFloat(appVersion);
        if(!(apkLv>nowLv))
        {
        	needUp=false;
        }
    	return needUp;
    }
    
	/**
	 * Returns 0 when the local version equals the remote latest one. Otherwise it returns 2 when
	 * the local container version is below the meta's android minimum, 3 when the meta's android
	 * container version is above the local one, and 1 in every other case. An unknown app skips
	 * the first test. Example: a local container "1.2" with minimum {"android":"1.3"} gives 2;
	 * minimum {"android":"1.0"} with container {"android":"1.5"} gives 3.
	 */
	@Override
	public synchronized int checkAppNeedUpgrade(AppMeta meta) {
		String mobiId = meta.getAppId();
		if (mMobiApps.containsKey(mobiId)) {
			App app = mMobiApps.get(mobiId);
	    	String remotever = meta.getLatestVersion();
	    	String localver = app.getVersion();
	    	float rver = Float.parseFloat(remotever);
	    	float lver = Float.parseFloat(localver);
	    	// Only equality counts as latest; a local version newer than the remote one falls
	    	// through to the container checks just like an older one.
	    	if(rver == lver)
	    	{
	    		return 0;//latest
	    	}
		}
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
    		getServiceLocator().lookupService("RESOURCE_SERVICE");
    	ContainerInfo cinfo = resMgr.getContainerInfo();
    	String lcverStr = cinfo.getContainerVersion();
    	String rmcverStr = meta.getMinContainerVersion();   	 
    	float lcver = Float.parseFloat(lcverStr);
    	// The minimum defaults to the local version, so unreadable JSON or a missing "android" key
    	// passes the minimum check.
    	float rmcver = lcver;
    	Gson gson = new Gson();

		Type type = new TypeToken<Map<String, String>>(){}.getType();
		try
		{
			// The version fields are JSON objects mapping a platform name to a version string;
			// only the "android" entry is read.
			Map<String, String> values = gson.fromJson(rmcverStr, type);
			if (values.containsKey("android"))
			{
				rmcver = Float.parseFloat(values.get("android"));				
			}
		}
		catch(Exception e)
		{
			getLogger().warn(e.toString(), e);
			//keep the local version as the default version
		}

	    int i;
    	if(lcver>=rmcver){
	    	String rcverStr = meta.getContainerVersion();
	        // With no readable android entry the remote container version stays 0, so the result
	        // is 1.
	        float rcver = 0;
	    	try
			{
	    		Map<String, String> values = gson.fromJson(rcverStr, type);
	    		if (values.containsKey("android"))
	    		{
	    			rcver = Float.parseFloat(values.get("android"));
	    		}
			}
	    	catch(Exception e)
			{
				getLogger().warn(e.toString(), e);
			}
	    	if(rcver>lcver)
			{
				i=3;
				 //need update container
			}else{
				i=1;
			}   		
    	}else{
    		i=2;
    		//container invaild
    	} 		
    	return i;
	}


	@Override
	public synchronized App[] listApps() {
        // The values are copied into a new array while the lock is held, so callers can iterate
        // without the lock; the App objects themselves are shared, not copied.
        Collection<App> values = mMobiApps.values();
        App[] apps = new App[values.size()];
        values.toArray(apps);
        
        return apps;
	}
	
	@Override
	public synchronized App getApp(String id) {
        return mMobiApps.containsKey(id) ? mMobiApps.get(id) : null;
	}

	/**
	 * Matches ids ignoring case, unlike getApp, and returns an empty string rather than null when
	 * no id matches; it is not synchronized.
	 */
	public String getAppInstallationPath(String id) {
		String path = "";
		for (String appId: mMobiApps.keySet()) {
			if (appId.equalsIgnoreCase(id)) {
				path = mMobiApps.get(appId).getPath();
				break;
			}
		}
		return path;
	}

	public String getLibInsallationPth() {
		
		return mLibInstallPath;
	}

	/**
	 * Returns null here, so upgrade requests carry no post data unless a subclass overrides this.
	 */
	protected String getPostData(App app, AppMeta meta) {
		return null;
	}
	
	/**
	 * Only sets the task's abort flag; the download callback checks it on its next update, aborts
	 * the download and skips the unpack. An id with no running upgrade is ignored.
	 */
	@Override
	public synchronized void cancelAppUpgrade(String mobiAppId) {
		if (mMobiUpgrades.containsKey(mobiAppId)) {
			AppUpgradeTask task = mMobiUpgrades.get(mobiAppId);
			task.abort();
		}
	}

	protected String getDownloadUrl(App app, AppMeta meta)
	{
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
			getServiceLocator().lookupService("RESOURCE_SERVICE");
    	ServerInfo si = resMgr.getServerInfo();
    	return si.getServerProtocal() + "://" + si.getServerRoot() + ":" + 
    		si.getServerPort() +  "/mobile/api/mobi/downloadDiff";
	}
	
	/**
	 * Deletes the app's folder under the apps path and resets its version to "0" and status to 1,
	 * keeping the record in the map and the table. The passed object and the mapped one may
	 * differ, so both are reset, and the mapped one is the one saved.
	 */
	@Override
	public synchronized void removeApp(App app) {
    	IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
    		getServiceLocator().lookupService("RESOURCE_SERVICE");
	    File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
	    File appDir = new File(appsDir, app.getId());
		Utils.delFileRecursively(appDir);
		app.setStatus(1);
		app.setVersion("0");
		if (mMobiApps.containsKey(app.getId()))
		{
			app = mMobiApps.get(app.getId());
			app.setVersion("0");
		}		
		this.setAppStatus(app, 1);
	}

	/**
	 * Saves the whole record through the DAO, so any other changed fields on app are written too;
	 * it is not synchronized.
	 */
	@Override
	public void setAppStatus(App app, int status) {
		app.setStatus(status);
    	mAppDao.update(app);
	}
	@Override
	public void setAppReady(String mobiAppId, boolean ready)
	{
		mapAppsReady.put(mobiAppId, ready);
	}

	@Override
	public boolean isAppReady(String mobiAppId)
	{
		Boolean ready = mapAppsReady.get(mobiAppId);
		return ready != null ? ready.booleanValue() : false;
	}
	/**
	 * Unpacks every bundled archive in the asset folder pkgDir into the apps directory. Files
	 * ending in "." + ext that do not start with "lib" are apps. Each one is unzipped to a
	 * "<name>_temp" folder and its info is read. The first subfolder whose name starts with the
	 * app id is copied to the apps path, and the record is inserted into the table and the map.
	 * Files starting with "lib.amr" are shared libraries: their first "lib" subfolder is copied
	 * and no record is made.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public synchronized void installDefaultApps() {
	   OnStatusChangeListener listener=getInitializtionListener();
       if(listener!=null){
    	   Status status=new Status();
    	   status.setMessage("Start install default apps");
    	   listener.onStatusChange(status);
       }
       String pkgDir="smartMobile";
       String ext="amr";
       if(mSettings!=null){
            pkgDir=mSettings.getPackageDir();
            ext=mSettings.getPackageExt();
       }
       // The asset manager needs the raw context, so it must be an Android Context for this cast.
       Context appContext  = (Context)(getContext().getRawContext());
	   try{	   
		  String[] fileList=appContext.getAssets().list(pkgDir);
		  IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
			 getServiceLocator().lookupService("RESOURCE_SERVICE");
		  File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
		  for(int i=0;i<fileList.length;i++){
			 String name=fileList[i];
			 File zipTarget;
             // The temp folder sits beside the installed folders and is deleted after each
             // archive.
             zipTarget= new File(appsDir, name + "_temp");
			 if(!fileList[i].startsWith("lib")&&fileList[i].endsWith("."+ext)){
				
			 // The data folder name is the file name up to its first dot, so "crm.amr" gives
			 // "crm-data". An existing data folder is kept, because only the temp folder is
			 // deleted.
			 File dataTarget = new File(appsDir, 
							name.substring(0, name.contains(".") ? 
									name.indexOf(".") : name.length() - 1) + "-data"); 
	            if(!dataTarget.exists()) {
				        dataTarget.mkdirs();					
				 }			 
                 App app = new App();               
                 if(listener!=null){
            	      Status status=new Status();
            	      status.setMessage("Install default app:"+name);
            	      listener.onStatusChange(status);
                 }
                 
                 InputStream is=appContext.getAssets().open(pkgDir+File.separator+name);
                 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
                 File tmp=zipTarget;
              try {                
                 // The id starts blank, so an archive whose info leaves the id unset is treated as
                 // a failure and its temp folder is discarded.
                 app.setId("");   	  	
            	 Utils.unzipStream(zis, zipTarget.getAbsolutePath());
            	 App.readInfoFromDir(tmp, app);
				 String id = app.getId();
				 if(TextUtils.isEmpty(id)){
					 Utils.delFileRecursively(tmp);
				 }else{
                    this.getLogger().debug(zipTarget.getAbsolutePath());
                    File[]dirs = tmp.listFiles();
                   if(dirs!=null){
                      for(int j=0;j<dirs.length;j++){
                          File dir=dirs[j];
                          // Only the first matching folder is installed; the break below ends the
                          // scan once the record is saved.
                          if(dir.isDirectory()&&dir.getName().startsWith(app.getId())){
                            File tDir=new  File(appsDir,dir.getName());
                            Utils.copyOrCoverDirectory(dir, tDir);
                            this.getLogger().debug(tDir.getAbsolutePath());
                            app.setStatus(3);
                            app.setPath(tDir.getAbsolutePath());
                            app.setDatapath(dataTarget.getAbsolutePath());
                            app.setUpdateTime(System.currentTimeMillis());
                            
                        // Installing EPORTAL stores the container and app versions that
                        // checkNeedUp later compares against.
                        if(app.getId().equals("EPORTAL")){
                    		IStorageManager smgr=(IStorageManager) SmartMobile.singleton().
                            getServiceLocator().lookupService("STORAGE_SERVICE");
                    		smgr.setProperty("CONTAINNER_VERSION", resMgr.getContainerInfo().getContainerVersion());
                    		smgr.setProperty("APP_VERSION", app.getVersion());
                        }
                    // onCreate calls this only when the table is empty or has just been cleared,
                    // so the record is inserted rather than updated.
                    mAppDao.insert(app);
                    mMobiApps.put(app.getId(), app);
                    break;
                    }
                   }
                }else{
                	this.getLogger().error("install default app fail:"+pkgDir+File.separator+name);
                	 if(listener!=null){
               	          Status status=new Status();
               	          status.setMessage("Install default app fail:"+name);
               	          listener.onStatusChange(status);
                    }
                }
			  }
			} catch (Exception e) {
				this.getLogger().error("install default app fail:"+pkgDir+File.separator+name);
				if(listener!=null){
       	          Status status=new Status();
       	          status.setMessage("Install default app fail:"+name);
       	          listener.onStatusChange(status);
               }
			}finally{
                    // The temp folder is removed whether the install succeeded or not.
                    Utils.delFileRecursively(tmp);
			}
          }else{//shared library package
             // Library archives must start with "lib.amr"; any other file starting with "lib", or
             // lacking the extension, is skipped.
             if(fileList[i].startsWith("lib.amr")){
			    File dataTarget = new File(appsDir, 
					name.substring(0, name.contains(".") ? 
							name.indexOf(".") : name.length() - 1) + "-data"); 
	            if(!dataTarget.exists()) {
			       dataTarget.mkdirs();
			    }               	    
                 InputStream is=appContext.getAssets().open(pkgDir+File.separator+name);
                 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
                 File tmp=zipTarget;
                 App app = new App();
                 try {
                     Utils.unzipStream(zis, zipTarget.getAbsolutePath());
                 } catch (IOException e) {
                     this.getLogger().error("install default app fail:"+pkgDir+File.separator+name);
                     Utils.delFileRecursively(tmp);
                     // A library that fails to unzip is skipped once its temp folder is deleted.
                     continue;
                 }
                 File[]dirs = tmp.listFiles();
                 if(dirs!=null){
                 for(int j=0;j<dirs.length;j++){
                     File dir=dirs[j];
                     if(dir.isDirectory()&&dir.getName().startsWith("lib")){
                      File tDir=new  File(appsDir,dir.getName());
                      Utils.copyOrCoverDirectory(dir, tDir);
                      this.getLogger().debug(tDir.getAbsolutePath());
                      break;
                  }                 
                 }              
				 }
                 Utils.delFileRecursively(tmp);
			  }
		   }
		  }
          // This runs after all archives, so EPORTAL's shared library is copied to lib even when
          // the library package was processed first.
          File shareLib =new File(appsDir.getAbsolutePath()+"/EPORTAL/eportalSharedLib");
           File tDir=new  File(appsDir.getAbsolutePath()+"/lib/eportalSharedLib");
           Utils.copyOrCoverDirectory(shareLib, tDir);  
		 }catch(IOException e){
		       this.getLogger().error(e.toString());
		   }	
	     
 }
	/**
	 * Carries one upgrade. It sets status 2 and downloads the package in the caller's thread, then
	 * unzips it into a temp folder under the download path. It copies the subfolder whose name
	 * starts with the app id into the target folder and rereads the app info. On failure the
	 * status goes back to 1 if the record had status 1 when the task was made, or to 3 otherwise,
	 * and the listener gets -2 with a reason or -1.
	 */
	private class AppUpgradeTask {
		private App mMobiApp;
		private String mUrl;
		private String mPostData;
		private AppMeta mMeta;
		/**
		 * Set from cancelAppUpgrade on another thread and read from the download callback, hence
		 * atomic.
		 */
		private AtomicBoolean mAborted = new AtomicBoolean(false);
		/**
		 * Records whether the record had status 1 at creation, which decides the status restored
		 * after any failure.
		 */
		private boolean mIsInit;
		private int method;
		
		public AppUpgradeTask(App app, AppMeta meta,int method) {
			this.mMobiApp = app;
			// URL and post data are fixed when the task is created, so later server setting
			// changes do not affect a running upgrade.
			this.mUrl = getDownloadUrl(app, meta);
			this.mPostData = getPostData(app, meta);
			this.mMeta = meta;
			this.mIsInit = (app.getStatus() == 1);
			this.method = method;
		}
		
		public void upgrade(final String target, final UpgradeListener listener) {
			// Saved before the download starts, so the table holds status 2 while the upgrade
			// runs.
			mMobiApp.setStatus(2);
			mAppDao.update(mMobiApp);
			getContext().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.onStatusChange(mMobiApp,
							2, null);
				}
			});
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
				getServiceLocator().lookupService("RESOURCE_SERVICE");
			// The listener below handles every status update of this download; mPostData and
			// method are passed to the download manager unchanged.
			mDownloadManager.downloadStreamInCaller(mUrl, resMgr.getServiceInfo().
					getDownloadPath(), new IDownloadManager.DownloadListener() {
						
						@Override
						public void onDownloadStatusUpdated(final Download download) {
							// The abort is requested on the first update after the flag is set;
							// later checks of the flag stop the unpack if a finished download
							// still arrives.
							if (mAborted.get()) {
								mDownloadManager.abort(download.getUuid());
							}

							// In the status 2 branch only progress is reported, scaled to 0..90: a
							// download progress of 50 is shown as 45.
							if (2 == download.getStatus()) {
								if (listener != null) {
									getContext().runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											// download covers the first 90 percent of the upgrade
											listener.onProgressUpdated(mMobiApp, 
													download.getProgress() * 9/10); 
										}
									});
								}
								
							} else if (3 == download.getStatus()) {
								// In the status 3 branch the archive path is taken from the
								// download and unpacked; progress first jumps to 90.
								if (listener != null) {
									getContext().runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											listener.onProgressUpdated(mMobiApp, 
													90); 
										}
									});
								}												
								// Tracks whether each step succeeded; once it is false, the later
								// steps are skipped and the status is restored.
								boolean isContinue = true;
								String file = download.getPath();
								
								if (isContinue) {
									ServiceInfo serviceInfo = ((IResourceManager) SmartMobile.singleton().
											getServiceLocator().lookupService("RESOURCE_SERVICE")).
											getServiceInfo();
									// The temp folder is named by the download's uuid, so upgrades
									// of different apps do not share it.
									String ziptmp = serviceInfo.getDownloadPath() + File.separator + 
										download.getUuid() + "_temp";
									
									if (!mAborted.get()) {
					            		try {
						            		Utils.unzipFile(file, ziptmp);
									    } catch (IOException e) {
									    	isContinue = false;
									    	getLogger().warn(e.toString(), e);
									    	if(mIsInit){
									    		mMobiApp.setStatus(1);
									    	}else{
									    		mMobiApp.setStatus(3);
									    	}
									    	mAppDao.update(mMobiApp);
									    	if (listener != null) {
												getContext().runOnUIThread(new Runnable() {
													
													@Override
													public void run() {
														listener.onStatusChange(mMobiApp, 
																-2,
																"unzip error");
													}
												});
											}
									    }
					            		
					            	}
									// An abort that comes after the download finished lands in the
									// else branch, which restores the status and reports -1
									// instead of installing.
									if(!mAborted.get()){
										if (isContinue) {
											File ziptmpFile = new File(ziptmp);
											File[] children = ziptmpFile.listFiles();
										    if (children != null) {
										    	File targetFile = new File(target);
										    	for (File child: children) {
										    		// Only a directory whose name begins with the app id
										    		// is installed, and the break below ends the loop
										    		// after the first one.
										    		if (!child.isDirectory() ||
										    				child.getName().indexOf(mMobiApp.getId()) != 0) {

										    			continue;

										    		} else {
											    		if (Utils.copyOrCoverDirectory(child, targetFile)) { 
											    			try {
											    				// The record is refreshed from the copied folder
											    				// before it is saved with status 3.
											    				App.readInfoFromDir(targetFile, mMobiApp);
						 				    					mMobiApp.setPath(targetFile.getAbsolutePath());
						 				    					mMobiApp.setStatus(3);
						 				    					mMobiApp.setUpdateTime(System.currentTimeMillis());
						 				    					mAppDao.update(mMobiApp);
						 				    					if (listener != null) {
						 				    						getContext().runOnUIThread(new Runnable() {
						 				    							
						 				    							@Override
						 				    							public void run() {
						 				    								listener.onStatusChange(mMobiApp, 
						 				    										3,
						 				    										null);
						 				    							}
						 				    						});
						                                        }
						                            } catch (Exception e) {
						                            	getLogger().warn(e.toString(), e);
						                            	isContinue = false;
														
											              }
											    		}else{
											    			isContinue = false;
											    		}
											    		// A failed copy or info read restores the status and
											    		// reports -2 with "read info fail".
											    		if(!isContinue){
											    			if(mIsInit){
													    		mMobiApp.setStatus(1);
													    		
													    	}else{
													    		mMobiApp.setStatus(3);
													    	}
											    			mAppDao.update(mMobiApp);
											    			if (listener != null) {
				 				    						getContext().runOnUIThread(new Runnable() {
				 				    							
				 				    							@Override
				 				    							public void run() {
				 				    								listener.onStatusChange(mMobiApp, 
				 				    										-2,
				 				    										"read info fail");
				 				    							}
				 				    						});
				                                       }
												    	}
											    		break;
										    		}
										    	}
										    }  else{
										    	if (listener != null) {
				    								getContext().runOnUIThread(
				    										new Runnable() {
				    							
				    							@Override
				    							public void run() {
				    								listener.onStatusChange(mMobiApp, 
				    										-2,
				    										"read unzip temp error");
				    							}
				    						});
				                           }
										    }
										    
										    // The temp unzip folder is removed once the copy step
										    // has run, whatever its outcome.
										    Utils.delFileRecursively(ziptmpFile);
										}
									}else{
								    	if(mIsInit){
								    		mMobiApp.setStatus(1);
								    		
								    	}else{
								    		mMobiApp.setStatus(3);
								    	}
								    	mAppDao.update(mMobiApp);
								    	if (listener != null) {
											getContext().runOnUIThread(new Runnable() {
												
												@Override
												public void run() {
													listener.onStatusChange(mMobiApp, 
															-1,
															null);
												}
											});
										}
								    }
				                    
								}
								// The archive is deleted whether the unpack succeeded, failed or
								// was aborted.
								new File(file).delete(); // delete archive file
								
								IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().
						    		getServiceLocator().lookupService("RESOURCE_SERVICE");
						    	File appsDir = new File(resMgr.getServiceInfo().getAppsPath());
				                // As in installDefaultApps, EPORTAL's shared library is copied to
				                // lib/eportalSharedLib after every finished download, whichever
				                // app was upgraded.
				                File shareLib =new File(appsDir.getAbsolutePath()+"/EPORTAL/eportalSharedLib");
						        File tDir=new  File(appsDir.getAbsolutePath()+"/lib/eportalSharedLib");
						        Utils.copyOrCoverDirectory(shareLib, tDir);
							} else if (5 == download.getStatus()) {
								// Status 5 restores the status and reports -1, the same result an
								// abort gives.
								if (mIsInit) {
									mMobiApp.setStatus(1);
								} else {
									mMobiApp.setStatus(3);
								}
								mAppDao.update(mMobiApp);
								if (listener != null) {
									getContext().runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											listener.onStatusChange(mMobiApp, 
													-1,
													null);
										}
									});
								}
							} else if (4 == download.getStatus()) {
								// Status 4 restores the status and reports -2 with "download
								// error".
								if (mIsInit) {
									mMobiApp.setStatus(1);
								} else {
									mMobiApp.setStatus(3);
								}
								mAppDao.update(mMobiApp);
								if (listener != null) {
									getContext().runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											listener.onStatusChange(mMobiApp, 
													-2, 
													"download error");
										}
									});
								}
							}
			}}, mPostData,method);
		}
		
		public void abort() {
			// Only sets the flag; the running download is stopped from the download callback, not
			// here.
			mAborted.set(true);
		}
	}
	/**
	 * All instances share the one logger named by TAG.
	 */
	private Logger getLogger() {
		return Logger.getLogger(TAG);
	}
}
