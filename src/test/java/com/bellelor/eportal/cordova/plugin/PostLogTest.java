/*
 * Sends postLog through the Sys and LogPlugin plugins and reads the body the local portal server
 * received. PortalStart starts that server and waits for the app's services before PluginHost
 * opens MainActivity.
 */
package com.bellelor.eportal.cordova.plugin;

import static org.junit.Assert.assertEquals;

import com.bellelor.eportal.AppProps;
import com.bellelor.eportal.PortalStart;
import com.bellelor.eportal.vo.LogObject;
import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's postLog, through MainActivity's PluginManager, reaches the portal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostLogTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private PortalStart start;
	private PluginHost host;

	@Before
	public void setUp() throws Exception {
		// loadServices finishes before the host starts, because the expected log is built from the
		// app and container info those services provide.
		start = new PortalStart(data.getRoot()).loadServices();
		host = new PluginHost();
	}

	@After
	public void tearDown() {
		start.server.stop();
	}

	@Test
	public void sysPostLogReachesTheServerAsTheLogObjectJson() throws Exception {
		// The "%" and "+" in the arguments would change under URL encoding, so an equal body also
		// shows they are posted as written.
		PluginResult result = host.call("Sys", "postLog", "[{\"errCode\":\"E1\",\"errName\":\"TypeError\",\"errMsg\":\"50% done\",\"errStack\":\"at a+b\"}]");

		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
		App app = appMgr.getApp(AppProps.singleton().getMobiletId());
		ContainerInfo cinfo = resMgr.getContainerInfo();
		// The expected body is the Gson form of the LogObject that newPostLog builds from the same
		// values, so the comparison also depends on the order of its fields.
		String expected = new Gson().toJson(LogObject.newPostLog("", app.getId(), cinfo.getDeviceId(),
				app.getVersion(), cinfo.getContainerVersion(), "E1", "TypeError", "50% done", "at a+b"));
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals(expected, start.posts("postLog", 1).get(0));
	}

	@Test
	public void logPluginPostLogReachesTheServerAsGiven() throws Exception {
		String log = "{\"mobiletId\":\"EPORTAL\",\"errMsg\":\"a+b 100%\"}";
		// The log goes in as the single string element of the arguments and must arrive unchanged
		// as that string.
		PluginResult result = host.call("LogPlugin", "postLog", new JSONArray().put(log).toString());

		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals(log, start.posts("postLog", 1).get(0));
	}
}
