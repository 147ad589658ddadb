/*
 * A bean for one installed app package, plus a reader that fills it from the package's descriptor.
 * readInfoFromDir finds app.json below the folder, reads it as UTF-8, copies four keys into fields
 * and gathers every other key into a separate JSONObject. The other fields, such as path, status
 * and update time, are not read from the descriptor and are left for the caller to set.
 */
package com.hp.smartmobile.domain;

import com.hp.smartmobile.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed app package. Its descriptor is the JSON file app.json inside the package:
 * id, label, version and description, the other keys (index, minVersion, ...) kept as jsonExtends.
 */
public class App {

	public static final String DESCRIPTOR = "app.json";

	private String id;
	private String label;
	private String lang;
	private String version;
	private String path;
	private String datapath;
	private String description;
	private String icon;
	private String category;
	/**
	 * Uses the codes IAppManager lists: 1 not installed, 2 upgrading, 3 installed.
	 */
	private int status;
	private long updateTime;
	/**
	 * Holds the descriptor keys other than id, label, version and description, as readInfoFromDir
	 * collects them.
	 */
	private JSONObject jsonExtends;

	/**
	 * Reads the descriptor found below dir into app.
	 */
	public static void readInfoFromDir(File dir, App app) throws IOException, JSONException {
		// When Utils.lookupFile returns null, the IOException below names the folder that was
		// searched.
		File descriptor = Utils.lookupFile(dir, DESCRIPTOR);
		if (descriptor == null) {
			throw new IOException("No " + DESCRIPTOR + " below " + dir);
		}
		StringBuilder sb = new StringBuilder();
		Reader reader = Utils.inputStreamToReader(descriptor, "UTF-8");
		try {
			char[] buf = new char[4096];
			int n;
			// Reader.read returns -1 at the end of the stream and otherwise at least one char, so
			// the loop reads the whole file.
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		JSONObject json = new JSONObject(sb.toString());
		// id is required, and getString throws JSONException when it is absent. label and
		// description fall back to null, and version falls back to "0".
		app.setId(json.getString("id"));
		app.setLabel(json.optString("label", null));
		app.setVersion(json.optString("version", "0"));
		app.setDescription(json.optString("description", null));
		// Example: {"id":"a","version":"2","index":"main.html"} leaves jsonExtends as
		// {"index":"main.html"}.
		JSONObject ext = new JSONObject();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			if (!"id".equals(key) && !"label".equals(key) && !"version".equals(key)
					&& !"description".equals(key)) {
				ext.put(key, json.get(key));
			}
		}
		app.setJsonExtends(ext);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDatapath() {
		return datapath;
	}

	public void setDatapath(String datapath) {
		this.datapath = datapath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public JSONObject getJsonExtends() {
		return jsonExtends;
	}

	public void setJsonExtends(JSONObject jsonExtends) {
		this.jsonExtends = jsonExtends;
	}
}
