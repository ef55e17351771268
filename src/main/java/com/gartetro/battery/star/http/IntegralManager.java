/*
 * Fetches points data from the server and hands it to the UI through an Android Handler. Each
 * static method posts form pairs with StarHttpClient.post, parses the JSON reply into beans, and
 * delivers them as Message.obj with a fixed what code. The detail query parses an array into a
 * list and always sends a message, with a separate code for failure. The summary query parses a
 * single object and sends nothing when any step throws. Neither method keeps state, so calls are
 * independent of each other.
 */
package com.gartetro.battery.star.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartetro.battery.star.bean.IntegralBean;
import com.gartetro.battery.star.bean.IntegralDetailsBean;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分数据管理
 */
public class IntegralManager extends SortJsonBase {
	/**
	 * 查询积分列表详细数据
	 * 
	 * @param url
	 * @param userCode
	 * @param pagenumber
	 * @param pagesize
	 * @param handler
	 */
	public static void queryIntegralDetail(String url, String userCode, String pagenumber, String pagesize, Handler handler) {
		// The message is created before the try so that both the success path and the failure path
		// reach the single send at the end.
		Message msg = new Message();
		try {
			BasicNameValuePair usercodePair = new BasicNameValuePair("usercode", userCode);
			BasicNameValuePair pagenumberPair = new BasicNameValuePair("pagenumber", pagenumber);
			BasicNameValuePair pagesizePair = new BasicNameValuePair("pagesize", pagesize);
			// Page number and size are passed through as strings without checking. The reply must
			// be a top-level JSON array, or the JSONArray constructor throws and the failure code
			// is sent.
			String resultJson = StarHttpClient.post(url, usercodePair, pagenumberPair, pagesizePair);
			List<IntegralDetailsBean> list = new ArrayList<IntegralDetailsBean>();
			JSONArray returnObject = new JSONArray(resultJson);
			// An empty array yields an empty list, which is still reported with the success code.
			for (int i = 0; i < returnObject.length(); i++) {
				IntegralDetailsBean bean = new IntegralDetailsBean();
				JSONObject jsonobject = returnObject.getJSONObject(i);
				// optString returns an empty string for a missing key, so an absent or empty field
				// leaves its setter uncalled and the bean field at its default.
				if (ConstantUtil.isNotEmpty(jsonobject.optString("id"))) {
					bean.setId(jsonobject.optString("id"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("testupload_id"))) {
					bean.setTestupload_id(jsonobject.optString("testupload_id"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("overflow_integral"))) {
					bean.setOverflow_integral(jsonobject.optString("overflow_integral"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("integrals"))) {
					bean.setIntegrals(jsonobject.optString("integrals"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("usercode"))) {
					bean.setUsercode(jsonobject.optString("usercode"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("status"))) {
					bean.setStatus(jsonobject.optString("status"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("remark"))) {
					bean.setRemark(jsonobject.optString("remark"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("c_time"))) {
					bean.setC_time(jsonobject.optString("c_time"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("all_integrals"))) {
					bean.setAll_integrals(jsonobject.optString("all_integrals"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("order_id"))) {
					bean.setOrder_id(jsonobject.optString("order_id"));
				}
				if (ConstantUtil.isNotEmpty(jsonobject.optString("batteryrecycling_id"))) {
					bean.setBatteryrecycling_id(jsonobject.optString("batteryrecycling_id"));
				}
				// Only the codes "1" through "7" set both the type and its display label. Any
				// other non-empty code leaves both unset, but the record is still added to the
				// list.
				if (ConstantUtil.isNotEmpty(jsonobject.optString("integrals_type"))) {
					if (jsonobject.optString("integrals_type").equals("1")) {
						bean.setIntegrals_type("1");
						bean.setIntegrals_type_name("打卡积分");
					}
					if (jsonobject.optString("integrals_type").equals("2")) {
						bean.setIntegrals_type("2");
						bean.setIntegrals_type_name("购买获取积分");
					}
					if (jsonobject.optString("integrals_type").equals("3")) {
						bean.setIntegrals_type("3");
						bean.setIntegrals_type_name("购买消耗积分");
					}
					if (jsonobject.optString("integrals_type").equals("4")) {
						bean.setIntegrals_type("4");
						bean.setIntegrals_type_name("人工增加积分");
					}
					if (jsonobject.optString("integrals_type").equals("5")) {
						bean.setIntegrals_type("5");
						bean.setIntegrals_type_name("人工扣除积分");
					}
					if (jsonobject.optString("integrals_type").equals("6")) {
						bean.setIntegrals_type("6");
						bean.setIntegrals_type_name("维修检测积分");
					}
					if (jsonobject.optString("integrals_type").equals("7")) {
						bean.setIntegrals_type("7");
						bean.setIntegrals_type_name("电池回收积分");
					}
				}
				list.add(bean);
			}
			// On success, obj carries the list, which may be empty.
			msg.what = 1571;
			msg.obj = list;
		} catch (Exception e) {
			// Any failure, including a network or parse error partway through the loop, discards
			// the partial list and sends code 1570 with a null obj.
			e.printStackTrace();
			msg.what = 1570;
		}
		// This send sits outside the try, so a null handler throws to the caller instead of being
		// caught.
		handler.sendMessage(msg);
	}

	/**
	 * 查询积分
	 * 
	 * @param url
	 * @param userCode
	 * @param handler
	 */
	public static void queryIngegral(String url, String userCode, Handler handler) {
		// Every error here, including a failed post, is caught below, so a failure produces no
		// message at all.
		try {
			BasicNameValuePair usercodePair = new BasicNameValuePair("usercode", userCode);
			String resultJson = StarHttpClient.post(url, usercodePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnJson = new JSONObject(resultJson);

			IntegralBean bean = new IntegralBean();
			if (!ConstantUtil.isEmpty(returnJson.optString("id"))) {
				// Numeric fields go through Long.parseLong. A non-integer value such as "12.5"
				// throws NumberFormatException, which aborts the whole parse and suppresses the
				// message.
				bean.setId(Long.parseLong(returnJson.optString("id")));
			}
			// usercode is set unconditionally, so a missing key stores an empty string.
			bean.setUsercode(returnJson.optString("usercode"));
			if (!ConstantUtil.isEmpty(returnJson.optString("all_integrals"))) {
				bean.setAll_integrals(Long.parseLong(returnJson.optString("all_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("daka_integrals"))) {
				bean.setDaka_integrals(Long.parseLong(returnJson.optString("daka_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("buy_integrals"))) {
				bean.setBuy_integrals(Long.parseLong(returnJson.optString("buy_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("cost_integrals"))) {
				bean.setCost_integrals(Long.parseLong(returnJson.optString("cost_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("add_integrals"))) {
				bean.setAdd_integrals(Long.parseLong(returnJson.optString("add_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("del_integrals"))) {
				bean.setDel_integrals(Long.parseLong(returnJson.optString("del_integrals")));
			}
			if (!ConstantUtil.isEmpty(returnJson.optString("status"))) {
				bean.setStatus(returnJson.optString("status"));
			}
			// Code 15 with the filled IntegralBean is the only message this method ever sends.
			Message msg = new Message();
			msg.what = 15;
			msg.obj = bean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
