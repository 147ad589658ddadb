/*
 * Exercises each NativeUIWidget action the way a page reaches it. setUp starts a bare
 * CordovaActivity, loads a blank page, reads the private appView field and takes the widget from
 * its plugin manager. call runs an action and then drains the main looper so that dialogs and
 * screens appear. execute runs it without draining, for actions that must start on another thread.
 * Every result is appended through a CallbackContext that also records the answering thread, and
 * answer replays a finished screen's result into the host.
 */
package com.bellelor.eportal.cordova.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelor.brandkfc.MipcaActivityCapture;
import com.bellelor.enterprise.portal.R;
import com.bellelor.mos.atmobile.uiwidget.SearchListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hp.smartmobile.ui.SortModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each NativeUIWidget action as a page calls it, through the host's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class NativeUIWidgetTest {

	private CordovaActivity host;
	private CordovaWebView appView;
	private NativeUIWidget widget;
	/**
	 * Keeps every PluginResult in arrival order; the tests look only at the newest.
	 */
	private final List<PluginResult> results = new ArrayList<PluginResult>();
	/**
	 * Thread of the latest sendPluginResult, so a test can tell whether the answer came on the UI
	 * thread.
	 */
	private Thread answeredOn;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		host.loadUrl("about:blank");
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		appView = (CordovaWebView) f.get(host);
		widget = (NativeUIWidget) appView.getPluginManager().getPlugin("NativeUIWidget");
	}

	private void call(String action, String args) throws Exception {
		execute(action, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void execute(String action, String args) throws Exception {
		// Overriding sendPluginResult captures the result here instead of sending it to the web
		// view.
		widget.execute(action, new JSONArray(args), new CallbackContext("cb", appView) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result);
				answeredOn = Thread.currentThread();
			}
		});
	}

	private JSONObject last(int status) throws Exception {
		// Drains the looper first, so answers posted to the UI thread are in results before the
		// newest is read.
		shadowOf(Looper.getMainLooper()).idle();
		PluginResult r = results.get(results.size() - 1);
		assertEquals(status, r.getStatus());
		// The message is parsed as a JSON object, so last fits only object messages; the
		// screenshot test reads its string message directly.
		return new JSONObject(r.getMessage());
	}

	/** Hands the result the started screen answered back to the host, as Android does. */
	private void answer(Activity screen) {
		ShadowActivity s = shadowOf(screen);
		assertTrue(screen.isFinishing());
		// The request intent is taken off the host's started-for-result queue so that
		// receiveResult can match it to the pending request.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
				s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void comboBoxAnswersThePickedIndexOrMinusTwoOnCancel() throws Exception {
		String box = "[{title:'Size',items:[{caption:'S'},{caption:'M'},{caption:'L'}]}]";
		call("showComboBox", box);
		// Clicking item 2 picks the third caption, and the answer carries that index as content.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(2, last(PluginResult.Status.OK.ordinal()).getInt("content"));

		call("showComboBox", box);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(-2, last(PluginResult.Status.ERROR.ordinal()).getInt("result"));
	}

	@Test
	public void timePickerMovesInStepsWithinStartAndEndTime() throws Exception {
		// The requested 9:00 lies before the start time, so the picker must open at 10:30. The
		// presses below then try to step under the start and past the end, and the shown time must
		// stay inside the window.
		call("showTimePicker", "[{hourOfDay:9,minute:0,step:15,"
				+ "starttime:'2024-05-01 10:30',endtime:'2024-05-01 11:00'}]");
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView hour = (TextView) dlg.findViewById(R.id.hour_txt);
		TextView minute = (TextView) dlg.findViewById(R.id.minute_txt);
		assertEquals("10:30", hour.getText() + ":" + minute.getText());
		for (int id : new int[] { R.id.minute_minus_btn, R.id.hour_minus_btn, R.id.minute_plus_btn,
				R.id.minute_plus_btn, R.id.minute_plus_btn, R.id.hour_plus_btn }) {
			dlg.findViewById(id).performClick();
		}
		assertEquals("11:00", hour.getText() + ":" + minute.getText());
		dlg.findViewById(R.id.time_set_btn).performClick();
		// The content is itself a JSON string holding hourOfDay and minute, hence the second
		// parse.
		JSONObject time = new JSONObject(last(PluginResult.Status.OK.ordinal()).getString("content"));
		assertEquals(11, time.getInt("hourOfDay"));
		assertEquals(0, time.getInt("minute"));

		call("showTimePicker", "[{hourOfDay:8,minute:0}]");
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertEquals(-2, last(PluginResult.Status.ERROR.ordinal()).getInt("result"));
	}

	@Test
	public void searchListAnswersThePickedItemAndAnErrorOnBack() throws Exception {
		String options = "[{title:'Stores',items:[{text:'Alpha',key:'a1'},{text:'Beta',key:'b2',groupBy:'B'}]}]";
		call("openSearchList", options);
		// a double tap: the second list replaces the first
		call("openSearchList", options);
		// Drops the first request from the queue so that the list built below comes from the
		// second call, the one still waiting for an answer.
		shadowOf(host).getNextStartedActivityForResult();
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class,
				shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.country_lvcountry);
		int beta = 0;
		// Beta's row is searched for rather than taken from the input order, since the adapter
		// sets its own order.
		while (!"Beta".equals(((SortModel) rows.getAdapter().getItem(beta)).getName())) {
			beta++;
		}
		shadowOf(rows).performItemClick(beta);
		answer(list);
		// The picked item comes back as an object that keeps its key and groupBy.
		JSONObject picked = last(PluginResult.Status.OK.ordinal()).getJSONObject("content");
		assertEquals("b2", picked.getString("key"));
		assertEquals("B", picked.getString("groupBy"));

		call("openSearchList", options);
		list = Robolectric.buildActivity(SearchListActivity.class,
				shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
		// The back key answers -1, unlike the dialogs, which answer -2 on cancel.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(list);
		assertEquals(-1, last(PluginResult.Status.ERROR.ordinal()).getInt("result"));
	}

	@Test
	public void readBarcodeDecodesAQrCameraFrameAndFailsOnBack() throws Exception {
		// With the camera permission granted, the capture screen opens the camera instead of
		// asking for it.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		call("readBarcode", "[]");
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class,
				shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR square is sized to the preview height, so it fits in the left part of the frame.
		BitMatrix qr = new QRCodeWriter().encode("STORE-0427", BarcodeFormat.QR_CODE, size.height, size.height);
		// An NV21 frame is a full luminance plane of width times height bytes, followed by
		// interleaved chroma at a quarter of the resolution: 1.5 bytes per pixel, so a 640 by 480
		// preview needs 460800 bytes. Filling with 128 makes the chroma neutral.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules get luminance 0 and everything else gets 255, including the part
				// right of the square, where x is past the matrix width.
				nv21[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Feeding the frame through the camera's preview callback makes the capture screen decode
		// it and finish with the text.
		shadowOf(camera).invokePreviewCallback(nv21);
		answer(capture);
		assertEquals("STORE-0427", last(PluginResult.Status.OK.ordinal()).getString("content"));

		call("readBarcode", "[]");
		capture = Robolectric.buildActivity(MipcaActivityCapture.class,
				shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
		capture.onBackPressed();
		answer(capture);
		assertEquals(-1, last(PluginResult.Status.ERROR.ordinal()).getInt("result"));
	}

	@Test
	public void popupWebviewPassesSsoLinkClicksAndGivesAPngScreenshotDrawnOnTheUiThread() throws Exception {
		// Location gives x, y, width and height; the anchor carries the yumc-sso attribute that
		// the widget reports back.
		call("popupWebview", "[{htmlText:'<a href=\"https://a.example/x\" yumc-sso=\"true\">x</a>',"
				+ "location:{x:0,y:40,w:200,h:120}}]");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		WebView page = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		// The click arrives as a yumc-sso: URL, and the widget turns it into a
		// popupWebview.onlinkclick document event carrying the link's url and its yumc-sso
		// attribute as JSON.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"yumc-sso://?url=https://a.example/x&yumc-sso-internal=true");
		// The event reaches the host page as a javascript: URL loaded into the host's web view, so
		// the last loaded url is the script.
		String js = shadowOf((WebView) appView.getView()).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:cordova.fireDocumentEvent('popupWebview.onlinkclick',"));
		assertTrue(js, js.endsWith("{\"url\":\"https:\\/\\/a.example\\/x\",\"yumc-sso\":\"true\"})"));

		// Robolectric's WebView drops the frame its window lays out: give it the measured size.
		page.setRight(page.getMeasuredWidth());
		page.setBottom(page.getMeasuredHeight());
		// Cordova runs the action on its bridge thread; the WebView is drawn on the UI thread.
		Thread bridge = new Thread() {
			@Override
			public void run() {
				try {
					execute("getPopupWebviewScreenshot", "[]");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		// Answered on the main thread, even though execute ran on the bridge thread: the drawing
		// and the answer were moved to the UI thread and ran only on idle.
		assertEquals(Looper.getMainLooper().getThread(), answeredOn);
		// Taking the screenshot also closes the popup.
		assertFalse(popup.isShowing());
		PluginResult r = results.get(results.size() - 1);
		assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
		String uri = r.getStrMessage();
		assertTrue(uri.startsWith("data:image/png;base64,"));
		// 22 is the length of the "data:image/png;base64," prefix.
		byte[] png = android.util.Base64.decode(uri.substring(22), android.util.Base64.DEFAULT);
		Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
		// 200 by 120 pixels, the requested size unchanged at the default mdpi density, where one
		// dp is one pixel.
		assertEquals(200, shot.getWidth());
		assertEquals(120, shot.getHeight());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void popupWebviewScalesItsPlaceByTheFractionalDensity() throws Exception {
		call("popupWebview", "[{htmlText:'<p>x</p>',location:{x:0,y:40,w:200,h:120}}]");
		WindowManager.LayoutParams lp = ShadowDialog.getLatestDialog().getWindow().getAttributes();
		// At hdpi the density is 1.5, so 200 by 120 dp become 300 by 180 pixels; a factor
		// truncated to 1 would leave 200 by 120.
		assertEquals(300, lp.width);
		assertEquals(180, lp.height);
	}

	@Test
	public void busyDialogShowsTheCaptionUntilStopped() throws Exception {
		call("startBusy", "[{caption:'Saving'}]");
		Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		assertEquals("Saving", ((TextView) busy.findViewById(R.id.tv_msg)).getText().toString());
		call("stopBusy", "[]");
		assertFalse(busy.isShowing());
		// stopBusy dismisses the dialog and answers OK.
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(results.size() - 1).getStatus());

		call("startBusy", "[{caption:'Saving',cancelable:true}]");
		// Cancelling a cancelable busy dialog answers -2, like the other cancels.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(-2, last(PluginResult.Status.ERROR.ordinal()).getInt("result"));
	}
}
