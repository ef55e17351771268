/*
 * Part of the stand-in for the app's back-end server (see StarServer): battery data by bar code
 * (warranty query, pack type, car types) and what the scanner and check screens send about a
 * battery (fault reports in "testuploads" and "repdetections", the replacing battery's code).
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class ScanApi {

	static void register(StarServer server) {
		final Store store = server.store();

		server.on("/star/queryedu.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) throws Exception {
				JsonObject battery = store.find("batteries", "idcode", r.get("idcode"));
				if (battery == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				JsonObject reply = battery.deepCopy();
				reply.addProperty("IsError", false);
				reply.addProperty("Message", "");
				reply.addProperty("userCode", Store.text(battery, "usercode"));
				reply.addProperty("usedtimestr", usedTime(Store.text(battery, "dateofproduction")));
				return reply.toString();
			}
		});

		// the pack type (voltage and capacity) of a battery, for the check screens
		server.on("/star/analyze.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject battery = store.find("batteries", "idcode", r.get("batteryCode"));
				if (battery == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("dianc", Store.text(battery, "sbxh"));
				return reply.toString();
			}
		});

		server.on("/star/querycar.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				return store.table("cars").toString();
			}
		});

		// a faulty battery reported by a dealer who may replace it: the reply's Message is the
		// report's id, which the replacement (changeedu.do) names
		server.on("/star/testupload.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("batteries", "idcode", r.get("equidcode")) == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				JsonObject report = store.insert("testuploads", fields(r));
				return Store.reply(false, Store.text(report, "id"));
			}
		});

		// a check result sent as data only (no replacement)
		server.on("/star/repdetection", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("batteries", "idcode", r.get("barCodeStr")) == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				store.insert("repdetections", fields(r));
				return Store.reply(false, "数据提交成功");
			}
		});

		// the new battery that replaces the one of a report
		server.on("/star/changeedu.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject report = store.find("testuploads", "id", r.get("id"));
				if (report == null) {
					return Store.reply(true, "未查询到该检测记录");
				}
				JsonObject battery = store.find("batteries", "idcode", Store.text(report, "equidcode"));
				battery.addProperty("newidcode", r.get("idcode"));
				return Store.reply(false, "电池更换成功");
			}
		});
	}

	/** The request's form fields as a new row, with the time it came in. */
	private static JsonObject fields(StarServer.Request r) {
		JsonObject row = new JsonObject();
		for (Map.Entry<String, String> field : r.params.entrySet()) {
			row.addProperty(field.getKey(), field.getValue());
		}
		row.addProperty("checktime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date()));
		return row;
	}

	/** The time since production, as "x年y个月". */
	static String usedTime(String production) throws Exception {
		Calendar from = Calendar.getInstance();
		from.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(production));
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		int months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
				+ now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return (months / 12) + "年" + (months % 12) + "个月";
	}
}
