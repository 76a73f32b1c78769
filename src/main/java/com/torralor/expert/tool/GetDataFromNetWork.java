/*
 * Wraps HTTP POST calls to the passport, VIP and expert servers and turns their JSON replies into
 * keys, user info or a 0/1 success flag. The shared instance is created on first use. The key
 * methods strip whitespace and single-element array brackets before parsing. Keys from the VIP
 * server go through ConvertKey.getTrueKey. The expert decipher key and the post-view key are built
 * locally without a request.
 */
package com.torralor.expert.tool;

import com.torralor.expert.model.UserInfo;
import com.torralor.expert.model.UserInfo_User;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EHttpUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

//定义向网络请求数据
public class GetDataFromNetWork {
	private static GetDataFromNetWork instance;

	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object.
	 */
	public static GetDataFromNetWork getInstance(){
		//判断是否有一个实例，或者之前已经存在了一个唯一的实例
		if(instance == null){
			instance = new GetDataFromNetWork();
		}
		return instance;
	}

	//获取当前用户的userinfo,检测有没有被挤号
	public  UserInfo expertAfterKickBeforeKey(String userid) throws Exception {
		String url =   EConsts.PASSPORT_ADDRESS+ "/index.php/api/userinfo?operate=getuserloginkey&format=json";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("userid", userid);
		String jsonData = EHttpUtil.queryStringForPost(url,parameter,"UTF-8");
		// A null reply becomes "", which the JSONObject constructor rejects with a JSONException,
		// so the caller sees an exception rather than an empty UserInfo.
		if(jsonData ==null){
			jsonData = "";
		}else{
			jsonData = jsonData.trim();
		}
		JSONObject json = new JSONObject(jsonData);
		UserInfo userinfo = new UserInfo();
		userinfo.setFlag(json.getInt("flag"));
		userinfo.setInfo(json.getString("info"));
		// The data is attached only when the "data" string has non-blank text; otherwise getData()
		// stays unset, which KeyTools treats as failure.
		if(json.getString("data")!=null&&json.getString("data").trim().length()>0){
			userinfo.setData(new UserInfo_User());
			userinfo.getData().setUniqueKey(json.getString("data"));
		}
		return userinfo;
	}

	// 获取VIP分组的userInfo信息
	public String vipGroupAfterKickBeforeKey(String userid) throws Exception {
		String url = EConsts.VIP_ADDRESS + "/system/LiveKey?optype=1";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("userid", userid);
		String jsonData = EHttpUtil.queryStringForPost(url, parameter, "UTF-8");
		if (jsonData == null) {
			jsonData = "";
		} else {
			jsonData = jsonData.trim();
		}
		// 判断json数据格式，截取前后中括号
		if (jsonData.charAt(0) == '[' && jsonData.charAt(jsonData.length() - 1) == ']') {
			jsonData = jsonData.substring(1, jsonData.length() - 1);
		}
		JSONObject json = new JSONObject(jsonData);
		return ConvertKey.getInstance().getTrueKey(json.getString("uniqueKey"));
	}

	//专家判断是否被踢掉获取解密的密钥
	public String expertDecipherKey(String userid) throws Exception{
		Random r = new SecureRandom();
		char[] keys = new char[8];
		for (int i = 0; i < keys.length; i++) {
			// 32 + 96 * a value in [0, 1) truncates to a code point from 32 to 127, giving 8
			// random characters before getFalseKey converts them.
			keys[i] = (char) (32+ 96 * r.nextDouble());
		}
		return ConvertKey.getInstance().getFalseKey(new String(keys));
	}

	//VIP是否被T掉获取解密的密钥
	public String vipGroupDecipherKey(String userid) throws Exception{
		String url = EConsts.VIP_ADDRESS + "/system/LiveKey?optype=2";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("userid", userid);
		String jsonData = EHttpUtil.queryStringForPost(url, parameter ,"UTF-8");
		if (jsonData == null) {
			jsonData = "";
		} else {
			jsonData = jsonData.trim();
		}
		if (jsonData.charAt(0) == '[' && jsonData.charAt(jsonData.length() - 1) == ']') {
			jsonData = jsonData.substring(1, jsonData.length() - 1);
		}
		JSONObject json = new JSONObject(jsonData);
		return ConvertKey.getInstance().getTrueKey(json.getString("uniqueKey"));
	}

	//发言时获取所需的秘钥
	public String vipGroupPostViewerKey(String url) throws Exception {
		String vipPostViewKey = null;
		if (url == null) {
			url = "";
		} else {
			url = url.trim();
		}

		// Only a URL ending in "/digits,digits" with 1 to 8 digits on each side yields a key; any
		// other URL returns null.
		if (url.matches(".*(\\/\\d{1,8},\\d{1,8})$")) {
			String[] url_args = url.substring(url.lastIndexOf("/") + 1).split(",");
			url_args[0] = new StringBuffer(url_args[0]).reverse().toString();
			// Example: ".../123,45" reverses to "321" and "54", which join to "32154".
			url_args[0] += new StringBuffer(url_args[1]).reverse();
			if (url_args[0].length() > 8) {
				url_args[0] = url_args[0].substring(0, 8);
			} else {
				// Pads short results with zeros to exactly 8 characters, so "32154" becomes
				// "32154000"; results longer than 8 are cut to the first 8.
				url_args[0] += new StringBuffer("00000000").substring(0, 8 - url_args[0].length());
			}
			vipPostViewKey = url_args[0];
		}
		return vipPostViewKey;
	}

	// 向服务器注册用户
	public  int registMyId( int isLogin) throws Exception {
		int flag = 0;
		// Sends nothing and returns 0 unless a user is logged in and a non-blank regId exists.
		if(EConsts.USERINFO!=null&&EConsts.regId!=null&&EConsts.regId.trim().length()!=0){
			String url = EConsts.EXPERT_ADDRESS + "/gold/recordExpert.html";
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("userId", EConsts.USERINFO.getData().getUserid());
			parameter.put("sessionid", EConsts.regId);
			// isLogin is sent as its decimal text under the "island" parameter.
			parameter.put("island", isLogin + "");
			parameter.put("extras", "");
			String jsonData = EHttpUtil.queryStringForPost(url,parameter,"UTF-8");
			JSONObject json = new JSONObject(jsonData);
			// Returns 1 only when the reply's "flag" is exactly "成功"; a reply missing "flag"
			// throws a JSONException.
			if (json.getString("flag").equals("成功")) {
				flag = 1;
			}
		}
		return flag;
	}

	// 更新当前用户对应的专家
	public  int updateMyExpert(int expertId) throws Exception {
		// Same contract as registMyId: 0 without a logged-in user, 1 only on a "成功" flag.
		int flag = 0;
		if(EConsts.USERINFO!=null){
			String url = EConsts.EXPERT_ADDRESS + "/gold/updateExpert.html";
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("userId", EConsts.USERINFO.getData().getUserid());
			parameter.put("expertId", expertId + "");
			String jsonData = EHttpUtil.queryStringForPost(url,parameter,"UTF-8");
			JSONObject json = new JSONObject(jsonData);
			if (json.getString("flag").equals("成功")) {
				flag = 1;
			}
		}
		return flag;
	}
}
