/*
 * Part of the stand-in for the app's back-end server (see StarServer): the account paths
 * (log in, the user's data, function codes, unread messages, sign up and validation, passwords,
 * areas and car brands, QQ/WeChat log-in), and WeChat's code-for-openid exchange
 * (/sns/oauth2/access_token, which the app reaches through the string wx_access_token_url): a
 * WeChat auth code is answered with the openid the table "wxcodes" gives it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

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

		server.on("/star/registering.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("users", "usercode", r.get("usercode")) != null) {
					return Store.reply(true, "当前帐号已注册");
				}
				return Store.reply(false, "当前帐号可用");
			}
		});

		// the areas as a tree: countries, their provinces, their cities
		server.on("/star/getArea.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				return areaTree(store, "0").toString();
			}
		});

		server.on("/star/getStarCars.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonElement element : store.table("cars")) {
					JsonObject car = new JsonObject();
					car.addProperty("id", Store.text(element.getAsJsonObject(), "value"));
					car.addProperty("name", Store.text(element.getAsJsonObject(), "text"));
					list.add(car);
				}
				return list.toString();
			}
		});

		// stores a user not yet validated; the reply's Message is the validation code
		server.on("/star/register.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("users", "usercode", r.get("usercode")) != null) {
					return Store.reply(true, "当前帐号已注册");
				}
				String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
				JsonObject user = new JsonObject();
				user.addProperty("userid", store.nextId("users", "userid"));
				for (String field : new String[] {"usercode", "password", "username", "phone", "areaid",
						"devicenumber", "actingbrand"}) {
					user.addProperty(field, r.get(field));
				}
				user.addProperty("area", areaText(store, r.get("areaid")));
				user.addProperty("usertype", "0");
				user.addProperty("createtime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				user.addProperty("qqopenid", "");
				user.addProperty("wxopenid", "");
				user.addProperty("validatecode", code);
				user.addProperty("status", "0");
				store.table("users").add(user);
				return Store.reply(false, code);
			}
		});

		// validates the account with the code register.do gave it, binding the openid sent with it
		server.on("/star/testing.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null || r.get("validatecode").isEmpty()
						|| !Store.text(user, "validatecode").equals(r.get("validatecode"))) {
					return Store.reply(true, "验证码错误");
				}
				user.addProperty("status", "1");
				if (!r.get("qqopenid").isEmpty()) {
					user.addProperty("qqopenid", r.get("qqopenid"));
				}
				if (!r.get("wxopenid").isEmpty()) {
					user.addProperty("wxopenid", r.get("wxopenid"));
				}
				return Store.reply(false, "验证成功");
			}
		});

		server.on("/star/pwdValidate.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null || !Store.text(user, "username").equals(r.get("username"))
						|| !Store.text(user, "phone").equals(r.get("phone"))) {
					return Store.reply(true, "用户名、姓名或手机号码不正确");
				}
				return Store.reply(false, "身份验证成功");
			}
		});

		server.on("/star/modifyPwd.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null) {
					return Store.reply(true, "用户不存在");
				}
				user.addProperty("password", r.get("password"));
				return Store.reply(false, "密码修改成功");
			}
		});

		// the account an openid is bound to; no usercode in the reply when none is
		server.on("/star/ThirdPartyLogin.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				String field = r.get("qqopenid").isEmpty() ? "wxopenid" : "qqopenid";
				JsonObject user = r.get(field).isEmpty() ? null : store.find("users", field, r.get(field));
				if (user == null) {
					return Store.reply(true, "该账号尚未绑定");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("IsError", false);
				reply.addProperty("usercode", Store.text(user, "usercode"));
				reply.addProperty("password", Store.text(user, "password"));
				reply.addProperty("devicenumber", Store.text(user, "devicenumber"));
				return reply.toString();
			}
		});

		// WeChat's exchange of an auth code for the openid of the WeChat user it was issued to
		server.on("/sns/oauth2/access_token", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				// appid and secret are not checked here, and a code can be traded more than once;
				// WeChat rejects a wrong appid or secret and takes each code only once.
				JsonObject issued = store.find("wxcodes", "code", r.get("code"));
				JsonObject reply = new JsonObject();
				if (issued == null || !"authorization_code".equals(r.get("grant_type"))) {
					reply.addProperty("errcode", 40029);
					reply.addProperty("errmsg", "invalid code");
					return reply.toString();
				}
				reply.addProperty("access_token", "token-" + r.get("code"));
				reply.addProperty("expires_in", 7200);
				reply.addProperty("refresh_token", "refresh-" + r.get("code"));
				reply.addProperty("openid", Store.text(issued, "openid"));
				reply.addProperty("scope", "snsapi_userinfo");
				return reply.toString();
			}
		});
	}

	/** The areas whose pid is the given id, each with its children. */
	static JsonArray areaTree(Store store, String pid) {
		JsonArray list = new JsonArray();
		for (JsonObject area : store.rows("areas", "pid", pid)) {
			JsonObject node = area.deepCopy();
			node.add("children", areaTree(store, Store.text(area, "id")));
			list.add(node);
		}
		return list;
	}

	/**
	 * The name of an area with its parents' names before it, the country left out, as the profile
	 * screens split it: "江苏省-苏州市".
	 */
	static String areaText(Store store, String areaId) {
		JsonObject area = store.find("areas", "id", areaId);
		if (area == null || "0".equals(Store.text(area, "pid"))) {
			return "";
		}
		String parents = areaText(store, Store.text(area, "pid"));
		return parents.isEmpty() ? Store.text(area, "text") : parents + "-" + Store.text(area, "text");
	}
}
