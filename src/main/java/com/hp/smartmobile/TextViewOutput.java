/*
 * Wraps one TextView: println appends the text plus a newline, clear empties it, and show and hide
 * switch between VISIBLE and GONE. SmartMobile posts println to the UI thread.
 */
package com.hp.smartmobile;

import android.view.View;
import android.widget.TextView;

/**
 * A console on a TextView: each println adds a line. Call it on the UI thread.
 */
public class TextViewOutput {

	private TextView mTextView;

	public TextViewOutput(TextView textView) {
		mTextView = textView;
	}

	public void println(String line) {
		mTextView.append(line + "\n");
	}

	public void show() {
		mTextView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mTextView.setVisibility(View.GONE);
	}

	public void clear() {
		mTextView.setText("");
	}
}
