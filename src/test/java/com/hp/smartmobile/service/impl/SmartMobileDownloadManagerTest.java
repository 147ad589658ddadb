/*
 * Runs SmartMobileDownloadManager against a local HttpServer that each test starts on a free port
 * and tearDown stops. downloadStreamInCaller works on the test thread, so every report is in seen
 * by the time it returns. download works in the background, so its test polls the main looper for
 * reports. As the test names show, the statuses run 1 waiting, 2 running and 3 done, with 4 for a
 * failure and 5 after an abort.
 */
package com.hp.smartmobile.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.platform.AndroidContext;
import com.hp.smartmobile.service.IDownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartMobileDownloadManagerTest {

	private HttpServer server;
	private String base;
	private File dir;
	private SmartMobileDownloadManager mgr;
	private final List<Download> seen = new ArrayList<Download>();

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// POST echoes its body; GET /big sends 4 MB; anything else is not found
				byte[] body = "POST".equals(ex.getRequestMethod()) ? IOUtils.toByteArray(ex.getRequestBody())
						: ex.getRequestURI().getPath().equals("/big") ? new byte[4 << 20] : null;
				// A length of -1 means no body is sent with the 404; a 200 declares the exact
				// length.
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				try {
					if (body != null) out.write(body);
				} catch (IOException aborted) {
				}
				ex.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
		mgr = new SmartMobileDownloadManager(new AndroidContext(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private IDownloadManager.DownloadListener recorder(final boolean abortWhenRunning) {
		return new IDownloadManager.DownloadListener() {
			public void onDownloadStatusUpdated(Download d) {
				seen.add(d);
				// The abort is issued from inside the listener's own running report, which makes
				// the download stop while bytes are still arriving.
				if (abortWhenRunning && d.getStatus() == 2) mgr.abort(d.getUuid());
			}
		};
	}

	private Download last() {
		return seen.get(seen.size() - 1);
	}

	@Test
	public void postsDataAndReportsWaitingRunningDone() throws Exception {
		// The data argument is posted as the request body and echoed back, so the saved file must
		// hold the same JSON.
		mgr.downloadStreamInCaller(base + "/invokeStream", dir.getPath(), recorder(false), "{\"imgUrl\":\"10\"}", 1);
		assertEquals(1, seen.get(0).getStatus());
		assertEquals(2, seen.get(1).getStatus());
		assertEquals(3, last().getStatus());
		assertEquals("{\"imgUrl\":\"10\"}", FileUtils.readFileToString(new File(last().getPath()), "UTF-8"));
	}

	@Test
	public void httpErrorEndsFailedWithoutFile() {
		mgr.downloadStreamInCaller(base + "/missing.zip", dir.getPath(), recorder(false), null, 2);
		// Only two reports arrive: an HTTP error ends the download without a file.
		assertEquals(2, seen.size());
		assertEquals(4, last().getStatus());
		assertNull(last().getPath());
	}

	@Test
	public void abortEndsAbortedAndDropsThePartialFile() {
		mgr.downloadStreamInCaller(base + "/big", dir.getPath(), recorder(true), null, 2);
		assertEquals(5, last().getStatus());
		// The partial file, named by the download's uuid inside the folder, must be deleted.
		assertFalse(new File(dir, last().getUuid()).exists());
	}

	@Test
	public void downloadRunsInBackgroundAndReportsOnTheUiThread() throws Exception {
		final List<Thread> threads = new ArrayList<Thread>();
		mgr.download(base + "/big", dir.getPath(), new IDownloadManager.DownloadListener() {
			public void onDownloadStatusUpdated(Download d) {
				seen.add(d);
				threads.add(Thread.currentThread());
			}
		}, "app.apk", true, null, 2);
		// Nothing has arrived yet when download returns, because the reports come later through
		// the main looper.
		assertTrue(seen.isEmpty());
		// Up to 400 rounds of 25 ms, about ten seconds, until a status of 3 or more arrives.
		for (int i = 0; i < 400 && (seen.isEmpty() || last().getStatus() < 3); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, last().getStatus());
		// The given file name is used inside the target folder instead of the uuid.
		assertEquals(new File(dir, "app.apk").getPath(), last().getPath());
		assertEquals(4 << 20, new File(dir, "app.apk").length());
		// The final report must arrive on the main thread, even though the transfer ran elsewhere.
		assertEquals(Looper.getMainLooper().getThread(), threads.get(threads.size() - 1));
	}
}
