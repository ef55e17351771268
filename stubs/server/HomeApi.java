/*
 * Part of the stand-in for the app's back-end server (see StarServer): the paths behind the home
 * screen (reading messages, the profile save, the system dictionaries, sub-accounts, the latest app
 * version) and the web pages and files that the app's web and photo screens load.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class HomeApi {

	/** The form fields of registerComplete.do that are stored as sent, under the same names. */
	private static final String[] PROFILE_FIELDS = {"areaid", "phone", "address", "usertype",
			"cardtype", "bankcard", "taobaocard", "idcode", "email", "bankname", "bankusername",
			"taobaousername", "actingbrand"};

	static void register(StarServer server) {
		final Store store = server.store();

		server.on("/star/readMsg.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject message = store.find("messages", "id", r.get("id"));
				if (message == null) {
					return Store.reply(true, "消息不存在");
				}
				message.addProperty("read", "1");
				return Store.reply(false, "已读");
			}
		});

		// every dictionary of the table, one array per type ("banktype", "logistics_company", ...)
		server.on("/SystemWeb/getAllSystemDict.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject reply = new JsonObject();
				reply.addProperty("IsError", false);
				reply.addProperty("Message", "");
				for (JsonElement element : store.table("systemdict")) {
					JsonObject row = element.getAsJsonObject();
					String type = Store.text(row, "type");
					if (!reply.has(type)) {
						reply.add(type, new JsonArray());
					}
					JsonObject item = new JsonObject();
					item.addProperty("id", Store.text(row, "id"));
					item.addProperty("text", Store.text(row, "text"));
					item.addProperty("value", Store.text(row, "value"));
					reply.getAsJsonArray(type).add(item);
				}
				return reply.toString();
			}
		});

		server.on("/star/registerComplete.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null) {
					return Store.reply(true, "用户不存在");
				}
				for (String field : PROFILE_FIELDS) {
					if (r.params.containsKey(field)) {
						user.addProperty(field, r.get(field));
					}
				}
				String area = AccountApi.areaText(store, r.get("areaid"));
				if (!area.isEmpty()) {
					user.addProperty("area", area);
				}
				return Store.reply(false, "保存成功");
			}
		});

		server.on("/star/queryChildAccounts.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray list = new JsonArray();
				JsonObject father = store.find("users", "usercode", r.get("usercode"));
				if (father == null) {
					return list.toString();
				}
				for (JsonObject child : store.rows("users", "fatherusercode", r.get("usercode"))) {
					JsonObject item = new JsonObject();
					item.addProperty("id", Store.text(child, "userid"));
					item.addProperty("text", Store.text(child, "usercode"));
					item.addProperty("pid", Store.text(father, "userid"));
					list.add(item);
				}
				return list.toString();
			}
		});

		server.on("/star/addChildAccount.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject father = store.find("users", "usercode", r.get("fatherusercode"));
				if (father == null) {
					return Store.reply(true, "主账号不存在");
				}
				if (store.find("users", "usercode", r.get("usercode")) != null) {
					return Store.reply(true, "该账号已存在");
				}
				JsonObject child = new JsonObject();
				for (String field : father.keySet()) {
					child.addProperty(field, "");
				}
				child.addProperty("userid", store.nextId("users", "userid"));
				child.addProperty("usercode", r.get("usercode"));
				child.addProperty("password", r.get("password"));
				child.addProperty("username", r.get("username"));
				child.addProperty("phone", r.get("phone"));
				child.addProperty("areaid", r.get("areaId"));
				child.addProperty("area", AccountApi.areaText(store, r.get("areaId")));
				child.addProperty("orgid", Store.text(father, "orgid"));
				child.addProperty("usertype", "0");
				child.addProperty("cardtype", "0");
				child.addProperty("fatherusercode", Store.text(father, "usercode"));
				child.addProperty("createtime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				child.addProperty("status", "1");
				store.table("users").add(child);
				return Store.reply(false, "添加子账号成功");
			}
		});

		server.on("/star/deleteChildAccount.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				for (JsonObject child : store.rows("users", "usercode", r.get("usercode2"))) {
					if (Store.text(child, "fatherusercode").equals(r.get("usercode"))) {
						store.table("users").remove(child);
						return Store.reply(false, "删除成功");
					}
				}
				return Store.reply(true, "该子账号不存在");
			}
		});

		// the last release of the table is the latest one
		server.on("/star/queryLatestVersion.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray versions = store.table("appversions");
				return versions.get(versions.size() - 1).toString();
			}
		});

		// static pages of the site (help, agreement)
		for (JsonElement element : store.table("webpages")) {
			final JsonObject page = element.getAsJsonObject();
			server.on(Store.text(page, "path"), new StarServer.Api() {
				@Override
				public String handle(StarServer.Request r) {
					return html(Store.text(page, "title"), Store.text(page, "body"));
				}
			});
		}

		// the mall's sign-in from the app, which lands on the mall's front page
		server.on("/sal/appnt/mobilelogin", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = signedIn(store, r);
				if (user == null) {
					return html("登录失败", "<p>用户名或密码错误</p>");
				}
				return html("星恒商城", "<p>欢迎您," + Store.text(user, "username") + "</p>");
			}
		});

		server.on("/sal/appnt/front", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				return html("星恒商城", "<p>全部商品</p>");
			}
		});

		server.on("/sal/appnt/app_readorder", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = signedIn(store, r);
				if (user == null) {
					return html("登录失败", "<p>用户名或密码错误</p>");
				}
				StringBuilder body = new StringBuilder("<table>");
				for (JsonObject order : store.rows("orders", "usercode", Store.text(user, "usercode"))) {
					body.append("<tr><td>").append(Store.text(order, "orderno")).append("</td><td>")
							.append(Store.text(order, "goods")).append("</td><td>")
							.append(Store.text(order, "amount")).append("</td><td>")
							.append(Store.text(order, "status")).append("</td></tr>");
				}
				body.append("</table>");
				return html("我的订单", body.toString());
			}
		});
	}

	/** The user that a web page's userCode and userPwd (MD5) name, or null. */
	private static JsonObject signedIn(Store store, StarServer.Request r) {
		JsonObject user = store.find("users", "usercode", r.get("userCode"));
		if (user == null || !Store.text(user, "password").equals(r.get("userPwd"))) {
			return null;
		}
		return user;
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}
}
