/*
 * Shows a page in a native title bar, with a home label in Chinese or English taken from a stored
 * language preference. When safeMode is "1" the activity hands url, title and safeMode to
 * RemoteCordovaWebView and closes itself. Any other value marks the title with a risk icon and
 * loads the URL in the layout's OriginProgressWebView with JavaScript on. createViews is replaced
 * so the layout set in onCreate stays in place.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.hp.smartmobile.R;

import org.apache.cordova.CordovaActivity;

public class OriginWebViewActivity extends CordovaActivity implements View.OnClickListener {


    private TextView tvHome;
    private View ivBack;
    private TextView tvTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_webview);

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String safeMode = intent.getStringExtra("safeMode");


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvHome = (TextView) findViewById(R.id.tvHome);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // With no stored preference the default zh_CN applies, so the label shows Chinese.
        String defaultValue = "zh_CN";
        String key = "yum.prefences.language";
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = mSharedPreferences.getString(key, defaultValue);
        // Any value starting with zh, for example zh_TW, counts as Chinese.
        if (language != null && language.startsWith("zh")) {
            tvHome.setText("首页");
        } else {
            tvHome.setText("Home");
        }

        if (title == null) {
            title = "";
        }
        tvTitle.setText(title);

        if (safeMode.equals("1")) {
            Drawable drawable = getResources().getDrawable(R.drawable.safety);
            Intent i = new Intent(this,RemoteCordovaWebView.class);
            i.putExtra("url", url);
            i.putExtra("title",title);
            i.putExtra("safeMode",safeMode);
            startActivity(i);
            finish();
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.risk);
            // setCompoundDrawables draws nothing without bounds. The left bound of 3 shifts the
            // icon right by three pixels.
            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            OriginProgressWebView mWebView = (OriginProgressWebView) findViewById(R.id.cordovaWebView);
            // JavaScript is off by default in an Android WebView, so it must be enabled before
            // loading.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(url);
        }




    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivBack){
            finish();
        }
    }

    /**
     * Create the views that contain the application.
     */
    @Override
    protected void createViews() {
        // Set WebView background color
        if (preferences.contains("BackgroundColor")) {
            // Black is only a fallback, because this line runs only when the key is present.
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(backgroundColor);
        }

        // Gives the web view focus so it receives key and touch input first.
        appView.getView().requestFocusFromTouch();

    }
}
