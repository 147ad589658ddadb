/*
 * Draws the static letters array as a column of equal cells and maps each touch to a cell.
 * dispatchTouchEvent turns the touch's y into a cell index; when the touched cell changes, it
 * calls the listener and shows that letter in the dialog TextView. Lifting or cancelling clears
 * the selection. choose holds the selected index, which onDraw paints blue.
 */
package com.hp.smartmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside the search list: touching a letter tells the listener and shows the
 * letter in the given TextView while the finger is down.
 */
public class SideBar extends View {

	/**
	 * The letters shown, set by the screen before the bar is drawn.
	 */
	public static String[] letters = {};

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is touched; any other value is an index into letters.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		int width = getWidth();
		// Integer division, so each letter gets an equal whole-pixel cell, for example 540 / 27 =
		// 20.
		int singleHeight = getHeight() / letters.length;
		paint.setAntiAlias(true);
		// Text size is two thirds of the smaller of cell height and width, and never below 12; a
		// 20 pixel cell on a 30 pixel wide bar gives 13.
		paint.setTextSize(Math.max(12, Math.min(singleHeight, width) * 2 / 3));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of cell i.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Consumes the touch without acting when there is nothing to map to, which also avoids
		// dividing by a zero height.
		if (letters.length == 0 || getHeight() == 0) {
			return true;
		}
		// Cell index from the touch's share of the height: y 100 on a 540 pixel bar with 27
		// letters gives 5. A finger dragged past either end gives an index out of range, and the
		// check below ignores it.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < letters.length) {
			// Reached only when the cell changes, so dragging within one letter calls the listener
			// once.
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
		}
		// Redraws on every event so the highlight follows choose.
		invalidate();
		// Every event is consumed, so the bar keeps receiving the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
