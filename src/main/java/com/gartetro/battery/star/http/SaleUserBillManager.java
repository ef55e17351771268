/*
 * Posts bill data to a server URL through StarHttpClient.post, parses the JSON reply and reports
 * the outcome to the caller's Handler as a Message. InsertAndUpdateBill sends either a full set of
 * bill fields or just usercode and billname1, then turns the reply's IsError flag into what 12 or
 * 11, with the reply's Message text as obj. queryBill sends a usercode and rebuilds a SaleUserBill
 * from the reply, delivered as what 15. An exception in either method is caught and sent as what
 * 12 with the exception's text rather than thrown to the caller.
 */
package com.gartetro.battery.star.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartetro.battery.star.bean.SaleUserBill;
import com.gartetro.battery.star.util.ConstantUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds no instance state; both operations are static and take everything they need as arguments.
 */
public class SaleUserBillManager extends SortJsonBase {

	public SaleUserBillManager() {
		

	}

	/**
	 * 账单开具
	 * 
	 * @param url
	 * @param saleuserbill
	 * @param flag "1" sends the full bill, anything else only billname1
	 * @param handler
	 */
	public static void InsertAndUpdateBill(String url, SaleUserBill saleuserbill,
			String flag, Handler handler) {
		try {
			String result = null;
			// A null flag makes this call throw, which the catch below reports as what 12; any
			// other value, such as "0", takes the short branch.
			if (flag.equals("1")) {

				BasicNameValuePair usercode = new BasicNameValuePair(
						"usercode", saleuserbill.getUsercode());
				BasicNameValuePair billname2 = new BasicNameValuePair(
						"billname2", saleuserbill.getBillname2());
				BasicNameValuePair billtype = new BasicNameValuePair(
						"billtype", saleuserbill.getBilltype());
				BasicNameValuePair unitname = new BasicNameValuePair(
						"unitname", saleuserbill.getUnitname());
				BasicNameValuePair nsrcode = new BasicNameValuePair("nsrcode",
						saleuserbill.getNsrcode());
				BasicNameValuePair regaddress = new BasicNameValuePair(
						"regaddress", saleuserbill.getRegaddress());
				BasicNameValuePair regphone = new BasicNameValuePair(
						"regphone", saleuserbill.getRegphone());
				BasicNameValuePair bankdeposit = new BasicNameValuePair(
						"bankdeposit", saleuserbill.getBankdeposit());
				BasicNameValuePair bankaccount = new BasicNameValuePair(
						"bankaccount", saleuserbill.getBankaccount());
				BasicNameValuePair invoicename = new BasicNameValuePair(
						"invoicename", saleuserbill.getInvoicename());
				BasicNameValuePair calltaker = new BasicNameValuePair(
						"calltaker", saleuserbill.getCalltaker());
				BasicNameValuePair invoiceaddress = new BasicNameValuePair(
						"invoiceaddress", saleuserbill.getInvoiceaddress());
				BasicNameValuePair pic1 = new BasicNameValuePair("pic1",
						saleuserbill.getPic1());
				BasicNameValuePair pic2 = new BasicNameValuePair("pic2",
						saleuserbill.getPic2());
				BasicNameValuePair pic3 = new BasicNameValuePair("pic3",
						saleuserbill.getPic3());
				BasicNameValuePair pic4 = new BasicNameValuePair("pic4",
						saleuserbill.getPic4());

				// Posts sixteen pairs in this order; billname1 is not among them, so this branch
				// never sends it.
				result = StarHttpClient.post(url, usercode, billname2, billtype,
						unitname, nsrcode, regaddress, regphone, bankdeposit,
						bankaccount, invoicename, calltaker, invoiceaddress,
						pic1, pic2, pic3, pic4);

			} else {
				BasicNameValuePair usercode = new BasicNameValuePair(
						"usercode", saleuserbill.getUsercode());
				BasicNameValuePair name = new BasicNameValuePair(
						"billname1", saleuserbill.getBillname1());
				// Only these two pairs go out here, so no other bill field reaches the server on
				// this path.
				result = StarHttpClient.post(url, usercode, name);
			}
			Log.i("JSON", "Signup return:" + result.toString());
			// A reply that is not a JSON object makes this throw, and the catch then sends what 12
			// with the exception text instead of the server's Message.
			JSONObject jsonObject = new JSONObject(result);
			String Message = jsonObject.optString("Message");
			// optBoolean yields false when IsError is missing or not a boolean, so such a reply
			// counts as success and is sent as what 11.
			boolean IsError = jsonObject.optBoolean("IsError");
			Message msg = new Message();
			if (IsError) {
				msg.what = 12;
			} else {
				msg.what = 11;
			}
			msg.obj = Message;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// Network, null and JSON failures from anywhere in the try block end here, so the
			// handler sees what 12 whether the server reported an error or the call itself failed.
			Message msg = new Message();
			msg.what = 12;
			msg.obj = e.toString();
			handler.sendMessage(msg);
		}
	}
	/**
	 * 查询申请账户信息
	 */
	public static void queryBill(String url, String usercode1, Handler handler) {
		try {
			BasicNameValuePair usercode = new BasicNameValuePair(
					"usercode", usercode1);
			String result = StarHttpClient.post(url,  usercode);
			Log.i("JSON", "Signup return:" + result.toString());
			JSONObject jsonObject = new JSONObject(result);
			// optString falls back to a default when the key is missing, and usercode is stored
			// either way, unlike the fields below.
			String usercode_bill = jsonObject.optString("usercode");
			
			
			SaleUserBill saleUserBill = new SaleUserBill();
			
			saleUserBill.setUsercode(usercode_bill);
			// Each field is copied only when ConstantUtil.isEmpty returns false for the reply's
			// text, so keys it judges empty leave the bean's own value in place.
			if(!ConstantUtil.isEmpty(jsonObject.optString("billname1")))
				saleUserBill.setBillname1(jsonObject.optString("billname1"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("billname2")))
				saleUserBill.setBillname2(jsonObject.optString("billname2"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("billtype")))
				saleUserBill.setBilltype(jsonObject.optString("billtype"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("unitname")))
				saleUserBill.setUnitname(jsonObject.optString("unitname"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("nsrcode")))
				saleUserBill.setNsrcode(jsonObject.optString("nsrcode"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("regaddress")))
				saleUserBill.setRegaddress(jsonObject.optString("regaddress"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("regphone")))
				saleUserBill.setRegphone(jsonObject.optString("regphone"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("bankdeposit")))
				saleUserBill.setBankdeposit(jsonObject.optString("bankdeposit"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("bankaccount")))
				saleUserBill.setBankaccount(jsonObject.optString("bankaccount"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("invoicename")))
				saleUserBill.setInvoicename(jsonObject.optString("invoicename"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("calltaker")))
				saleUserBill.setCalltaker(jsonObject.optString("calltaker"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("invoiceaddress")))
				saleUserBill.setInvoiceaddress(jsonObject.optString("invoiceaddress"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("pic1")))
				saleUserBill.setPic1(jsonObject.optString("pic1"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("pic2")))
				saleUserBill.setPic2(jsonObject.optString("pic2"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("pic3")))
				saleUserBill.setPic3(jsonObject.optString("pic3"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("pic4")))
				saleUserBill.setPic4(jsonObject.optString("pic4"));
			if(!ConstantUtil.isEmpty(jsonObject.optString("status")))
				saleUserBill.setStatus(jsonObject.optString("status"));
				
			
			
			// On success obj is a SaleUserBill, while on failure it is a String, so the handler
			// must check what before casting obj.
			Message msg = new Message();
			msg.what = 15;
			msg.obj = saleUserBill;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// This reuses the failure code of InsertAndUpdateBill, so what alone does not tell
			// which of the two calls failed.
			msg.what = 12;
			msg.obj = e.toString();
			handler.sendMessage(msg);
		}

	}

	
}
