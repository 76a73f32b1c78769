/*
 * Holds app-wide constants and shared mutable static state: integer result and request codes,
 * message "what" values, runtime fields filled in elsewhere (version, user, screen size, live
 * counters), server base addresses, preference-like defaults and broadcast action strings. Its
 * static initializer runs once, when the class is first used. It picks the external storage root
 * if it is mounted and falls back to a fixed path if not, then builds the save path and three
 * subdirectory paths and creates each missing directory. Other classes read and assign these
 * public statics directly.
 */
package com.torralor.expert.util;

import android.os.Environment;

import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.model.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EConsts {

	/**
	 * Failure codes run upward from 0x2001 and success codes from 0x1001, so no failure code
	 * equals a success code.
	 */
	public final static int	FAIL				= 0x2001;
	public final static int	FAIL_BUY			= 0x2002;
	public final static int	FAIL_MSG			= 0x2003;
	public final static int	FAIL_MSG_NICKNMAE	= 0x2004;
	public final static int	FAIL_COMMENT		= 0x2005;
	public final static int	FAIL_SENDLIVE		= 0x2006;
	public final static int FAIL_SENDFLOWER = 0x2007;
	public final static int FAIL_QUIZ = 0x2008;
	
	public final static int	SUCCESS				= 0x1001;
	public final static int	SUCCESS_OPERATOR	= 0x1002;
	public final static int	SUCCESS_BUY			= 0x1003;
	public final static int	SUCCESS_INPUT		= 0x1004;
	public final static int	SUCCESS_VERIFY		= 0x1005;
	public final static int	SUCCESS_MSG_REPLY	= 0x1006;
	public final static int	SUCCESS_MSG_SEND	= 0x1007;
	public final static int	SUCCESS_MSG_DELETE	= 0x1008;
	public final static int	SUCCESS_ADDCOMMENT	= 0x1009;
	/**
	 * These are hex literals, so 0x1010 (4112) follows 0x1009 (4105) and 0x100A–0x100F are
	 * skipped; every code stays unique.
	 */
	public final static int SUCCESS_DELETE = 0x1010;
	public final static int SUCCESS_AUTORENEWALS	= 0x1011;
	public final static int SUCCESS_SENDFLOWER	= 0x1012;
	public final static int SUCCESS_QUIZ	= 0x1013;
	public final static int SUCCESS_COMMENT	= 0x1014;
	public final static int SUCCESS_SENDLIVE	= 0x1015;
	
	/**
	 * Request codes (0x3001–0x3006), the result code (0x4001) and this value (0x9001) each sit in
	 * their own range, apart from the success and failure codes.
	 */
	public final static int NETWORK_ERROR = 0x9001;

	public final static int	REQUESTCODE_LOGIN				= 0x3001;
	public final static int	REQUESTCODE_WRITEARTICLE_EXPERT	= 0x3002;
	public final static int	REQUESTCODE_WRITEARTICLE_MEMBER	= 0x3003;
	public final static int	REQUESTCODE_PICTURE				= 0x3004;
	public final static int	REQUESTCODE_PHOTO				= 0x3005;
	public final static int REQUESTCODE_ARTICLE_DETAIL = 0x3006;
	
	public final static int RESULT_ARTICLE_DETAIL_DELETE = 0x4001;

	/**
	 * Small decimal values; they can't clash with the hex codes above, which all start at 0x1001
	 * or higher.
	 */
	public final static int	WHAT_DID_LOAD_DATA	= 0;
	public final static int	WHAT_DID_REFRESH	= 1;
	public final static int	WHAT_DID_MORE		= 2;

	public final static int	LOGINSHOW			= 3000;

	/**
	 * Stay null or 0 until some other code assigns them, so readers must allow for the unset
	 * value.
	 */
	public static String	versionName			= null;
	public static String	packageName			= null;
	public static int		versionCode			= 0;
	public static String	regId				= null;

	public static String	SDCARD_PATH;
	public static String	SAVE_PATH;
	public static String	SAVE_PATH_PIC;
	public static String	SAVE_PATH_LIVE;
	public static String	SAVE_PATH_HEAD;
	static {
		// Any state other than mounted, such as removed or read-only, sends the paths to the
		// fallback root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			SDCARD_PATH = sdCardDir.getPath();
		} else {
			SDCARD_PATH = "/data/data";
		}
		// Example: with a root of /sdcard this gives /sdcard/com.torralor.expert/ and then
		// /sdcard/com.torralor.expert/pic/. The trailing slash lets a file name be appended
		// directly.
		SAVE_PATH = SDCARD_PATH + "/com.torralor.expert/";
		File saveDir = new File(SAVE_PATH);
		// The parent must be created before the subdirectories, because mkdir creates only one
		// level. The mkdir results are not checked, so each path is set whether or not its
		// directory was created.
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}
		SAVE_PATH_PIC = SAVE_PATH + "pic/";
		File picDir = new File(SAVE_PATH_PIC);
		if (!picDir.exists()) {
			picDir.mkdir();
		}
		SAVE_PATH_LIVE = SAVE_PATH + "live/";
		File liveDir = new File(SAVE_PATH_LIVE);
		if (!liveDir.exists()) {
			liveDir.mkdir();
		}
		SAVE_PATH_HEAD = SAVE_PATH + "head/";
		File headDir = new File(SAVE_PATH_HEAD);
		if (!headDir.exists()) {
			headDir.mkdir();
		}
	}

	/**
	 * Null until assigned, so code that reads the current user must handle null.
	 */
	public static UserInfo	USERINFO		= null;
	public static boolean	EXPERTFLAG		= true;

	/**
	 * Zero until assigned; a division by WIDTH or HEIGHT before then would divide by zero.
	 */
	public static float		DISPLAYDM		= 0;
	public static int		HEIGHT			= 0;
	public static int		WIDTH			= 0;

	public static int		COL				= 2;
	public static int		ROW				= 4;

	public static String[]	CONDITION		= new String[] { "VIP圈子", "黄金专家" };

	public static String	VIP				= "vip";
	public static String	GOLD			= "gold";

	public static String	EXPERT_ADDRESS	= "http://ios.cs.example";
	public static String	VIP_ADDRESS		= "http://vip.g.example";

	public static String PASSPORT_ADDRESS = "http://passport.example";
	
	public static int		TEXTSIZE		= 30;
	public static int       liveCount 		= 0;
	/**
	 * Mutable map keyed by string, shared by every class that touches it.
	 */
	public static Map<String, Integer> liveMapCount = new HashMap<String, Integer>();
	public static int		playId  =0;
	
	/**
	 * Null until assigned; it is not an empty list.
	 */
	public static LinkedList<LiveInfo> autoLiveList =null;
	
	//文章列表初始化变量
	public static String PAGESIZE	="10";
	public static String PAGENUMBER	="1";
	public static int REPLYNUM	=0;
	/**
	 * An all-zero timestamp in yyyy-MM-dd HH:mm:ss form is the starting value.
	 */
	public static String publishTime	="0000-00-00 00:00:00";
	
	/**
	 * Action names for broadcasts; each is distinct, so a receiver can match one exactly.
	 */
	public static String	manualLive		= "com.torralor.broadcast.manuallive";			
	public static String	autoLive		= "com.torralor.broadcast.autolive";			
	public static String	quizExpert		= "com.torralor.broadcast.quizexpert";	
	public static String	quizMember		= "com.torralor.broadcast.quizmember";			
}
