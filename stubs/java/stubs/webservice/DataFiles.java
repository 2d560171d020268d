/*
 * Stand-in for the maker's JSON web service: reads the small data files under stubs/data/webservice.
 */
package stubs.webservice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataFiles {
	private final File dir;

	public DataFiles(final File dir) {
		this.dir = dir;
	}

	public File file(final String name) {
		return new File(dir, name);
	}

	public String text(final String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	public JSONObject object(final String name) throws Exception {
		return new JSONObject(text(name));
	}

	public JSONArray array(final String name) throws Exception {
		return new JSONArray(text(name));
	}
}
