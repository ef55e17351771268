/*
 * Wraps a set of server endpoints: each public static method turns its arguments into form fields
 * (NameValuePair), posts them to the caller's URL through StarHttpClient.post, parses the reply
 * text with org.json (once with fastjson), copies the fields into bean objects and hands the
 * result to the caller's Handler as a Message whose what code marks the outcome. The class keeps
 * no state between calls; the URL and Handler come in with every call. Most methods only print
 * exceptions, so a failed request or malformed reply usually sends nothing. A few (queryRepairs,
 * queryXHTransportList, queryTransportIds, queryBankList, queryBatteryRecyclingRecord,
 * queryBatteryType, checkEdu) send a Message on failure too. Several what codes (18, 19, 20, 23,
 * 300, 410, 500, 623, 824, 1573) are shared by methods whose obj types differ, so a handler
 * receiving more than one must check obj's type.
 */
package com.gartetro.battery.star.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.gartetro.battery.star.bean.BankBean;
import com.gartetro.battery.star.bean.BatteryCodeBean;
import com.gartetro.battery.star.bean.BatteryRecyclingBean;
import com.gartetro.battery.star.bean.BatteryRecyclingRecordBean;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CodeBean;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.MaintainBean;
import com.gartetro.battery.star.bean.MaintranDetailBean;
import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.bean.OrgInfo;
import com.gartetro.battery.star.bean.PrePayBean;
import com.gartetro.battery.star.bean.StatisticsBean;
import com.gartetro.battery.star.bean.TransportBean;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.bean.VersionBean;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息网络请求管理类
 * 
 */
public class DeviceInfoManager extends SortJsonBase {

	/**
	 * Posts only orgid and expects the reply body to be a bare JSON array; any other shape makes
	 * the JSONArray constructor throw, and the catch below then sends nothing.
	 */
	public static void queryWaitBpDealer(String url, String orgId,
			Handler mHandler) {
		// Filled in reply order and sent as obj; stays empty when the reply array is empty, so the
		// handler can receive an empty list with what 201.
		ArrayList<PrePayBean> prePayBeans = new ArrayList<PrePayBean>();
		try {
			NameValuePair BasicOrgIdPair = new BasicNameValuePair("orgid",
					orgId);
			String resultJson = StarHttpClient.post(url, BasicOrgIdPair);
			// If post returned null, this toString call throws and the catch drops the whole reply
			// with no message.
			Log.i("JSON", "queryWaitBpDealer return:" + resultJson.toString());

			JSONArray returnJson = new JSONArray(resultJson);

			for (int i = 0; i < returnJson.length(); i++) {
				PrePayBean prePayBean = new PrePayBean();
				// optJSONObject gives null for an element that is not an object; the following
				// optString then throws and aborts the whole list, not just that row.
				JSONObject jsonObject = returnJson.optJSONObject(i);
				// optString yields an empty string for a missing key, so absent fields arrive in
				// the bean as "" rather than null.
				String username = jsonObject.optString("username");
				String areaName = jsonObject.optString("areaname");
				String bpnums = jsonObject.optString("bpnums");
				String usercode = jsonObject.optString("usercode");
				String notreturnnums = jsonObject.optString("notreturnnums");

				prePayBean.setUserName(username);
				prePayBean.setAreaName(areaName);
				prePayBean.setBpnums(bpnums);
				prePayBean.setUsercode(usercode);
				prePayBean.setNotreturnnums(notreturnnums);
				prePayBeans.add(prePayBean);
			}
			Message msg = new Message();
			msg.what = 201;
			msg.obj = prePayBeans;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paged query whose reply is an object holding total and a list array; each row becomes a
	 * TransportDetailBean and the whole page is sent with what 300.
	 */
	public static void queryWaitBp(String url, String orgId, String userName,
			Handler handler, String pagenumber, String pagesize) {
		List<TransportDetailBean> prePayBeans = new ArrayList<TransportDetailBean>();

		try {

			// The variable names are crossed: this pair carries key pagesize with the pagesize
			// value and the next carries pagenumber with the pagenumber value, so the values still
			// travel under the right keys.
			NameValuePair BasicPageNumberPair = new BasicNameValuePair(
					"pagesize", pagesize);
			NameValuePair BasicPageSizePair = new BasicNameValuePair(
					"pagenumber", pagenumber);
			NameValuePair BasicOrgIdPair = new BasicNameValuePair("orgid",
					orgId);
			NameValuePair BasicUserNamePair = new BasicNameValuePair("username",
					userName);
			String resultJson = null;
			// The username filter is sent only when userName is non-null and non-empty; null or ""
			// gives the unfiltered page for the organisation.
			if (userName == null || userName.equals("")) {
				resultJson = StarHttpClient.post(url, BasicOrgIdPair,
						BasicPageNumberPair, BasicPageSizePair);

			} else {
				resultJson = StarHttpClient.post(url, BasicOrgIdPair,
						BasicUserNamePair, BasicPageNumberPair,
						BasicPageSizePair);
			}
			Log.i("JSON", "queryWaitBp return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			// optJSONArray returns null when list is missing, so the length call below throws and
			// no message reaches the handler.
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean prePayBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.optJSONObject(i);
				String username = jsonObject.optString("username");
				String areaName = jsonObject.optString("areaname");
				String bpnewnums = jsonObject.optString("bpnewnums");
				String bpservicenums = jsonObject.optString("bpservicenums");
				String phone = jsonObject.optString("phone");
				String usercode = jsonObject.optString("usercode");
				String address = jsonObject.optString("address");
				prePayBean.setUsercode(usercode);
				prePayBean.setAddress(address);
				prePayBean.setPhone(phone);
				prePayBean.setAreaName(areaName);
				prePayBean.setUserName(username);
				// areaName is set twice with the same value; the second call changes nothing.
				prePayBean.setAreaName(areaName);
				prePayBean.setBpnewnums(bpnewnums);
				prePayBean.setBpservicenums(bpservicenums);
				prePayBeans.add(prePayBean);

			}
			Message msg = new Message();
			// Same code 300 as queryWaitBpByUser, but here obj is a List of beans rather than a
			// single bean.
			msg.what = 300;
			msg.obj = prePayBeans;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Single-record version of queryWaitBp: the reply is one JSON object, not a list, and it is
	 * sent as one TransportDetailBean with what 300.
	 */
	public static void queryWaitBpByUser(String url, String orgId,
			String userName, Handler handler) {
		try {

			NameValuePair BasicOrgIdPair = new BasicNameValuePair("orgid",
					orgId);
			// The userName argument goes out under key usercode, not username, and only when it is
			// non-empty.
			NameValuePair BasicUserNamePair = new BasicNameValuePair(
					"usercode", userName);
			String resultJson = null;
			if (userName == null || userName.equals("")) {
				resultJson = StarHttpClient.post(url, BasicOrgIdPair);

			} else {
				resultJson = StarHttpClient.post(url, BasicOrgIdPair,
						BasicUserNamePair);
			}
			Log.i("JSON", "queryWaitBpByUser return:" + resultJson.toString());

			// The reply object's top-level fields are read directly; there is no IsError check, so
			// an error reply still produces a bean with empty fields.
			JSONObject jsonObject = new JSONObject(resultJson);

			TransportDetailBean prePayBean = new TransportDetailBean();

			String username = jsonObject.optString("username");
			String areaName = jsonObject.optString("areaname");
			String bpnewnums = jsonObject.optString("bpnewnums");
			String bpservicenums = jsonObject.optString("bpservicenums");
			String phone = jsonObject.optString("phone");
			String usercode = jsonObject.optString("usercode");
			String address = jsonObject.optString("address");
			prePayBean.setUsercode(usercode);
			prePayBean.setAddress(address);
			prePayBean.setPhone(phone);
			prePayBean.setAreaName(areaName);
			prePayBean.setUserName(username);
			prePayBean.setAreaName(areaName);
			prePayBean.setBpnewnums(bpnewnums);
			prePayBean.setBpservicenums(bpservicenums);

			Message msg = new Message();
			msg.what = 300;
			msg.obj = prePayBean;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 校验电池编号
	 * 
	 * @param url
	 * @param code
	 *            电池二维码
	 * @param handler
	 */
	public static void validateBatteryNo(String url, String code,
			Handler handler) {
		// The IsError flag of the reply picks the code: true sends 1121 with the scanned code
		// itself as obj (not the server text), false sends 1122 with no obj.
		try {
			NameValuePair idcode = new BasicNameValuePair("idcode", code);
			String resultJson = StarHttpClient.post(url, idcode);
			Log.i("JSON", "validateBatteryNo return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			// optBoolean gives false when IsError is missing, so a reply without the flag counts
			// as a valid battery number.
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 1121;
				msg.obj = code;
			} else {
				msg.what = 1122;
			}

			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询车辆类型
	 * 
	 * @param url
	 * @param handler
	 */
	public static void queryCar(String url, Handler handler) {
		// Reply must be a JSON array of objects; each becomes a CarInfo with text and value, sent
		// as a list with what 17.
		List<CarInfo> carInfos = new ArrayList<CarInfo>();
		try {
			String resultJson = StarHttpClient.post(url);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONArray returnJson = new JSONArray(resultJson);
			for (int i = 0; i < returnJson.length(); i++) {
				CarInfo carInfo = new CarInfo();
				JSONObject jsonObject = (JSONObject) returnJson.getJSONObject(i);
				// getString, not optString, is used here, so an element lacking text or value
				// throws JSONException and the whole list is dropped with no message.
				String text = jsonObject.getString("text");
				String value = jsonObject.getString("value");
				carInfo.setText(text);
				carInfo.setValue(value);
				carInfos.add(carInfo);
			}
			Message msg = new Message();
			msg.what = 17;
			msg.obj = carInfos;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询设备的详细信息
	 * 
	 * @param url
	 * @param handler
	 * @param idcode
	 *            电池出厂二维码
	 */
	public static void queryDeviceDetailInfo(String url, Handler handler,
			String idcode) {
		// IsError true sends what 23 with the server's Message text; otherwise the device fields
		// go into a DeviceBean sent with what 18, the same codes used by queryDeviceRecyclingInfo
		// with a different bean type.
		DeviceBean deviceBean = new DeviceBean();
		NameValuePair idcodePar = new BasicNameValuePair("idcode", idcode);
		try {
			String resultJson = StarHttpClient.post(url, idcodePar);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			Message msg = new Message();
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			if (isError) {
				msg.what = 23;
				msg.obj = message;
			} else {
				String userName = returnJson.optString("username");
				String deviceTypeName = returnJson.optString("sbxhname");
				String deviceName = returnJson.optString("sbname");
				// This key is read in camel case, unlike the lowercase keys around it; optString
				// matches keys exactly, so a reply spelling it usercode leaves the field empty.
				String userCode = returnJson.optString("userCode");
				String idcodeStr = returnJson.optString("idcode");
				String deviceTypeNum = returnJson.optString("sbxh");
				String status = returnJson.optString("status");
				String statusStr = returnJson.optString("statusstr");
				String outOfService = returnJson.optString("bx");

				String record_usercode=returnJson.optString("record_usercode");
				String record_exists=returnJson.optString("record_exists");
				String payment_status=returnJson.optString("payment_status");
				String userTime = returnJson.optString("usedtimestr");
				String dateProduction = returnJson.optString("dateofproduction");
				String dateWarranty = returnJson.optString("warrantydate");

				deviceBean.setStatuStr(statusStr);
				deviceBean.setStatus(status);
				deviceBean.setOutOfService(outOfService);
				deviceBean.setUserName(userName);
				deviceBean.setUserCode(userCode);
				deviceBean.setDeviceName(deviceName);
				deviceBean.setDeviceTypeName(deviceTypeName);
				deviceBean.setDeviceTypeNo(deviceTypeNum);
				// Reply keys map to differently named bean fields: usedtimestr to usedTime,
				// warrantydate to serviceTime and dateofproduction to productTime.
				deviceBean.setUsedTime(userTime);
				deviceBean.setServiceTime(dateWarranty);
				deviceBean.setProductTime(dateProduction);
				deviceBean.setIdCode(idcodeStr);
                deviceBean.setRecord_usercode(record_usercode);
                deviceBean.setRecord_exists(record_exists);
                deviceBean.setPayment_status(payment_status);
				msg.what = 18;
				msg.obj = deviceBean;

			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交电池认证信息
	 * 
	 * @param url
	 * @param handler
	 * @param orgid
	 * @param idcode
	 *            电池二维码
	 * @param usercode
	 * @param status
	 */
	public static void queryeduQs(String url, Handler handler, String orgid,
			String idcode, String usercode, String status) {
		// Sends orgid, idcode, usercode and status together; the reply's Message text reaches the
		// handler in both outcomes, with what 1574 when IsError is true and 1575 otherwise.
		NameValuePair orgidPair = new BasicNameValuePair("orgid", orgid);
		NameValuePair idcodePair = new BasicNameValuePair("idcode", idcode);
		NameValuePair usercodePair = new BasicNameValuePair("usercode",
				usercode);
		NameValuePair statusPair = new BasicNameValuePair("status", status);
		try {
			String resultJson = StarHttpClient.post(url, orgidPair, idcodePair,
					usercodePair, statusPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 1574;
				msg.obj = message;
				handler.sendMessage(msg);
			} else {
				msg.what = 1575;
				msg.obj = message;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 运维人员更新维修信息
	 * 
	 * @param url
	 * @param handler
	 * @param equidcode
	 *            电池出厂二维码
	 * @param cartype
	 *            车型
	 * @param result
	 *            维修结果
	 * @param errorcode
	 *            故障代码
	 * @param customername
	 *            经销商名字
	 * @param phone
	 *            经销商手机号
	 * @param usercode
	 *            运维人员usercode
	 * @param boxcode
	 *            箱子二维码
	 * @param loadresult
	 *            电池满电睡眠测试
	 * @param status
	 *            维修状态
	 * @param outVol
	 *            放电电压，为空时传0
	 */
	public static void uploadResultInfo(String url, Handler handler,
			String equidcode, String cartype, String result, String errorcode,
			String customername, String phone, String usercode, String boxcode, String loadresult,
			String status,String outVol) {
		// Form keys do not all match the parameter names: cartype goes out as carType, result as
		// result, and the optional fields are added further down.
		NameValuePair equidcodePair = new BasicNameValuePair("equidcode",
				equidcode);
		NameValuePair cartypePair = new BasicNameValuePair("carType",
				cartype);
		NameValuePair errorcodePair = new BasicNameValuePair("errorcode",
				errorcode);
		NameValuePair customernamePair = new BasicNameValuePair("customername",
				customername);
		NameValuePair phonePair = new BasicNameValuePair("phone", phone);
		NameValuePair userPair = new BasicNameValuePair("usercode", usercode);
		NameValuePair boxcodePair = new BasicNameValuePair("boxcode", boxcode);
		NameValuePair statusPair = new BasicNameValuePair("status", status);
		NameValuePair emPair = new BasicNameValuePair("result", result);
		// An empty discharge voltage is replaced with "0" before the pair is built, so
		// releasevoltage never carries an empty value.
		if(ConstantUtil.isEmpty(outVol)){
			outVol="0";
		}
		NameValuePair outVolPair=new BasicNameValuePair("releasevoltage", outVol);
		try {
			String resultJson=null;
			// loadresult decides which field set is posted: non-null adds loadresult and
			// releasevoltage, null posts neither, so outVol has no effect on the request in that
			// case.
			if (loadresult != null) {
				NameValuePair fullPair = new BasicNameValuePair("loadresult",
						loadresult);
				resultJson = StarHttpClient.post(url, equidcodePair, cartypePair,
						errorcodePair, customernamePair, phonePair, userPair,
						boxcodePair,emPair, fullPair, statusPair,outVolPair);
			} else {
				resultJson = StarHttpClient.post(url, equidcodePair, cartypePair,
						errorcodePair, customernamePair, phonePair, userPair,
						boxcodePair,emPair, statusPair);
			}
			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			// IsError true gives what 20, otherwise 19; obj is reassigned after the branch, so
			// both codes carry the server's Message text.
			if (isError) {
				msg.what = 20;
				msg.obj = message;

			} else {
				msg.what = 19;
			}
			msg.obj = message;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 运维人员更新维修信息
	 * 
	 * @param url
	 * @param handler
	 * @param equidcode
	 *            电池出厂二维码
	 * @param cartype
	 *            车型
	 * @param result
	 *            维修结果
	 * @param errorcode
	 *            故障代码
	 * @param customername
	 *            经销商名字
	 * @param phone
	 *            经销商手机号
	 * @param usercode
	 *            运维人员usercode
	 * @param boxcode
	 *            箱子二维码
	 * @param emMap
	 * @param fullMap
	 * @param status
	 */
	public static void uploadReResultInfo(String url, Handler handler,
			String equidcode, String cartype, String result, String errorcode,
			String customername, String phone, String usercode, String boxcode,
			String emMap, String fullMap, String status) {
		// Posts the same repair data as uploadResultInfo under other keys: the code goes as
		// barCodeStr, the error code as batteryBadCode and emMap as noloaddata.
		NameValuePair equidcodePair = new BasicNameValuePair("barCodeStr",
				equidcode);
		NameValuePair cartypePair = new BasicNameValuePair("carType",
				cartype);
		NameValuePair resultPair = new BasicNameValuePair("result", result);
		NameValuePair errorcodePair = new BasicNameValuePair("batteryBadCode",
				errorcode);
		NameValuePair customernamePair = new BasicNameValuePair("customername",
				customername);
		NameValuePair phonePair = new BasicNameValuePair("phone", phone);
		NameValuePair userPair = new BasicNameValuePair("usercode", usercode);
		NameValuePair boxcodePair = new BasicNameValuePair("boxcode", boxcode);
		NameValuePair statusPair = new BasicNameValuePair("status", status);
		NameValuePair emPair = new BasicNameValuePair("noloaddata", emMap);
		try {
			String resultJson=null;
			// fullMap is sent as partloaddata only when non-null; otherwise the field is left out
			// of the request.
			if (fullMap != null) {
				NameValuePair fullPair = new BasicNameValuePair("partloaddata",
						fullMap);
				resultJson = StarHttpClient.post(url, equidcodePair, cartypePair,
						resultPair, errorcodePair, customernamePair, phonePair,
						userPair, boxcodePair, emPair, fullPair, statusPair);
			} else {
				resultJson = StarHttpClient.post(url, equidcodePair, cartypePair,
						resultPair, errorcodePair, customernamePair, phonePair,
						userPair, boxcodePair, emPair,statusPair);
			}
			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			// Same 20/19 codes as uploadResultInfo, with the Message text as obj in both cases.
			if (isError) {
				msg.what = 20;
				msg.obj = message;

			} else {
				msg.what = 19;
			}
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更换设备二维码
	 * 
	 * @param url
	 * @param handler
	 * @param id
	 * @param idcode
	 *            新电池的二维码
	 */
	public static void changeDeviceBarcode(String url, Handler handler,
			String id, String idcode) {
		// Posts the record id and the new code; the reply's Message text is sent with what 22 when
		// IsError is true and 21 otherwise.
		NameValuePair idcodePair = new BasicNameValuePair("idcode", idcode);
		NameValuePair idPair = new BasicNameValuePair("id", id);
		try {
			String resultJson = StarHttpClient.post(url, idPair, idcodePair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 22;
			} else {
				msg.what = 21;
			}
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询电池历史维修记录接口
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 *            维修工人usercode
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 */
	public static void queryRepairs(String url, Handler handler,
			String usercode, String pagenumber, String pagesize) {
		// Reply is a JSON array of month groups, each with total, month, year and a nested list of
		// repair rows; each group becomes a MaintainBean that owns its own DeviceBean list,
		// keeping the reply's nesting.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		// Created before the try and sent after the catch, so the handler hears every outcome: 30
		// with the list on success, 31 with no obj on any exception.
		Message msg = new Message();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());
			List<MaintainBean> maintainBeans = new ArrayList<MaintainBean>();
			JSONArray returnObject = new JSONArray(resultJson);
			for (int j = 0; j < returnObject.length(); j++) {
				MaintainBean maintainBean = new MaintainBean();
				JSONObject childJsonObject = returnObject.getJSONObject(j);
				int total = childJsonObject.optInt("total");
				int month = childJsonObject.optInt("month");
				int year = childJsonObject.optInt("year");
				// A group missing its list makes optJSONArray return null and the length call
				// throw, which turns the whole reply into what 31.
				JSONArray returnJson = childJsonObject.optJSONArray("list");
				ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
				for (int i = 0; i < returnJson.length(); i++) {
					JSONObject jsonObject = (JSONObject) returnJson
							.getJSONObject(i);
					DeviceBean deviceBean = new DeviceBean();
					String result = jsonObject.optString("result");
					String id = jsonObject.optString("id");
					String userName = jsonObject.optString("username");
					String equidCode = jsonObject.optString("equidcode");
					String status = jsonObject.optString("status");
					String areaname = jsonObject.optString("areaname");
					String errorCode = jsonObject.optString("errorcode");
					String bx = jsonObject.optString("bx");
					String yyTime = jsonObject.optString("yytime");
					String checkTime = jsonObject.optString("checktime");
					System.out.println("equidCode is " + equidCode);
					deviceBean.setId(id);
					deviceBean.setAreaname(areaname);
					deviceBean.setResult(result);
					deviceBean.setUserName(userName);
					deviceBean.setEquidCode(equidCode);
					deviceBean.setStatus(status);
					deviceBean.setErrorCode(errorCode);
					// bx is stored through setOutOfService and yytime through setUsedTime,
					// matching the field names used by queryDeviceDetailInfo.
					deviceBean.setOutOfService(bx);
					deviceBean.setUsedTime(yyTime);
					deviceBean.setCheckTime(checkTime);
					deviceBeans.add(deviceBean);
				}
				maintainBean.setDeviceBeans(deviceBeans);
				maintainBean.setMonth(month);
				maintainBean.setYear(year);
				maintainBean.setTotal(total);
				maintainBeans.add(maintainBean);
			}
			msg.what = 30;
			msg.obj = maintainBeans;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 31;

		}

		handler.sendMessage(msg);

	}

	/**
	 * 提交返厂物流信息
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 * @param allNums
	 *            电池总数
	 * @param waybillnum
	 *            物流单号
	 * @param orgid
	 *            经销商ID
	 * @param logisticsCompany
	 *            物流公司
	 */
	public static void insertReturnfactory(String url, Handler handler,
			String usercode, String allNums, String waybillnum, String orgid,
			String logisticsCompany) {
		// Posts the return shipment's usercode, total count, waybill number, orgid and carrier
		// (key logistics_company); the Message text is sent with what 41 when IsError is true and
		// 40 otherwise.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair allNumsPair = new BasicNameValuePair("allnums", allNums);
		NameValuePair waybillnumPair = new BasicNameValuePair("waybillnum",
				waybillnum);
		NameValuePair orgidPair = new BasicNameValuePair("orgid", orgid);
		NameValuePair logisticsCompanyPair = new BasicNameValuePair(
				"logistics_company", logisticsCompany);
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					allNumsPair, waybillnumPair, orgidPair, logisticsCompanyPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 41;
			} else {
				msg.what = 40;
			}
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据区域ID获取最近的经销商
	 * 
	 * @param url
	 * @param handler
	 * @param areaid
	 *            区域ID
	 * 
	 */
	public static void queryNearByOrgId(String url, Handler handler,
			String areaid) {
		// IsError true sends what 52 with the Message text; otherwise the reply's top-level fields
		// fill one OrgInfo sent with what 51.
		NameValuePair areaidPair = new BasicNameValuePair("areaid", areaid);
		try {
			String resultJson = StarHttpClient.post(url, areaidPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 52;
				String message = returnJson.optString("Message");
				msg.obj = message;
			} else {
				msg.what = 51;
				OrgInfo orgInfo = new OrgInfo();
				String orgidStr = returnJson.optString("orgid");
				String postalcode = returnJson.optString("postalcode");
				String phone = returnJson.optString("phone");
				String status = returnJson.optString("status");
				String username = returnJson.optString("username");
				String address = returnJson.optString("address");
				String orgname = returnJson.optString("orgname");
				orgInfo.setAddress(address);
				orgInfo.setOrgidStr(orgidStr);
				orgInfo.setOrgname(orgname);
				orgInfo.setPhone(phone);
				orgInfo.setPostalcode(postalcode);
				orgInfo.setStatus(status);
				orgInfo.setUsername(username);

				msg.obj = orgInfo;

			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 物流返回查询
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 *            运维账号
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * 
	 */
	public static void queryLogisticsFH(String url, Handler handler,
			String usercode, String pagenumber, String pagesize) {
		// Paged query keyed by usercode; the reply object's list rows become TransportDetailBeans
		// sent together with what 200.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String id = jsonObject.optString("id");
				String phone = jsonObject.optString("phone");
				String fhTime = jsonObject.optString("fhtime");
				String status = jsonObject.optString("status");
				String address = jsonObject.optString("address");
				String allNums = jsonObject.optString("allnums");
				String orgName = jsonObject.optString("orgname");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String statusStr = jsonObject.optString("statusstr");

				detailBean.setId(id);
				detailBean.setPhone(phone);
				// Reply keys map to other bean names: fhtime to sendTime, allnums to batteryNum,
				// waybillname to transportName, waybillnum to transportNum.
				detailBean.setSendTime(fhTime);
				detailBean.setStatus(status);
				detailBean.setStatusStr(statusStr);
				detailBean.setAddress(address);
				detailBean.setBatteryNum(allNums);
				detailBean.setOrgName(orgName);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);

				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			msg.what = 200;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 物流返回查询
	 * 
	 * @param url
	 * @param handler
	 * @param orgId
	 *            所属经销商Id
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * @param waybillnum
	 *            物流单号
	 * 
	 */
	public static void queryLogisticsFH2(String url, Handler handler,
			String orgId, String pagenumber, String pagesize, String waybillnum) {
		// Despite the variable name, this pair sends the organisation id under key orgid; the
		// waybill number is posted as an extra filter.
		NameValuePair usercodePair = new BasicNameValuePair("orgid", orgId);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair waybillnumPair = new BasicNameValuePair("waybillnum",
				waybillnum);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair, waybillnumPair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);
			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String id = jsonObject.optString("id");
				String city = jsonObject.optString("fhcity");
				String fhTime = jsonObject.optString("fhtime");
				String status = jsonObject.optString("status");
				String allNums = jsonObject.optString("allnums");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String statusStr = jsonObject.optString("statusstr");
				String userName = jsonObject.optString("username");
				String phone = jsonObject.optString("phone");
				detailBean.setPhone(phone);
				detailBean.setId(id);
				// fhcity is stored through setFhCity; orgHistorySigned stores the same key through
				// a separately named setFhcity.
				detailBean.setFhCity(city);
				detailBean.setSendTime(fhTime);
				detailBean.setStatus(status);
				detailBean.setStatusStr(statusStr);
				detailBean.setBatteryNum(allNums);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setUserName(userName);
				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			// Page rows go to the handler as a list with what 210.
			msg.what = 210;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other list queries, this one maps the reply with fastjson straight into beans and
	 * always sends a message: 5 with the parsed list, 6 with an empty list.
	 */
	public static void queryXHTransportList(String url, Handler handler,
			String usercode) {
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		List<TransportDetailBean> tList = new ArrayList<TransportDetailBean>();

		try {
			String resultStr = StarHttpClient.post(url, usercodePair);
			// 返回内容必须是 JSON 数组，否则进入失败分支
			new JSONArray(resultStr);
			// fastjson fills each TransportDetailBean by matching JSON property names to the
			// bean's properties, so a renamed bean property silently stops receiving its value.
			tList = JSON.parseArray(resultStr, TransportDetailBean.class);
			Message msg = new Message();
			msg.what = 5;
			msg.obj = tList;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// tList is reassigned only after parseArray returns, so on any failure obj is the
			// empty list created above, never null.
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = tList;
			msg.what = 6;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 查询物流公司列表
	 * 
	 * @param url
	 * @param mHandler
	 */
	public static void queryTransportIds(String url, Handler mHandler) {
		// Created before the try and sent after the catch, so exactly one message goes out: 61
		// with the carrier list, 62 with the Message text on IsError, or 62 with no obj on an
		// exception.
		Message msg = new Message();
		try {
			String resultJson = StarHttpClient.post(url);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			boolean isError = returnJson.optBoolean("IsError");
			if (isError) {
				msg.what = 62;
				String message = returnJson.optString("Message");
				msg.obj = message;
			} else {
				msg.what = 61;
				// getJSONArray throws when logistics_company is missing; what has already been set
				// to 61, but the catch overwrites it with 62 and obj stays null.
				JSONArray jsonArray = returnJson
						.getJSONArray("logistics_company");
				List<TransportBean> transportBeans = new ArrayList<TransportBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					TransportBean transportBean = new TransportBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.optString("id");
					String text = jsonObject.optString("text");
					String value = jsonObject.optString("value");
					transportBean.setId(id);
					transportBean.setText(text);
					transportBean.setValue(value);
					transportBeans.add(transportBean);
				}
				msg.obj = transportBeans;
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 62;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 查询银行列表
	 * 
	 * @param url
	 * @param mHandler
	 */
	public static void queryBankList(String url, Handler mHandler) {
		// Same pattern as queryTransportIds with codes 91 and 92, reading the banktype array; each
		// entry's text becomes bankName and value becomes bankValue.
		Message msg = new Message();
		try {
			String resultJson = StarHttpClient.post(url);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			
			JSONObject returnJson = new JSONObject(resultJson);
			boolean isError = returnJson.optBoolean("IsError");
			if (isError) {
				msg.what = 92;
				String message = returnJson.optString("Message");
				msg.obj = message;
			} else {
				msg.what = 91;
				// A missing banktype array throws here, and the catch turns the reply into what 92
				// with no obj.
				JSONArray jsonArray = returnJson.getJSONArray("banktype");
				List<BankBean> bankBeans = new ArrayList<BankBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					BankBean bankBean = new BankBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.optString("id");
					String text = jsonObject.optString("text");
					String value = jsonObject.optString("value");
					bankBean.setId(id);
					bankBean.setBankName(text);
					bankBean.setBankValue(value);
					bankBeans.add(bankBean);
				}
				msg.obj = bankBeans;
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 92;
		}
		mHandler.sendMessage(msg);
	}

	
	/**
	 * 返厂物流已签收列表
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 *            运维账号
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * 
	 */
	public static void queryReturnSigned(String url, Handler handler,
			String usercode, String pagenumber, String pagesize) {
		// Paged list keyed by usercode; each row's fields fill a TransportDetailBean and the page
		// is sent with what 310.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String id = jsonObject.optString("id");
				String phone = jsonObject.optString("phone");
				String address = jsonObject.optString("address");
				String orgName = jsonObject.optString("orgname");
				// fcqstime is stored as the bean's signTime and sjnums under its own name.
				String fcqstime=jsonObject.optString("fcqstime");
				String sjnums=jsonObject.optString("sjnums");
				String fhTime = jsonObject.optString("fhtime");
				String status = jsonObject.optString("status");
				String allNums = jsonObject.optString("allnums");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String statusStr = jsonObject.optString("statusstr");
				detailBean.setSjnums(sjnums);
				detailBean.setId(id);
				detailBean.setSendTime(fhTime);
				detailBean.setStatus(status);
				detailBean.setStatusStr(statusStr);
				detailBean.setBatteryNum(allNums);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setPhone(phone);
				detailBean.setAddress(address);
				detailBean.setOrgName(orgName);
				detailBean.setSignTime(fcqstime);
				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			msg.what = 310;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 三包费支付
	 * 
	 * @param url
	 * @param handler
	 * @param orgid
	 *            经销商orgid
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * @param userNameStr
	 *            用户名
	 * 
	 */
	public static void queryWatiForPay(String url, Handler handler,
			String orgid, String pagenumber, String pagesize,
			String userNameStr) {
		// Paged query keyed by orgid; username is always posted, even when empty, unlike
		// queryWaitBp which omits an empty one.
		NameValuePair usercodePair = new BasicNameValuePair("orgid", orgid);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair userNamePair = new BasicNameValuePair("username",
				userNameStr);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair, userNamePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String userName = jsonObject.optString("username");
				String phone = jsonObject.optString("phone");
				String areaname = jsonObject.optString("areaname");
				String usercode = jsonObject.optString("usercode");
				String address = jsonObject.optString("address");
				String bpservicenums = jsonObject.optString("bpservicenums");
				String bpnewnums = jsonObject.optString("bpnewnums");
				String originalnums = jsonObject.optString("originalnums");
				String canybpnums = jsonObject.optString("canybpnums");
				// originallist is optional per row: when missing the bean gets an empty id list,
				// when present each element's idcode is collected in order.
				JSONArray list = jsonObject.optJSONArray("originallist");
				List<String> idList = new ArrayList<String>();
				if (list != null) {

					for (int j = 0; j < list.length(); j++) {
						// An element of originallist that is not an object yields null here and
						// the next call throws, dropping the entire page.
						JSONObject idcode = list.optJSONObject(j);
						String idStr = idcode.optString("idcode");
						idList.add(idStr);
					}

				}
				detailBean.setIdList(idList);
				detailBean.setCanybpnums(canybpnums);
				detailBean.setOriginalnums(originalnums);
				detailBean.setUserName(userName);
				detailBean.setAddress(address);
				detailBean.setPhone(phone);
				detailBean.setAreaName(areaname);
				detailBean.setBpservicenums(bpservicenums);
				detailBean.setBpnewnums(bpnewnums);
				detailBean.setUsercode(usercode);

				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			// 410 is also used by queryWaybillDetail, which sends a single bean instead of this
			// list.
			msg.what = 410;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches one waybill by id and sends its fields as a single TransportDetailBean with what
	 * 410, the code queryWatiForPay uses for a list.
	 */
	public static void queryWaybillDetail(String url, Handler handler, String id) {
		NameValuePair idPair = new BasicNameValuePair("id", id);
		try {
			String resultJson = StarHttpClient.post(url, idPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			TransportDetailBean detailBean = new TransportDetailBean();
			String idStr = jsonObject.optString("id");
			String city = jsonObject.optString("fhcity");
			String fhTime = jsonObject.optString("fhtime");
			String wayBillNum = jsonObject.optString("waybillnum");
			String waybillName = jsonObject.optString("waybillname");
			String userName = jsonObject.optString("username");
			String allNums = jsonObject.optString("allnums");

			detailBean.setId(idStr);
			detailBean.setFhCity(city);
			detailBean.setSendTime(fhTime);
			detailBean.setTransportName(waybillName);
			detailBean.setTransportNum(wayBillNum);
			detailBean.setUserName(userName);
			detailBean.setBatteryNum(allNums);

			Message msg = new Message();
			msg.what = 410;
			msg.obj = detailBean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the edulist parameter from the entries in barcodes: each entry whose value is not "0"
	 * adds {"idcode": key}, in iterator order. For example {A=1, B=0, C=2} becomes
	 * [{"idcode":"A"},{"idcode":"C"}].
	 */
	public static void checkEdu(String url, Handler handler, String id,
			Set<Map.Entry<String, String>> barcodes) {
		Iterator iteraror = barcodes.iterator();
		JSONArray jsonArray = new JSONArray();
		while (iteraror.hasNext()) {
			JSONObject jsonObject = new JSONObject();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iteraror
					.next();
			String code = entry.getKey();
			// This loop runs outside the try below, so a null entry value throws
			// NullPointerException out of the method to the caller.
			if (!entry.getValue().equals("0")) {
				try {
					jsonObject.put("idcode", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}

		}
		NameValuePair idPair = new BasicNameValuePair("id", id);
		NameValuePair edulistPair = new BasicNameValuePair("edulist",
				jsonArray.toString());
		// Created outside the try and sent after the catch, so an exception still delivers a
		// Message, with what left at its default of 0 and no obj.
		Message msg = new Message();
		try {
			String resultJson = StarHttpClient.post(url, idPair, edulistPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			boolean isError = jsonObject.optBoolean("IsError");
			// IsError true sends 431 with the Message text; otherwise the count and hint fields of
			// the reply fill one TransportDetailBean sent with 421.
			if (isError) {
				String message = jsonObject.optString("Message");
				msg.what = 431;
				msg.obj = message;
			} else {
				msg.what = 421;
				TransportDetailBean detailBean = new TransportDetailBean();
				String allNum = jsonObject.optString("allnums");
				String servicenums = jsonObject.optString("servicenums");
				String outservicemsg = jsonObject.optString("outservicemsg");
				String sjnums = jsonObject.optString("sjnums");
				String cynums = jsonObject.optString("cynums");
				String notexistsmsg = jsonObject.optString("notexistsmsg");
				String newnums = jsonObject.optString("newnums");
				String notexists = jsonObject.optString("notexists");
				String msgHint = jsonObject.optString("msg");

				String canybpnums=jsonObject.optString("canybpnums");
				String alreadyybpnums=jsonObject.optString("alreadyybpnums");
                String batteryrecyclingnums=jsonObject.optString("batteryrecyclingnums");

				detailBean.setAlreadyybpnums(alreadyybpnums);
				detailBean.setBatteryrecyclingnums(batteryrecyclingnums);
				detailBean.setCanybpnums(canybpnums);
				detailBean.setCynums(cynums);
				detailBean.setNotexists(notexists);
				detailBean.setMsgHint(msgHint);
				detailBean.setAllNum(allNum);
				detailBean.setServicenums(servicenums);
				detailBean.setOutservicemsg(outservicemsg);
				detailBean.setSjnums(sjnums);
				detailBean.setNotexistsmsg(notexistsmsg);
				detailBean.setNewnums(newnums);

				msg.obj = detailBean;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		handler.sendMessage(msg);
	}

	/**
	 * 三包费签收
	 */
	public static void waybilSign(String url, Handler handler, String id,
			String bpnewnums, String bpservicenums,
			Set<Map.Entry<String, String>> barcodes, List<String> ids,
			String errormsg, String batteryrecyclingnums
			) {

		// Same filter as checkEdu: only barcode entries whose value is not "0" are listed in
		// edulist, each as {"idcode": key}.
		Iterator iteraror = barcodes.iterator();
		JSONArray jsonArray = new JSONArray();
		while (iteraror.hasNext()) {
			JSONObject jsonObject = new JSONObject();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iteraror
					.next();
			String code = entry.getKey();
			if (!entry.getValue().equals("0")) {
				try {
					jsonObject.put("idcode", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}

		}

		// Every string in ids adds one object to original, so its length equals ids.size(); an
		// empty string adds an empty object {} with no idcode.
		JSONArray idJsonArray = new JSONArray();
		for (String idStr : ids) {
			JSONObject jsonObject = new JSONObject();
			try {
				if (!"".equals(idStr)) {
					jsonObject.put("idcode", idStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			idJsonArray.put(jsonObject);
		}
		
		NameValuePair errormsgPair = new BasicNameValuePair("errormsg", errormsg);
		NameValuePair numsPair = new BasicNameValuePair("batteryrecyclingnums", batteryrecyclingnums);
		NameValuePair originalPair = new BasicNameValuePair("original",
				idJsonArray.toString());
		NameValuePair idPair = new BasicNameValuePair("id", id);
		// An empty count is sent as "0"; a null count is not replaced, because "".equals(null) is
		// false.
		NameValuePair bpnewnumsPair = new BasicNameValuePair("bpnewnums",
				"".equals(bpnewnums) ? "0" : bpnewnums);
		NameValuePair bpservicenumsPair = new BasicNameValuePair(
				"bpservicenums", "".equals(bpservicenums) ? "0"
						: bpservicenums);
		NameValuePair edulistPair = new BasicNameValuePair("edulist",
				jsonArray.toString());
		try {
			String resultJson = StarHttpClient.post(url, idPair,
					bpnewnumsPair, bpservicenumsPair, edulistPair,originalPair,errormsgPair,
					numsPair
					);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			String message = jsonObject.optString("Message");
			boolean isError = jsonObject.optBoolean("IsError");
			Message msg = new Message();

			// The reply's Message text is sent with what 423 when IsError is true and 422
			// otherwise.
			if (isError) {
				msg.what = 423;
			} else {
				msg.what = 422;
			}

			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches one waybill by id; bpnewnums becomes payNewBattery and bpservicenums
	 * payServiceBattery, and the bean is sent with what 523.
	 */
	public static void queryWaybillBp(String url, Handler handler, String id) {
		NameValuePair idPair = new BasicNameValuePair("id", id);
		try {
			String resultJson = StarHttpClient.post(url, idPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			String idStr = jsonObject.optString("id");
			String phone = jsonObject.optString("phone");
			String address = jsonObject.optString("address");
			String newBattery = jsonObject.optString("bpnewnums");
			String serviceBattery = jsonObject.optString("bpservicenums");
			String userName = jsonObject.optString("username");

			TransportDetailBean detailBean = new TransportDetailBean();
			detailBean.setId(idStr);
			detailBean.setPhone(phone);
			detailBean.setAddress(address);
			detailBean.setPayNewBattery(newBattery);
			detailBean.setPayServiceBattery(serviceBattery);
			detailBean.setUserName(userName);
			Message msg = new Message();
			msg.what = 523;
			msg.obj = detailBean;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void BpSave(String url, Handler handler, String orgId,
			String userCode, String userCode2, String bp_waybillnum,
			String bp_logistics_company, Set<Map.Entry<String, String>> barcodes,
			Set<Map.Entry<String, String>> testuploadlist) {
		// Both sets are reduced with the same rule: entries whose value is "0" are dropped, and
		// the rest become {"idcode": key} objects for edulist and testuploadlist respectively.
		Iterator iteraror = barcodes.iterator();
		JSONArray jsonArray = new JSONArray();
		while (iteraror.hasNext()) {
			JSONObject jsonObject = new JSONObject();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iteraror
					.next();
			String code = entry.getKey();
			if (!entry.getValue().equals("0")) {
				try {
					jsonObject.put("idcode", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}

		}

		Iterator testuploadlistIteraror = testuploadlist.iterator();
		JSONArray testuploadlistjsonArray = new JSONArray();
		while (testuploadlistIteraror.hasNext()) {
			JSONObject jsonObject = new JSONObject();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) testuploadlistIteraror
					.next();
			String code = entry.getKey();
			if (!entry.getValue().equals("0")) {
				try {
					jsonObject.put("idcode", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				testuploadlistjsonArray.put(jsonObject);
			}

		}

		// The organisation key is orgId in camel case here, while other requests use orgid.
		NameValuePair orgIdPair = new BasicNameValuePair("orgId", orgId);
		NameValuePair userCodePair = new BasicNameValuePair("usercode",
				userCode);
		NameValuePair userCode2Pair = new BasicNameValuePair("usercode2",
				userCode2);
		NameValuePair bp_waybillnumPair = new BasicNameValuePair(
				"bp_waybillnum", bp_waybillnum);
		NameValuePair bp_logistics_companyPair = new BasicNameValuePair(
				"bp_logistics_company", bp_logistics_company);
		NameValuePair edulistPair = new BasicNameValuePair("edulist",
				jsonArray.toString());
		NameValuePair testuploadlistPair = new BasicNameValuePair(
				"testuploadlist", testuploadlistjsonArray.toString());
		try {
			String resultJson = StarHttpClient.post(url, orgIdPair,
					userCodePair, userCode2Pair, bp_waybillnumPair,
					bp_logistics_companyPair, edulistPair, testuploadlistPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			String message = jsonObject.optString("Message");
			boolean isError = jsonObject.optBoolean("IsError");
			Message msg = new Message();

			if (isError) {
				// 623 on IsError and 624 otherwise, with the Message text as obj; queryNoBpSign
				// sends 623 with a list on success.
				msg.what = 623;
			} else {
				msg.what = 624;
			}

			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paged list keyed by orgid; the reply's bpservicenums2 and bpnewnums2 fill payServiceBattery
	 * and payNewBattery, and the page is sent with what 709.
	 */
	public static void queryBpFh(String url, Handler handler, String orgid,
			String pagenumber, String pagesize, String waybillnum) {
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		NameValuePair orgidPair = new BasicNameValuePair("orgid", orgid);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		try {
			String resultJson = StarHttpClient.post(url, orgidPair,
					pagenumberPair, pagesizePair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String id = jsonObject.optString("id");
				String phone = jsonObject.optString("phone");
				String username = jsonObject.optString("username");
				String address = jsonObject.optString("address");
				String fhTime = jsonObject.optString("fhtime");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String allnums = jsonObject.optString("allnums");
				String bptime = jsonObject.optString("bptime");
				String payServiceBattery = jsonObject
						.optString("bpservicenums2");
				String payNewBattery = jsonObject.optString("bpnewnums2");
				String status = jsonObject.optString("status");
				String originalnums = jsonObject.optString("originalnums");

				detailBean.setStatus(status);
				detailBean.setOriginalnums(originalnums);
				detailBean.setUserName(username);
				detailBean.setSendTime(fhTime);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setPayServiceBattery(payServiceBattery);
				detailBean.setPayNewBattery(payNewBattery);
				detailBean.setPhone(phone);
				detailBean.setAllNum(allnums);
				detailBean.setAddress(address);
				detailBean.setBptime(bptime);
				detailBean.setId(id);
				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			msg.what = 709;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未签收三包费列表
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 *            经销商账号
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * @param waybillnum
	 *            物流单号
	 */
	public static void queryNoBpSign(String url, Handler handler,
			String usercode, String pagenumber, String pagesize,
			String waybillnum) {
		// Paged list keyed by usercode and filtered by waybill number; each row's type key becomes
		// transportType.
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair waybillnumPair = new BasicNameValuePair("waybillnum",
				waybillnum);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					waybillnumPair, pagenumberPair, pagesizePair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String id = jsonObject.optString("id");
				String phone = jsonObject.optString("phone");
				String address = jsonObject.optString("address");
				String fhTime = jsonObject.optString("fhtime");
				String orgname = jsonObject.optString("orgname");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String allnums = jsonObject.optString("allnums");
				String bptime = jsonObject.optString("bptime");
				String payServiceBattery = jsonObject
						.optString("bpservicenums2");
				String payNewBattery = jsonObject.optString("bpnewnums2");
				String originalnums = jsonObject.optString("originalnums");
				String transportType = jsonObject.optString("type");

				detailBean.setSendTime(fhTime);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setTransportType(transportType);
				detailBean.setPayServiceBattery(payServiceBattery);
				detailBean.setPayNewBattery(payNewBattery);
				detailBean.setOrgName(orgname);
				detailBean.setPhone(phone);
				detailBean.setAllNum(allnums);
				detailBean.setAddress(address);
				detailBean.setBptime(bptime);
				detailBean.setId(id);
				detailBean.setOriginalnums(originalnums);
				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			// Success code 623 is the same value BpSave uses for an IsError reply, there with a
			// String obj.
			msg.what = 623;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 三包费签收录入
	 * 
	 * @param url
	 * @param handler
	 * @param id
	 */
	public static void BpQs(String url, Handler handler, String id) {
		// Posts only the record id; the Message text is sent with what 723 when IsError is true
		// and 724 otherwise.
		NameValuePair idPair = new BasicNameValuePair("id", id);
		try {
			String resultJson = StarHttpClient.post(url, idPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			String message = jsonObject.optString("Message");
			boolean isError = jsonObject.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 723;
			} else {
				msg.what = 724;
			}
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 经销商三包费物流历史记录
	 * 
	 * @param url
	 * @param handler
	 * @param usercode
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 */
	public static void queryBpSigned1(String url, Handler handler,
			String usercode, String pagenumber, String pagesize) {
		// Paged history keyed by usercode; the rows include the sign time (bpqstime) and status
		// text, and the page is sent with what 924.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String phone = jsonObject.optString("phone");
				String address = jsonObject.optString("address");
				String fhTime = jsonObject.optString("fhtime");
				String orgname = jsonObject.optString("orgname");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String allnums = jsonObject.optString("allnums");
				String bptime = jsonObject.optString("bptime");
				String payServiceBattery = jsonObject
						.optString("bpservicenums2");
				String payNewBattery = jsonObject.optString("bpnewnums2");

				String status = jsonObject.optString("status");
				String bpqstime = jsonObject.optString("bpqstime");
				String statusstr = jsonObject.optString("statusstr");
				detailBean.setSendTime(fhTime);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setPayServiceBattery(payServiceBattery);
				detailBean.setPayNewBattery(payNewBattery);
				detailBean.setOrgName(orgname);
				detailBean.setPhone(phone);
				detailBean.setAllNum(allnums);
				detailBean.setAddress(address);
				detailBean.setBptime(bptime);
				detailBean.setStatus(status);
				detailBean.setStatusStr(statusstr);
				detailBean.setBpqstime(bpqstime);

				detailBeans.add(detailBean);

			}
			Message msg = new Message();
			msg.what = 924;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 经销商三包费物流中心回查
	 * 
	 * @param url
	 * @param handler
	 * @param orgId
	 *            经销商orgid
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 */
	public static void queryBpSigned2(String url, Handler handler,
			String orgId, String pagenumber, String pagesize) {
		// Paged history keyed by orgid, adding username and area name per row; sent with what 824,
		// the code orgHistorySigned also uses.
		NameValuePair usercodePair = new BasicNameValuePair("orgid", orgId);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
				pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
				pagesize);
		List<TransportDetailBean> detailBeans = new ArrayList<TransportDetailBean>();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			Log.i("JSON", "Signup return:" + resultJson.toString());

			JSONObject returnObject = new JSONObject(resultJson);

			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");

			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String address = jsonObject.optString("address");
				String fhTime = jsonObject.optString("fhtime");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String allnums = jsonObject.optString("allnums");

				String phone = jsonObject.optString("phone");
				String areaname = jsonObject.optString("areaname");
				String username = jsonObject.optString("username");

				String bptime = jsonObject.optString("bptime");
				String payServiceBattery = jsonObject
						.optString("bpservicenums2");
				String payNewBattery = jsonObject.optString("bpnewnums2");
				String status = jsonObject.optString("status");
				String bpqstime = jsonObject.optString("bpqstime");
				String statusstr = jsonObject.optString("statusstr");
				detailBean.setUserName(username);
				detailBean.setAreaName(areaname);
				detailBean.setPhone(phone);
				detailBean.setSendTime(fhTime);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setPayServiceBattery(payServiceBattery);
				detailBean.setPayNewBattery(payNewBattery);
				detailBean.setAllNum(allnums);
				detailBean.setAddress(address);
				detailBean.setBptime(bptime);
				detailBean.setStatus(status);
				detailBean.setStatusStr(statusstr);
				detailBean.setBpqstime(bpqstime);
				detailBeans.add(detailBean);
			}
			Message msg = new Message();
			msg.what = 824;
			msg.obj = detailBeans;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one map from function code to a value in two passes and sends it with what 5003. The
	 * first pass stores each resource's module; the optional second pass, from url2, overwrites
	 * entries with the status or null.
	 */
	@SuppressLint("NewApi")
	public static void queryAppResource(String url, String url2,
			String userCode, Handler handler) {
		NameValuePair usercodePair = new BasicNameValuePair("usercode", userCode);
		try {
			String resultJson = StarHttpClient.post(url, usercodePair);
			Log.i("JSON", "queryAppResource return:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			// A reply without resources makes optJSONArray return null and the length call throw,
			// so no message is sent at all.
			JSONArray jsonArray = jsonObject.optJSONArray("resources");
			HashMap<String, String> functionCodes = new HashMap<String, String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				String functionCode = childJsonObject.optString("functioncode");
				String module = childJsonObject.optString("module");
				// A repeated functioncode keeps only its last module, since put replaces the
				// earlier value.
				functionCodes.put(functionCode, module);
			}
			Message msg = new Message();
			// The second request runs only for a non-empty url2 and reuses the same usercode pair;
			// its reply must be a bare array.
			if (url2 != null && !url2.equals("")) {
				resultJson = StarHttpClient.post(url2, usercodePair);
				Log.i("JSON",
						"queryAppResource return:" + resultJson.toString());
				jsonArray = new JSONArray(resultJson);
				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject childJsonObject = jsonArray.getJSONObject(k);
					String authCode = childJsonObject.optString("functioncode");
					String status = childJsonObject.optString("status");
					// Status "1" stores "1"; any other status stores null, which keeps the key in
					// the map. Example: first pass A→"m1", second pass A with status "0" gives
					// A→null, so containsKey("A") is true but get("A") is null.
					if (!ConstantUtil.isEmpty(status) && status.equals("1")) {
						functionCodes.put(authCode, status);
					}else{
						functionCodes.put(authCode, null);
					}
				}
			}
			msg.what=5003;
			msg.obj=functionCodes;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the newest version record from a single object reply and sends it as a VersionBean
	 * with what 6003; no IsError check is made.
	 */
	public static void queryLatestVersion(String url,Handler handler) {
		try {
			String resultJson = StarHttpClient.post(url);
			Log.i("JSON", "versionCodePair return:" + resultJson.toString());
			VersionBean versionBean=new VersionBean();
			JSONObject jsonObject = new JSONObject(resultJson);
			String createTime = jsonObject.optString("createtime");
			String content = jsonObject.optString("content");
			String apkUrl = jsonObject.optString("url");
			String version = jsonObject.optString("version");
			versionBean.setApkUrl(apkUrl);
			versionBean.setVersionCode(version);
			versionBean.setVersionDesc(content);
			versionBean.setCreateTime(createTime);
			// goup is copied only when non-empty; otherwise the bean keeps whatever default its
			// compulsory-upgrade field has.
			if(ConstantUtil.isNotEmpty(jsonObject.optString("goup"))){
				versionBean.setCompulsoryupgrade(jsonObject.optString("goup"));
			}
			Message msg=new Message();
			msg.what=6003;
			msg.obj=versionBean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads one repair record by id into a MaintranDetailBean and sends it with what 110; typeno
	 * is stored as productTypeNo, changestr and returnstr as changeStr and returnStr.
	 */
	public static void queryrepairsDetail(String url,String id,Handler handler) {
		try {
			NameValuePair idPair = new BasicNameValuePair("id", id);
			String resultJson = StarHttpClient.post(url, idPair);
			Log.i("JSON", "repair detail:" + resultJson.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			String result = jsonObject.optString("result");
			String resultLoad = jsonObject.optString("loadresult");
			String buyername = jsonObject.optString("buyername");
			String phone = jsonObject.optString("phone");
			String equidcode = jsonObject.optString("equidcode");
			String areaname = jsonObject.optString("areaname");
			String status = jsonObject.optString("status");
			String carname = jsonObject.optString("carname");
			String checktime = jsonObject.optString("checktime");
			String cartype = jsonObject.optString("cartype");
			String errorcodestr = jsonObject.optString("errorcodestr");
			String userName = jsonObject.optString("username");
			String errorCode = jsonObject.optString("errorcode");
			String statusStr=jsonObject.optString("statusstr");
			String customerName = jsonObject.optString("customername");
			String idStr = jsonObject.optString("id");
			String typeNo = jsonObject.optString("typeno");
			String boxcode = jsonObject.optString("boxcode");
			String changestr=jsonObject.optString("changestr");
			String returnstr=jsonObject.optString("returnstr");
			String phone2=jsonObject.optString("phone2");
			MaintranDetailBean maintranDetailBean = new MaintranDetailBean();
			maintranDetailBean.setAreaname(areaname);
			maintranDetailBean.setBuyername(buyername);
			maintranDetailBean.setCarname(carname);
			maintranDetailBean.setCartype(cartype);
			maintranDetailBean.setChecktime(checktime);
			maintranDetailBean.setCustomerName(customerName);
			maintranDetailBean.setEquidcode(equidcode);
			maintranDetailBean.setErrorCode(errorCode);
			maintranDetailBean.setErrorcodestr(errorcodestr);
			maintranDetailBean.setProductTypeNo(typeNo);
			maintranDetailBean.setChangeStr(changestr);
			maintranDetailBean.setReturnStr(returnstr);
			maintranDetailBean.setBoxcode(boxcode);
			maintranDetailBean.setId(idStr);
			maintranDetailBean.setPhone(phone);
			maintranDetailBean.setResult(result);
			// Whenever ConstantUtil.isEmpty accepts the load result, the bean receives "" instead
			// of the raw value.
			if (ConstantUtil.isEmpty(resultLoad)) {
				maintranDetailBean.setLoadResult("");
			}else{
				maintranDetailBean.setLoadResult(resultLoad);
			}
			
			maintranDetailBean.setStatus(status);
			maintranDetailBean.setStatusStr(statusStr);
			maintranDetailBean.setUserName(userName);
			maintranDetailBean.setPhone2(phone2);
			Message msg=new Message();
			msg.what=110;
			msg.obj=maintranDetailBean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reply is a bare array of messages; each becomes a MessageBean and the list is sent with what
	 * 500, the code queryWatiByUser uses for a different bean.
	 */
	public static void queryNoReadList(String url,String userCode,Handler mHandler){
		List<MessageBean> messageBeans=new ArrayList<MessageBean>();
		try{
			NameValuePair userCodePair=new BasicNameValuePair("usercode", userCode);
			String resultJson = StarHttpClient.post(url, userCodePair);
			Log.i("JSON", "queryNoReadList:" + resultJson.toString());
			JSONArray returnArray=new JSONArray(resultJson);
			for(int i=0;i<returnArray.length();i++){
				MessageBean messageBean=new MessageBean();
				JSONObject jsonObject=returnArray.getJSONObject(i);
				String id=jsonObject.optString("id");
				String pushtime=jsonObject.optString("pushtime");
				String content=jsonObject.optString("content");
				String title=jsonObject.optString("title");
				String type=jsonObject.optString("pushtype");
				messageBean.setMessageTitle(title);
				messageBean.setMessageTime(pushtime);
				messageBean.setMessageContent(content);
				messageBean.setId(id);
				String typeVal;
				// pushtype "1" and "2" both map to system, "3" to finance, "4" to expressage;
				// anything else, including a missing key read as "", maps to prompt.
				if(type.equals("1")){
					typeVal="system";
				}else if(type.equals("2")){
					typeVal="system";
				}else if(type.equals("3")){
					typeVal="finance";
				}else if(type.equals("4")){
					typeVal="expressage";
				}else{
					typeVal="prompt";
				}
				messageBean.setMessageType(typeVal);
				messageBeans.add(messageBean);
			}
			Message msg=new Message();
			msg.what=500;
			msg.obj=messageBeans;
			mHandler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks one message by id; the handler gets 1723 on IsError or 1724 otherwise, with no obj,
	 * and a null handler skips the notice so the call only has its server effect.
	 */
	public static void readMsg(String url,String id,Handler mHandler){
		try{
			NameValuePair idPair=new BasicNameValuePair("id", id);
			String resultJson = StarHttpClient.post(url, idPair);
			Log.i("JSON", "readMsg:" + resultJson.toString());
			JSONObject returJsonObject=new JSONObject(resultJson);
			String message=returJsonObject.optString("Message");
			boolean isError=returJsonObject.optBoolean("IsError");
			Message msg=new Message();
			if(isError){
				msg.what=1723;
			}else{
				msg.what=1724;
			}
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends usercode and date and reads the totals from a single object into a StatisticsBean sent
	 * with what 3090, skipped when mHandler is null.
	 */
	public static void statistics(String url,String usercode,String date,Handler mHandler){
		try{
			NameValuePair usercodePair=new BasicNameValuePair("usercode", usercode);
			NameValuePair datePair=new BasicNameValuePair("date", date);
			String resultJson = StarHttpClient.post(url, usercodePair,datePair);
			Log.i("JSON", "statistics:" + resultJson.toString());
			StatisticsBean statisticsBean=new StatisticsBean();
			JSONObject returJsonObject=new JSONObject(resultJson);
			// optInt gives 0 for a missing count, while optDouble gives NaN for a missing amount,
			// so absent money fields reach the bean as NaN, not 0.
			int threemonths_changed_nums=returJsonObject.optInt("threemonths_changed_nums");
			int month_changed_nums=returJsonObject.optInt("month_changed_nums");
			double ems_money=returJsonObject.optDouble("ems_money");
			double batteryrecycling_money=returJsonObject.optDouble("batteryrecycling_money");
			int bp_nums=returJsonObject.optInt("bp_nums");
			int received_nums=returJsonObject.optInt("received_nums");
			int all_changed_nums=returJsonObject.optInt("all_changed_nums");
			statisticsBean.setThreemonths_changed_nums(threemonths_changed_nums);
			statisticsBean.setMonth_changed_nums(month_changed_nums);
			statisticsBean.setEms_money(ems_money);
			statisticsBean.setBp_nums(bp_nums);
			statisticsBean.setReceived_nums(received_nums);
			statisticsBean.setAll_changed_nums(all_changed_nums);
			statisticsBean.setBatteryrecycling_money(batteryrecycling_money);
			Message msg=new Message();
			msg.what=3090;
			msg.obj=statisticsBean;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据运维账号查询名下电池码集合及数据统计
	 * @param url
	 * @param handler
	 * @param orgid
	 * @param usercode
	 */
	public static void queryWatiByUser(String url, Handler handler,String orgid,String usercode) {
		// Posts usercode and orgid and builds one BatteryCodeBean from two optional arrays plus
		// four counts, sent with what 500.
		NameValuePair orgidPair = new BasicNameValuePair("orgid", orgid);
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		BatteryCodeBean batteryCodeBean=new BatteryCodeBean();
		try {
			String resultJson = StarHttpClient.post(url, usercodePair,orgidPair);
			Log.i("JSON", "queryWatiByUser:" + resultJson.toString());
			JSONObject returnObject = new JSONObject(resultJson);
			// A missing originallist leaves the id list empty; each present element contributes
			// its idcode in order.
			JSONArray list = returnObject.optJSONArray("originallist");
			List<String> idList = new ArrayList<String>();
			if (list != null) {

				for (int j = 0; j < list.length(); j++) {
					JSONObject idcode = list.optJSONObject(j);
					String idStr = idcode.optString("idcode");
					idList.add(idStr);
				}

			}
			batteryCodeBean.setIdCodes(idList);
			
			// Each ybplist row becomes a CodeBean holding equidcode and statusstr; a missing array
			// leaves the list empty.
			JSONArray ybplist = returnObject.optJSONArray("ybplist");
			List<CodeBean> codeBeans=new ArrayList<CodeBean>();
			if (ybplist != null) {

				for (int j = 0; j < ybplist.length(); j++) {
					JSONObject idcode = ybplist.optJSONObject(j);
					CodeBean codeBean=new CodeBean();
					String idStr = idcode.optString("equidcode");
					String statusstr = idcode.optString("statusstr");
					codeBean.setIdcode(idStr);
					codeBean.setCodeStatus(statusstr);
					codeBeans.add(codeBean);
				}

			}
			batteryCodeBean.setCodeBeans(codeBeans);
			
			String canybpnums=returnObject.optString("canybpnums");
			String originalnums=returnObject.optString("originalnums");
			String bpservicenums=returnObject.optString("bpservicenums");
			String bpnewnums=returnObject.optString("bpnewnums");
			batteryCodeBean.setOriginalnums(originalnums);
			batteryCodeBean.setBpnewnums(bpnewnums);
			batteryCodeBean.setBpservicenums(bpservicenums);
			batteryCodeBean.setCanybpnums(canybpnums);
			Message msg=new Message();
			msg.what=500;
			msg.obj=batteryCodeBean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 对三包费使用次数和数量进行校验
	 * @param bpnewnums
	 * @param bpservicenums
	 */
	public static void bpcheck(String url,Handler handler,HashMap<String, String> barcodes,String bpnewnums,String bpservicenums){
		// Posts the two counts and an edulist built by the same filter as checkEdu; the entries
		// come from a HashMap, so their order in the array is not defined.
		NameValuePair bpnewnumsPair=new BasicNameValuePair("bpnewnums", bpnewnums);
		NameValuePair bpservicenumsPair=new BasicNameValuePair("bpservicenums", bpservicenums);
		Iterator iteraror = barcodes.entrySet().iterator();
		JSONArray jsonArray = new JSONArray();
		while (iteraror.hasNext()) {
			JSONObject jsonObject = new JSONObject();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iteraror
					.next();
			String code = entry.getKey();
			if (!entry.getValue().equals("0")) {
				try {
					jsonObject.put("idcode", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}
		}
		NameValuePair edulistPair=new BasicNameValuePair("edulist", jsonArray.toString());
		try {
			String resultJson = StarHttpClient.post(url, bpnewnumsPair,bpservicenumsPair,edulistPair);
			JSONObject returnObject = new JSONObject(resultJson);
			String message=returnObject.optString("Message");
			// The flag is read as a string under key isError with a lowercase i; a boolean true
			// arrives as "true" and a missing key as "".
			String isError=returnObject.optString("isError");
			List<String> result=new ArrayList<String>();
			// The list sent with what 606 always has two items: the flag text at index 0 and the
			// Message text at index 1.
			result.add(isError);
			result.add(message);
			Message msg=new Message();
			msg.what=606;
			msg.obj=result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据经销商ID查询名下历史三包费签收列表
	 * @param orgId 经销商orgid
	 * @param pagenumber 分页页码
	 * @param pagesize 每页显示条数
	 */
	public static void orgHistorySigned(String url, Handler handler,String orgId, String pagenumber, String pagesize) {
		// Paged list of signed records keyed by orgid; sjnums is stored as shnums and fcqstime as
		// fcqstime, and the page is sent with what 824.
		NameValuePair usercodePair = new BasicNameValuePair("orgid", orgId);
		NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",pagenumber);
		NameValuePair pagesizePair = new BasicNameValuePair("pagesize",pagesize);
		List<TransportDetailBean> detailBeans=new ArrayList<TransportDetailBean>();
		try{
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnObject = new JSONObject(resultJson);
			int total = returnObject.optInt("total");
			JSONArray returnJson = returnObject.optJSONArray("list");
			
			for (int i = 0; i < returnJson.length(); i++) {
				TransportDetailBean detailBean = new TransportDetailBean();
				JSONObject jsonObject = returnJson.getJSONObject(i);
				String fhcity = jsonObject.optString("fhcity");
				String id = jsonObject.optString("id");
				String wayBillNum = jsonObject.optString("waybillnum");
				String waybillName = jsonObject.optString("waybillname");
				String fhtime = jsonObject.optString("fhtime");
				String cynums = jsonObject.optString("cynums");
				String shnums = jsonObject.optString("sjnums");
				String fcqstime = jsonObject.optString("fcqstime");
				String phone = jsonObject.optString("phone");
				String username = jsonObject.optString("username");
				
				detailBean.setUserName(username);
				detailBean.setPhone(phone);
				detailBean.setTransportName(waybillName);
				detailBean.setTransportNum(wayBillNum);
				detailBean.setFhcity(fhcity);
				detailBean.setId(id);
				detailBean.setFhtime(fhtime);
				detailBean.setCynums(cynums);
				detailBean.setShnums(shnums);
				detailBean.setFcqstime(fcqstime);
				detailBeans.add(detailBean);
			}
			Message msg = new Message();
			msg.what = 824;
			msg.obj = detailBeans;
			handler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设备信息回收
	 * 
	 * @param url
	 * @param handler
	 * @param idcode
	 *            设备二维码
	 */
	public static void queryDeviceRecyclingInfo(String url, Handler handler,
			String idcode) {
		// Like queryDeviceDetailInfo, but fills a BatteryRecyclingBean and adds the recycling
		// message, price and status; it reuses codes 23 (error, Message text) and 18 (bean).
		BatteryRecyclingBean deviceBean = new BatteryRecyclingBean();
		NameValuePair idcodePar = new BasicNameValuePair("idcode", idcode);
		try {
			String resultJson = StarHttpClient.post(url, idcodePar);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			Message msg = new Message();
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			if (isError) {
				msg.what = 23;
				msg.obj = message;
			} else {
				String userName = returnJson.optString("username");
				String deviceTypeName = returnJson.optString("sbxhname");
				String deviceName = returnJson.optString("sbname");
				String userCode = returnJson.optString("userCode");
				// Dates come from other keys than in queryDeviceDetailInfo: yytime for usedTime,
				// bxtime for serviceTime and cctime for productTime.
				String usedTime = returnJson.optString("yytime");
				String idcodeStr = returnJson.optString("idcode");
				String serviceTime = returnJson.optString("bxtime");
				String factoryTime = returnJson.optString("cctime");
				String deviceTypeNum = returnJson.optString("sbxh");
				String status = returnJson.optString("status");
				String statusStr = returnJson.optString("statusstr");
				String outOfService = returnJson.optString("bx");
				String recyclingmsg=returnJson.optString("batteryrecycling_msg");
				String recyclingprice=returnJson.optString("batteryrecycling_money");
				String recyclingstatus=returnJson.optString("batteryrecycling_status");

				deviceBean.setRecyclingmsg(recyclingmsg);
				deviceBean.setRecyclingprice(recyclingprice);
				deviceBean.setRecyclingstatus(recyclingstatus);
				deviceBean.setStatuStr(statusStr);
				deviceBean.setStatus(status);
				deviceBean.setOutOfService(outOfService);
				deviceBean.setUserName(userName);
				deviceBean.setUserCode(userCode);
				deviceBean.setDeviceName(deviceName);
				deviceBean.setDeviceTypeName(deviceTypeName);
				deviceBean.setDeviceTypeNo(deviceTypeNum);
				deviceBean.setUsedTime(usedTime);
				deviceBean.setServiceTime(serviceTime);
				deviceBean.setProductTime(factoryTime);
				deviceBean.setIdCode(idcodeStr);
				msg.what = 18;
				msg.obj = deviceBean;

			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addBatteryRecycling(String url, Handler handler, String usercode,String idcode, String money) {
		// Posts usercode, idcode and money; the Message text is sent with what 20 when IsError is
		// true and 19 otherwise, the same codes as uploadResultInfo.
		NameValuePair usercodePair = new BasicNameValuePair("usercode", usercode);
		NameValuePair idcodePair = new BasicNameValuePair("idcode", idcode);
		NameValuePair moneyPair = new BasicNameValuePair("money", money);

		try {
			String resultJson = StarHttpClient.post(url, usercodePair,idcodePair,moneyPair);
			Log.i("JSON", "Signup return:" + resultJson.toString());
			JSONObject returnJson = new JSONObject(resultJson);
			String message = returnJson.optString("Message");
			boolean isError = returnJson.optBoolean("IsError");
			Message msg = new Message();
			if (isError) {
				msg.what = 20;
				msg.obj = message;
			} else {
				msg.what = 19;
			}
			msg.obj = message;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查询电池回收记录
	 *
	 * @param url
	 * @param userCode
	 *            运维账号
	 * @param pagenumber
	 *            分页页码
	 * @param pagesize
	 *            每页显示条数
	 * @param handler
	 */
	public static void queryBatteryRecyclingRecord(String url,String userCode,String pagenumber,String pagesize,Handler handler) {
		// Created before the try and sent after the catch: 1573 with the record list on success,
		// 1572 with no obj on any exception, including a reply that is not a JSON array.
		Message msg = new Message();
		try {
			NameValuePair usercodePair = new BasicNameValuePair("usercode", userCode);
			NameValuePair pagenumberPair = new BasicNameValuePair("pagenumber",
					pagenumber);
			NameValuePair pagesizePair = new BasicNameValuePair("pagesize",
					pagesize);
			String resultJson = StarHttpClient.post(url, usercodePair,
					pagenumberPair, pagesizePair);

			List<BatteryRecyclingRecordBean> list=new ArrayList<>();
			JSONArray returnObject = new JSONArray(resultJson);
			for (int i = 0; i < returnObject.length(); i++) {
				JSONObject jsonobject = returnObject.getJSONObject(i);
				BatteryRecyclingRecordBean bean=new BatteryRecyclingRecordBean();
				// Each field is copied only when ConstantUtil.isNotEmpty accepts it, so a missing
				// or empty key leaves the bean's own default in place rather than "".
				if(ConstantUtil.isNotEmpty(jsonobject.optString("id"))) {
					bean.setId(jsonobject.optString("id"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("bpstatus"))) {
					bean.setBpstatus(jsonobject.optString("bpstatus"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("usercode"))) {
					bean.setUsercode(jsonobject.optString("usercode"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("idcode"))) {
					bean.setIdcode(jsonobject.optString("idcode"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("money"))) {
					bean.setMoney(jsonobject.optString("money"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("returnstatus"))) {
					bean.setReturnstatus(jsonobject.optString("returnstatus"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("signtime"))) {
					bean.setSigntime(jsonobject.optString("signtime"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("bptime"))) {
					bean.setBptime(jsonobject.optString("bptime"));
				}
				if(ConstantUtil.isNotEmpty(jsonobject.optString("recovertime"))) {
					bean.setRecovertime(jsonobject.optString("recovertime"));
				}
				list.add(bean);
			}

			msg.what = 1573;
			msg.obj = list;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1572;

		}

		handler.sendMessage(msg);

	}
	
	/**
	 * Reads the dianc field of the reply as a string and sends it with what 1573; any exception
	 * sends 1572 with no obj, the same pair queryBatteryRecyclingRecord uses for a list.
	 */
	public static void queryBatteryType(String url,String batteryCode,Handler handler) {
		Message msg = new Message();
		try {
			NameValuePair batteryCodePair= new BasicNameValuePair("batteryCode", batteryCode);
			String resultJson = StarHttpClient.post(url,batteryCodePair);
			JSONObject jsonObject=new JSONObject(resultJson);
			String message=jsonObject.optString("dianc");
			msg.what = 1573;
			msg.obj = message;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1572;

		}

		handler.sendMessage(msg);

	}
}
