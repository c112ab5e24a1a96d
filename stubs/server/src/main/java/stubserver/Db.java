package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the backend replacement: the stored state, as named tables of JSON rows, seeded
 * from seed.json. What one call writes, the next reads. Every row has an int "id".
 */
public class Db {
	private final JsonObject root;
	private final Map<String, Integer> tokens = new HashMap<>();

	Db(JsonObject root) {
		this.root = root;
	}

	/** Loads seed.json and every seed/*.json beside it; tables of the same name are joined. */
	static Db load(Path seed) throws IOException {
		Db db = new Db(read(seed));
		Path more = seed.resolveSibling("seed");
		if (Files.isDirectory(more)) {
			try (java.util.stream.Stream<Path> files = Files.list(more)) {
				for (Path f : (Iterable<Path>) files.sorted()::iterator) {
					for (Map.Entry<String, JsonElement> t : read(f).entrySet()) {
						db.table(t.getKey()).addAll(t.getValue().getAsJsonArray());
					}
				}
			}
		}
		return db;
	}

	private static JsonObject read(Path f) throws IOException {
		return JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public JsonArray table(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	public List<JsonObject> rows(String table, Predicate<JsonObject> match) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : table(table)) {
			if (match.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	public JsonObject first(String table, Predicate<JsonObject> match) {
		List<JsonObject> found = rows(table, match);
		return found.isEmpty() ? null : found.get(0);
	}

	public JsonObject byId(String table, int id) {
		return first(table, r -> r.get("id").getAsInt() == id);
	}

	/** Adds a row, giving it the next free id, and returns it. */
	public JsonObject insert(String table, JsonObject row) {
		int max = 0;
		for (JsonElement e : table(table)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		}
		row.addProperty("id", max + 1);
		table(table).add(row);
		return row;
	}

	public int delete(String table, Predicate<JsonObject> match) {
		List<JsonObject> gone = rows(table, match);
		for (JsonObject r : gone) {
			table(table).remove(r);
		}
		return gone.size();
	}

	public JsonObject user(int id) {
		return byId("users", id);
	}

	public String issueToken(int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	public JsonObject userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : user(id);
	}

	static String str(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}
}
