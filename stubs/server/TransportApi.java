/*
 * Part of the stand-in for the app's back-end server (see StarServer): return-to-factory
 * logistics and compensation (物流管理).
 *
 * Tables (data.json, after "_transport"):
 * - orgs: the service organisations that receive returns (orgid, orgname, areaid, address...).
 * - returnfactory: return shipments from a dealer (usercode) to an organisation (orgid);
 *   status "0" on the way, "1" signed (then sjnums, cynums, fcqstime).
 * - returnbatteries: the dealer's records of faulty batteries (idcode, usercode, kind 全新电池 /
 *   服务电池 / 回收, ybp "1" once pre-compensated, returned "1" once signed in at the factory).
 *   Those of kind 全新电池/服务电池 not yet pre-compensated nor returned can be pre-compensated.
 * - bpitems: compensation owed to a dealer after a signed return, one row per battery (kind
 *   全新电池 / 服务电池 / 原样返回, status "0" owed, "1" sent with compensation shipment bpid).
 * - bpshipments: compensation shipments from an organisation to a dealer; status "3" on the
 *   way, "4" signed by the dealer (bpqstime). codes: the battery codes sent, comma-separated.
 * Carrier names come from the system dictionary (table systemdict, type logistics_company).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TransportApi {

	static void register(StarServer server) {
		final Store store = server.store();

		server.on("/star/querynearlyorg.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject org = store.find("orgs", "areaid", r.get("areaid"));
				if (org == null) {
					return Store.reply(true, "您所在区域暂无服务网点");
				}
				JsonObject reply = org.deepCopy();
				reply.addProperty("IsError", false);
				reply.addProperty("Message", "");
				return reply.toString();
			}
		});

		server.on("/star/insertReturnfactory.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("users", "usercode", r.get("usercode")) == null
						|| store.find("orgs", "orgid", r.get("orgid")) == null) {
					return Store.reply(true, "用户或收货网点不存在");
				}
				if (number(r.get("allnums")) <= 0) {
					return Store.reply(true, "电池数量要大于0");
				}
				if (r.get("waybillnum").isEmpty()) {
					return Store.reply(true, "运单号不能为空");
				}
				if (carrierRow(store, r.get("logistics_company")) == null) {
					return Store.reply(true, "物流公司不存在");
				}
				if (store.find("returnfactory", "waybillnum", r.get("waybillnum")) != null) {
					return Store.reply(true, "该运单号已存在");
				}
				JsonObject row = new JsonObject();
				row.addProperty("usercode", r.get("usercode"));
				row.addProperty("orgid", r.get("orgid"));
				row.addProperty("allnums", r.get("allnums"));
				row.addProperty("waybillnum", r.get("waybillnum"));
				row.addProperty("logistics_company", r.get("logistics_company"));
				row.addProperty("fhtime", now());
				row.addProperty("status", "0");
				store.insert("returnfactory", row);
				return Store.reply(false, "提交成功");
			}
		});

		// the dealer's returns on the way
		server.on("/star/queryLogisticsFH1.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject ship : newestFirst(store.rows("returnfactory", "usercode", r.get("usercode")), "fhtime")) {
					if ("0".equals(Store.text(ship, "status"))) {
						list.add(withOrg(store, returnRow(store, ship), ship));
					}
				}
				return page(list, r);
			}
		});

		// the returns on the way to the organisation, or the one with the waybill given
		server.on("/star/queryLogisticsFH2.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject ship : newestFirst(store.rows("returnfactory", "orgid", r.get("orgid")), "fhtime")) {
					if ("0".equals(Store.text(ship, "status")) && (r.get("waybillnum").isEmpty()
							|| r.get("waybillnum").equals(Store.text(ship, "waybillnum")))) {
						list.add(withDealer(store, returnRow(store, ship), ship));
					}
				}
				return page(list, r);
			}
		});

		// the dealer's signed returns
		server.on("/star/queryReturnSigned.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject ship : newestFirst(store.rows("returnfactory", "usercode", r.get("usercode")), "fcqstime")) {
					if ("1".equals(Store.text(ship, "status"))) {
						list.add(withOrg(store, returnRow(store, ship), ship));
					}
				}
				return page(list, r);
			}
		});

		// the returns the organisation signed
		server.on("/star/orgHistorySigned.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject ship : newestFirst(store.rows("returnfactory", "orgid", r.get("orgid")), "fcqstime")) {
					if ("1".equals(Store.text(ship, "status"))) {
						list.add(withDealer(store, returnRow(store, ship), ship));
					}
				}
				return page(list, r);
			}
		});

		server.on("/star/queryWaybilldetail.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject ship = store.find("returnfactory", "id", r.get("id"));
				if (ship == null) {
					return Store.reply(true, "运单不存在");
				}
				return withDealer(store, returnRow(store, ship), ship).toString();
			}
		});

		server.on("/star/validateBatteryno.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				if (store.find("batteries", "idcode", r.get("idcode")) == null) {
					return Store.reply(true, "电池条码不存在");
				}
				return Store.reply(false, "");
			}
		});

		// what the codes received for a return shipment are, by the dealer's records
		server.on("/star/checkEdu.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject ship = store.find("returnfactory", "id", r.get("id"));
				if (ship == null || !"0".equals(Store.text(ship, "status"))) {
					return Store.reply(true, "该运单已签收");
				}
				String dealer = Store.text(ship, "usercode");
				List<String> codes = codes(r.get("edulist"));
				int newNums = 0;
				int serviceNums = 0;
				int prepaid = 0;
				int recycled = 0;
				List<String> unknown = new ArrayList<String>();
				for (String code : codes) {
					JsonObject record = record(store, code, dealer);
					if (record == null) {
						unknown.add(code);
					} else if ("回收".equals(Store.text(record, "kind"))) {
						recycled++;
					} else if ("1".equals(Store.text(record, "ybp"))) {
						prepaid++;
					} else if ("全新电池".equals(Store.text(record, "kind"))) {
						newNums++;
					} else {
						serviceNums++;
					}
				}
				int all = number(Store.text(ship, "allnums"));
				String hint = "发货" + all + "组，实收" + codes.size() + "组";
				if (!unknown.isEmpty()) {
					hint += "，" + unknown.size() + "组电池无检测记录，请复检";
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("IsError", false);
				reply.addProperty("Message", "");
				reply.addProperty("allnums", String.valueOf(all));
				reply.addProperty("sjnums", String.valueOf(codes.size()));
				reply.addProperty("cynums", String.valueOf(all - codes.size()));
				reply.addProperty("newnums", String.valueOf(newNums));
				reply.addProperty("servicenums", String.valueOf(serviceNums));
				reply.addProperty("alreadyybpnums", String.valueOf(prepaid));
				reply.addProperty("batteryrecyclingnums", String.valueOf(recycled));
				reply.addProperty("notexists", String.valueOf(unknown.size()));
				reply.addProperty("notexistsmsg", join(unknown));
				reply.addProperty("outservicemsg", "");
				reply.addProperty("msg", hint);
				reply.addProperty("canybpnums", String.valueOf(candidates(store, dealer).size()));
				return reply.toString();
			}
		});

		// signs a return in: the codes received become compensation owed to the dealer
		server.on("/star/WaybilSign.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject ship = store.find("returnfactory", "id", r.get("id"));
				if (ship == null || !"0".equals(Store.text(ship, "status"))) {
					return Store.reply(true, "该运单已签收");
				}
				String dealer = Store.text(ship, "usercode");
				List<String> codes = codes(r.get("edulist"));
				List<String> originals = codes(r.get("original"));
				// of the new batteries counted, those not in the dealer's records are for
				// rechecked batteries; the rest of the rechecked faulty ones get service batteries
				int recheckedNew = number(r.get("bpnewnums"));
				for (String code : codes) {
					JsonObject record = record(store, code, dealer);
					if (record != null && "全新电池".equals(Store.text(record, "kind"))
							&& "0".equals(Store.text(record, "ybp"))) {
						recheckedNew--;
					}
				}
				for (String code : codes) {
					JsonObject record = record(store, code, dealer);
					if (record != null) {
						record.addProperty("returned", "1");
					}
					if (originals.contains(code)) {
						owe(store, ship, code, "原样返回");
					} else if (record == null) {
						owe(store, ship, code, recheckedNew-- > 0 ? "全新电池" : "服务电池");
					} else if ("0".equals(Store.text(record, "ybp")) && !"回收".equals(Store.text(record, "kind"))) {
						owe(store, ship, code, Store.text(record, "kind"));
					}
				}
				ship.addProperty("status", "1");
				ship.addProperty("sjnums", String.valueOf(codes.size()));
				ship.addProperty("cynums", String.valueOf(number(Store.text(ship, "allnums")) - codes.size()));
				ship.addProperty("fcqstime", now());
				ship.addProperty("errormsg", r.get("errormsg"));
				return Store.reply(false, "签收成功");
			}
		});

		// the organisation's dealers with compensation waiting
		server.on("/star/queryWaitBp.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject dealer : dealers(store, r.get("orgid"))) {
					if (!r.get("username").isEmpty() && !Store.text(dealer, "username").contains(r.get("username"))) {
						continue;
					}
					JsonObject waiting = waiting(store, r.get("orgid"), Store.text(dealer, "usercode"));
					if (waiting != null) {
						for (String field : new String[] { "username", "phone", "usercode", "address" }) {
							waiting.addProperty(field, Store.text(dealer, field));
						}
						waiting.addProperty("areaname", Store.text(dealer, "area"));
						list.add(waiting);
					}
				}
				return page(list, r);
			}
		});

		// pre-query: what each dealer may be pre-compensated for, and what is pre-compensated
		// but not returned yet
		server.on("/star/queryWaitBpDealer.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonObject dealer : dealers(store, r.get("orgid"))) {
					String usercode = Store.text(dealer, "usercode");
					int notReturned = 0;
					for (JsonObject record : store.rows("returnbatteries", "usercode", usercode)) {
						if ("1".equals(Store.text(record, "ybp")) && !"1".equals(Store.text(record, "returned"))) {
							notReturned++;
						}
					}
					int candidates = candidates(store, usercode).size();
					if (candidates > 0 || notReturned > 0) {
						JsonObject row = new JsonObject();
						row.addProperty("username", Store.text(dealer, "username"));
						row.addProperty("areaname", Store.text(dealer, "area"));
						row.addProperty("usercode", usercode);
						row.addProperty("bpnums", String.valueOf(candidates));
						row.addProperty("notreturnnums", String.valueOf(notReturned));
						list.add(row);
					}
				}
				return list.toString();
			}
		});

		server.on("/star/queryWaitBpByUser.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject waiting = waiting(store, r.get("orgid"), r.get("usercode"));
				if (waiting == null) {
					waiting = new JsonObject();
				}
				JsonArray ybplist = new JsonArray();
				for (JsonObject record : candidates(store, r.get("usercode"))) {
					JsonObject item = new JsonObject();
					item.addProperty("equidcode", Store.text(record, "idcode"));
					item.addProperty("statusstr", Store.text(record, "kind"));
					ybplist.add(item);
				}
				waiting.add("ybplist", ybplist);
				return waiting.toString();
			}
		});

		// The app lets the user save only when isError is not "false" (PayForBatteryActivity,
		// case 606), so a refusal is sent as "false" and a summary to confirm as "true".
		server.on("/star/bpcheck.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<String> codes = codes(r.get("edulist"));
				int newNums = number(r.get("bpnewnums"));
				int serviceNums = number(r.get("bpservicenums"));
				String refusal = refusal(store, codes);
				if (refusal == null && codes.size() < newNums + serviceNums) {
					refusal = "扫入的电池少于预补的电池数量";
				}
				JsonObject reply = new JsonObject();
				if (refusal != null) {
					reply.addProperty("isError", "false");
					reply.addProperty("Message", refusal);
				} else {
					reply.addProperty("isError", "true");
					reply.addProperty("Message", "本次补赔：预补全新电池" + newNums + "组，预补服务电池" + serviceNums
							+ "组，共发出电池" + codes.size() + "组，确认发货？");
				}
				return reply.toString();
			}
		});

		// sends compensation: scanned originals go back, ticked pre-compensations are done, the
		// other batteries sent settle what is owed, oldest first
		server.on("/star/BpSave.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<String> codes = codes(r.get("edulist"));
				String dealer = r.get("usercode");
				if (codes.isEmpty()) {
					return Store.reply(true, "请扫描补赔电池");
				}
				if (r.get("bp_waybillnum").isEmpty()) {
					return Store.reply(true, "运单号不能为空");
				}
				String refusal = refusal(store, codes);
				if (refusal != null) {
					return Store.reply(true, refusal);
				}
				JsonObject shipment = new JsonObject();
				shipment.addProperty("orgid", r.get("orgId"));
				shipment.addProperty("usercode", dealer);
				shipment.addProperty("usercode2", r.get("usercode2"));
				shipment.addProperty("waybillnum", r.get("bp_waybillnum"));
				shipment.addProperty("logistics_company", r.get("bp_logistics_company"));
				shipment.addProperty("bptime", now());
				shipment.addProperty("status", "3");
				shipment.addProperty("codes", join(codes));
				shipment.addProperty("bpqstime", "");
				List<JsonObject> signed = new ArrayList<JsonObject>();
				for (JsonObject ship : store.rows("returnfactory", "usercode", dealer)) {
					if ("1".equals(Store.text(ship, "status")) && r.get("orgId").equals(Store.text(ship, "orgid"))) {
						signed.add(ship);
					}
				}
				signed = newestFirst(signed, "fcqstime");
				shipment.addProperty("returnid", signed.isEmpty() ? "" : Store.text(signed.get(0), "id"));
				store.insert("bpshipments", shipment);

				List<JsonObject> owed = owed(store, r.get("orgId"), dealer);
				int newNums = 0;
				int serviceNums = 0;
				int originalNums = 0;
				int replacements = 0;
				for (String code : codes) {
					JsonObject original = null;
					for (JsonObject item : owed) {
						if ("原样返回".equals(Store.text(item, "kind")) && code.equals(Store.text(item, "idcode"))) {
							original = item;
						}
					}
					if (original != null) {
						send(original, shipment);
						originalNums++;
					} else {
						replacements++;
					}
				}
				for (String code : codes(r.get("testuploadlist"))) {
					JsonObject record = record(store, code, dealer);
					if (record != null && "0".equals(Store.text(record, "ybp"))) {
						record.addProperty("ybp", "1");
						if ("全新电池".equals(Store.text(record, "kind"))) {
							newNums++;
						} else {
							serviceNums++;
						}
						replacements--;
					}
				}
				for (JsonObject item : owed) {
					if (replacements > 0 && !"原样返回".equals(Store.text(item, "kind"))) {
						send(item, shipment);
						if ("全新电池".equals(Store.text(item, "kind"))) {
							newNums++;
						} else {
							serviceNums++;
						}
						replacements--;
					}
				}
				shipment.addProperty("bpnewnums2", String.valueOf(newNums));
				shipment.addProperty("bpservicenums2", String.valueOf(serviceNums));
				shipment.addProperty("originalnums", String.valueOf(originalNums));
				return Store.reply(false, "补赔发货成功");
			}
		});

		// the organisation's compensation shipments, signed or not
		server.on("/star/queryBpFh.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject shipment : newestFirst(store.rows("bpshipments", "orgid", r.get("orgid")), "bptime")) {
					JsonObject row = compensationRow(store, shipment);
					JsonObject dealer = store.find("users", "usercode", Store.text(shipment, "usercode"));
					for (String field : new String[] { "username", "phone", "address" }) {
						row.addProperty(field, Store.text(dealer, field));
					}
					list.add(row);
				}
				return page(list, r);
			}
		});

		// the compensation shipments on the way to the dealer, or the one with the waybill given
		server.on("/star/queryNoBpSign.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject shipment : newestFirst(store.rows("bpshipments", "usercode", r.get("usercode")), "bptime")) {
					if ("3".equals(Store.text(shipment, "status")) && (r.get("waybillnum").isEmpty()
							|| r.get("waybillnum").equals(Store.text(shipment, "waybillnum")))) {
						JsonObject row = withOrg(store, compensationRow(store, shipment), shipment);
						row.addProperty("type", Store.text(shipment, "logistics_company"));
						list.add(row);
					}
				}
				return page(list, r);
			}
		});

		server.on("/star/BpQs.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				JsonObject shipment = store.find("bpshipments", "id", r.get("id"));
				if (shipment == null) {
					return Store.reply(true, "补赔记录不存在");
				}
				if (!"3".equals(Store.text(shipment, "status"))) {
					return Store.reply(true, "该补赔已签收");
				}
				shipment.addProperty("status", "4");
				shipment.addProperty("bpqstime", now());
				return Store.reply(false, "签收成功");
			}
		});

		// the compensation shipments the dealer signed
		server.on("/star/queryBpSigned1.do", new StarServer.Api() {
			@Override
			public String handle(StarServer.Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject shipment : newestFirst(store.rows("bpshipments", "usercode", r.get("usercode")), "bpqstime")) {
					if ("4".equals(Store.text(shipment, "status"))) {
						JsonObject row = withOrg(store, compensationRow(store, shipment), shipment);
						row.addProperty("bpqstime", Store.text(shipment, "bpqstime"));
						row.addProperty("statusstr", "已签收");
						list.add(row);
					}
				}
				return page(list, r);
			}
		});
	}

	/** The fields of a return shipment every list shares. */
	private static JsonObject returnRow(Store store, JsonObject ship) {
		JsonObject row = new JsonObject();
		for (String field : new String[] { "id", "fhtime", "status", "allnums", "waybillnum", "sjnums", "cynums", "fcqstime" }) {
			row.addProperty(field, Store.text(ship, field));
		}
		row.addProperty("waybillname", carrier(store, Store.text(ship, "logistics_company")));
		row.addProperty("statusstr", "1".equals(Store.text(ship, "status")) ? "已签收" : "未签收");
		return row;
	}

	/** Adds who sent the return: name, phone and city. */
	private static JsonObject withDealer(Store store, JsonObject row, JsonObject ship) {
		JsonObject dealer = store.find("users", "usercode", Store.text(ship, "usercode"));
		row.addProperty("username", Store.text(dealer, "username"));
		row.addProperty("phone", Store.text(dealer, "phone"));
		row.addProperty("fhcity", Store.text(dealer, "area"));
		return row;
	}

	/** Adds the organisation of a return or of a compensation shipment. */
	private static JsonObject withOrg(Store store, JsonObject row, JsonObject shipment) {
		JsonObject org = org(store, shipment);
		row.addProperty("orgname", Store.text(org, "orgname"));
		row.addProperty("phone", Store.text(org, "phone"));
		row.addProperty("address", Store.text(org, "address"));
		return row;
	}

	/** The fields of a compensation shipment, with the time and count of the return it follows. */
	private static JsonObject compensationRow(Store store, JsonObject shipment) {
		JsonObject row = new JsonObject();
		for (String field : new String[] { "id", "bptime", "status", "waybillnum", "bpnewnums2", "bpservicenums2", "originalnums" }) {
			row.addProperty(field, Store.text(shipment, field));
		}
		row.addProperty("waybillname", carrier(store, Store.text(shipment, "logistics_company")));
		JsonObject ship = store.find("returnfactory", "id", Store.text(shipment, "returnid"));
		row.addProperty("fhtime", ship == null ? "" : Store.text(ship, "fhtime"));
		row.addProperty("allnums", ship == null ? "" : Store.text(ship, "allnums"));
		return row;
	}

	private static JsonObject org(Store store, JsonObject row) {
		JsonObject org = store.find("orgs", "orgid", Store.text(row, "orgid"));
		return org == null ? new JsonObject() : org;
	}

	private static String carrier(Store store, String value) {
		JsonObject carrier = carrierRow(store, value);
		return carrier == null ? value : Store.text(carrier, "text");
	}

	/** The carrier of the system dictionary (HomeApi's getAllSystemDict.do) with this value. */
	private static JsonObject carrierRow(Store store, String value) {
		for (JsonObject row : store.rows("systemdict", "type", "logistics_company")) {
			if (Store.text(row, "value").equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The dealers (users of no organisation) in the organisation's area. */
	private static List<JsonObject> dealers(Store store, String orgid) {
		List<JsonObject> dealers = new ArrayList<JsonObject>();
		JsonObject org = store.find("orgs", "orgid", orgid);
		if (org != null) {
			for (JsonObject user : store.rows("users", "areaid", Store.text(org, "areaid"))) {
				if (Store.text(user, "orgid").isEmpty()) {
					dealers.add(user);
				}
			}
		}
		return dealers;
	}

	/** The dealer's own record of a battery code, or null. */
	private static JsonObject record(Store store, String code, String usercode) {
		for (JsonObject record : store.rows("returnbatteries", "idcode", code)) {
			if (usercode.equals(Store.text(record, "usercode"))) {
				return record;
			}
		}
		return null;
	}

	/** The dealer's faulty batteries that may be pre-compensated. */
	private static List<JsonObject> candidates(Store store, String usercode) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject record : store.rows("returnbatteries", "usercode", usercode)) {
			if (!"回收".equals(Store.text(record, "kind")) && "0".equals(Store.text(record, "ybp"))
					&& "0".equals(Store.text(record, "returned"))) {
				found.add(record);
			}
		}
		return found;
	}

	/** What the organisation owes the dealer, in the order it was recorded. */
	private static List<JsonObject> owed(Store store, String orgid, String usercode) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject item : store.rows("bpitems", "usercode", usercode)) {
			if (orgid.equals(Store.text(item, "orgid")) && "0".equals(Store.text(item, "status"))) {
				found.add(item);
			}
		}
		return found;
	}

	/** The counts waiting for the dealer, or null when nothing is. */
	private static JsonObject waiting(Store store, String orgid, String usercode) {
		int newNums = 0;
		int serviceNums = 0;
		JsonArray originals = new JsonArray();
		for (JsonObject item : owed(store, orgid, usercode)) {
			String kind = Store.text(item, "kind");
			if ("全新电池".equals(kind)) {
				newNums++;
			} else if ("服务电池".equals(kind)) {
				serviceNums++;
			} else {
				JsonObject code = new JsonObject();
				code.addProperty("idcode", Store.text(item, "idcode"));
				originals.add(code);
			}
		}
		int candidates = candidates(store, usercode).size();
		if (newNums + serviceNums + originals.size() + candidates == 0) {
			return null;
		}
		JsonObject waiting = new JsonObject();
		waiting.addProperty("bpnewnums", String.valueOf(newNums));
		waiting.addProperty("bpservicenums", String.valueOf(serviceNums));
		waiting.addProperty("originalnums", String.valueOf(originals.size()));
		waiting.addProperty("canybpnums", String.valueOf(candidates));
		waiting.add("originallist", originals);
		return waiting;
	}

	private static void owe(Store store, JsonObject ship, String code, String kind) {
		JsonObject item = new JsonObject();
		item.addProperty("orgid", Store.text(ship, "orgid"));
		item.addProperty("usercode", Store.text(ship, "usercode"));
		item.addProperty("idcode", code);
		item.addProperty("kind", kind);
		item.addProperty("returnid", Store.text(ship, "id"));
		item.addProperty("status", "0");
		item.addProperty("bpid", "");
		store.insert("bpitems", item);
	}

	private static void send(JsonObject item, JsonObject shipment) {
		item.addProperty("status", "1");
		item.addProperty("bpid", Store.text(shipment, "id"));
	}

	/** Why battery codes can't be sent as compensation: unknown, or sent before; else null. */
	private static String refusal(Store store, List<String> codes) {
		for (String code : codes) {
			if (store.find("batteries", "idcode", code) == null) {
				return "电池条码" + code + "不存在";
			}
			for (JsonElement element : store.table("bpshipments")) {
				if (Arrays.asList(Store.text(element.getAsJsonObject(), "codes").split(",")).contains(code)) {
					return "电池" + code + "已补赔发出";
				}
			}
		}
		return null;
	}

	/** The codes of a list the app sends as [{"idcode":..},..]; entries without one are left out. */
	private static List<String> codes(String json) {
		List<String> codes = new ArrayList<String>();
		if (json.isEmpty()) {
			return codes;
		}
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonElement code = element.getAsJsonObject().get("idcode");
			if (code != null && !code.getAsString().isEmpty()) {
				codes.add(code.getAsString());
			}
		}
		return codes;
	}

	/** The rows sorted newest first by the date field, later rows first on the same date. */
	private static List<JsonObject> newestFirst(List<JsonObject> rows, final String field) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int byDate = Store.text(b, field).compareTo(Store.text(a, field));
				return byDate != 0 ? byDate : number(Store.text(b, "id")) - number(Store.text(a, "id"));
			}
		});
		return sorted;
	}

	/** {"total":n,"list":[..]} of the page the request asks for (pagenumber from 1). */
	private static String page(List<JsonObject> rows, StarServer.Request r) {
		int size = Math.max(1, number(r.get("pagesize")));
		int from = (Math.max(1, number(r.get("pagenumber"))) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.add(rows.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", rows.size());
		reply.add("list", list);
		return reply.toString();
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String join(List<String> parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(part);
		}
		return joined.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
