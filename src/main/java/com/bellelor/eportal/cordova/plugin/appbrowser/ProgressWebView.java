/*
 * Cordova SystemWebView subclass with only the two standard view constructors, so it can be
 * inflated from a layout.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.engine.SystemWebView;

/**
 * The Cordova web view of RemoteCordovaWebView's layout. The activity builds its engine on it
 * and shows the loading progress in the layout's own progress bar.
 */
public class ProgressWebView extends SystemWebView {

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
