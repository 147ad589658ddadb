package com.bellelor.eportal.cordova.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.PortalStart;
import com.bellelor.eportal.vo.LogObject;
import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS client, which the server stand-in's handshake needs
public class PostLogTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private PortalStart start;
	private PluginResult result;

	@Before
	public void setUp() throws Exception {
		start = new PortalStart(data.getRoot());
	}

	@After
	public void tearDown() {
		start.server.stop();
	}

	private void exec(CordovaPlugin plugin, String action, String args) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.privateInitialize(plugin.getClass().getSimpleName(), new CordovaInterfaceImpl(activity), null, null);
		plugin.execute(action, new JSONArray(args), new CallbackContext("1", null) {
			@Override
			public void sendPluginResult(PluginResult pluginResult) {
				result = pluginResult;
			}
		});
	}

	@Test
	public void sysPostLogReachesTheServerAsTheLogObjectJson() throws Exception {
		exec(new Sys(), "postLog", "[{\"errCode\":\"E1\",\"errName\":\"TypeError\",\"errMsg\":\"50% done\",\"errStack\":\"at a+b\"}]");

		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
		App app = appMgr.getApp(AppProps.singleton().getMobiletId());
		ContainerInfo cinfo = resMgr.getContainerInfo();
		String expected = new Gson().toJson(LogObject.newPostLog("", app.getId(), cinfo.getDeviceId(),
				app.getVersion(), cinfo.getContainerVersion(), "E1", "TypeError", "50% done", "at a+b"));
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals(expected, start.posts("postLog", 1).get(0));
	}

	@Test
	public void logPluginPostLogReachesTheServerAsGiven() throws Exception {
		String log = "{\"mobiletId\":\"EPORTAL\",\"errMsg\":\"a+b 100%\"}";
		exec(new LogPlugin(), "postLog", new JSONArray().put(log).toString());

		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals(log, start.posts("postLog", 1).get(0));
	}
}
