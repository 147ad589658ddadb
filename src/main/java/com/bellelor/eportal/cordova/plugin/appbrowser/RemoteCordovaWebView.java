/*
 * Shows a Cordova page in its own activity under a title bar whose icon marks the current URL as
 * safe or risky. onCreate reads the url, title, whitelist and dataDir extras and runs panSafeTitle
 * before the first load; the same check runs again at every page start. makeWebView adds a client
 * that sends tel and mailto links to system apps and schedules delayed title updates for each
 * request, plus a chrome client that drives the progress bar. The static instance and isRunning
 * fields tell other code whether an instance is live, and onResume opens MainActivity after a long
 * enough pause.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.smartmobile.R;
import com.bellelor.eportal.MainActivity;
import com.bellelor.eportal.utils.SharePreferenceUtil;
import com.bellelor.utils.GlobalThreadManager;

import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

public class RemoteCordovaWebView extends CordovaActivity {

    private TextView tvHome;
    private ProgressBar progressbar;
    private String mTitle;
    /**
     * Starts true and is cleared once a URL is judged risky; while it is false,
     * shouldInterceptRequest skips all its whitelist and scheme checks.
     */
    private boolean isFirst = true;
    /**
     * Objects whose "url" field holds a regex that must match the whole host; stays null when the
     * extra is missing or is not valid JSON.
     */
    private JSONArray mWhiteList;
    /**
     * Set in onCreate and onResume, and cleared in onDestroy only if it still points here, so
     * destroying an older instance does not wipe a newer one.
     */
    public static RemoteCordovaWebView instance;
    private String mUrl;
    private String dataDir;
    public static boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;

        setContentView(R.layout.remotecordovawebview_titlebar2);
        instance = this;
        // Must follow setContentView, because init calls makeWebView, which looks up the web view
        // in that layout; appView, used by setSafeTitle, exists only after this call.
        super.init();

        this.initView();

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        Intent i = getIntent();
        String url = i.getStringExtra("url");
        String title = i.getStringExtra("title");
        String safeMode = i.getStringExtra("safeMode");
        String whiteList = i.getStringExtra("whitelist");
        dataDir = i.getStringExtra("dataDir");

        try {
            if (!TextUtils.isEmpty(whiteList)) {
                mWhiteList = new JSONArray(whiteList);
            }
        } catch (JSONException e) {
        }

        tvHome = (TextView) findViewById(R.id.tvHome);
        // The Chinese label is used unless a stored language exists that does not start with "zh".
        String defValue = "zh_CN";
        String key = "yum.prefences.language";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = sharedPrefs.getString(key, defValue);
        if (lang != null && lang.startsWith("zh")) {
            tvHome.setText("首页");
        } else {
            tvHome.setText("Home");
        }

        TextView tx = (TextView) findViewById(R.id.sys_container_tv1);
        tx.setText(title);

        mTitle = title;
        System.out.println("RemoteCordovaWebView的参数:" + url + "|" + safeMode);

        // Runs before loadUrl, so the icon and the plugin risk flag are set before the first page
        // can call any plugin.
        panSafeTitle(url);//保证title显示标志和 IsRisk一致
        mUrl = url;
        super.loadUrl(url);
    }

    private void panSafeTitle(String url) {
    	 if (mWhiteList != null) 
    	{
             for (int i = 0; i < mWhiteList.length(); i++) {
                 try {
                     Pattern p = Pattern.compile(mWhiteList.getJSONObject(i)
                         .getString("url"));
                     String host = Uri.parse(url).getHost();
                     if (host != null && p.matcher(host).matches()) {
                         setSafeTitle("1");
                         return;
                     }
                 } catch (JSONException e) {
                     isFirst = false;
                     setSafeTitle("0");
                 }
             }
         }
        
	   	  if (url.startsWith("file://")) {
               setSafeTitle("1");
         }else{
         	isFirst = false;
             setSafeTitle("0");
         }
    }

    @Override
    public void finish() {
        isRunning = false;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences sp = SharePreferenceUtil.getSharedPreferences(this, "setting");
        // Read back by onResume to measure how long the activity was in the background.
        sp.edit().putLong("pause_time", System.currentTimeMillis()).apply();

        this.runOnUiThread(new Runnable() {
        	public void run(){
        		// Tells the page's scripts that the app has gone to the background; onResume sends
        		// the matching foreground event.
        		RemoteCordovaWebView.this.loadUrl("javascript:cordova.fireDocumentEvent('applicationEnterBackground')");
        	}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        instance = this;

        SharedPreferences sp = SharePreferenceUtil.getSharedPreferences(this, "setting");
        // Defaults to now when no pause was stored, so the elapsed time is about zero and nothing
        // is triggered.
        long time = sp.getLong("pause_time", System.currentTimeMillis());

        SharedPreferences appPrefs = SharePreferenceUtil.getSharedPreferences(this, "com.bellelor.enterprise.portalUAT_preferences");
        int timeout = appPrefs.getInt("yum.prefences.timeout", 0);
        // A stored 0 means unset; it becomes 15 minutes and is written back so later reads agree.
        if(timeout == 0){
        timeout = 15;
        appPrefs.edit().putInt("yum.prefences.timeout", timeout).apply();
        }

        // With timeout 15 the limit is 900000 ms; a 16-minute pause is 960000 ms, so MainActivity
        // is started on top, and this activity is not finished.
        if (System.currentTimeMillis() - time > timeout * 60 * 1000) {
            startActivity(new Intent(this, MainActivity.class));
        }

        this.runOnUiThread(new Runnable() {
        	public void run(){
        		RemoteCordovaWebView.this.loadUrl("javascript:cordova.fireDocumentEvent('applicationEnterForeground')");
        	}
        });
    }

    @Override
    protected void onStop() {
        isRunning = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Any value other than "0" counts as safe; the plugin manager is told the risk state together
     * with the icon change.
     */
    private void setSafeTitle(String safeMode) {
        TextView tx = (TextView) findViewById(R.id.sys_container_tv1);

        Drawable drawable;
        if (safeMode.equals("0")) {
            drawable = getResources().getDrawable(R.drawable.risk);
            this.appView.getPluginManager().SetIsRiskUrlPlugins(true);
        } else {
            drawable = getResources().getDrawable(R.drawable.safety);
            this.appView.getPluginManager().SetIsRiskUrlPlugins(false);
        }
        
        // setCompoundDrawables draws using the drawable's bounds, so they must be set first; a
        // left edge of 3 makes the drawn width three pixels less than the minimum width.
        drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tx.setCompoundDrawables(null, null, drawable, null);
        tx.setText(mTitle);
    }

    private void initView() {
        View common_iv_back = this.findViewById(R.id.common_iv_back);
        common_iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    
	@Override
	protected CordovaWebView makeWebView() {
		// Called from init, so the layout must already hold a ProgressWebView with this id, or the
		// cast fails.
		ProgressWebView mProgressWebView = (ProgressWebView) findViewById(R.id.cordovaWebView);
		
		SystemWebViewEngine engine = new SystemWebViewEngine(mProgressWebView);

    	SystemWebViewClient systemWebViewClient = new SystemWebViewClient(engine) {
    		
    		@Override
  			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 // Returning false lets the WebView handle these schemes itself instead of going
                 // through Cordova's default URL routing.
                 if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("moblet:")) {
                     return false;
                 }
                 return super.shouldOverrideUrlLoading(view, url);
  			 }
  			 
  			 @Override
  			 public void onPageStarted(WebView view, String url,Bitmap favicon) {
  				super.onPageStarted(view, url, favicon);
  				// Repeats the safety check for each navigation, so the icon follows the page being
  				// loaded.
  				panSafeTitle(url);
  			 }
  			 
  			@Override
  			 public void onPageFinished(WebView view, String url) {
  				super.onPageFinished(view, url);
  				
  				 // After a tel or mailto load, goes back to the page that held the link.
  				 if (url.startsWith("tel:") || url.startsWith("mailto:"))
  	        	 {
  	        		 view.goBack();
  	        	 }
  				 
  			 }
  			 
  		  // Returns null for tel and mailto so nothing is served for them. UI work is posted
  		  // through runOnUiThread or GlobalThreadManager, and each two-second delayed title update
  		  // lands after the one from onPageStarted and replaces it.
  		  @Override
  		   public WebResourceResponse shouldInterceptRequest(final WebView view, String url)
  			{
      		  WebResourceResponse response = null; 
      		  
      		  if (url.startsWith("tel:"))
      		  {
      			  Uri uri = Uri.parse(url);
    	    	  Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    	    	  startActivity(intent);
      		  }
      		  else if (url.startsWith("mailto:"))
      		  {
     			   MailTo mt = MailTo.parse(url); 
     			   Intent i = new Intent(Intent.ACTION_SEND);          
     		  
     		        i.setType("text/plain");          
     		        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mt.getTo()});          
     		        i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
     		        // A missing CC is passed as null instead of an array holding null.
     		        i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});          
     		        i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
     		        startActivity(i); 
     		        // Reloads the page on the UI thread once the mail app has been launched.
     		        runOnUiThread(new Runnable() {
     		        	public void run(){
     		        		view.reload();
     		        	}
     		        });
     		       
      		  }
      		  else
      		  {
	               // Once isFirst is false, every request skips to default handling with no title
	               // change.
	               if (mWhiteList != null&& isFirst) 
	      		   {
	                    for (int i = 0; i < mWhiteList.length(); i++) {
	                       try  
	                       {
	                    	   Pattern p = Pattern.compile(mWhiteList.getJSONObject(i)
	                               .getString("url"));
	                    	   String host = Uri.parse(url).getHost();

	                    	   // A whitelisted host is loaded without scheduling any title change.
	                    	   if (host != null && p.matcher(host).matches()) {
	                    		   response = super.shouldInterceptRequest(view,url);
                                return response;
           		    	   }
	                        } catch (JSONException e) {
	                            // A malformed entry schedules the risky icon and ends the check
	                            // for this request, even if later entries would match.
	                            GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
									public void run(){
										setSafeTitle("0");
									}
	                            	
	                            }, 2000);
                                response = super.shouldInterceptRequest(view, url);
                                return response;
	                        }
	      		    }
	                
  	       		    Uri uri = Uri.parse(url);
  		    		
  		    	  //suppot to check local file
  		    		if (uri.getScheme().contains("MOBILE_FILE_LIB") || uri.getScheme().contains("moblet"))
  		    	    	  {
  		    	    		response = super.shouldInterceptRequest(view, url);
  		    	          	return response;
  		    	    	  }
  		    	    	  else if(url.startsWith("file://"))
  		    	    	  {
  		    	    		  GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
  									public void run(){
  										setSafeTitle("1");
  									}
  		                          	
  		                          }, 2000);
  		    	              response = super.shouldInterceptRequest(view, url);
  		    	              return response;
  		    	    	  }
  		    	    	  else if(url.contains("MOBILE_FILE_LIB") || url.contains("moblet://"))
  		    	    	  {
  		    	    		    GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
    									public void run(){
    										setSafeTitle("0");
    									}
    		                          }, 2000);
  		                  }
	                    	  // Every request not returned above gets the default response.
	                    	  response = super.shouldInterceptRequest(view, url);
	      		
	      		   }
	      		   else
	      		   {
      		    	   response = super.shouldInterceptRequest(view, url);
      			   }
      		  
      		  
      		  }
			 
			 return response;
  			}
  				
    	};
    	
    	mProgressWebView.setWebChromeClient(new SystemWebChromeClient(engine){
    		
    		@Override
    		public void onProgressChanged(WebView view, int newProgress)
    		{
    			super.onProgressChanged(view, newProgress);
    			// At 100 the bar is hidden; any lower value shows it again and updates it, so each
    			// new load brings it back.
    			if (newProgress == 100) {
         			progressbar.setVisibility(View.GONE);
         		} else {
         			if (progressbar.getVisibility() == View.GONE)
         				progressbar.setVisibility(View.VISIBLE);
         			progressbar.setProgress(newProgress);
         		}
    			
    		}
    		
    		
    		
    	});
    	
    	mProgressWebView.setWebViewClient(systemWebViewClient);
    	// Sends downloads to an external app instead of the WebView.
    	mProgressWebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		return new CordovaWebViewImpl(engine);
	};



    /**
     * Replaces CordovaActivity's version, which would make the web view the whole content view, so
     * the title bar layout from onCreate is kept; only the background colour and focus are
     * applied.
     */
    @Override
    protected void createViews() {

        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.WHITE);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener {  
   	 
       @Override    
       public void onDownloadStart(String url, String userAgent, String contentDisposition,  
    		   String mimetype, long contentLength) {  
    	   
    	   if(url != null)
    	   {
    		   // When dataDir is "attachment", the activity's start URL is opened instead of the
    		   // download URL, and the activity then closes.
    		   Uri uri = Uri.parse("attachment".equals(dataDir) ? mUrl : url);
        	 
    		   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
    		   startActivity(intent); 
        	 
             if("attachment".equals(dataDir)) {
                 RemoteCordovaWebView.this.finish();
             }
    	   }
    }  
         
     } 

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new extras, but the page loaded in onCreate is not
        // reloaded.
        setIntent(intent);
    }

}
