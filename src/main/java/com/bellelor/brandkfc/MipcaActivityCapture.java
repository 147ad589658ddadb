/*
 * Runs a single camera preview and scans its frames for barcodes. onResume gets the camera
 * permission, opens the camera and sets its frame callback, while the surface callbacks keep the
 * holder field current. startPreview needs both the camera and the holder, so it is called from
 * onResume and from surfaceCreated, and only the second of the two to run starts the preview.
 * onPause clears the callback and releases the camera, so the next onResume opens it afresh. Each
 * preview frame is decoded on the camera's callback thread, and the first frame with a code ends
 * the activity.
 */
package com.bellelor.brandkfc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.hp.smartmobile.R;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Barcode scanner: shows the camera preview and decodes its NV21 frames with zxing until one
 * holds a code, then answers RESULT_OK with the extra "result" = the code's text. Back, or a
 * refused camera, answers RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "MipcaActivityCapture";
	/**
	 * Request code for the camera permission; onRequestPermissionsResult does not check it, since
	 * this is the only request the activity makes.
	 */
	private static final int REQ_CAMERA = 1;
	/**
	 * One reader is reused for every frame; the finally block in onPreviewFrame resets it after
	 * each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	/** Set while the preview surface exists. */
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQ_CAMERA);
			return;
		}
		try {
			// Camera.open() returns null when the device has no back-facing camera and throws when
			// the camera is busy or refused, so both cases end at the null check below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Logger.getLogger(TAG).warn(e.toString(), e);
		}
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the device lists it, and setParameters runs only then,
		// so an unsupported mode is never pushed to the camera.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The callback is registered before the preview starts, so the first frame already reaches
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Granted: the activity resumes again and opens the camera then.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before the camera is stopped and released, so no frame is
			// handed over with a camera that is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// If one of the two is not ready yet, this returns, and the later of onResume and
		// surfaceCreated calls it again.
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Logger.getLogger(TAG).warn(e.toString(), e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Once a code has set the result and called finish, frames can still arrive; they are
		// dropped so the result is not decoded or set again.
		if (isFinishing()) {
			return;
		}
		// NV21 frames begin with the width*height luminance plane, which is all the source reads;
		// the crop covers the whole frame and the image is not mirrored.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent result = new Intent();
			result.putExtra("result", text);
			setResult(Activity.RESULT_OK, result);
			finish();
		} catch (NotFoundException e) {
			// No code in this frame: wait for the next one.
		} finally {
			// Runs after both a hit and a miss, so the reader holds no state from one frame into
			// the next.
			reader.reset();
		}
	}
}
