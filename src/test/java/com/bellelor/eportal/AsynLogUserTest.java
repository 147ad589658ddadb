/*
 * Tests AsynLogUser against a local HTTP server that records each request's path and body and
 * answers with the JSON held in answer. A log that is not answered with status ok stays in the
 * local log database and is posted again before the next event. Each test resets the singleton by
 * reflection and polls the recorded list, because posting happens on background threads.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bellelor.eportal.dao.LocalLogDao;
import com.bellelor.eportal.persist.LogDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AsynLogUserTest {
	/**
	 * Synchronized because the server's handler threads add entries while the test thread reads
	 * them.
	 */
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A one-element array, so the anonymous handler reads a value that the tests change partway
	 * through.
	 */
	private final String[] answer = { "{\"status\":\"busy\"}" };
	private HttpServer server;
	private String dest;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; dest is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Each entry is the path and body separated by a space, for example
				// /Upgrade/api/mu/mobile/logEvent {}.
				posts.add(ex.getRequestURI().getPath() + " " + IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				byte[] body = answer[0].getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		app = RuntimeEnvironment.getApplication();
		Field instance = AsynLogUser.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a singleton of an earlier test holds that test's context
		dest = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void keepsALogUntilTheServerAnswersOk() throws Exception {
		// The body is passed URL-encoded; the first assert expects it recorded decoded, with 1+1
		// intact.
		AsynLogUser.getInstance(app).postLog(dest, URLEncoder.encode("{\"n\":\"1+1\"}", "UTF-8"));
		waitUntil(posts, 1);
		// The busy answer kept the log, and the server now answers ok, so postEvent first resends
		// the stored log as post two and then sends the event as post three.
		answer[0] = "{\"status\":\"ok\"}";
		AsynLogUser.getInstance(app).postEvent(dest, "{}");
		waitUntil(posts, 3);
		LocalLogDao dao = new LocalLogDao(new LogDatabase(app));
		// Deleting the sent log can finish after the last post, so the test polls for up to five
		// seconds.
		for (int i = 0; i < 100 && !dao.findAll().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("/Upgrade/api/mu/mobile/postLog {\"n\":\"1+1\"}", posts.get(0));
		assertEquals(posts.get(0), posts.get(1));
		assertEquals("/Upgrade/api/mu/mobile/logEvent {}", posts.get(2));
		assertTrue(dao.findAll().isEmpty());
	}

	@Test
	public void aNonJsonAnswerHoldsBackNoLaterLog() throws Exception {
		// An HTML answer must count as not ok without blocking the resend or the event after it.
		answer[0] = "<html>Service Unavailable</html>";
		AsynLogUser.getInstance(app).postLog(dest, "{}");
		waitUntil(posts, 1);
		AsynLogUser.getInstance(app).postEvent(dest, "{}");
		waitUntil(posts, 3); // the stored log again, then the event
		assertEquals("/Upgrade/api/mu/mobile/logEvent {}", posts.get(2));
	}

	@Test
	public void logsAreNoLogons() throws Exception {
		answer[0] = "{\"status\":\"ok\"}";
		AsynLogUser.getInstance(app).postLog(dest, "{}");
		waitUntil(posts, 1);
		AsynLogUser.getInstance(app).postEvent(dest, "{}");
		// Waits for the second post, so the pass that sent the log is over before the log tag is
		// read.
		waitUntil(posts, 2); // the first pass has ended
		// Posting a log must not record a logon success under this tag.
		assertFalse(ShadowLog.getLogsForTag("Webtrends").toString().contains("logon_suc"));
	}

	/**
	 * Polls every 50 ms for up to ten seconds, then asserts the exact count, so an extra post also
	 * fails the test.
	 */
	private static void waitUntil(List<String> posts, int size) throws InterruptedException {
		for (int i = 0; i < 200 && posts.size() < size; i++) {
			Thread.sleep(50);
		}
		assertEquals(size, posts.size());
	}
}
