/*
 * Plain WebView with a thin horizontal progress bar placed at its top-left corner. The chrome
 * client sets the bar from each progress report, hides it at 100, and shows it again when a later
 * load reports less.
 */
package com.bellelor.eportal.cordova.plugin.appbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A plain WebView (no Cordova) that shows its own loading progress in a thin bar along its top
 * edge; the bar hides once the page has loaded.
 */
@SuppressWarnings("deprecation")
public class OriginProgressWebView extends WebView {

    private ProgressBar progressbar;

    public OriginProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp converted to pixels and rounded: at density 2.0, 6.0 + 0.5 truncates to 6 pixels.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView extends AbsoluteLayout, so these params place the bar at x 0, y 0 across the
        // full width.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressbar);
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    if (progressbar.getVisibility() == GONE)
                        progressbar.setVisibility(VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                // Calls the base WebChromeClient after the bar has been updated.
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
