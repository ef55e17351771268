/*
 * Part of the stand-in for the app's back-end server (see StarServer): the account paths
 * (log in, the user's data, function codes, unread messages).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AccountApi {

	static void register(StarServer server) {
		final Store store = server.store();

		server.on("/star/login.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null || !Store.text(user, "password").equals(r.get("password"))) {
					return Store.reply(true, "用户名或密码错误");
				}
				if (!"1".equals(Store.text(user, "status"))) {
					return Store.reply(true, "账号未验证,请先验证账号");
				}
				// a login that carries an openid binds it to the account
				if (!r.get("qqopenid").isEmpty()) {
					user.addProperty("qqopenid", r.get("qqopenid"));
				}
				if (!r.get("wxopenid").isEmpty()) {
					user.addProperty("wxopenid", r.get("wxopenid"));
				}
				user.addProperty("devicenumber", r.get("devicenumber"));
				return Store.reply(false, "登录成功");
			}
		});

		server.on("/star/queryperson.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null) {
					return Store.reply(true, "用户不存在");
				}
				JsonObject reply = user.deepCopy();
				JsonArray brands = new JsonArray();
				for (String value : Store.text(user, "actingbrand").split(",")) {
					JsonObject car = store.find("cars", "value", value);
					if (car != null) {
						JsonObject brand = new JsonObject();
						brand.addProperty("id", value);
						brand.addProperty("name", Store.text(car, "text"));
						brands.add(brand);
					}
				}
				reply.add("actingbrand", brands);
				return reply.toString();
			}
		});

		server.on("/star/queryNoReadList.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonObject message : store.rows("messages", "usercode", r.get("usercode"))) {
					if (!"1".equals(Store.text(message, "read"))) {
						list.add(message);
					}
				}
				return list.toString();
			}
		});

		server.on("/star/queryAppResource.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject reply = new JsonObject();
				JsonArray resources = new JsonArray();
				for (JsonObject row : store.rows("appresources", "usercode", r.get("usercode"))) {
					resources.add(row);
				}
				reply.add("resources", resources);
				return reply.toString();
			}
		});

		server.on("/star/queryAppResourcesByUsercode.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonObject row : store.rows("userresources", "usercode", r.get("usercode"))) {
					list.add(row);
				}
				return list.toString();
			}
		});
	}
}
