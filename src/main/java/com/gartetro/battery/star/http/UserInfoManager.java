/*
 * Static helpers that each make a blocking POST through StarHttpClient, parse the JSON reply and
 * report only by sending a Message to the given Handler, never by return value. modifyAccountInfo
 * sends a StarUserInfo as form pairs and answers with the server's text. Both queryPerson
 * overloads rebuild a StarUserInfo with its CarInfo list from the reply. getStarCars turns a JSON
 * array into a CarInfo list, and addFriend compares two server lists to build add and delete lists
 * of jids. Every exception is caught and sent as a failure message: what 12 in modifyAccountInfo
 * and 92 in the others.
 */
package com.gartetro.battery.star.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields and every method is static, so calls share nothing but the Handler each is
 * given.
 */
public class UserInfoManager extends SortJsonBase {

	/**
	 * 修改账户信息
	 * @param baseUrl
	 * @param user
	 */
	public static void modifyAccountInfo(final String baseUrl,
			 final StarUserInfo user,final Handler handler) {
		// The whole request, including building the pairs, sits in one try, so a failure at any
		// step still reaches the handler as what 12.
		try {

			BasicNameValuePair usercode = new BasicNameValuePair(
					"usercode", user.getUserCode());
			BasicNameValuePair password = new BasicNameValuePair(
					"password", user.getUserPwd());
			BasicNameValuePair areaId = new BasicNameValuePair(
					"areaid", user.getAreaId());
			BasicNameValuePair address = new BasicNameValuePair(
					"address", user.getAddress());
			BasicNameValuePair userType = new BasicNameValuePair(
					"usertype", user.getUserType());
			BasicNameValuePair cardType = new BasicNameValuePair(
					"cardtype",	user.getCardType());
			BasicNameValuePair bankCard = new BasicNameValuePair(
					"bankcard", user.getBankCard());
			BasicNameValuePair taobaoCard = new BasicNameValuePair(
					"taobaocard", user.getTaobaoCard());
			BasicNameValuePair idCode = new BasicNameValuePair(
					"idcode", user.getUserIdentityCard());
			BasicNameValuePair email = new BasicNameValuePair(
					"email", user.getEmail());
			BasicNameValuePair bankname = new BasicNameValuePair(
					"bankname", user.getBankName());
			// Both this pair and the next take their value from getReceiver(); only one of them is
			// sent, chosen by card type below.
			BasicNameValuePair bankusername = new BasicNameValuePair(
					"bankusername", user.getReceiver());
			BasicNameValuePair taobaousername = new BasicNameValuePair(
					"taobaousername", user.getReceiver());
			BasicNameValuePair phone = new BasicNameValuePair(
					"phone", user.getUserPhone());
			// Joins each CarInfo value with commas, e.g. values "3" and "7" give "3,7"; with an
			// empty car list the stored actingbrand string is sent unchanged.
			String actingbrand="";
			if(user.getCarInfos().size()>0){
				for(CarInfo carInfo:user.getCarInfos()){
					actingbrand+=carInfo.getValue()+",";
				}
				if(user.getCarInfos().size()>0){
					// Cuts the comma left after the last value, so "3,7," becomes "3,7".
					actingbrand=actingbrand.substring(0,actingbrand.length()-1);
				}
			}else{
				actingbrand=user.getActingbrand();
			}
			BasicNameValuePair actingBrand = new BasicNameValuePair(
					"actingbrand", actingbrand);
			
			String result = null;
			
			
			// Card type "1" sends the receiver as bankusername, any other type sends it as
			// taobaousername; the other thirteen pairs are the same in both calls.
			if(user.getCardType().equals("1")){
				result = StarHttpClient.post(baseUrl, usercode,
						password, areaId, phone,
						address, userType, cardType,
						bankCard, taobaoCard, idCode,
						email, bankname, bankusername,actingBrand);
			}else{
				result = StarHttpClient.post(baseUrl, usercode,
						password, areaId, phone,
						address, userType, cardType,
						bankCard, taobaoCard, idCode,
						email, bankname, taobaousername,actingBrand);
			}
			
			Log.i("JSON", "Signup return:" + result.toString());
			// The reply must be a JSON object; a missing IsError reads as false and so counts as
			// success (11), and a missing Message gives an empty string.
			JSONObject jsonObject = new JSONObject(result);
			String Message = jsonObject.optString("Message");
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
			// The handler's 12 case gets either the server's Message text or this exception text,
			// so both arrive as a String in obj.
			Message msg = new Message();
			msg.what = 12;
			msg.obj = e.toString();
			handler.sendMessage(msg);
		}
	}
	/**
	 * 查询开通账户信息
	 * @param baseUrl
	 * @param usercode
	 * @param handler
	 */
	public static void queryPerson(String baseUrl,String usercode,final Handler handler) {
		try {
			BasicNameValuePair usercode_name = new BasicNameValuePair(
					"usercode", usercode);
			// Sends only the usercode and expects one JSON object describing that account.
			String result = StarHttpClient.post(baseUrl, usercode_name);
			// the response carries the password, so its body is not logged
			Log.i("JSON", "Signup return length:" + result.toString().length());
			// Mapping goes by the keys, not the local names: JSON "receiver" lands in setReceiver
			// via the variable username, and JSON "username" lands in setUserName via the variable
			// receiver.
			JSONObject jsonObject = new JSONObject(result);
			String cardtype = jsonObject.optString("cardtype");
			String calltaker = jsonObject.optString("phone");
			String pcode = jsonObject.optString("usercode");
			String username = jsonObject.optString("receiver");
			String id = jsonObject.optString("userid");
			String orgarea = jsonObject.optString("areaid");
			String devicenumber = jsonObject.optString("devicenumber");
			String kind = jsonObject.optString("usertype");
			String psd = jsonObject.optString("password");
			String cardnumber = jsonObject.optString("bankcard");
			String createtime = jsonObject.optString("createtime");
			String receiver = jsonObject.optString("username");
			String bankname = jsonObject.optString("bankname");
			String bankusername = jsonObject.optString("bankusername");
			String taobaousername = jsonObject.optString("taobaousername");
			String area = jsonObject.optString("area");
			String orgarea1 = jsonObject.optString("orgid");
			String idcode = jsonObject.optString("idcode");
			String email = jsonObject.optString("email");
			String address1 = jsonObject.optString("address");
			String taobaocard = jsonObject.optString("taobaocard");
			JSONArray jsons = jsonObject.optJSONArray("actingbrand");
			List<CarInfo> carInfos=new ArrayList<CarInfo>();
			// The null check lets a reply without an actingbrand array give an empty car list
			// instead of an exception.
			for (int i=0;jsons!=null&&i<jsons.length();i++) {
				// Each array element's id becomes the CarInfo value and its name the text, the
				// same shape getStarCars reads.
				JSONObject json = jsons.getJSONObject(i);
				String value = json.optString("id");
				String text =json.optString("name");
				CarInfo carInfo=new CarInfo();
				carInfo.setText(text);
				carInfo.setValue(value);
				carInfos.add(carInfo);
			}
			// Fields absent from the reply arrive as empty strings from optString, so the
			// StarUserInfo holds no null strings from this parse.
			StarUserInfo starUserInfo = new StarUserInfo();
			starUserInfo.setAddress(address1);
			starUserInfo.setAreaId(orgarea);
			starUserInfo.setBankCard(cardnumber);
			starUserInfo.setCardType(cardtype);
			starUserInfo.setDeviceNumber(devicenumber);
			starUserInfo.setEmail(email);
			starUserInfo.setReceiver(username);
			starUserInfo.setTaobaoCard(taobaocard);
			starUserInfo.setUserCode(pcode);
			starUserInfo.setUserIdentityCard(idcode);
			starUserInfo.setUserName(receiver);
			starUserInfo.setUserPhone(calltaker);
			starUserInfo.setUserType(kind);
			starUserInfo.setArea(area);
			starUserInfo.setOrgId(orgarea1);
			starUserInfo.setCreateTime(createtime);
			starUserInfo.setUserId(id);
			starUserInfo.setUserPwd(psd);
			starUserInfo.setBankName(bankname);
			starUserInfo.setBankUserName(bankusername);
			starUserInfo.setTaobaoUserName(taobaousername);
			
			starUserInfo.setCarInfos(carInfos);
			Message msg = new Message();
			// This overload always answers with what 15; the other overload lets the caller pick
			// the code.
			msg.what = 15;
			msg.obj = starUserInfo;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// 92 closes the caller's progress dialog and shows the message
			handler.sendMessage(handler.obtainMessage(92, "连接服务器失败,请稍后重试!"));
		}

	}
	/**
	 * Same request and parsing as the overload above, but the success message uses the caller's
	 * what, so several screens can share one Handler and tell the replies apart.
	 */
	public static void queryPerson(String baseUrl,String usercode,final Handler handler,int what) {
		try {
			BasicNameValuePair usercode_name = new BasicNameValuePair(
					"usercode", usercode);
			String result = StarHttpClient.post(baseUrl, usercode_name);
			// the response carries the password, so its body is not logged
			Log.i("JSON", "Signup return length:" + result.toString().length());
			JSONObject jsonObject = new JSONObject(result);
			String cardtype = jsonObject.optString("cardtype");
			String calltaker = jsonObject.optString("phone");
			String pcode = jsonObject.optString("usercode");
			String username = jsonObject.optString("receiver");
			String id = jsonObject.optString("userid");
			String orgarea = jsonObject.optString("areaid");
			String devicenumber = jsonObject.optString("devicenumber");
			String kind = jsonObject.optString("usertype");
			String psd = jsonObject.optString("password");
			String cardnumber = jsonObject.optString("bankcard");
			String createtime = jsonObject.optString("createtime");
			String receiver = jsonObject.optString("username");
			String bankname = jsonObject.optString("bankname");
			String bankusername = jsonObject.optString("bankusername");
			String taobaousername = jsonObject.optString("taobaousername");
			String area = jsonObject.optString("area");
			String orgarea1 = jsonObject.optString("orgid");
			String idcode = jsonObject.optString("idcode");
			String email = jsonObject.optString("email");
			String address1 = jsonObject.optString("address");
			String taobaocard = jsonObject.optString("taobaocard");
			JSONArray jsons = jsonObject.optJSONArray("actingbrand");
			List<CarInfo> carInfos=new ArrayList<CarInfo>();
			// Reads the car list exactly as the first overload does: id to value, name to text.
			for (int i=0;i<jsons.length();i++) {
				JSONObject json = jsons.getJSONObject(i);
				String value = json.optString("id");
				String text =json.optString("name");
				CarInfo carInfo=new CarInfo();
				carInfo.setText(text);
				carInfo.setValue(value);
				carInfos.add(carInfo);
			}
			StarUserInfo starUserInfo = new StarUserInfo();
			starUserInfo.setAddress(address1);
			starUserInfo.setAreaId(orgarea);
			starUserInfo.setBankCard(cardnumber);
			starUserInfo.setCardType(cardtype);
			starUserInfo.setDeviceNumber(devicenumber);
			starUserInfo.setEmail(email);
			starUserInfo.setReceiver(username);
			starUserInfo.setTaobaoCard(taobaocard);
			starUserInfo.setUserCode(pcode);
			starUserInfo.setUserIdentityCard(idcode);
			starUserInfo.setUserName(receiver);
			starUserInfo.setUserPhone(calltaker);
			starUserInfo.setUserType(kind);
			starUserInfo.setArea(area);
			starUserInfo.setOrgId(orgarea1);
			starUserInfo.setCreateTime(createtime);
			starUserInfo.setUserId(id);
			starUserInfo.setUserPwd(psd);
			starUserInfo.setBankName(bankname);
			starUserInfo.setBankUserName(bankusername);
			starUserInfo.setTaobaoUserName(taobaousername);
			starUserInfo.setCarInfos(carInfos);
			Message msg = new Message();
			// Only the success code changes; a failure is still sent as 92 with the fixed text.
			msg.what = what;
			msg.obj = starUserInfo;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// 92 closes the caller's progress dialog and shows the message
			handler.sendMessage(handler.obtainMessage(92, "连接服务器失败,请稍后重试!"));
		}

	}

	/**
	 * 获取星云车型List
	 * @param baseUrl
	 * @param handler
	 * @param what
	 */
	public static void  getStarCars(String baseUrl,Handler handler,int what){
		// The list is built before the try but sent only when the whole parse succeeds; a partial
		// list is never delivered.
		List<CarInfo> carInfos=new ArrayList<CarInfo>();
		try {
			String result = StarHttpClient.post(baseUrl);
			Log.i("JSON", "star cars:" + result.toString());
			// The reply must be a top-level JSON array; an empty array still sends an empty list
			// with the caller's what.
			JSONArray jsons = new JSONArray(result);
			for(int i=0;i<jsons.length();i++){
				JSONObject json = jsons.getJSONObject(i);
				CarInfo carInfo=new CarInfo();
				String value = json.optString("id");
				String text=json.optString("name");
				carInfo.setText(text);
				carInfo.setValue(value);
				carInfos.add(carInfo);
			}
			Message msg = new Message();
			msg.what = what;
			msg.obj = carInfos;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// 92 closes the caller's progress dialog and shows the message
			handler.sendMessage(handler.obtainMessage(92, "连接服务器失败,请稍后重试!"));
		}
		
	}
	
	
	/**
	 * Fetches a jid list from url for this user and a usercode list from url2, then sends what 200
	 * with a map holding "friendlist", the usercodes not yet present as jids, and "dellist", the
	 * jids with no matching usercode. Example: url2 gives usercodes A and B, url gives
	 * getJidByName(B) and getJidByName(C); friendlist gets getJidByName(A), dellist gets
	 * getJidByName(C).
	 */
	public static void addFriend(final String url,final String url2,String userCode,final Handler handler){
		Message msg=new Message();
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> dellist=new ArrayList<Map<String, Object>>();
		// map2 is the single object sent in obj; its two values are the plain ArrayLists built
		// below.
		Map<String, Object> map2=new ConcurrentHashMap<String, Object>();
		try {
			BasicNameValuePair usercode = new BasicNameValuePair("usercode", userCode);
			Log.i("ht----", "userCode=="+userCode);
			String result = StarHttpClient.post(url,
					usercode);
			Log.i("ht-------", "addFriend==" + result);
			// The first reply must be a JSON array whose objects carry a "jid" key.
			JSONArray jsons =  new JSONArray(result);
		
			String result2 = StarHttpClient.post(url2);
			// The second reply must be a JSON array whose objects carry a "usercode" key, turned
			// into a jid by StringUtil.getJidByName before any comparison.
			JSONArray jsons2 = new JSONArray(result2);
			//解析数据1
			for(int i=0;i<jsons2.length();i++){
				JSONObject json2 = jsons2.getJSONObject(i);
				String jid = json2.optString("usercode");
				// With no jids from url, each usercode is added without an emptiness check and
				// without a nickname entry.
				if(jsons.length()==0){
					Map<String, Object> map=new ConcurrentHashMap<String, Object>();
					map.put("jid", StringUtil.getJidByName(jid));
					list.add(map);
				}else{
					boolean exists=false;
					for(int j=0;j<jsons.length();j++){
						JSONObject json1 = jsons.getJSONObject(j);
				        String jidStr=json1.optString("jid");
				        if(ConstantUtil.isNotEmpty(jid)&&ConstantUtil.isNotEmpty(jidStr)){
				        	if(StringUtil.getJidByName(jid).equals(jidStr)){
				        		exists=true;
				        	}
				        }
					}
					// A usercode is added only when no jid matched it and it is not empty; its
					// nickname is set to the same jid string.
					if(!exists&&ConstantUtil.isNotEmpty(jid)){
			        	Map<String, Object> map=new ConcurrentHashMap<String, Object>();
			        	map.put("jid", StringUtil.getJidByName(jid));
			        	map.put("nickname", StringUtil.getJidByName(jid));
			        	list.add(map);
					}
				}
			}
			//解析数据2
			if(jsons.length()>0){
				// Second pass in the other direction: each jid from url is checked against every
				// converted usercode.
				for(int j=0;j<jsons.length();j++){
					JSONObject json1 = jsons.getJSONObject(j);	
			        String jidStr=json1.optString("jid");
			        
					// With no usercodes from url2, every jid from url goes to dellist, empty ones
					// included.
					if(jsons2.length()==0){
						Map<String, Object> map=new ConcurrentHashMap<String, Object>();
						map.put("jid", jidStr);
						dellist.add(map);
					}else{
						boolean found=false;
						for(int i=0;i<jsons2.length();i++){
							JSONObject json2 = jsons2.getJSONObject(i);
							String jid = json2.optString("usercode");
					        if(ConstantUtil.isNotEmpty(jidStr)&&ConstantUtil.isNotEmpty(jid)){
					        	if(jidStr.equals(StringUtil.getJidByName(jid))){
					        		found=true;
					        	}
					        }
						}
						// An empty jid is never put in dellist in this branch, even when
						// unmatched.
						if(!found&&ConstantUtil.isNotEmpty(jidStr)){
				        	Map<String, Object> map=new ConcurrentHashMap<String, Object>();
				        	map.put("jid",jidStr);
				        	dellist.add(map);
						}
					}
		        				        				        
				}
			}
			// drop entries from dellist whose jid is also in list
			if(dellist.size()>0 && list.size()>0){
				// Removing at i shifts the next entry into slot i, so i-- makes the outer loop
				// test that slot again instead of skipping it; break stops scanning list for the
				// removed entry. ConstantUtil.toString wraps both sides, so the values are
				// compared as strings.
				for(int i=0;i<dellist.size();i++){
					for(int j=0;j<list.size();j++){
						if(ConstantUtil.toString(dellist.get(i).get("jid")).equals(ConstantUtil.toString(list.get(j).get("jid")))){
							dellist.remove(i);
							i--;
							break;
						}
					}
				}
			}
			
			// Any jid left in dellist is absent from friendlist, so a receiver sees no jid in
			// both.
			map2.put("friendlist", list);
			map2.put("dellist", dellist);
			msg.obj=map2;
			msg.what=200;
			// The reply is posted 2000 ms later rather than at once, so the 200 case runs two
			// seconds after the lists are ready.
			handler.sendMessageDelayed(msg, 2000);
		} catch (Exception e) {
			// Any network or JSON failure sends no partial lists; the handler gets only the 92
			// message.
			e.printStackTrace();
			// 92 closes the caller's progress dialog and shows the message
			handler.sendMessage(handler.obtainMessage(92, "连接服务器失败,请稍后重试!"));
		}	
	}
}
