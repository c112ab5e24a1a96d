/*
 * Gathers one request's fields into a map, first from the raw query string and then from the body,
 * which is split on its multipart boundary or else read as url-encoded pairs; a later duplicate
 * name replaces an earlier one, so body values win over query values. saveUpload writes each
 * uploaded part to disk, and the field keeps only the path it returns.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend replacement: one request's fields, from the query string and from an
 * url-encoded or multipart body. Uploaded files are stored under files/upload/ and their
 * server paths are kept as the field's value.
 */
public class Req {
	private final Map<String, String> fields = new HashMap<>();
	private final Api api;
	final HttpExchange ex;

	Req(Api api, HttpExchange ex, byte[] body) throws IOException {
		this.api = api;
		this.ex = ex;
		parseForm(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			fields.put(k, v);
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (name != null) {
				if (file == null) {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				} else {
					fields.put(name, saveUpload(file, content));
				}
			}
			pos = next;
		}
	}

	/** Stores an uploaded file and returns its path on this server ("/upload/..."). */
	String saveUpload(String fileName, byte[] content) throws IOException {
		String stored = "upload/" + UUID.randomUUID().toString().substring(0, 8) + "_"
				+ fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		Path target = api.files.resolve(stored);
		Files.createDirectories(target.getParent());
		Files.write(target, content);
		return "/" + stored;
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public String get(String name) {
		return fields.get(name);
	}

	/** A required field. */
	public String need(String name) {
		String v = fields.get(name);
		if (v == null) {
			throw new Api.ApiError("10001", "missing " + name);
		}
		return v;
	}

	public int getInt(String name, int def) {
		String v = fields.get(name);
		try {
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The signed-in user that the request's token belongs to, or null. */
	public JsonObject user() {
		return api.db.userByToken(get("token"));
	}

	public int uid() {
		return user().get("id").getAsInt();
	}
}
