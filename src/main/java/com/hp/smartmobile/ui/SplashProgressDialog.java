/*
 * A splash dialog with a progress bar fixed at 70 of 100 and an optional advertisement image
 * decoded from a file path stored under "KEY_SPL_ADDURL". onCreate requests the image and starts a
 * background thread that waits up to about five seconds while isActive stays true, then dismisses
 * the dialog if the static mdialog is still set. stop() dismisses the dialog and clears isActive,
 * which ends the wait early. The image reaches the view through mHandler, which applies it only
 * while isActive is true.
 */
package com.hp.smartmobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hp.smartmobile.R;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;

public class SplashProgressDialog extends ProgressDialog{
     
	/**
	 * Written by onCreate and stop(); read by the background thread and the handler.
	 */
	private boolean isActive = true;
	private static final int IMAGE_END = 1;
	private ImageView iv_1;
	/**
	 * Set by each constructor and only tested for null; dismiss() is always called on this
	 * instance.
	 */
	private static SplashProgressDialog mdialog;
	private ProgressBar pbDownloading;
	private ImageView iv_2;
	
	public SplashProgressDialog(Context context, String msg) {
		super(context);
		mdialog = this;
	}
	
	public SplashProgressDialog(Context context, int theme, String msg) {
		super(context, theme);
		mdialog = this;
	}
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.splashstart_act);
        isActive = true;
        iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		getSplashImage();
        
        pbDownloading = (ProgressBar) findViewById(R.id.pbDownloading);
        pbDownloading.setMax(100);
        // Progress is set once here and not advanced by any of these methods.
        pbDownloading.setProgress(70);
        new Thread(new Runnable() {
			
			public void run() {
				try {
					// At most 50 sleeps of 100 ms, which is 5000 ms before the dialog is
					// dismissed.
					for (int i = 1; i <= 50; i++) {
						if (isActive) {
							Thread.sleep(100);
						} else {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit, including interruption; dismisses this dialog, or nothing
					// after onDestroy().
					if(mdialog != null) {
						dismiss();
					}
				}

			}
		}).start();
    }
	
	public synchronized void stop() {
		if(mdialog != null) {
			dismiss();
		}
		isActive = false;
	}
	
	/**
	 * The type argument is ignored, so this behaves exactly like stop().
	 */
	public synchronized void stop(Integer type) {
		if(mdialog != null) {
			dismiss();
		}
		isActive = false;
	}
	
	public static SplashProgressDialog show(Context context,boolean cancelable,String msg) {
		 SplashProgressDialog dialog = new SplashProgressDialog(context, R.style.dialog_user, msg);
		    dialog.setCancelable(cancelable);
		    dialog.show();
		    return dialog;
	}
	
	/**
	 * After this call, both stop() and the thread's finally block skip dismiss().
	 */
	public static void onDestroy() {
		mdialog = null;
	}
	
	// 图片加载细节操作类
		class ImageObj {

			private Bitmap bitmap;

			private Integer position;

			public Integer getPosition() {
				return position;
			}

			public void setPosition(Integer position) {
				this.position = position;
			}

			public Bitmap getBitmap() {
				return bitmap;
			}

			public void setBitmap(Bitmap bitmap) {
				this.bitmap = bitmap;
			}

		}

		public void setADImage(Bitmap bitmap) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			LinearLayout.LayoutParams ll_iv = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
			// Keeps the aspect ratio: a 1080-pixel screen and a 600x400 bitmap give 1080*400/600 =
			// 720. Multiplying before dividing keeps integer precision.
			ll_iv.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
			ll_iv.width = screenWidth;
			
			// INVISIBLE hides iv_2 but keeps its space in the layout.
			iv_2.setVisibility(View.INVISIBLE);	
			iv_1.setImageBitmap(bitmap);
			iv_1.setLayoutParams(ll_iv);
		}
		/*
		 *获取广告地址的图片 
		 */
		private void getSplashImage() {
			IResourceManager manager = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
			IStorageManager storage = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
			String fileURL = storage.getProperty("KEY_SPL_ADDURL");
			if (fileURL != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileURL, new BitmapFactory.Options());
				// decodeFile yields null for a missing or undecodable file; then no message is
				// sent and iv_1 stays unchanged.
				if (bitmap != null) {
					Message msg = new Message();
					ImageObj imageObj = new ImageObj();
					imageObj.setBitmap(bitmap);
					msg.what = IMAGE_END;
					msg.obj = imageObj;
					// The bitmap is handed to mHandler, whose handleMessage runs on the looper of
					// the thread that constructed this dialog.
					mHandler.sendMessage(msg);  
				}
		
			}
			
		}
		
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If stop() ran before the message is handled, the image is dropped.
				if (isActive) {
					switch (msg.what) {
						case IMAGE_END:
							ImageObj imageObj = (ImageObj) msg.obj;
							setADImage(imageObj.getBitmap());
							break;
					}
				}
			}
		};  
}
