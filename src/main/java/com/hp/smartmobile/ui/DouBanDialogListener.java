/*
 * Declares callbacks for a page loaded by URL (begin, start, finish, error) and three int action
 * constants with the values 0, 1 and 2.
 */
package com.hp.smartmobile.ui;

public interface DouBanDialogListener {
	public static final int ACTION_DIALOG_PROCCESS = 2;
	public static final int ACTION_PROCCESSED = 1;
	public static final int ACTION_UNPROCCESS = 0;
	
	
	public abstract int  onPageBegin(String url);
	public abstract void onPageFinished(String url);
	public abstract boolean onPageStart(String url);
	public abstract void onReceivedError(int errorCode, String description,
			String failingUrl);

}
