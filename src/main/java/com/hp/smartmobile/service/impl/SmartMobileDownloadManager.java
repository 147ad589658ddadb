/*
 * Fetches a URL by GET or POST into a file and reports each step to a listener as a Download.
 * download runs the transfer on a new thread and relays every report to the UI thread, while
 * downloadStreamInCaller runs it on the calling thread and reports directly. Both give doDownload
 * a fresh random uuid. abort only adds that uuid to a shared set, which the copy loop checks
 * between reads.
 */
package com.hp.smartmobile.service.impl;

import android.content.Context;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.net.HttpClientProxy;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.SmartMobileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * Downloads with the HttpClient of Utils.getHttpClient.
 */
public class SmartMobileDownloadManager extends SmartMobileService implements IDownloadManager {

	private static final String TAG = "SmartMobileDownloadManager";
	/**
	 * Any other method value, including 0, sends a GET.
	 */
	private static final int METHOD_POST = 1;

	/**
	 * Synchronized because abort runs on the caller's thread while doDownload reads the set on the
	 * worker thread; doDownload removes its uuid at the end, so the set does not keep growing.
	 */
	private Set<String> mAborted = Collections.synchronizedSet(new HashSet<String>());

	public SmartMobileDownloadManager(IContextable context) {
		super(context);
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	@Override
	public String download(final String url, final String dir, final DownloadListener listener,
			final String fileName, final boolean overwrite, final String postData, final int method) {
		// Returned at once, before the thread runs, so the caller can abort a download that is
		// still in progress.
		final String uuid = UUID.randomUUID().toString();
		final DownloadListener uiListener = new DownloadListener() {
			@Override
			public void onDownloadStatusUpdated(final Download download) {
				getContext().runOnUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadStatusUpdated(download);
					}
				});
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(dir, fileName);
				// An existing file is kept unless overwrite is set: the new file gets the uuid as
				// a prefix, so a.pdf becomes uuid_a.pdf.
				if (target.exists() && !overwrite) {
					target = new File(dir, uuid + "_" + fileName);
				}
				doDownload(uuid, url, target, uiListener, postData, method);
			}
		}).start();
		return uuid;
	}

	@Override
	public void downloadStreamInCaller(String url, String dir, DownloadListener listener,
			String postData, int method) {
		String uuid = UUID.randomUUID().toString();
		// The file is named by the uuid alone, so every call writes a new file in dir.
		doDownload(uuid, url, new File(dir, uuid), listener, postData, method);
	}

	@Override
	public void abort(String uuid) {
		mAborted.add(uuid);
	}

	private void report(DownloadListener listener, String uuid, int status, int progress, String path) {
		Download download = new Download();
		download.setUuid(uuid);
		download.setStatus(status);
		download.setProgress(progress);
		download.setPath(path);
		listener.onDownloadStatusUpdated(download);
	}

	private void doDownload(String uuid, String url, File target, DownloadListener listener,
			String postData, int method) {
		// The first report always has status 1 and progress 0, sent before any network work.
		report(listener, uuid, 1, 0, null);
		HttpClientProxy client = Utils.getHttpClient((Context) getContext().getRawContext());
		// Starts as 4, so a non-200 answer or an exception before the loop ends with status 4 and
		// deletes the target.
		int status = 4;
		HttpUriRequest request;
		try {
			if (method == METHOD_POST) {
				HttpPost post = new HttpPost(url);
				if (postData != null) {
					StringEntity entity = new StringEntity(postData, "UTF-8");
					entity.setContentType("application/json; charset=UTF-8");
					post.setEntity(entity);
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// Only an HTTP 200 with a body is written; anything else leaves status at 4.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				getLogger().warn("Download " + url + " failed: " + response.getStatusLine());
			} else {
				target.getParentFile().mkdirs();
				long total = entity.getContentLength();
				long done = 0;
				int progress = -1;
				InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int n;
					// Set to 3 before the loop, so a read that ends normally counts as complete;
					// an exception inside the loop is turned back to 4 by the catch.
					status = 3;
					while ((n = in.read(buf)) > 0) {
						if (mAborted.contains(uuid)) {
							status = 5;
							break;
						}
						out.write(buf, 0, n);
						done += n;
						// Percent of the declared length, for example 4096 of 16384 bytes gives
						// 25; an unknown length of -1, or 0, gives 0 on every chunk.
						int p = total > 0 ? (int) (done * 100 / total) : 0;
						// Reports only when the whole percent changes, so there are at most about
						// 101 progress reports however many chunks arrive.
						if (p != progress) {
							progress = p;
							report(listener, uuid, 2, progress, null);
						}
					}
				} finally {
					// On abort the request is aborted before the streams close, so closing does
					// not go on to read the rest of the body.
					if (status == 5) {
						request.abort();
					}
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			getLogger().warn("Download " + url + " failed", e);
			if (status != 5) { // closing an aborted stream may throw
				status = 4;
			}
		} finally {
			// Each download gets its own client, so it is shut down here whatever the outcome.
			client.shutdown();
			mAborted.remove(uuid);
		}
		// Every outcome except 3 deletes the target, including a partly written file after an
		// abort.
		if (status != 3) {
			target.delete();
		}
		// The final report always carries progress 100; only status 3 carries the absolute path.
		report(listener, uuid, status, 100, status == 3 ? target.getAbsolutePath() : null);
	}
}
