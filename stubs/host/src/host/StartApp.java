// The host's part of a start under Robolectric (no device here): starts the portal server stand-in,
// launches the app from its launcher (PortalApplication + SplashAct), follows it into MainActivity,
// prints each status line, the upgrade outcome, the activity reached and the URL it loaded, and
// saves a PNG of the screen under target/. Run by the README's start command:
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dportal.data=DIR] [-Dportal.answer=no]
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.SplashAct;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ServerInfo;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// SplashAct's and AppUpgrader's log4j lines (status, upgrade outcome) to the console
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		Logger.getLogger("SplashAct").setLevel(Level.DEBUG);
		Logger.getLogger("AppUpgrader").setLevel(Level.DEBUG);
		File data = new File(System.getProperty("portal.data", "target/portal-data"));
		data.mkdirs();
		PortalServer server = PortalServer.start(data, 0);
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", server.getTrustStorePassword());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		AppProps.singleton().setServerAddress("localhost:" + server.getPort());
		// the framework's own server address (invokeStream, app downloads)
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setServerRoot("localhost");
		serverInfo.setServerPort(server.getPort());
		((IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE"))
				.setServerInfo(serverInfo);
		System.out.println("== portal server https://localhost:" + server.getPort() + " serving " + data);
		try {
			Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
			Intent next = null;
			for (int i = 0; i < 2400 && next == null && !splash.isFinishing(); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing()) {
					boolean yes = !"no".equals(System.getProperty("portal.answer", "yes"));
					System.out.println("== asked: " + shadowOf(dialog).getMessage() + " -> " + (yes ? "yes" : "no"));
					dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				}
				next = shadowOf(splash).peekNextStartedActivity();
			}
			next = shadowOf(splash).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				System.out.println("== SplashAct closed" + (next != null ? ", started " + next : ""));
				return;
			}
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("== activity reached: " + main.getClass().getName());
			if (main instanceof CordovaActivity) {
				Field f = CordovaActivity.class.getDeclaredField("appView");
				f.setAccessible(true);
				WebView web = (WebView) ((CordovaWebView) f.get(main)).getView();
				System.out.println("== loaded: " + shadowOf(web).getLastLoadedUrl());
			}
			View screen = main.getWindow().getDecorView();
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screen saved to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
