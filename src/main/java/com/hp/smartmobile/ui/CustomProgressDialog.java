/*
 * A progress dialog that shows a custom layout with an optional message and starts an animation on
 * an inner layout once it is created. Each constructor stores the new instance in a static field,
 * so stop() dismisses the most recently constructed dialog, not necessarily the one it is called
 * on. onDestroy() clears that field. The static show() builds a dialog with the dialog_user style,
 * applies the cancelable flag and shows it.
 */
package com.hp.smartmobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.smartmobile.R;

public class CustomProgressDialog extends ProgressDialog{
	
	private RelativeLayout  rlLevel3;
	/**
	 * Shared by all instances and overwritten by each constructor; stop() acts on this field only.
	 */
	private static CustomProgressDialog mdialog;
	private TextView tv_msg;
	private String mMsg;
     
	public CustomProgressDialog(Context context, String msg) {
		super(context);
		mMsg = msg;
		mdialog = this;
	}
	
	public CustomProgressDialog(Context context, int theme, String msg) {
		super(context, theme);
		mMsg = msg;
		mdialog = this;
	}
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.progress_dialog);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        // A null message leaves the layout's own text in place.
        if(mMsg != null)
        	tv_msg.setText(mMsg);
        Animation anim_0 = AnimationUtils.loadAnimation(getContext(), R.drawable.ps_animation_0);
        rlLevel3 = (RelativeLayout)this.findViewById(R.id.rl_level3);
        rlLevel3.startAnimation(anim_0);
    } 
	
	public synchronized void stop() {
		if(mdialog != null) {
			mdialog.dismiss();
		}
		
	}
	
	/**
	 * The type argument is ignored, so this behaves exactly like stop().
	 */
	public synchronized void stop(Integer type) {
		if(mdialog != null) {
			mdialog.dismiss();
		}
	}
	
	public static CustomProgressDialog show(Context context,boolean cancelable,String msg) {
		 CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog_user, msg);
		    dialog.setCancelable(cancelable);
		    dialog.show();
		    return dialog;
	}
	
	/**
	 * After this call, stop() does nothing until another instance is constructed.
	 */
	public static void onDestroy() {
		mdialog = null;
	}
}
