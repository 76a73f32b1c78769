package com.torralor.expert.inter;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Declares the request calls the screens use. Each returns model objects, a count or a result
 * string for one request. Parameters always go in as String maps, so ids and other numbers must be
 * turned into text first. Only addPersonDynamic declares a checked exception. Every other method
 * has to report a failed or empty request through its return value, whether that is an int, a
 * String, an object or a list. Callers therefore need to handle an empty list, a null object or an
 * error code as well as real data. The implementation decides which of these each call returns.
 */
public interface EParseData {
	/**
	 * 搜索专家
	 * 
	 * @param request
	 * @param params
	 * @return
	 */
	public LinkedList<SearchExpertInfo> getSearchData(String request, HashMap<String, String> params);

	/**
	 * 获取订阅列表
	 * 
	 * @param request
	 * @param params
	 * @return
	 */
	public LinkedList<SubjectInfo> getSubjectData(String request, HashMap<String, String> params);

	/**
	 * 获取四组数据
	 * 
	 * @param request
	 * @param params
	 * @return
	 */
	public List<LinkedList<MyExpertInfo>> getMyData(String request, HashMap<String, String> params);

	/**
	 * 获取所有专家
	 * 
	 * @param request
	 * @param params
	 * @return
	 */
	public LinkedList<ExpertInfo> getAllData(String request, HashMap<String, String> params);

	/**
	 * 高手活動
	 * 
	 * @param request
	 * @param params
	 * @return
	 */
	public LinkedList<HotExpertModel> getHotData(String request, HashMap<String, String> params);

	/**
	 * 发帖，回帖，修改帖子
	 * 
	 * @param fileList
	 * @param values
	 * @param encode
	 * @return
	 * @throws Exception
	 */
	public String addPersonDynamic(String userType, String actionUrl, String uploadFieldName,ArrayList<File> fileList, Map<String, String> values, String encode) throws Exception;

	/**
	 * 专家主题帖
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public LinkedList<ExpertThemeInfo> getExpertTheme(String forUrl, HashMap<String, String> params);

	/**
	 * 会员主题帖
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public LinkedList<MemberThemeInfo> getMemberTheme(String forUrl, HashMap<String, String> params);

	/**
	 * 获取高手问答问题
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public LinkedList<QuizInfo> getExpertQuestion(String forUrl, HashMap<String, String> params);

	/**
	 * 获取会员问答列表
	 * 
	 * @param forUrl
	 * @param values
	 * @return
	 */
	public LinkedList<QuizInfo> getUserQuestion(String forUrl, HashMap<String, String> values);

	/**
	 * 会员提问
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public int addQuestion(String forUrl, HashMap<String, String> params);

	/**
	 * 会员删除提问
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public int deleteQuestion(String forUrl, HashMap<String, String> params);

	/**
	 * 专家回复
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public int replyQuestion(String url, HashMap<String, String> params);

	/**
	 * 更新！！回复问答后 重新载入问答页面的一些状态值
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public int replyQuestionUpdate(String url, HashMap<String, String> params);

	/**
	 * 帖子更新 验证
	 * 
	 * @param values
	 * @param type
	 * @return
	 */
	public String updateArticle(HashMap<String, String> values, String type);

	/**
	 * 获取帖子内容
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public ArticleDetailInfo getArticleDetail(String forUrl, HashMap<String, String> params);

	/**
	 * 添加回复 修改回复
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public String updatePostReply(String forUrl, HashMap<String, String> params);

	/**
	 * 获取评论列表
	 * 
	 * @param reviewUrl
	 * @param params
	 * @return
	 */
	public List<CommentInfo> getCommentList(String reviewUrl, HashMap<String, String> params);

	/**
	 * 评论
	 * 
	 * @param publishUrl
	 * @param params
	 * @return
	 */
	public String addComment(String publishUrl, HashMap<String, String> params);

	/**
	 * 删除评论
	 * 
	 * @param deleteUrl
	 * @param params
	 * @return
	 */
	public String deleteComment(String deleteUrl, HashMap<String, String> params);

	/**
	 * 添加关注
	 * 
	 * @param params
	 * @return
	 */
	public String setMempost(HashMap<String, String> params);
	
	/**
	 * 購買專家
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public String buyExpert(String url, HashMap<String, String> params);

	/**
	 * 直播間
	 * 
	 * @param userType
	 * @param params
	 * @return
	 */
	public LinkedList<LiveInfo> getLive(String userType, HashMap<String, String> params, String falseKey, String trueKey);
	
	/**
	 * 赠送鲜花
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public String sendFlower(String url, HashMap<String, String> params);
	
	/**
	 * 发短信，上传网络返回码
	 * 
	 * @param params
	 * @param type
	 * @return
	 */
	public int sendLive(HashMap<String, String> params, String type);
	
	/**
	 * 获取购买专家 会员信息
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public BuyExpertInfo getBuyExpertInfo(String forUrl, HashMap<String, String> params);
	
	/**
	 * 设置是否自动续费
	 * 
	 * @param params
	 * @param type
	 * @return
	 */
	public int setAutorenewals(HashMap<String, String> params, String type);
	
	/**
	 * 会员购买记录
	 * 
	 * @param params
	 * @return
	 */
	public PayRecordResponse parseMupdPayRecord(HashMap<String, String> params);
	
	/**
	 * 添加会员购买记录
	 * 
	 * @param params
	 * @return
	 */
	public PayRecordResponse parseMaddPayRecord(HashMap<String, String> params);
	
	/**
	 * 获取购买专家
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public ExpertInfo getExpertInfo(String forUrl, HashMap<String, String> params);
	
	/**
	 * 获取购买专家 有二级标签的
	 * 
	 * @param params
	 * @return
	 */
	public List<List<ExpertInfo>> getMyBuyExpert(HashMap<String, String> params);
	
	/**
	 * 获取购买专家历史记录 ，没有二级标签的
	 * 
	 * @param params
	 * @return
	 */
	public List<ExpertInfo> getHistoryBuyExpert(HashMap<String, String> params);
	
	
	
	/**
	 * 删除私信、删除会话
	 * 
	 * @param params
	 * @return
	 */
	public int deleteMessage(HashMap<String, String> params);
	
	/**
	 * 删除会话
	 * 
	 * @param params
	 * @return
	 */
	public int deleteSession(HashMap<String, String> params);
	
	/**
	 * Has no doc comment. Like deleteMessage and deleteSession it takes only the parameter map and
	 * returns an int.
	 */
	public int messageSendOrReply(HashMap<String, String> params);
	
	/**
	 * 对方会话内容
	 * 
	 * @param params
	 * @return
	 */
	public LinkedList<MessageDetailInfo> getMessageDetail(HashMap<String, String> params);
	
	/**
	 * 对方会话列表
	 * 
	 * @param params
	 * @return
	 */
	public LinkedList<MessageInfo> getMessage(HashMap<String, String> params);
	
	/**
	 * Returns the same UserInfo type as getUserInfo and parseSinaUserInfo, so callers can handle
	 * the results of all three the same way.
	 */
	public UserInfo parseQQUserInfo(HashMap<String, String> params);
	
	/**
	 * 获取用户信息
	 * 
	 * @param params
	 * @return
	 */
	public UserInfo getUserInfo(HashMap<String, String> params);
	
	/**
	 * 验证手机的返回结果
	 * 
	 * @param params
	 * @return
	 */
	public ResultInfo verifyMobile(HashMap<String, String> params);
	
	/**
	 * 获取验证码的返回结果
	 * 
	 * @param params
	 * @return
	 */
	public ResultInfo getMobileVerifyNum(HashMap<String, String> params);
	
	/**
	 * 根据userId获取 user info
	 * 
	 * @param params
	 * @return
	 */
	public UserInfo_Info getUserInfo_Info(HashMap<String, String> params);
	
	/**
	 * 
	 * 新浪微薄
	 * 
	 */
	public UserInfo parseSinaUserInfo(HashMap<String, String> params);
	
	/**
	 * 获取新增用戶提問
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public int getNewUserQuestion(String forUrl, HashMap<String, String> params);
	
	/**
	 * 获取新增专家回复
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public int getNewExpertReply(String forUrl, HashMap<String, String> params);
	
	/**
	 * 获取优质度前十的帖子专家
	 * 
	 * @param forUrl
	 * @param params
	 * @return
	 */
	public LinkedList<ExpertThemeInfo> getVIPTopTenExpertTheme(String forUrl, HashMap<String, String> params);
	
	/**
	 * 
	 * 获取专家直播消息数
	 * 
	 */
	public int getExpertLivemsgCount(String url, HashMap<String, String> params);
	
}
