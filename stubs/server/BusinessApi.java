/*
 * Part of the stand-in for the app's back-end server (see StarServer): the business paths
 * (星恒物流 shipments, battery recycling, repair records, monthly statistics, points, the VAT
 * invoice data and its uploaded pictures, served again under /sal/files/).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class BusinessApi {

	/** The invoice fields the special invoice form saves (flag "1"). */
	private static final String[] SPECIAL_BILL_FIELDS = { "billname2", "billtype", "unitname", "nsrcode",
			"regaddress", "regphone", "bankdeposit", "bankaccount", "invoicename", "calltaker", "invoiceaddress",
			"pic1", "pic2", "pic3", "pic4" };

	static void register(StarServer server) {
		final Store store = server.store();
		// uploaded pictures of this server run, by stored name

		// 星恒物流: the user's shipments, each with its batteries (list2) and their counts by type (list3)
		server.on("/star/logistics", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> shipments = store.rows("xhshipments", "usercode", r.get("usercode"));
				sortDescending(shipments, "sende_time");
				JsonArray list = new JsonArray();
				for (JsonObject shipment : shipments) {
					JsonObject reply = shipment.deepCopy();
					JsonArray batteries = new JsonArray();
					Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
					for (JsonObject battery : store.rows("xhshipmentbatteries", "shipmentid",
							Store.text(shipment, "id"))) {
						batteries.add(battery);
						String type = Store.text(battery, "battery_type");
						counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
					}
					JsonArray countList = new JsonArray();
					for (Map.Entry<String, Integer> count : counts.entrySet()) {
						JsonObject row = new JsonObject();
						row.addProperty("battery_type", count.getKey());
						row.addProperty("paymentcounts", String.valueOf(count.getValue()));
						countList.add(row);
					}
					reply.addProperty("bpnewnums2", String.valueOf(count(counts, "更换全新电池")));
					reply.addProperty("bpservicenums2", String.valueOf(count(counts, "更换服务电池")));
					reply.add("list2", batteries);
					reply.add("list3", countList);
					list.add(reply);
				}
				return list.toString();
			}
		});

		// a battery's dates and warranty status, and whether (and for how much) it may be recycled
		server.on("/star/batteryrecycling_check.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject battery = store.find("batteries", "idcode", r.get("idcode"));
				if (battery == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("IsError", false);
				reply.addProperty("Message", "");
				for (String field : new String[] { "username", "sbxhname", "sbname", "idcode", "sbxh", "status",
						"statusstr", "bx" }) {
					reply.addProperty(field, Store.text(battery, field));
				}
				reply.addProperty("userCode", Store.text(battery, "usercode"));
				String production = Store.text(battery, "dateofproduction");
				reply.addProperty("cctime", production);
				reply.addProperty("bxtime", Store.text(battery, "warrantydate"));
				reply.addProperty("yytime", String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(production),
						LocalDate.now())));
				JsonObject recycled = store.find("batteryrecyclings", "idcode", r.get("idcode"));
				JsonObject price = store.find("recyclingprices", "sbxh", Store.text(battery, "sbxh"));
				if (recycled != null) {
					reply.addProperty("batteryrecycling_status", "1");
					reply.addProperty("batteryrecycling_msg", "该电池已于"
							+ Store.text(recycled, "recovertime").substring(0, 10) + "申请回收");
					reply.addProperty("batteryrecycling_money", "0");
				} else if (price == null) {
					reply.addProperty("batteryrecycling_status", "1");
					reply.addProperty("batteryrecycling_msg", "该型号电池暂不回收");
					reply.addProperty("batteryrecycling_money", "0");
				} else {
					reply.addProperty("batteryrecycling_status", "0");
					reply.addProperty("batteryrecycling_msg", "回收价格：" + Store.text(price, "money") + "元");
					reply.addProperty("batteryrecycling_money", Store.text(price, "money"));
				}
				return reply.toString();
			}
		});

		server.on("/star/add_batteryrecycling.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("batteries", "idcode", r.get("idcode")) == null) {
					return Store.reply(true, "未查询到该电池信息");
				}
				if (store.find("batteryrecyclings", "idcode", r.get("idcode")) != null) {
					return Store.reply(true, "该电池已申请回收");
				}
				JsonObject row = new JsonObject();
				row.addProperty("usercode", r.get("usercode"));
				row.addProperty("idcode", r.get("idcode"));
				row.addProperty("money", r.get("money"));
				row.addProperty("recovertime", now());
				row.addProperty("signtime", "");
				row.addProperty("bptime", "");
				row.addProperty("bpstatus", "0");
				row.addProperty("returnstatus", "0");
				store.insert("batteryrecyclings", row);
				return Store.reply(false, "回收申请已提交");
			}
		});

		server.on("/star/query_batteryrecycling_flow.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> records = store.rows("batteryrecyclings", "usercode", r.get("usercode"));
				sortDescending(records, "recovertime");
				return page(records, r).toString();
			}
		});

		// the checker's repairs, newest first, one page of them grouped by month; a month's total
		// counts all its repairs, so a month split over two pages shows the same total on both
		server.on("/star/queryrepairs.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> repairs = store.rows("repairs", "usercode", r.get("usercode"));
				sortDescending(repairs, "checktime");
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
				for (JsonElement element : page(repairs, r)) {
					JsonObject repair = element.getAsJsonObject();
					String month = Store.text(repair, "checktime").substring(0, 7);
					if (!groups.containsKey(month)) {
						JsonObject group = new JsonObject();
						group.addProperty("year", Integer.parseInt(month.substring(0, 4)));
						group.addProperty("month", Integer.parseInt(month.substring(5, 7)));
						int total = 0;
						for (JsonObject other : repairs) {
							if (Store.text(other, "checktime").startsWith(month)) {
								total++;
							}
						}
						group.addProperty("total", total);
						group.add("list", new JsonArray());
						groups.put(month, group);
					}
					JsonObject item = repair.deepCopy();
					item.addProperty("username", user == null ? "" : Store.text(user, "username"));
					item.addProperty("areaname", user == null ? "" : Store.text(user, "area"));
					groups.get(month).getAsJsonArray("list").add(item);
				}
				JsonArray reply = new JsonArray();
				for (JsonObject group : groups.values()) {
					reply.add(group);
				}
				return reply.toString();
			}
		});

		server.on("/star/queryrepairsDetail.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject repair = store.find("repairs", "id", r.get("id"));
				if (repair == null) {
					return Store.reply(true, "未查询到该检测记录");
				}
				JsonObject reply = repair.deepCopy();
				JsonObject user = store.find("users", "usercode", Store.text(repair, "usercode"));
				reply.addProperty("username", user == null ? "" : Store.text(user, "username"));
				reply.addProperty("areaname", user == null ? "" : Store.text(user, "area"));
				reply.addProperty("phone2", user == null ? "" : Store.text(user, "phone"));
				reply.addProperty("statusstr", Store.text(repair, "status"));
				return reply.toString();
			}
		});

		// the figures of one month ("yyyy-MM"): its own, the last three months', the year's so far,
		// and the money of the batteries the user sent to recycling in that month
		server.on("/star/statistics2.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				String month = r.get("date");
				LocalDate first = LocalDate.parse(month + "-01");
				String twoBefore = first.minusMonths(2).toString().substring(0, 7);
				int monthChanged = 0;
				int threeMonthsChanged = 0;
				int yearChanged = 0;
				int received = 0;
				int bp = 0;
				double ems = 0;
				for (JsonObject row : store.rows("monthlystats", "usercode", r.get("usercode"))) {
					String rowMonth = Store.text(row, "month").substring(0, 7);
					int changed = Integer.parseInt(Store.text(row, "changed"));
					if (rowMonth.equals(month)) {
						monthChanged = changed;
						received = Integer.parseInt(Store.text(row, "received"));
						bp = Integer.parseInt(Store.text(row, "bp"));
						ems = Double.parseDouble(Store.text(row, "ems"));
					}
					if (rowMonth.compareTo(twoBefore) >= 0 && rowMonth.compareTo(month) <= 0) {
						threeMonthsChanged += changed;
					}
					if (rowMonth.startsWith(month.substring(0, 4)) && rowMonth.compareTo(month) <= 0) {
						yearChanged += changed;
					}
				}
				double recycling = 0;
				for (JsonObject record : store.rows("batteryrecyclings", "usercode", r.get("usercode"))) {
					if (Store.text(record, "recovertime").startsWith(month)) {
						recycling += Double.parseDouble(Store.text(record, "money"));
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("month_changed_nums", monthChanged);
				reply.addProperty("threemonths_changed_nums", threeMonthsChanged);
				reply.addProperty("all_changed_nums", yearChanged);
				reply.addProperty("received_nums", received);
				reply.addProperty("bp_nums", bp);
				reply.addProperty("ems_money", ems);
				reply.addProperty("batteryrecycling_money", recycling);
				return reply.toString();
			}
		});

		// the points total and its parts by kind: types 1, 2, 4, 6, 7 add, 3 and 5 take away
		server.on("/sal/appnt/app_queryintegrals", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject user = store.find("users", "usercode", r.get("usercode"));
				if (user == null) {
					return Store.reply(true, "用户不存在");
				}
				long[] byType = new long[8];
				for (JsonObject row : store.rows("integrals", "usercode", r.get("usercode"))) {
					byType[Integer.parseInt(Store.text(row, "integrals_type"))] += Long.parseLong(Store.text(row,
							"integrals"));
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("id", Store.text(user, "userid"));
				reply.addProperty("usercode", r.get("usercode"));
				reply.addProperty("all_integrals", String.valueOf(byType[1] + byType[2] - byType[3] + byType[4]
						- byType[5] + byType[6] + byType[7]));
				reply.addProperty("daka_integrals", String.valueOf(byType[1]));
				reply.addProperty("buy_integrals", String.valueOf(byType[2]));
				reply.addProperty("cost_integrals", String.valueOf(byType[3]));
				reply.addProperty("add_integrals", String.valueOf(byType[4]));
				reply.addProperty("del_integrals", String.valueOf(byType[5]));
				reply.addProperty("status", "1");
				return reply.toString();
			}
		});

		server.on("/sal/appnt/app_queryintegrals_flow.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> rows = store.rows("integrals", "usercode", r.get("usercode"));
				sortDescending(rows, "c_time");
				return page(rows, r).toString();
			}
		});

		server.on("/sal/vatinvoice/querySaleBill", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject bill = store.find("salebills", "usercode", r.get("usercode"));
				if (bill == null) {
					JsonObject empty = new JsonObject();
					empty.addProperty("usercode", r.get("usercode"));
					return empty.toString();
				}
				return bill.toString();
			}
		});

		// flag "1" (special invoice) sends all its fields and submits it for review (status "1");
		// the plain invoice sends only its title, billname1
		server.on("/sal/vatinvoice/InsertAndUpdateMobile", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("users", "usercode", r.get("usercode")) == null) {
					return Store.reply(true, "用户不存在");
				}
				JsonObject bill = store.find("salebills", "usercode", r.get("usercode"));
				if (bill == null) {
					bill = new JsonObject();
					bill.addProperty("usercode", r.get("usercode"));
					store.insert("salebills", bill);
				}
				if (r.params.containsKey("billname1")) {
					bill.addProperty("billname1", r.get("billname1"));
				} else {
					for (String field : SPECIAL_BILL_FIELDS) {
						bill.addProperty(field, r.get(field));
					}
					bill.addProperty("status", "1");
				}
				return Store.reply(false, "保存成功");
			}
		});

		// a picture upload: stores the file and replies with the name it is stored (and served) under
		server.on("/sal/appupload/upload", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) throws Exception {
				if (r.files.isEmpty()) {
					throw new IllegalArgumentException("no file in the upload");
				}
				String field = r.files.keySet().iterator().next();
				String original = r.fileNames.get(field);
				int dot = original.lastIndexOf('.');
				String name = field + "_" + (store.table("files").size() + 1)
						+ (dot < 0 ? "" : original.substring(dot));
				JsonObject file = new JsonObject();
				file.addProperty("name", name);
				file.addProperty("data", Base64.getEncoder().encodeToString(r.files.get(field)));
				store.table("files").add(file);
				return name;
			}
		});

		server.on("/sal/files/", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) throws Exception {
				JsonObject file = store.find("files", "name", r.path.substring("/sal/files/".length()));
				if (file == null) {
					throw new IllegalArgumentException("no such file: " + r.path);
				}
				r.file = Base64.getDecoder().decode(Store.text(file, "data"));
				return "";
			}
		});
	}

	private static int count(Map<String, Integer> counts, String type) {
		return counts.containsKey(type) ? counts.get(type) : 0;
	}

	/** Newest first by a date field ("yyyy-MM-dd..."), then by the larger id. */
	private static void sortDescending(List<JsonObject> rows, final String field) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int byDate = Store.text(b, field).compareTo(Store.text(a, field));
				return byDate != 0 ? byDate : Integer.compare(id(b), id(a));
			}
		});
	}

	private static int id(JsonObject row) {
		try {
			return Integer.parseInt(Store.text(row, "id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The rows of the page the request asks for (pagenumber from 1, pagesize). */
	private static JsonArray page(List<JsonObject> rows, StarServer.Request r) {
		int size = Integer.parseInt(r.get("pagesize"));
		int from = (Integer.parseInt(r.get("pagenumber")) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
