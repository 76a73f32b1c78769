/*
 * Wraps every server call the app makes for login, expert lists, posts, questions, comments, live
 * messages, private messages and payment records, and turns each HTTP response into model objects
 * or a status value. Most methods choose one of two endpoints by comparing userType with
 * EConsts.VIP or EConsts.GOLD. They post the map through EHttpUtil, cut the JSON array or object
 * out of the body with getJsonData, and hand it to Gson. A parse failure becomes null, 0 or an
 * empty string instead of an exception. Login paths share getUserLoginInfo, which attaches a head
 * bitmap and message counts, and the message methods write refreshed counts into the shared
 * EConsts.USERINFO, so a user must be logged in before those and before the "my experts" splits
 * are called.
 */
package com.torralor.expert.inter.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.model.ArticleDetailInfo;
import com.torralor.expert.model.BuyExpertInfo;
import com.torralor.expert.model.CommentInfo;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.model.ExpertThemeInfo;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.model.MemberThemeInfo;
import com.torralor.expert.model.MessageDetailInfo;
import com.torralor.expert.model.MessageInfo;
import com.torralor.expert.model.MyExpertInfo;
import com.torralor.expert.model.PayRecordResponse;
import com.torralor.expert.model.QuizInfo;
import com.torralor.expert.model.ResultInfo;
import com.torralor.expert.model.SearchExpertInfo;
import com.torralor.expert.model.SubjectInfo;
import com.torralor.expert.model.UserInfo;
import com.torralor.expert.model.UserInfo_Info;
import com.torralor.expert.tool.Des2;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EHttpUtil;
import com.torralor.expert.util.EUtil;
import com.torralor.expert.util.MD5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app内，url请求和解析请求的对外统一出口
 */
public class EParseDataImpl implements EParseData {
	
	/**
	 * Read only by getUrlOrLoaclBitmap when no head URL is given. Instances built with the
	 * no-argument constructor leave it null, so they must not reach that fallback.
	 */
	private Context context;

	/**
	 * Writes an error-level log line and swallows any exception the logging call throws, so
	 * logging does not abort a request.
	 */
	public void Log(String tag, String msg) {
		 try {
			 Log.e(tag, msg);
		 } catch (Exception e) {
		 }
	}

	public EParseDataImpl() {

	}

	/**
	 * Use this constructor whenever a result may need the bundled default head image.
	 */
	public EParseDataImpl(Context context) {
		this.context = context;
	}

	/**
	 * Password login. A flag of 111 in the parsed reply marks success, and only then are the head
	 * bitmap and message counts fetched and attached to the same object. A reply Gson cannot parse
	 * returns null at once, and a reply that parses to null also comes back as null without
	 * further calls.
	 */
	@Override
	public UserInfo getUserInfo(HashMap<String, String> hashMap) {
		UserInfo userInfo = null;
		String jsonData;
		jsonData = EHttpUtil.queryStringForPost(EConsts.PASSPORT_ADDRESS
				+ "/index.php/userlogin/applogin?platform=1&channel=17&act=login",
				hashMap, "UTF-8");
		Gson gson = new Gson();
		try {
			userInfo = gson.fromJson(jsonData, UserInfo.class);
		} catch (Exception e) {
			return userInfo;
		}
		if(null!=userInfo&&userInfo.getFlag() == 111) {
			getUserLoginInfo(userInfo);
		}
		return userInfo;
	}
	
	/**
	 * Asks the passport server for the user's total and unread message counts and returns the raw
	 * body, which callers parse for the "total" and "unread" strings. The request carries the user
	 * id as "uid" and, as "key", an MD5 of the user id joined to a fixed suffix.
	 */
	private String getUserMsgCount(String userid) {
		String url = EConsts.PASSPORT_ADDRESS
				+ "/api/msginfo/getusermsgcount?";
		Log(" ** EParseDataImpl* getUserMsgCount ", " 获取专家总数 --url- " + url);
		String key = MD5.toMD5(userid + "MSG_KEY_SALT_PLACEHOLDER");
		HashMap<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("uid", userid);
		tmpMap.put("key", key);	
		return EHttpUtil.queryStringForPost(url, tmpMap, "UTF-8");
	}

	/**
	 * Latest posts list. The VIP and GOLD branches pick the endpoint; any other userType leaves
	 * url empty, and the outcome then depends on EHttpUtil. An empty body returns null without
	 * parsing, and any exception from cutting or parsing also returns null.
	 */
	@Override
	public LinkedList<SubjectInfo> getSubjectData(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		LinkedList<SubjectInfo> subjectInfo = null;
		// VIP相关
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/indexpost?";
		}
		// 金股相关
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/latestExpertPostForAnd.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<SubjectInfo>>() {
				}.getType();
				Gson gson = new Gson();
				subjectInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				e.printStackTrace();
				subjectInfo = null;
			}
		}
		return subjectInfo;
	}
	
	/**
	 * Cuts the JSON payload out of a wrapped server reply. Type 0 keeps everything from the first
	 * "[" up to but not including the last "}", so {"flag":1,"data":[{"id":2}]} becomes
	 * [{"id":2}]. Type 1 keeps what lies between the first "[" and the last "]", so
	 * {"data":[{"id":2}]} becomes {"id":2}, a single object. A body lacking these characters makes
	 * substring throw, which every caller catches and turns into a null result; any other type
	 * returns an empty string.
	 */
	private static String getJsonData(String resultData, int type) {
		String jsonData = "";
		switch (type) {
		case 0:
			jsonData = resultData.substring(resultData.indexOf("["),
					resultData.lastIndexOf("}"));
			break;
		case 1:
			jsonData = resultData
					.substring(resultData.indexOf("[") + 1, resultData.lastIndexOf("]"));
			break;

		default:
			break;
		}

		return jsonData;
	}

	/**
	 * Hot experts list, parsed the same way as getSubjectData: an empty body or any failure gives
	 * null.
	 */
	@Override
	public LinkedList<HotExpertModel> getHotData(String userType,
			HashMap<String, String> hashMap) {
		LinkedList<HotExpertModel> hotExpertInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/gethotgroup?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/hotexperts.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<HotExpertModel>>() {
				}.getType();
				Gson gson = new Gson();
				hotExpertInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				hotExpertInfo = null;
			}
		}
		return hotExpertInfo;
	}

	/**
	 * Single expert detail. Type 1 cutting turns the one-element array into a lone object.
	 */
	@Override
	public ExpertInfo getExpertInfo(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		ExpertInfo expertInfo = null;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/detailinfo?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/detailinfo.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 1);
				Gson gson = new Gson();
				expertInfo = gson.fromJson(jsonData, ExpertInfo.class);
				// The head picture is resolved through getUrlOrLoaclBitmap, keyed by the group id.
				// Because this sits in the same try, a failure while loading it discards the whole
				// result as null.
				expertInfo.setBm(getUrlOrLoaclBitmap(String.valueOf(expertInfo
						.getGroupId()), expertInfo.getHeadPic()));
			} catch (Exception e) {
				expertInfo = null;
			}
		}
		return expertInfo;
	}

	/**
	 * Subscription page data. The whole body is parsed directly without getJsonData, so the reply
	 * must already be a BuyExpertInfo object.
	 */
	@Override
	public BuyExpertInfo getBuyExpertInfo(String userType,
			HashMap<String, String> hashMap) {
		BuyExpertInfo buyExpertInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/tosubscribe.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/tosubscribe.html";
			Log.d("AAA", url);
			Log.d("AAA", hashMap.toString());
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			Gson gson = new Gson();
			try {
				buyExpertInfo = gson.fromJson(jsonData, BuyExpertInfo.class);
			} catch (Exception e) {
				buyExpertInfo = null;
			}

		}
		return buyExpertInfo;
	}

	/**
	 * All experts list; null on an empty body or any parse failure.
	 */
	@Override
	public LinkedList<ExpertInfo> getAllData(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		LinkedList<ExpertInfo> allExpertInfo = null;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/Allexperts?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/allexperts.html";
		}

		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<ExpertInfo>>() {
				}.getType();
				Gson gson = new Gson();
				allExpertInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				allExpertInfo = null;
			}
		}

		return allExpertInfo;
	}

	/**
	 * Returns two lists, created-by-me first and bought second, or null when the body is empty or
	 * anything fails. Both lists exist before parsing, so both slots are filled even when no entry
	 * matches.
	 */
	@Override
	public List<LinkedList<MyExpertInfo>> getMyData(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		LinkedList<MyExpertInfo> myExperts, myCreate = new LinkedList<MyExpertInfo>(), myBuy = new LinkedList<MyExpertInfo>();
		List<LinkedList<MyExpertInfo>> allMyExperts = null;

		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/dynamicexpert.html";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/dynamicExpert.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				allMyExperts = new LinkedList<LinkedList<MyExpertInfo>>();
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<MyExpertInfo>>() {
				}.getType();
				Gson gson = new Gson();
				myExperts = gson.fromJson(jsonData, type);
				int size = myExperts.size();
				MyExpertInfo nObject;
				// Entries whose expert info is null go into neither list. For VIP, an isMyself of
				// 1 marks the user's own expert. For GOLD, the expert id is compared with the
				// logged-in user id from EConsts.USERINFO, so a GOLD call needs a logged-in user
				// with a numeric id; otherwise the exception nulls the whole result. Example: with
				// user id "42", expert id 42 goes to myCreate and expert id 7 goes to myBuy.
				for (int i = 0; i < size; i++) {
					nObject = myExperts.get(i);
					// 'expertInfo'可能为null
					if (null != nObject.getExpertInfo()) {
						// 我的专家vip判断是否为bm,"1"属于bm else 买的
						if (userType.equals(EConsts.VIP)) {
							if (nObject.getExpertInfo().getIsMyself() == 1) {
								myCreate.add(nObject);
							} else {
								myBuy.add(nObject);
							}
						} else {
							if (nObject.getExpertInfo().getExpertId() == Integer
									.valueOf(EConsts.USERINFO.getData()
											.getUserid())) {
								myCreate.add(nObject);
							} else {
								myBuy.add(nObject);
							}
						}
					}
				}
				// The order is fixed: index 0 is created and index 1 is bought, and callers rely
				// on those positions.
				allMyExperts.add(myCreate);
				allMyExperts.add(myBuy);
			} catch (Exception e) {
				allMyExperts = null;
			}
		}

		return allMyExperts;
	}

	/**
	 * Expert search results; null on an empty body or any failure.
	 */
	@Override
	public LinkedList<SearchExpertInfo> getSearchData(String userType,
			HashMap<String, String> hashMap) {
		LinkedList<SearchExpertInfo> searchExpertInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/searchgroup?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/findexpert.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<SearchExpertInfo>>() {
				}.getType();
				Gson gson = new Gson();
				searchExpertInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				searchExpertInfo = null;
			}
		}
		return searchExpertInfo;
	}

	/**
	 * An expert's post list; null on an empty body or any failure.
	 */
	@Override
	public LinkedList<ExpertThemeInfo> getExpertTheme(String userType,
			HashMap<String, String> hashMap) {
		LinkedList<ExpertThemeInfo> expertThemeInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getgrouppostlist?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/getExpertPostList.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<ExpertThemeInfo>>() {
				}.getType();
				Gson gson = new Gson();
				expertThemeInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				expertThemeInfo = null;
			}
		}
		return expertThemeInfo;
	}

	/**
	 * Member post list, with the same parsing and null rules as getExpertTheme.
	 */
	@Override
	public LinkedList<MemberThemeInfo> getMemberTheme(String userType,
			HashMap<String, String> hashMap) {
		LinkedList<MemberThemeInfo> memberThemeInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getmemberpostlist?";
		}
		if (userType.equals(EConsts.GOLD)) {			
			url = EConsts.EXPERT_ADDRESS + "/gold/getMemberPostList.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);				
				Type type = new TypeToken<LinkedList<MemberThemeInfo>>() {
				}.getType();
				Gson gson = new Gson();
				memberThemeInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				memberThemeInfo = null;
			}
		}
		return memberThemeInfo;
	}

	/**
	 * Merges VIP and GOLD "my experts" into one list, then splits it into created (index 0) and
	 * bought (index 1). The GOLD request is sent only after the VIP one succeeds, and a null from
	 * either makes the whole result null.
	 */
	@Override
	public List<List<ExpertInfo>> getMyBuyExpert(HashMap<String, String> hashMap) {
		List<List<ExpertInfo>> list = new ArrayList<List<ExpertInfo>>();
		List<ExpertInfo> all = new ArrayList<ExpertInfo>();
		List<ExpertInfo> myCreate = new ArrayList<ExpertInfo>();
		List<ExpertInfo> myBuy = new ArrayList<ExpertInfo>();
		String url = "";
		// vip
		LinkedList<ExpertInfo> tmp;
		url = EConsts.VIP_ADDRESS + "/vapit/getmyexpert.html?";
		tmp = getTmpExpertInfo(url, hashMap, EConsts.VIP);
		if (null != tmp) {
			all.addAll(tmp);
			// gold
			url = EConsts.EXPERT_ADDRESS + "/gold/getMyExpert.html";
			tmp = getTmpExpertInfo(url, hashMap, EConsts.GOLD);
			if (null != tmp) {
				all.addAll(tmp);
				int size = all.size();
				ExpertInfo tmpObj;
				for (int i = 0; i < size; i++) {
					tmpObj = all.get(i);
					// The type tag set by getTmpExpertInfo tells the two sources apart. VIP
					// entries use the ismyself flag, while GOLD entries compare the group id with
					// the logged-in user id, which must parse as an integer.
					if (tmpObj.getType().equals(EConsts.VIP)) {
						if (tmpObj.getIsmyself() == 1) {
							myCreate.add(tmpObj);
						} else {
							myBuy.add(tmpObj);
						}
					} else {
						if (tmpObj.getGroupId() == Integer.valueOf(EConsts.USERINFO
								.getData().getUserid())) {
							myCreate.add(tmpObj);
						} else {
							myBuy.add(tmpObj);
						}
					}
				}
				list.add(myCreate);
				list.add(myBuy);
			} else {
				list = null;
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Fetches one expert list and tags every entry with the given userType, so merged lists can
	 * still be split by source. Returns null on an empty body or any failure, including a body
	 * that parses to null, because size() then throws inside the try.
	 */
	private LinkedList<ExpertInfo> getTmpExpertInfo(String url,
			HashMap<String, String> hashMap, String userType) {
		LinkedList<ExpertInfo> tmp = null;
		String jsonData = EHttpUtil.queryStringForPost(url, hashMap,
				"UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<ExpertInfo>>() {
				}.getType();
				Gson gson = new Gson();
				tmp = gson.fromJson(jsonData, type);
				int size = tmp.size();
				for (int i = 0; i < size; i++) {
					tmp.get(i).setType(userType);
				}

			} catch (Exception e) {
				e.printStackTrace();
				tmp = null;
			}
		}
		return tmp;
	}

	// 历史记录
	@Override
	public List<ExpertInfo> getHistoryBuyExpert(HashMap<String, String> hashMap) {
		// Joined-expert history: VIP entries followed by GOLD entries, each tagged by
		// getTmpExpertInfo. The result is null as soon as either request yields null, and the GOLD
		// request is skipped when the VIP one fails.
		List<ExpertInfo> all = new ArrayList<ExpertInfo>();
		String url = "";
		// vip
		LinkedList<ExpertInfo> tmp;
		url = EConsts.VIP_ADDRESS + "/vapit/joinedgroup?";
		tmp = getTmpExpertInfo(url, hashMap, EConsts.VIP);
		if (null != tmp) {
			all.addAll(tmp);
			// gold
			url = EConsts.EXPERT_ADDRESS + "/gold/historyExpert.html";
			tmp = getTmpExpertInfo(url, hashMap, EConsts.GOLD);
			if (null != tmp) {
				all.addAll(tmp);
			} else {
				all = null;
			}
		} else {
			all = null;
		}
		return all;
	}

	/**
	 * Post content is parsed directly from the body as one ArticleDetailInfo; null on an empty
	 * body or any failure.
	 */
	@Override
	public ArticleDetailInfo getArticleDetail(String userType,
			HashMap<String, String> hashMap) {

		String url = "", jsonData;
		ArticleDetailInfo articleInfo = null;

		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getpostcontent?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/getPostContent.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			Gson gson = new Gson();
			try {
				articleInfo = gson.fromJson(jsonData, ArticleDetailInfo.class);
			} catch (Exception e) {
				articleInfo = null;
			}
		}

		return articleInfo;
	}

	/**
	 * Live messages, fetched by GET rather than POST. falseKey goes into the URL as the "key"
	 * parameter, while trueKey is the key handed to Des2 to decode the reply. Any failure,
	 * including a decoding failure, returns null.
	 */
	@Override
	public LinkedList<LiveInfo> getLive(String userType,
			HashMap<String, String> hashMap, String falseKey, String trueKey) {
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/LivemsgExpertinfo.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS
					+ "/gold/livemsgExpertinfo.html?sortmsg=descMsg";
			// An isChange of "1" first sends a status update for the live message given by
			// groupId. It then removes the flag so it is not appended to the live URL below; this
			// also removes it from the caller's map.
			if ("1".equals(hashMap.get("isChange"))) {
				EHttpUtil.queryStringForGet(EConsts.EXPERT_ADDRESS
						+ "/updateLiveMsgUser.html?status=2&livemsgid="
						+ hashMap.get("groupId"), "UTF-8");
				hashMap.remove("isChange");
			}
		}
		// Must run after the isChange removal, because every remaining map entry becomes a query
		// parameter.
		url = getLiveUrl(url, hashMap, falseKey);
		Log.d("AAA", hashMap.toString());
		LinkedList<LiveInfo> liveInfo = null;
		try {
			jsonData = EHttpUtil.queryStringForGet(url, "UTF-8");
			if (!jsonData.equals("[]")) {
				// 非VIP的整段数据是加密的，VIP只加密内容和图片
				if (!userType.equals(EConsts.VIP)) {
					// GOLD bodies are decoded as a whole unless they are exactly "[]", which is
					// already valid JSON for an empty list.
					jsonData = Des2.getInstance().decodeValue(trueKey,
							jsonData);
				}
			}
			Type type = new TypeToken<LinkedList<LiveInfo>>() {
			}.getType();
			Gson gson = new Gson();
			liveInfo = gson.fromJson(jsonData, type);
			// VIP bodies arrive as plain JSON, so only each item's content and picture fields are
			// decoded, item by item.
			if (userType.equals(EConsts.VIP)) {
				int size = liveInfo.size();
				for (int i = 0; i < size; i++) {
					liveInfo.get(i).setPlayContent(
							Des2.getInstance().decodeValue(trueKey,
									liveInfo.get(i).getPlayContent()));
					liveInfo.get(i).setPlayPic(
							Des2.getInstance().decodeValue(trueKey,
									liveInfo.get(i).getPlayPic()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			liveInfo = null;
		}

		return liveInfo;
	}

	/**
	 * Appends each map entry as "&name=value", then the key, with values added as given and in the
	 * map's iteration order. Example: "x.html?sortmsg=descMsg" with {groupId=5} and key "k"
	 * becomes "x.html?sortmsg=descMsg&groupId=5&key=k". A null map adds only the key.
	 */
	private String getLiveUrl(String tmpUrl, HashMap<String, String> paramsMap,
			String key) {
		Set<String> params = null != paramsMap ? paramsMap.keySet() : null;
		if (null != params) {
			for (String param : params) {
				tmpUrl = tmpUrl + "&" + param + "=" + paramsMap.get(param);
			}
		}
		tmpUrl = tmpUrl + "&key=" + key;
		return tmpUrl;
	}

	// 发送即时消息
	@Override
	public int sendLive(final HashMap<String, String> hashMap,
			final String userType) {
		// Posts a live message and returns its integer "flag"; a reply that is not a JSON object
		// with an integer flag gives 0.
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/livemsgadd?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/livemsgAdd.html";
		}
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");

		int flag;
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e1) {
			flag = 0;
		}

		return flag;
	}

	// 发表个人动态
	@Override
	public  String addPersonDynamic(String userType,
			String actionUrl, // 地址
			String uploadFieldName, // 文件表单字段名称
			ArrayList<File> uploadFile, // 要上传的文件
			Map<String, String> params, // 参数
			String encode) throws Exception {

		// Sends a multipart/form-data POST built by hand: one part per params entry, then one part
		// per file, then the closing boundary, and returns the response body as text. Returns null
		// without sending when actionUrl is blank, and stops with null as soon as a listed file is
		// missing or cannot be opened. I/O failures while writing are rethrown as an IOException
		// naming the URL.
		DataOutputStream outStream = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------11538186919912";

		// 文件表单字段名称
		if (null == uploadFieldName || uploadFieldName.trim().length() == 0) {
			// A blank field name falls back to "upload", and a blank encoding falls back to the
			// JVM's file.encoding property; the encoding applies only to parameter values.
			uploadFieldName = "upload";
		}

		// 请求编码方式
		if (null == encode || encode.trim().length() == 0) {
			encode = System.getProperty("file.encoding");
		}

		if (null == actionUrl || actionUrl.trim().length() == 0) {
			return null;
		}

		FileInputStream fins = null;
		HttpURLConnection conn;
		try {
			try {
				URL uri = new URL(actionUrl);
				conn = (HttpURLConnection) uri.openConnection();
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				// Opening the output stream starts the request, so all headers must be set before
				// this line.
				outStream = new DataOutputStream(conn.getOutputStream());

				if (null != params) {
					Iterator<Map.Entry<String, String>> it = params.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						String upKey = entry.getKey();
						String upValue = entry.getValue();

						// 添加提交参数
						outStream.writeBytes(twoHyphens + boundary + end);
						outStream.writeBytes("Content-Disposition: form-data; name=\""
								+ upKey + "\"" + end);
						outStream.write((end + upValue + end).getBytes(encode));
					}
				}

				// 写实体数据
				if (null != uploadFile) {				
					for (int i = 0; i < uploadFile.size(); i++) {
						File tmpFile = uploadFile.get(i);
						if (!tmpFile.exists()) {
							// Returning here still runs the finally block, which closes the open
							// file stream and the output stream.
							return null;
						}
						try {
							fins = new FileInputStream(tmpFile);
						} catch (FileNotFoundException e) {
							return null;
						}
						outStream.writeBytes(twoHyphens + boundary + end);
						// VIP uploads send the field name with a "[]" suffix, so several files
						// share one array field; other types send the plain field name.
						if (userType.equals(EConsts.VIP)) {
							outStream
									.writeBytes("Content-Disposition: form-data; name=\""
											+ uploadFieldName
											+ "[]\"; filename=\""
											+ tmpFile.getName() + "\"" + end);
							outStream
									.writeBytes("Content-Type: image/jpeg;image/png"
											+ end);
						} else {
							outStream.writeBytes("Content-Disposition: form-data; name=\""
									+ uploadFieldName
									+ "\"; filename=\""
									+ tmpFile.getName() + "\"" + end);
							outStream.writeBytes("Content-Type: application/xml\""
									+ end);
						}

						// A blank line separates the part headers from the raw file bytes, which
						// are then copied in 100 KB chunks.
						outStream.writeBytes(end);
						byte[] buffer = new byte[1024 * 100];
						int len = 0;
						while ((len = fins.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						fins.close();

						outStream.writeBytes(end);
					}
				}

				// The closing boundary has two hyphens on both sides, marking the end of the
				// multipart body.
				outStream.writeBytes(twoHyphens + boundary + twoHyphens + end);// 定义最后数据分隔线
			} catch (IOException e) {
				throw new IOException("获取服务器信息出现异常,URL=[" + actionUrl
						+ "]请确认请求URL是否正确或对方服务是否运行正常！");
			}
		} finally {
			// Flushing and closing the output stream finishes the body before the response is read
			// below; errors while closing are ignored.
			try {
				if (null != fins) {
					fins.close();
				}
				if (null != outStream) {
					outStream.flush();
				}
				if (null != outStream) {
					outStream.close();
				}
			} catch (Exception e) {

			}
		}
		// 读取返回数据
		return inputStream2String(conn.getInputStream());
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes each chunk on its own with the
	 * platform default charset; the stream is not closed here.
	 */
	public  String inputStream2String(InputStream inStream)
			throws IOException {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = inStream.read(b)) != -1;) {
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}

	/**
	 * Posts a post update and returns the "flag" as a string, or an empty string when the reply
	 * has none.
	 */
	@Override
	public String updateArticle(HashMap<String, String> hashMap,
			final String userType) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/update.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/update.html";
		}
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		
		String flag = "";
		try {
			flag = new JSONObject(jsonData).getString("flag");
		} catch (JSONException e) {
			flag = "";
		}
		return flag;
	}

	/**
	 * Questions addressed to an expert; null on an empty body or any failure.
	 */
	@Override
	public LinkedList<QuizInfo> getExpertQuestion(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		LinkedList<QuizInfo> quizInfo = null;

		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/expertquestionlist?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/expertQuestionList.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<QuizInfo>>() {
				}.getType();
				Gson gson = new Gson();
				quizInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				quizInfo = null;
			}
		}

		return quizInfo;
	}

	/**
	 * Questions asked by the user, with the same parsing and null rules as getExpertQuestion.
	 */
	@Override
	public LinkedList<QuizInfo> getUserQuestion(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		LinkedList<QuizInfo> quizInfo = null;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/userquestionlist?/";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/userQuestionList.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<QuizInfo>>() {
				}.getType();
				Gson gson = new Gson();
				quizInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				quizInfo = null;
			}
		}

		return quizInfo;
	}

	/**
	 * Posts a question reply and returns its integer flag, or 0 when the reply carries none.
	 */
	@Override
	public int replyQuestion(String userType, HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/questionreplyAdd?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/questionreplyAdd.html";
		}
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Posts a new question; returns 0 when the reply carries no integer flag.
	 */
	@Override
	public int addQuestion(String userType, HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/questionadd?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/questionAdd.html";
		}
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Edits a question reply; returns 0 when the reply carries no integer flag.
	 */
	@Override
	public int replyQuestionUpdate(String userType,
			HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/questionreplyupdate.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/questionReplyUpdate.html";
		}
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Deletes a question; returns 0 when the reply carries no integer flag.
	 */
	@Override
	public int deleteQuestion(String userType, HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/deleteQueston.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/deleteQueston.html";
		}
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Comments on a post. The list is built as a LinkedList and returned typed as List, or null on
	 * an empty body or any failure.
	 */
	@Override
	public List<CommentInfo> getCommentList(String userType,
			HashMap<String, String> hashMap) {
		String url = "", jsonData;
		List<CommentInfo> commentInfo = null;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getCommentList.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/getPostComments.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<CommentInfo>>() {
				}.getType();
				Gson gson = new Gson();
				commentInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				commentInfo = null;
			}
		}

		return commentInfo;
	}

	/**
	 * Edits a post reply and returns its string flag, or an empty string.
	 */
	@Override
	public String updatePostReply(String userType,
			HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/updatePostReply?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/updatePostReply.html";
		}
		String flag = "";
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getString("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = "";
		}

		return flag;
	}

	/**
	 * Adds a comment and returns its string flag, or an empty string.
	 */
	@Override
	public String addComment(String userType, HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/addComment.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/addComment.html";
		}
		String flag = "";
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getString("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = "";
		}

		return flag;
	}

	/**
	 * Deletes a post reply and returns its string flag, or an empty string.
	 */
	@Override
	public String deleteComment(String userType, HashMap<String, String> hashMap) {
		String url = "",jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/delPostReply?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/delPostReply.html";
		}
		String flag = "";
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getString("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = "";
		}

		return flag;
	}

	/**
	 * Reads the "count" field rather than "flag", and returns 0 when it is missing.
	 */
	@Override
	public int getExpertLivemsgCount(String userType,
			HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getexpertlivemsgcount?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/getExpertLivemsgCount.html";
		}
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}
	
	//vip返回code int
	@Override
	public String sendFlower(String userType, HashMap<String, String> hashMap) {
		// VIP replies carry the flag as an integer, which is turned into its decimal string; GOLD
		// replies carry it as a string. A failed parse leaves the empty string.
		String url = "";
		String flag = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/sendFlower?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/sendFlower.html";
		}
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			if (userType.equals(EConsts.VIP)) {
				flag = String.valueOf(new JSONObject(jsonData).getInt("flag"));
			} else {
				flag = new JSONObject(jsonData).getString("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Buying follows the same VIP-integer, GOLD-string flag rule as sendFlower, with an empty
	 * string on failure.
	 */
	@Override
	public String buyExpert(String userType, HashMap<String, String> hashMap) {
		String url = "";
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/buygroup.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/savesubscribe.html";
		}
		String flag = "";
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			if (userType.equals(EConsts.VIP)) {
				flag = String.valueOf(new JSONObject(jsonData).getInt("flag"));
			} else {
				flag = new JSONObject(jsonData).getString("flag");
			}

		} catch (JSONException e) {
			flag = "";
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Requests a mobile verification code; null when the reply cannot be parsed as a ResultInfo.
	 */
	@Override
	public ResultInfo getMobileVerifyNum(HashMap<String, String> hashMap) {
		String jsonData;
		jsonData = EHttpUtil.queryStringForPost(EConsts.PASSPORT_ADDRESS
				+ "/index.php/api/userinfo/sendverifycode?", hashMap,
				"UTF-8");
		Gson gson = new Gson();
		ResultInfo result = null;
		try {
			result = gson.fromJson(jsonData, ResultInfo.class);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Completes the user profile with the verified mobile number; null on a reply that cannot be
	 * parsed.
	 */
	@Override
	public ResultInfo verifyMobile(HashMap<String, String> hashMap) {
		String jsonData;
		jsonData = EHttpUtil.queryStringForPost(EConsts.PASSPORT_ADDRESS
				+ "/index.php/api/userinfo/perfectuser?", hashMap, "UTF-8");
		Gson gson = new Gson();
		ResultInfo result = null;
		try {
			result = gson.fromJson(jsonData, ResultInfo.class);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Adds a payment record. An empty or null body, or a parse failure, yields a PayRecordResponse
	 * whose result is "-99", so callers can test that field in those cases.
	 */
	@Override
	public PayRecordResponse parseMaddPayRecord(HashMap<String, String> map) {
		PayRecordResponse result = null;
		String jsonData = EHttpUtil.queryStringForPost(
				EConsts.PASSPORT_ADDRESS
						+ "/index.php/api/userinfo/maddPayRecord?", map,
				"UTF-8");
		Gson gson = new Gson();

		if (jsonData != null && !jsonData.equals("")) {
			try {
				result = gson.fromJson(jsonData, PayRecordResponse.class);
			} catch (Exception e) {
				result = new PayRecordResponse();
				result.setResult("-99");
			}
		} else {
			result = new PayRecordResponse();
			result.setResult("-99");
		}

		return result;
	}

	/**
	 * Updates a payment record, with the same "-99" rule as parseMaddPayRecord.
	 */
	@Override
	public PayRecordResponse parseMupdPayRecord(HashMap<String, String> map) {
		PayRecordResponse result = null;
		String jsonData = EHttpUtil.queryStringForPost(
				EConsts.PASSPORT_ADDRESS
						+ "/index.php/api/userinfo/mupdPayRecord?", map,
				"UTF-8");
		Gson gson = new Gson();

		if (jsonData != null && !jsonData.equals("")) {
			try {
				result = gson.fromJson(jsonData, PayRecordResponse.class);
			} catch (Exception e) {
				result = new PayRecordResponse();
				result.setResult("-99");
			}
		} else {
			result = new PayRecordResponse();
			result.setResult("-99");
		}
		return result;
	}

	/**
	 * Sets auto renewal and returns the integer flag, or 0.
	 */
	@Override
	public int setAutorenewals(HashMap<String, String> map, String userype) {
		String url = "";
		if (userype.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/autorenewals.html?";
		}
		if (userype.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/autorenewals.html";
		}

		int flag = 0;
		String jsonData = EHttpUtil.queryStringForPost(url, map, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Basic user info. Type 1 cutting picks the single object inside the array; null on an empty
	 * body or any failure.
	 */
	@Override
	public UserInfo_Info getUserInfo_Info(HashMap<String, String> hashMap) {
		UserInfo_Info userInfo = null;
		String jsonData = EHttpUtil.queryStringForPost(
				EConsts.PASSPORT_ADDRESS + "/api/userinfo/getuserbaseinfo?",
				hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			Gson gson = new Gson();
			try {
				jsonData = getJsonData(jsonData, 1);
				userInfo = gson.fromJson(jsonData, UserInfo_Info.class);
			} catch (Exception e) {
				userInfo = null;
			}
		}
		return userInfo;
	}

	/**
	 * Conversation list; null on an empty body or any failure.
	 */
	@Override
	public LinkedList<MessageInfo> getMessage(HashMap<String, String> hashMap) {
		String url = EConsts.PASSPORT_ADDRESS
				+ "/index.php/api/userinfo/usermangeList?", jsonData;
		LinkedList<MessageInfo> messageInfo = null;
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<MessageInfo>>() {
				}.getType();
				Gson gson = new Gson();
				messageInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				messageInfo = null;
			}
		}

		return messageInfo;
	}

	/**
	 * Sends or replies to a private message and returns the integer flag, or 0.
	 */
	@Override
	public int messageSendOrReply(HashMap<String, String> hashMap) {
		String url = EConsts.PASSPORT_ADDRESS + "/api/userinfo/sendusermsg?";
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Message thread. After parsing, the user's total and unread counts are refreshed into the
	 * shared EConsts.USERINFO. Both steps share one try, so a failing count request, or no
	 * logged-in user, also makes the thread result null.
	 */
	@Override
	public LinkedList<MessageDetailInfo> getMessageDetail(
			HashMap<String, String> hashMap) {
		String url = EConsts.PASSPORT_ADDRESS
				+ "/index.php/api/userinfo/mesList?", jsonData;
		LinkedList<MessageDetailInfo> messageDetailInfo = null;
		jsonData = EHttpUtil.queryStringForPost(url, hashMap, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<MessageDetailInfo>>() {
				}.getType();
				Gson gson = new Gson();
				messageDetailInfo = gson.fromJson(jsonData, type);
				// 刷新消息数量
				jsonData = getUserMsgCount(EConsts.USERINFO
						.getData().getUserid());
				final JSONObject jsonObject = new JSONObject(jsonData);
				EConsts.USERINFO.getData().setTotalMsg(
						jsonObject.getString("total"));
				EConsts.USERINFO.getData().setUnreadMsg(
						jsonObject.getString("unread"));
			} catch (Exception e) {
				messageDetailInfo = null;
			}
		}
		return messageDetailInfo;
	}

	/**
	 * A flag of 1000 marks a successful delete and triggers a count refresh into EConsts.USERINFO.
	 * If that refresh reply cannot be parsed, 0 is returned even though the delete was already
	 * made.
	 */
	@Override
	public int deleteMessage(HashMap<String, String> hashMap) {
		String url = EConsts.PASSPORT_ADDRESS
				+ "/index.php/api/userinfo/delmsg?";
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
			if (flag == 1000) {
				jsonData = getUserMsgCount(EConsts.USERINFO
						.getData().getUserid());
				final JSONObject jsonObject = new JSONObject(jsonData);
				EConsts.USERINFO.getData().setTotalMsg(
						jsonObject.getString("total"));
				EConsts.USERINFO.getData().setUnreadMsg(
						jsonObject.getString("unread"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * Deletes a whole conversation, with the same 1000 flag and count refresh rule as
	 * deleteMessage.
	 */
	@Override
	public int deleteSession(HashMap<String, String> hashMap) {
		String url = EConsts.PASSPORT_ADDRESS + "/api/userinfo/userdelmsg?";
		int flag = 0;
		String jsonData = EHttpUtil
				.queryStringForPost(url, hashMap, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getInt("flag");
			if (flag == 1000) {
				jsonData = getUserMsgCount(EConsts.USERINFO
						.getData().getUserid());
				final JSONObject jsonObject = new JSONObject(jsonData);
				EConsts.USERINFO.getData().setTotalMsg(
						jsonObject.getString("total"));
				EConsts.USERINFO.getData().setUnreadMsg(
						jsonObject.getString("unread"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = 0;
		}

		return flag;
	}

	/**
	 * VIP-only member post setting; returns the string flag or an empty string.
	 */
	@Override
	public String setMempost(HashMap<String, String> map) {
		String url = EConsts.VIP_ADDRESS + "/vapit/setmempost.html?";
		String flag = "";
		String jsonData = EHttpUtil.queryStringForPost(url, map, "UTF-8");
		try {
			flag = new JSONObject(jsonData).getString("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			flag = "";
		}
		return flag;
	}

	/**
	 * Fetches the linked-account user with original=1. A null reply becomes an empty string and
	 * the body is trimmed. A flag of 1 here, unlike 111 for password login, triggers
	 * getUserLoginInfo. Gson errors are not caught here and reach the caller.
	 */
	@Override
	public UserInfo parseQQUserInfo(HashMap<String, String> map) {
		UserInfo userInfo = new UserInfo();
		String jsonData = EHttpUtil
				.queryStringForPost(
						EConsts.PASSPORT_ADDRESS
								+ "/index.php/api/userinfo?operate=getuseroauthinfo&format=json&original=1",
						map, "UTF-8");
		Gson gson = new Gson();
		if (null == jsonData) {
			jsonData = "";
		} else {
			jsonData = jsonData.trim();
		}
		// Removes an empty-string data field so Gson does not try to read a string into the data
		// object; for example, {"flag":2,"data":""} becomes {"flag":2}.
		jsonData = jsonData.replace(",\"data\":\"\"", "");
		userInfo = gson.fromJson(jsonData, UserInfo.class);

		if (userInfo != null && userInfo.getFlag() == 1) {
			getUserLoginInfo(userInfo);
		}

		return userInfo;
	}

	/**
	 * Same flow as parseQQUserInfo, using original=2, including the data-field removal and the
	 * flag 1 login step.
	 */
	@Override
	public UserInfo parseSinaUserInfo(HashMap<String, String> map) {
		UserInfo userInfo = new UserInfo();
		String jsonData = EHttpUtil
				.queryStringForPost(
						EConsts.PASSPORT_ADDRESS
								+ "/index.php/api/userinfo?operate=getuseroauthinfo&format=json&original=2",
						map, "UTF-8");
		Gson gson = new Gson();
		if (null == jsonData) {
			jsonData = "";
		} else {
			jsonData = jsonData.trim();
		}
		jsonData = jsonData.replace(",\"data\":\"\"", "");
		userInfo = gson.fromJson(jsonData, UserInfo.class);

		if (userInfo != null && userInfo.getFlag() == 1) {
			getUserLoginInfo(userInfo);
		}
		return userInfo;
	}

	/**
	 * 普通用户、QQ用户、sina用户，三种登陆后操作
	 * 
	 * @param userInfo
	 */
	private void getUserLoginInfo(UserInfo userInfo) {
		// Builds the head image URL from the user id, attaches the bitmap, then fetches message
		// counts into the same data object. A count reply that is not JSON with "total" and
		// "unread" leaves the counts unset while the bitmap stays. getData() must be non-null.
		String img_url = EUtil.getUserHeadUrl(userInfo.getData()
				.getUserid());
		userInfo.getData().setBm(
				getUrlOrLoaclBitmap(userInfo.getData().getUserid(),
						img_url));
		// 登录完毕后获取消息数量
		String jsonData = getUserMsgCount(userInfo.getData().getUserid());
		try {
			final JSONObject jsonObject = new JSONObject(jsonData);
			userInfo.getData().setTotalMsg(jsonObject.getString("total"));
			userInfo.getData().setUnreadMsg(jsonObject.getString("unread"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local file name is the id, an underscore and the last path segment of the URL; id "42"
	 * with ".../head/a.jpg" gives "42_a.jpg" under EConsts.SAVE_PATH_HEAD. An existing file is
	 * loaded through EUtil.getLoaclBitmap with 60 and 60; otherwise the image is fetched by URL. A
	 * null or empty URL uses the bundled default head, which needs the Context.
	 */
	private Bitmap getUrlOrLoaclBitmap(String id, String img_url) {
		Bitmap tmp;
		if (null != img_url && !img_url.equals("")) {
			final String file_name = id
					+ "_"
					+ img_url.substring(img_url.lastIndexOf("/") + 1,
							img_url.length());
			final String img_path = EConsts.SAVE_PATH_HEAD + file_name;
			final File img_file = new File(img_path);

			if (img_file.exists()) {
				tmp = EUtil.getLoaclBitmap(img_path, 60, 60);
			} else {
				tmp = EUtil.getBitmap(img_url);
			}
		} else {
			tmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ico_default_head);
		}
		return tmp;
	}
	
	/**
	 * Only a VIP userType sets the endpoint; null on an empty body or any failure.
	 */
	@Override
	public LinkedList<ExpertThemeInfo> getVIPTopTenExpertTheme(String userType,
			HashMap<String, String> map) {
		LinkedList<ExpertThemeInfo> expertThemeInfo = null;
		String url = "", jsonData;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/getgrouppost?";
		}
		jsonData = EHttpUtil.queryStringForPost(url, map, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				jsonData = getJsonData(jsonData, 0);
				Type type = new TypeToken<LinkedList<ExpertThemeInfo>>() {
				}.getType();
				Gson gson = new Gson();
				expertThemeInfo = gson.fromJson(jsonData, type);
			} catch (Exception e) {
				expertThemeInfo = null;
			}
		}
		return expertThemeInfo;
	}
	
	/**
	 * Returns the integer flag saying whether new questions exist; an empty body skips parsing and
	 * gives 0.
	 */
	@Override
	public int getNewUserQuestion(String userType, HashMap<String, String> map) {
		String url = "",jsonData;
		int flag = 0;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/IsnewQuestion.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/IsnewQuestion.html";
		}
		jsonData = EHttpUtil.queryStringForPost(url, map, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				flag = new JSONObject(jsonData).getInt("flag");
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 0;
			}
		}
		return flag;
	}
	
	/**
	 * Same as getNewUserQuestion but for new expert replies, and it logs the URL and parsed reply
	 * before reading the flag.
	 */
	@Override
	public int getNewExpertReply(String userType, HashMap<String, String> map) {
		String url = "";
		int flag = 0;
		String jsonData = "";
        JSONObject jsonObject;
		if (userType.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/IsnewReply.html?";
		}
		if (userType.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/IsnewReply.html";
		}
		jsonData = EHttpUtil
				.queryStringForPost(url, map, "UTF-8");
		if (!jsonData.equals("")) {
			try {
				 jsonObject = new JSONObject(jsonData);
				Log(" ** EParse** getNewExpertReply ", "url= "+url+" json* "+jsonObject);
				flag = jsonObject.getInt("flag");
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 0;
			}
		}		

		return flag;
	}

}
