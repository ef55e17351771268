/*
 * Part of the stand-in for the app's back-end server (see StarServer): its data, seeded from
 * data.json (a table name -> array of rows of string fields, plus nested values where a reply
 * needs them). Each server start gets a fresh copy; the paths read and change it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {

	private final JsonObject data;

	private Store(JsonObject data) {
		this.data = data;
	}

	static Store load() {
		InputStream in = Store.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IllegalStateException("server/data.json is not on the class path");
		}
		return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
				.getAsJsonObject());
	}

	/** The rows of a table; a table that isn't in the data file starts empty. */
	public JsonArray table(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** A value of the data file that is not a table (e.g. the latest app version). */
	public JsonObject object(String name) {
		return data.getAsJsonObject(name);
	}

	/** The first row of the table whose field equals the value, or null. */
	public JsonObject find(String table, String field, String value) {
		for (JsonObject row : rows(table, field, value)) {
			return row;
		}
		return null;
	}

	/** Every row of the table whose field equals the value. */
	public List<JsonObject> rows(String table, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : table(table)) {
			JsonObject row = element.getAsJsonObject();
			if (value != null && value.equals(text(row, field))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Adds a row with the next numeric id of the table. */
	public JsonObject insert(String table, JsonObject row) {
		int max = 0;
		for (JsonElement element : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(text(element.getAsJsonObject(), "id")));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		row.addProperty("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	public static String text(JsonObject row, String field) {
		JsonElement value = row.get(field);
		return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString()
				: value.toString();
	}

	/** {"IsError":..,"Message":..}, the reply most paths give. */
	public static String reply(boolean isError, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("IsError", isError);
		reply.addProperty("Message", message);
		return reply.toString();
	}

	static String json(Object value) {
		return new Gson().toJson(value);
	}
}
