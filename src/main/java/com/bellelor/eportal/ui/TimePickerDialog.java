/*
 * Dialog for picking a time of day, which is held as one count of minutes. The buttons only move
 * that count through moveTo, which refuses any target outside mMin..mMax. The set button reports
 * the time to the listener and dismisses, while cancel only cancels. The bounds can be changed at
 * any time, and the text views are rewritten after every accepted change.
 */
package com.bellelor.eportal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellelor.enterprise.portal.R;

import java.util.Locale;

/**
 * Hour and minute picker with plus/minus buttons. Minutes move in steps of {@code step}; a move
 * that would leave the min..max range (whole day by default) is refused, and a time set as bound
 * pulls the shown time into the range.
 */
public class TimePickerDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Called from the set button with the hour 0-23 and minute 0-59.
	 */
	public interface OnTimeSetListener {
		void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute);
	}

	private final int mStep;
	/** Shown time and bounds, in minutes of the day. */
	private int mTime;
	private int mMin = 0;
	private int mMax = 24 * 60 - 1;
	/**
	 * Optional; without it, the set button only dismisses.
	 */
	private OnTimeSetListener mListener;
	private final TextView mHourTxt;
	private final TextView mMinuteTxt;

	public TimePickerDialog(Context context, int theme, int step, int hourOfDay, int minute) {
		super(context, theme);
		// A step of 0 or less becomes 1, so the minute buttons never divide by zero.
		mStep = step > 0 ? step : 1;
		// Not checked against the bounds, so the shown time can start outside them.
		mTime = hourOfDay * 60 + minute;
		View view = LayoutInflater.from(getContext()).inflate(R.layout.time_picker, null);
		mHourTxt = (TextView) view.findViewById(R.id.hour_txt);
		mMinuteTxt = (TextView) view.findViewById(R.id.minute_txt);
		int[] buttons = { R.id.hour_plus_btn, R.id.hour_minus_btn, R.id.minute_plus_btn,
				R.id.minute_minus_btn, R.id.time_set_btn, R.id.cancel_btn };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		setView(view);
		updateText();
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		mListener = listener;
	}

	/** "H:m"; a value that doesn't parse leaves the bound unchanged. */
	public void setMinTime(String time) {
		mMin = parse(time, mMin);
		if (mTime < mMin) {
			mTime = mMin;
		}
		updateText();
	}

	public void setMaxTime(String time) {
		mMax = parse(time, mMax);
		if (mTime > mMax) {
			mTime = mMax;
		}
		updateText();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taken before any move; only the set button uses them unchanged.
		int hour = mTime / 60, minute = mTime % 60;
		if (id == R.id.hour_plus_btn) {
			moveTo(mTime + 60);
		} else if (id == R.id.hour_minus_btn) {
			moveTo(mTime - 60);
		} else if (id == R.id.minute_plus_btn) {
			// Next multiple of the step; past the hour's last one it goes to the next hour's :00.
			int next = (minute / mStep + 1) * mStep;
			moveTo(next < 60 ? hour * 60 + next : (hour + 1) * 60);
		} else if (id == R.id.minute_minus_btn) {
			// Previous multiple of the step; below :00 it goes to the previous hour's last one.
			int prev = ((minute + mStep - 1) / mStep - 1) * mStep;
			moveTo(prev >= 0 ? hour * 60 + prev : (hour - 1) * 60 + 59 / mStep * mStep);
		} else if (id == R.id.time_set_btn) {
			// The set button refuses a time outside the bounds, which can happen with a
			// constructor time the bounds do not cover.
			if (mTime < mMin || mTime > mMax) {
				return;
			}
			if (mListener != null) {
				mListener.onTimeSet(this, hour, minute);
			}
			dismiss();
		} else if (id == R.id.cancel_btn) {
			cancel();
		}
	}

	/**
	 * Out-of-range targets, e.g. hour minus at 0:30 giving -30 with the default min 0, leave the
	 * time and text unchanged.
	 */
	private void moveTo(int time) {
		if (time >= mMin && time <= mMax) {
			mTime = time;
			updateText();
		}
	}

	private void updateText() {
		// Locale.US keeps the two-digit text in ASCII digits whatever the device language.
		mHourTxt.setText(String.format(Locale.US, "%02d", mTime / 60));
		mMinuteTxt.setText(String.format(Locale.US, "%02d", mTime % 60));
	}

	/**
	 * Parses "H:m" into minutes of the day; a null string, a string with no colon, non-numbers and
	 * results outside 0..1439 all return the fallback.
	 */
	private static int parse(String time, int fallback) {
		try {
			String[] parts = time.trim().split(":");
			// Text after a second colon is ignored; for example, "9:05" gives 9*60 + 5 = 545.
			int value = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
			return value >= 0 && value < 24 * 60 ? value : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
