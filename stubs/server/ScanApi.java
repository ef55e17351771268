/*
 * Part of the stand-in for the app's back-end server (see StarServer): battery data by bar code
 * (warranty query) and what the scanner and check screens send about a battery.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
