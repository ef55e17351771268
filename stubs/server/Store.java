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
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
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
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
				.getAsJsonObject();
		resolveDates(data);
		return new Store(data);
	}

	/**
	 * Dates in the data file may be written relative to today, "@-6M" (six months ago), "@+2Y",
	 * "@-10D", so that ages such as a battery's months since production stay what the data say.
	 */
	private static void resolveDates(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				JsonElement value = entry.getValue();
				if (value.isJsonPrimitive() && value.getAsString().matches("@[+-]\\d+[DMY]")) {
					entry.setValue(new JsonPrimitive(relativeDate(value.getAsString())));
				} else {
					resolveDates(value);
				}
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				resolveDates(child);
			}
		}
	}

	static String relativeDate(String spec) {
		Calendar calendar = Calendar.getInstance();
		int amount = Integer.parseInt(spec.substring(1, spec.length() - 1).replace("+", ""));
		char unit = spec.charAt(spec.length() - 1);
		calendar.add(unit == 'D' ? Calendar.DATE : unit == 'M' ? Calendar.MONTH : Calendar.YEAR, amount);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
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
		row.addProperty("id", nextId(table, "id"));
		table(table).add(row);
		return row;
	}

	/** One more than the largest number in the field over the table's rows. */
	public String nextId(String table, String field) {
		int max = 0;
		for (JsonElement element : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(text(element.getAsJsonObject(), field)));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		return String.valueOf(max + 1);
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
