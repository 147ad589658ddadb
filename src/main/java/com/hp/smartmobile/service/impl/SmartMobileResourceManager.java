/*
 * Builds, caches and hands out three descriptors: device/container info, storage paths with
 * service keys, and server address. It also holds the last location it was given. Each getter
 * fills its descriptor on the first call, using the Android context, `android.os.Build` fields and
 * the settings passed to the constructor. Later calls return that same instance until the matching
 * setter replaces it. `getServiceInfo` creates its folders under app-specific external storage
 * when it is mounted, and otherwise under a `files/smartmobile` folder inside the internal files
 * directory. `onCreate` reports readiness at once, because nothing is loaded asynchronously.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SmartMobileResourceManager extends SmartMobileService implements
		IResourceManager {

	/**
	 * Screen thresholds used only for large-layout screens: a diagonal in inches, then a pixel
	 * size for the longer and shorter sides.
	 */
	private static final int TABLET_MIN_SIZE = 7;
	private static final int TABLET_MIN_WIDTH = 1024;
	private static final int TABLET_MIN_HEIGHT = 600;
	private static final String TAG = "SmartMobileResourceManager";

	/**
	 * Source of the server address and third-party app keys read by getServerInfo and
	 * getServiceInfo.
	 */
	private SmartMobileSettings settings;
	private ServerInfo serverInfo;
	private ContainerInfo containerInfo;
	private ServiceInfo serviceInfo;
	private Location location;
	
	public SmartMobileResourceManager(IContextable context, SmartMobileSettings settings) {
		super(context);

		this.settings = settings;
	}
	
	@Override
	protected void onCreate() {
		OnStatusChangeListener listener = getInitializtionListener();
		if(listener != null){
			listener.onReady(this);
		}
	}
	
	/**
	 * Returns true for a phone and false for a pad. Sizes not listed in the switch, such as
	 * extra-large, skip every case and return false.
	 */
	private boolean checkDeviceIsPhone(Context context){
		boolean isPhone = false;
		// Masks out only the size bits of screenLayout. Undefined, small and normal layouts count
		// as phones without any measuring.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            return true;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	            return true;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:

	        	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    		Display display = wm.getDefaultDisplay();
	    		DisplayMetrics dm = new DisplayMetrics();
	    		display.getMetrics(dm);
	    		
	    		float height = dm.heightPixels;
	    		float width = dm.widthPixels;
	    		
	    		// x and y are the squared height and width in inches (pixels over dots per inch,
	    		// squared), so their sum is the squared diagonal.
	    		float x = height * height / (dm.ydpi * dm.ydpi);
	    		float y = width * width / (dm.xdpi * dm.xdpi);
	    		
	    		// squared diagonal in inches compared against the squared minimum size
	    		if(y + x < TABLET_MIN_SIZE * TABLET_MIN_SIZE){
	    			return true;
	    		}
	    		
	    		// Swaps the two values by addition and subtraction so that width always holds the
	    		// longer side. For example, portrait 800x1280 becomes width 1280, height 800.
	    		if(width < height){
	    			height = width + height;
	    			width = height - width;
	    			height = height - width;
	    		}
	    		
	    		
	    		// A large screen of 1280x800 at 160 dpi has a squared diagonal of 64+25=89, which
	    		// is at least 49. It passes this test, reaches the break and returns false (pad).
	    		if(width >= TABLET_MIN_WIDTH && height >= TABLET_MIN_HEIGHT){ // Tablet
	    			
	    		}else{
	    			return true;
	    		}
	    		
	            break;
	    }
		
		return isPhone;
	}
	
	@Override
	public ContainerInfo getContainerInfo() {
		// Filled once and then reused. A later change of locale or package version is not picked
		// up unless setContainerInfo replaces the cached object.
		if (containerInfo == null) {
			Context context = (Context)getContext().getRawContext();
			
			containerInfo = new ContainerInfo();
			
			containerInfo.setContainerLanguage(Locale.getDefault().getLanguage());
	
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				containerInfo.setContainerVersion(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the version is left unset and the remaining fields
				// are still filled.
				getLogger().error(e.toString());
			}

			containerInfo.setDeviceId(Utils.getDeviceToken(context));
			
			if(checkDeviceIsPhone(context)){
				containerInfo.setDeviceType("phone");
			}else{
				containerInfo.setDeviceType("pad");
			}

			containerInfo.setDeviceModel(android.os.Build.MODEL);
			containerInfo.setOsLanguage(Locale.getDefault().getLanguage());
			containerInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
			containerInfo.setOsVersionCode(android.os.Build.VERSION.SDK);
			
			containerInfo.setScreenX(context.getResources().getDisplayMetrics().widthPixels);
			containerInfo.setScreenY(context.getResources().getDisplayMetrics().heightPixels);
			containerInfo.setDpi(context.getResources().getDisplayMetrics().densityDpi);
			
			// When no MAC address can be read, the device token stands in, so the field is not
			// left empty.
			String macAddress = getLocalMacAddress((Context)getContext().getRawContext());
			if(TextUtils.isEmpty(macAddress)){
				macAddress = containerInfo.getDeviceId();
			}
			containerInfo.setMacAddress(macAddress);
		}

		return containerInfo;
	}

	@Override
	public ServiceInfo getServiceInfo() {
		// Folder creation and settings reads happen only on the first call. A failed folder path
		// is stored as null and kept.
		if (serviceInfo == null) {
			serviceInfo = new ServiceInfo();
			
			String downloadPath  = createDownloadFolder();
			getLogger().debug("Create download path:" + downloadPath);
			serviceInfo.setDownloadPath(downloadPath);
			
			// Sina weibo
			serviceInfo.setSinaWeiboAppKey(settings.getSinaWeiboAppKey());
			serviceInfo.setSinaWeiboAppSecret(settings.getSinaWeiboAppSecret());
			
			serviceInfo.setTencentWeiboAppId(settings.getTencentWeiboAppKey());
			serviceInfo.setTencentWeiboAppSecret(settings.getTencentWeiboAppSecret());
			serviceInfo.setTencentWeiboRedirectUri(settings.getTencentWeiboRedirectUri());
			serviceInfo.setSinaWeiboRedirectUri(settings.getSinaWeiboRedirectUri());

			
			String appsPath = createAppsFolder();
			getLogger().debug("Create apps path:" + appsPath);
			serviceInfo.setAppsPath(appsPath);
			
			String tempPath = createTempFolder();
			getLogger().debug("Create temp path:" + tempPath);
			serviceInfo.setTempPath(tempPath);
			
			String apkPath = createApkDirFolder();
			getLogger().debug("Create apk path:" + apkPath);
			serviceInfo.setApkDirPath(apkPath);

			String sourcePath = createSourceFolder();
			getLogger().debug("Create apk path:" + sourcePath);
			serviceInfo.setSourcePath(sourcePath);

			String resizeImagePath = createResizeImageFolder();
			getLogger().debug("Create apk path:" + resizeImagePath);
			serviceInfo.setResizeImagePath(resizeImagePath);
		}
		
		return serviceInfo;
	}
	
	private String createDownloadFolder(){
		Context appContext = (Context) getContext().getRawContext();
		return createExternalDir(appContext, "downloads", 0);
	}
	
	private String createTempFolder(){
		Context appContext = (Context) getContext().getRawContext();
		return createExternalDir(appContext, "tmp", 0);
	}
	
	/**
	 * Unlike the other folders, this path is not created here. It falls back whenever storage is
	 * not mounted, even if getExternalFilesDir returned a directory.
	 */
	private String createSourceFolder(){
		Context appContext = (Context) getContext().getRawContext();
		// Returns the root of the app's external files directory with no subfolder, or, while
		// external storage is unavailable, the internal folder the other folders fall back to.
		File file = appContext.getExternalFilesDir(null);
		if(file == null || !Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
			file = makeInternalDir(appContext);
		}
		return file.getAbsolutePath();
	}
	
	private String createResizeImageFolder(){
		Context appContext = (Context) getContext().getRawContext();
		return createExternalDir(appContext, "resizeimages", 0);
	}
	
	private String createApkDirFolder(){
		Context appContext = (Context) getContext().getRawContext();
		// Permission 1 only takes effect when the folder falls back to internal storage. There it
		// becomes mode 7755 so other processes can read it.
		return createExternalDir(appContext, "apk", 1);
	}
	
	private String createAppsFolder(){
		Context appContext = (Context) getContext().getRawContext();
		File file = makeInternalDir(appContext);
		// Only builds the path string. The apps folder itself is not created here.
		return file.getAbsolutePath() + File.separator + "apps";
	}
	
	/**
	 * Returns the external subfolder when storage is mounted and the directory exists. Otherwise
	 * it creates dir under the internal folder, or returns null if that fails too. Bit 1 of
	 * permission adds 4 and bit 2 adds 2 to a base of 1.
	 */
	private String createExternalDir(Context context, String dir, int permission){
		String external = null;
		if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){ // SD CARD avaliable
			File file = context.getExternalFilesDir(dir);
			if(file != null && file.exists() && file.isDirectory()){
				external = file.getAbsolutePath();
			}
		}
		
		if(external == null){ // SD Card is unavaliable
			getLogger().warn("Create external dir fail!");
			File internal = makeInternalDir(context);
			
			File file = new File(internal, dir);
			if(file.exists() || file.mkdirs()){
				// Example: permission 3 gives 1+4+2=7, so chmod 7777. Permission 0 leaves 1, which
				// skips chmod.
				int permiss = 1;
				if((permission & 1) != 0){
					permiss += 4;
				}
				
				if((permission & 2) != 0){
					permiss += 2;
				}
				
				if(permiss > 1){
					Utils.chmodWithDir("77" + Integer.toString(permiss) + Integer.toString(permiss), file.getAbsolutePath());
				}
				
				external = file.getAbsolutePath();
			}else{
				getLogger().error("Create internal dir fail!");
			}
		}
		
		return external;
	}
	
	private File makeInternalDir(Context context){
		File file = context.getFilesDir();
		// Resolves to `<filesDir>/files/smartmobile`. Nothing is created here; createExternalDir
		// makes its subfolders with mkdirs.
		return new File(file.getAbsolutePath() + "/files/smartmobile");
	}
	
	public String getLocalMacAddress(Context context) {
		return Utils.getLocalMacAddress(context);
	}

	@Override
	public ServerInfo getServerInfo() {
		// An empty protocol or host in the settings leaves ServerInfo's own value for that field.
		// The port is copied as given.
		if (serverInfo == null) {
			serverInfo = new ServerInfo();
			
			String protocal = settings.getServerProtocol();
			if(!TextUtils.isEmpty(protocal)){
				serverInfo.setServerProtocal(protocal);
			}
			
			String host = settings.getServerHost();
			if(!TextUtils.isEmpty(host)){
				serverInfo.setServerRoot(host);
			}

			serverInfo.setServerPort(settings.getServerPort());
		}
		
		return serverInfo;
	}

	public void setContainerInfo(ContainerInfo containerInfo) {
		this.containerInfo = containerInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	public void setServiceInfo(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	
	private static Logger getLogger(){
		return Logger.getLogger(TAG);
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public void setLocation(Location location) {
		this.location = location;
	}

}
