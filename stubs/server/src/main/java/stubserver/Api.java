package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend replacement: dispatches each request by path and {@code op} to the
 * operation registered for it and wraps the answer in the envelope the app reads.
 * Legacy calls (NetUtils) get {"flag":"1","data":"<json text>"}, Retrofit calls get
 * {"flag":1,"data":{...}}; a failure gets flag 0 with {"error_code", "error_tips"}.
 * Any other GET serves a file stored under the files folder.
 */
public class Api implements HttpHandler {

	/** One server operation: computes the data part of the answer from the request. */
	public interface Op {
		Object run(Req req) throws Exception;
	}

	/** A refused call; the app reads {@code error_code}. */
	public static class ApiError extends RuntimeException {
		final String code;

		public ApiError(String code, String tips) {
			super(tips);
			this.code = code;
		}
	}

	/** An answer whose flag is not 1: some ops tell a result code or a new id by the flag. */
	public static class Flagged {
		final int flag;
		final Object data;

		public Flagged(int flag, Object data) {
			this.flag = flag;
			this.data = data;
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Map<String, Op> ops = new HashMap<>();
	private final Map<String, Boolean> retrofit = new HashMap<>();
	private final Map<String, Boolean> open = new HashMap<>();
	private final Map<String, Boolean> raw = new HashMap<>();
	final Db db;
	final Path files;

	public Api(Db db, Path files) {
		this.db = db;
		this.files = files;
	}

	private static String key(String path, String op) {
		return path.toLowerCase(Locale.ROOT) + "#" + op;
	}

	/** Registers a NetUtils call: data is sent as JSON text inside a string. */
	public void legacy(String path, String op, Op fn) {
		ops.put(key(path, op), fn);
	}

	/** Registers a Retrofit call: data is sent as a JSON value, flag as a number. */
	public void retro(String path, String op, Op fn) {
		ops.put(key(path, op), fn);
		retrofit.put(key(path, op), true);
	}

	/**
	 * Registers a NetUtils call whose answer is the whole body as the op builds it (an envelope of
	 * its own, e.g. {"status":"ok","content":{...}} or flag "1" with data as a JSON value); a
	 * refusal still gets the legacy error envelope.
	 */
	public void raw(String path, String op, Op fn) {
		legacy(path, op, fn);
		raw.put(key(path, op), true);
	}

	/** Registers a call that needs no token (sign-in). */
	public void unauthenticated(String path, String op, Op fn) {
		legacy(path, op, fn);
		open.put(key(path, op), true);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Req req = new Req(this, ex, readBody(ex.getRequestBody()));
			String k = key(path, req.get("op") == null ? "" : req.get("op"));
			// an op registered under "host/path" (e.g. for Retrofit's host) wins over the plain path
			String hk = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT) + k;
			Op op = ops.get(k = ops.containsKey(hk) ? hk : k);
			if (op == null) {
				serveFile(ex, path);
				return;
			}
			boolean retro = retrofit.containsKey(k);
			JsonObject env = new JsonObject();
			try {
				Object data;
				// the token check reads the tokens and users that sign-ins and calls write
				synchronized (db) {
					if (!open.containsKey(k) && req.user() == null) {
						throw new ApiError("10002", "token invalid");
					}
					data = op.run(req);
				}
				int flag = 1;
				if (data instanceof Flagged) {
					flag = ((Flagged) data).flag;
					data = ((Flagged) data).data;
				}
				JsonElement json = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
				if (raw.containsKey(k)) {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (retro) {
					env.addProperty("flag", flag);
					env.add("data", json);
				} else {
					env.addProperty("flag", String.valueOf(flag));
					env.addProperty("data", json.isJsonPrimitive() ? json.getAsString() : GSON.toJson(json));
				}
			} catch (ApiError e) {
				JsonObject err = new JsonObject();
				err.addProperty("error_code", e.code);
				err.addProperty("error_tips", e.getMessage());
				if (retro) {
					env.addProperty("flag", 0);
					env.add("data", err);
				} else {
					env.addProperty("flag", "0");
					env.addProperty("data", GSON.toJson(err));
				}
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Path f = files.resolve(URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8)).normalize();
		if (!f.startsWith(files) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
