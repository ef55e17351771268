/*
 * Posts account forms to a server and turns each JSON reply into an Android Message for the
 * caller's Handler. The forms cover sign-up, child accounts, activation, login, openid lookup,
 * password checks and changes, and the area list. Each method builds name-value pairs and sends
 * them with StarHttpClient.post. It then parses the reply, picks a what code, and puts the
 * server's Message text or parsed objects in obj. Exceptions at any step are caught and reported
 * through a failure code, and the methods share no state.
 */
package com.gartetro.battery.star.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method is static and returns nothing. Results reach the caller only as a what/obj pair on
 * the given Handler, sent from the try on success or from the catch on failure.
 */
public class LoginOrSignUpManager extends SortJsonBase{
	
	 /*注册下级用户 post user数据
	 *fatherusercode, usercode, password, username, phone, areaId*/
	public static void signUpChild(String url,String fcode,String ccode,String pwd,String cname,String cphone,String childText,Handler mHandler){
		// Reply codes: what 101 when IsError is false, and 102 when it is true or anything throws.
		// obj holds the server's Message text, or "" on failure.
		try {
			NameValuePair fat=new BasicNameValuePair("fatherusercode", fcode);
			NameValuePair child=new BasicNameValuePair("usercode", ccode);
			NameValuePair password=new BasicNameValuePair("password", pwd);
			NameValuePair childName=new BasicNameValuePair("username", cname);
			NameValuePair phone=new BasicNameValuePair("phone", cphone);
			NameValuePair areaId=new BasicNameValuePair("areaId", childText);
			String rsult=StarHttpClient.post(url,fat, child, password, childName, phone,areaId);
			
			Log.i("JSON", "Signup child return:"+rsult.toString());
			// A body that is not a JSON object throws here and goes to the catch. optBoolean gives
			// false when "IsError" is absent, so a reply like {"Message":"ok"} counts as success.
			// optString gives "" for a missing Message.
			JSONObject obj=new JSONObject(rsult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=102;
			}else{
				msg.what=101;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(102, ""));
		}
	; 
	
	}
	public static void signUp(String url,StarUserInfo userInfo,Handler mHandler){
		// Reply handling matches signUpChild, but with what 1 for success and 2 for an error or
		// any exception.
		try {
			NameValuePair usercode=new BasicNameValuePair("usercode", userInfo.getUserCode());
			NameValuePair username=new BasicNameValuePair("username", userInfo.getUserName());
			NameValuePair password=new BasicNameValuePair("password", userInfo.getUserPwd());
			NameValuePair phone=new BasicNameValuePair("phone", userInfo.getUserPhone());
			NameValuePair idcode=new BasicNameValuePair("idcode", userInfo.getUserIdentityCard());
			NameValuePair areaid=new BasicNameValuePair("areaid", userInfo.getAreaId());
			NameValuePair devicenumber=new BasicNameValuePair("devicenumber", userInfo.getDeviceNumber());
			// The value of each CarInfo is joined with commas. Values "A" and "B" build "A,B,",
			// and the trailing comma is then cut to give "A,B".
			String actingbrands = "";
			if(userInfo.getCarInfos()!=null){
				for (CarInfo car : userInfo.getCarInfos()) {
					actingbrands += car.getValue()+",";
				}
				// The size check keeps substring off the empty string. There length()-1 would be
				// -1 and throw, so an empty car list sends actingbrand as "".
				if(userInfo.getCarInfos().size()>0){
					actingbrands = actingbrands.substring(0,actingbrands.length()-1);
				}
			}
			NameValuePair actingbrand=new BasicNameValuePair("actingbrand", actingbrands);
			// Only the pairs passed here reach the server. The field names must match what it
			// expects, e.g. "areaid" here but "areaId" in signUpChild.
			String rsult=StarHttpClient.post(url,usercode, username,password, phone,areaid,devicenumber,actingbrand);
			
			Log.i("JSON", "Signup return:"+rsult.toString());
			
			JSONObject obj=new JSONObject(rsult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=2;
			}else{
				msg.what=1;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(2, ""));
		}
	; 
	
	}
	/*
	 * {"Message":"xxxxxx","IsError":true/false}
	 * */
	public static void activateAccount(String url,String usercode,String validatecode,String qqopenid,String wxopenid,Handler mHandler){
		// The codes run the other way from most methods here: 4 means success, and 3 means an
		// error or any exception.
		try {
			NameValuePair usercode_=new BasicNameValuePair("usercode", usercode);
			NameValuePair validatecode_=new BasicNameValuePair("validatecode", validatecode);
			String rsult = null;
			// At most one openid is sent, and a non-empty qqopenid takes priority over wxopenid.
			// With neither set, only usercode and validatecode are posted.
			if(!ConstantUtil.isEmpty(qqopenid)){
				NameValuePair qqopenid_=new BasicNameValuePair("qqopenid", qqopenid);
				rsult=StarHttpClient.post(url,usercode_, validatecode_,qqopenid_);
			}else if(!ConstantUtil.isEmpty(wxopenid)){
				NameValuePair wxopenid_=new BasicNameValuePair("wxopenid", wxopenid);
				rsult=StarHttpClient.post(url,usercode_, validatecode_, wxopenid_);
			}else{
				rsult=StarHttpClient.post(url,usercode_, validatecode_);
			}
			
			Log.i("JSON", "Signup return:"+rsult.toString());
			
			JSONObject obj=new JSONObject(rsult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=3;
			}else{
				msg.what=4;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(3, ""));
		}
	; 
	
	}
	
	/*登陆*/
	public static void login(String url,StarUserInfo userInfo,Handler mHandler){
		// msg is created before the try so the catch can reuse it. An exception sends what 66 with
		// obj left null. A server-reported error sends 6 with the Message text, and success sends
		// 5.
		Message msg = new Message();
		try {
			NameValuePair usercode=new BasicNameValuePair("usercode", userInfo.getUserCode());
			NameValuePair password=new BasicNameValuePair("password", userInfo.getUserPwd());
			NameValuePair devicenumber=new BasicNameValuePair("devicenumber", userInfo.getDeviceNumber());
			String rsult = null;
			// The openid priority is the same as in activateAccount: qq first, then wx, else the
			// plain three-field login.
			if(!ConstantUtil.isEmpty(userInfo.getQqopenid())){
				NameValuePair qqopenid=new BasicNameValuePair("qqopenid", userInfo.getQqopenid());
				rsult=StarHttpClient.post(url,usercode, password,devicenumber,qqopenid);
			}else if(!ConstantUtil.isEmpty(userInfo.getWxopenid())){
				NameValuePair wxopenid=new BasicNameValuePair("wxopenid", userInfo.getWxopenid());
				 rsult=StarHttpClient.post(url, usercode, password,devicenumber,wxopenid);
			}else{
				rsult=StarHttpClient.post(url,usercode, password,devicenumber);
			}

			Log.i("JSON", "Signup return:"+rsult.toString());
			
			JSONObject obj=new JSONObject(rsult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			
			if(iserrror){
				msg.what=6;
			}else{
				msg.what=5;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=66;
			mHandler.sendMessage(msg);
		}
	; 
	
	}
	/*用微信授权code换取openid*/
	public static void getWxopenid(String url,String appid,String secret,String code,String grant_type,Handler mHandler){
		// Exchanges an authorization code for an openid and sends 1568 with the "openid" string.
		// optString makes that "" when the reply has no openid, so 1568 arrives then too and
		// callers must check for an empty value. Any exception sends 1569 with null obj.
		Message msg = new Message();
		try {
			NameValuePair appidKey=new BasicNameValuePair("appid", appid);
			NameValuePair secretKey=new BasicNameValuePair("secret", secret);
			NameValuePair codeKey=new BasicNameValuePair("code", code);
			NameValuePair grant_typeKey=new BasicNameValuePair("grant_type", grant_type);
			String rsult=StarHttpClient.post(url,appidKey, secretKey,codeKey,grant_typeKey);
			JSONObject obj=new JSONObject(rsult);
			String openid = obj.optString("openid");
			msg.what = 1568;
			msg.obj = openid;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=1569;
			mHandler.sendMessage(msg);
		}
	; 
	
	}
	
	
	/*根据微信或qq获取的对应的openid检查同步云端数据，有数据则登录*/
	public static void thirdlogin(String url,StarUserInfo userInfo,Handler mHandler){
		// Looks up the account bound to an openid. 88 carries a new StarUserInfo filled with the
		// reply's usercode, password and devicenumber. 44 carries an empty StarUserInfo when no
		// usercode comes back.
		Message msg = new Message();
		try {
			String ressult= null;
			// qq takes priority over wx. If both openids are empty, ressult stays null and the
			// toString call in the log line throws a NullPointerException. The catch then sends 44
			// with null obj, not an empty StarUserInfo.
			if(ConstantUtil.isNotEmpty(userInfo.getQqopenid())){
				NameValuePair qqopenid=new BasicNameValuePair("qqopenid", userInfo.getQqopenid());
				ressult=StarHttpClient.post(url,qqopenid);
			}else if(ConstantUtil.isNotEmpty(userInfo.getWxopenid())){
				NameValuePair wxopenid=new BasicNameValuePair("wxopenid", userInfo.getWxopenid());
				ressult=StarHttpClient.post(url,wxopenid);
			}
			
		
			// the response carries the password, so its body is not logged
			Log.i("JSON", "Signup return received:"+(ressult.toString().length()));
			JSONObject obj=new JSONObject(ressult);
			
			StarUserInfo uinfo = new StarUserInfo();
			// An empty or missing "usercode" marks an openid with no bound account. The password
			// and devicenumber fields are only read when a usercode exists.
			if(ConstantUtil.isEmpty(obj.optString("usercode"))){
				msg.what = 44;
			}else {
				msg.what = 88;
				uinfo.setUserCode(obj.optString("usercode"));
				uinfo.setUserPwd(obj.optString("password"));
				uinfo.setDeviceNumber(obj.optString("devicenumber"));
			}
			msg.obj=uinfo;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=44;
			mHandler.sendMessage(msg);
		}
	; 
	
	}
	
/*验证码验证
 *手机号和用户名
 *param usercode
 *param phone
 *param username
 *{"Message":"xxxxxx","IsError":true/false}*/
	
	public static void validatePwd(String url,StarUserInfo userInfo,Handler mHandler){
		// Sends usercode, phone and username so the server can check that they belong together.
		// The reply gives what 7 on success and 8 on an error or any exception.
		try {
			NameValuePair usercode=new BasicNameValuePair("usercode", userInfo.getUserCode());
			NameValuePair phone=new BasicNameValuePair("phone", userInfo.getUserPhone());
			NameValuePair username=new BasicNameValuePair("username", userInfo.getUserName());
			String ressult=StarHttpClient.post(url,usercode, phone,username);
			Log.i("JSON", "Signup return:"+ressult.toString());
			JSONObject obj=new JSONObject(ressult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=8;
			}else{
				msg.what=7;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(8, ""));
		}
	; 
	
	}
	
	/*修改用户密码
	 *param usercode
	 *param password
	 *{"Message":"xxxxxx","IsError":true/false}*/
	public static void changePwd(String url,StarUserInfo userInfo,Handler mHandler){
		// The new password is whatever userInfo.getUserPwd() holds when called. The reply gives
		// what 9 on success and 10 on an error or any exception.
		try {
			NameValuePair usercode=new BasicNameValuePair("usercode", userInfo.getUserCode());
			NameValuePair password=new BasicNameValuePair("password", userInfo.getUserPwd());
			String ressult=StarHttpClient.post(url,usercode, password);
			
			Log.i("JSON", "Signup return:"+ressult.toString());
			JSONObject obj=new JSONObject(ressult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=10;
			}else{
				msg.what=9;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(10, ""));
		}
	; 
	
	}

	/*获取区域列表
	 * [{"id":1, "text": "中国", "pid": "0","children":[{"id":2,"text":"辽宁","pid":"1","children":[{"id":3,"text":"沈阳","pid":"2"}]}]}
	 * ,{"id":3, "text": "印度", "pid": "0","children":[{"id":4,"text":"ss","pid":"3","children":[{"id":3,"text":"sdd","pid":"4"}]}]}]
	*/
	public static void getArea(String url,Handler mHandler){
		// Builds a three-level tree of country, province and city from the nested "children"
		// arrays. Each parent gets a LinkedHashMap with a single entry keyed by its own text: a
		// country with text "X" gets {"X": [its provinces]}. Success and failure both send what
		// 13, and failure sends an empty list.
		List<AreaBean> countryInfos = new ArrayList<AreaBean>();
		try {
			
			String ressult=StarHttpClient.post(url);
			
			Log.i("JSON", "Signup return:"+ressult.toString());
			JSONArray responseArray=new JSONArray(ressult);
			//{"id":"1","text":"中国","pid":"0","children":[]}
			for (int i = 0; i < responseArray.length(); i++) {
				AreaBean countryInfo = new AreaBean();
				JSONObject countryJSON = responseArray.getJSONObject(i);
				String countryid = countryJSON.optString("id");
				String countryText = countryJSON.optString("text");
				String pid = countryJSON.optString("pid");
				countryInfo.setPid(pid);
				countryInfo.setId(countryid);
				countryInfo.setText(countryText);
				List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
				System.out.println("country text is "+countryText);
				JSONArray provinceArray = countryJSON.optJSONArray("children");
				// optJSONArray returns null when a country has no "children" array, and length()
				// then throws. The catch sends an empty list in place of the whole tree.
				System.out.println("province size is "+provinceArray.length());
				for (int j = 0; j < provinceArray.length(); j++) {
					AreaBean provinceInfo = new AreaBean();
					List<AreaBean> cityInfos = new ArrayList<AreaBean>();
					JSONObject provinceJSON = provinceArray.getJSONObject(j);
					String provinceid = provinceJSON.optString("id");
					String provinceText = provinceJSON.optString("text");
					String provincepid = provinceJSON.optString("pid");
					System.out.println("province text is "+provinceText);
					provinceInfo.setId(provinceid);
					provinceInfo.setText(provinceText);
					provinceInfo.setPid(provincepid);
					JSONArray cityArray = provinceJSON.optJSONArray("children");
					// A province without a "children" array is still added to the list, but
					// setChildren is never called on it.
					if(cityArray!=null){
						for (int k = 0; k < cityArray.length(); k++) {
							// optJSONObject returns null for an entry that is not an object, so
							// the optString below would throw and send the empty-list failure.
							JSONObject cityjson = cityArray.optJSONObject(k);
							String cityid = cityjson.optString("id");
							String cityText = cityjson.optString("text");
							System.out.println("city text is "+cityText);
							String citypid = cityjson.optString("pid");
							AreaBean cityInfo = new AreaBean();
							cityInfo.setId(cityid);
							cityInfo.setPid(citypid);
							cityInfo.setText(cityText);
							cityInfos.add(cityInfo);
						}
						LinkedHashMap<String,List<AreaBean>> cityMap = new LinkedHashMap<String, List<AreaBean>>();
						cityMap.put(provinceText, cityInfos);
						provinceInfo.setChildren(cityMap);
					}
					provinceInfos.add(provinceInfo);
				}
				// The map is built after the province loop so the single entry holds the complete
				// province list for this country.
				LinkedHashMap<String,List<AreaBean>> provinceMap = new LinkedHashMap<String, List<AreaBean>>();
				provinceMap.put(countryText, provinceInfos);
				countryInfo.setChildren(provinceMap);
				countryInfos.add(countryInfo);
			
			}
			Message msg=new Message();		
			msg.what=13;			
			msg.obj=countryInfos;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(13, new ArrayList<AreaBean>()));
		}
	; 
	
	}
	
	/*判断是否注册
	 *param usercode
	 * {"Message":"xxxxxx","IsError":true/false}*/
	public static void registering(String url, String usercode, Handler mHandler){
		// Asks whether usercode is already registered. The reply gives what 71 when IsError is
		// false and 72 when it is true or anything throws. obj is the Message text, or "" on
		// failure.
		try {
			NameValuePair usercode_=new BasicNameValuePair("usercode", usercode);
			String ressult = StarHttpClient.post(url, usercode_);
			Log.i("JSON", "Signup return:" + ressult.toString());
			JSONObject obj = new JSONObject(ressult);
			String message = obj.optString("Message");
			boolean iserrror = obj.optBoolean("IsError");
			Message msg = new Message();
			if (iserrror) {
				msg.what = 72;
			} else {
				msg.what = 71;
			}
			msg.obj = message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(72, ""));
		}
	}
	
	/*获取下级用户信息
	 * param usercode
	 * [{"id":4,"text":"usercode 1","pid":3},{"id":5,"text":"usercode 2","pid":3},{"id":6,"text":"usercode 3","pid":3}]
	 * 没有下级用户，返回[]*/
	public static void queryChildAccounts(String url ,String usercode,Handler mHandler){
		// Each element of the reply array becomes a StarUserInfo, with id mapped to userId, text
		// to userName and pid to pid. A reply of [] gives an empty list. Success and failure both
		// send what 1001, and failure sends an empty list.
		try {
			List<StarUserInfo> userInfos = new ArrayList<StarUserInfo>();
			NameValuePair usercode_=new BasicNameValuePair("usercode", usercode);
			String ressult = StarHttpClient.post(url, usercode_);
			System.out.println("query child return:"+ressult.toString());
			Log.i("JSON", "query child return:"+ressult.toString());
			JSONArray jsonArray = new JSONArray(ressult);
			for (int i = 0; i < jsonArray.length(); i++) {
				StarUserInfo userInfo = new StarUserInfo();
				JSONObject json = jsonArray.getJSONObject(i);
				String id = json.optString("id");
				String text = json.optString("text");
				String pid = json.optString("pid");
				userInfo.setUserId(id);
				userInfo.setUserName(text);
				userInfo.setPid(pid);
				userInfos.add(userInfo);
			}
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = userInfos;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(1001, new ArrayList<StarUserInfo>()));
		}
	}

	/*删除下级用户信息  
	 * param usercode  -> 用户名
	 * param usercode2 -> 被删除的下级用户名
	 * {"Message":"xxxxxx","IsError":true/false}*/
	public static void deleteChild(String url,String userCode,String childUserCode,Handler mHandler){
		// The parent account goes in the "usercode" field and the child to delete in "usercode2".
		// The local variable names run the other way. The reply gives what 81 on success and 82 on
		// an error or any exception.
		try {
			NameValuePair userCode2=new BasicNameValuePair("usercode", userCode);
			NameValuePair user=new BasicNameValuePair("usercode2", childUserCode);
			String ressult=StarHttpClient.post(url,userCode2, user);
			
			Log.i("JSON", "deletet return:"+ressult.toString());
			
			JSONObject obj=new JSONObject(ressult);
			String message=obj.optString("Message");
			boolean iserrror=obj.optBoolean("IsError");
			Message msg=new Message();		
			if(iserrror){
				msg.what=82;
			}else{
				msg.what=81;
			}
			msg.obj=message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(82, ""));
		}
	}
	
}
