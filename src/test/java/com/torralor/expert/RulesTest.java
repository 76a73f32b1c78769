/*
 * Pins the helper rules the job tests lean on. Requests to a port with nothing listening answer an
 * empty string, not null and not an exception. The key converter and Des2 round-trip, and MD5
 * gives the expected hex digest. The list, date, sort and file-size helpers give the values traced
 * below.
 */
package com.torralor.expert;

import static org.junit.Assert.*;

import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.tool.ConvertKey;
import com.torralor.expert.tool.Des2;
import com.torralor.expert.util.EGetFileSize;
import com.torralor.expert.util.EHttpUtil;
import com.torralor.expert.util.EUtil;
import com.torralor.expert.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** The rules the jobs rest on: transport failures, keys and ciphers, rows, dates and order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void failedRequestsAnswerEmptyNeverNull() throws Exception {
		// Binding port 0 takes a free port, and closing the socket before use leaves that port
		// with no listener, so both requests are refused at once instead of timing out.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String url = "http://127.0.0.1:" + closed + "/x?a=1";
		assertEquals("", EHttpUtil.queryStringForPost(url, new HashMap<String, String>(), "UTF-8"));
		assertEquals("", EHttpUtil.queryStringForGet(url, "UTF-8"));
	}

	@Test
	public void liveKeysRoundTripUrlSafelyAndDecryptWhatTheyEncrypt() throws Exception {
		// Space, ampersand, hash, plus, percent, tilde and the DEL control character all need
		// escaping in a URL; the converted key must come out alphanumeric and convert back
		// unchanged.
		String trueKey = " &#+%a~\u007f";
		String falseKey = ConvertKey.getInstance().getFalseKey(trueKey);
		assertTrue(falseKey.matches("[0-9A-Za-z]+"));
		assertEquals(trueKey, ConvertKey.getInstance().getTrueKey(falseKey));
		Des2 des = Des2.getInstance();
		assertEquals("", des.decodeValue("abcdefgh", ""));
		assertEquals("[{\"playID\":\"3\"}]", des.decodeValue("abcdefgh", des.encodeValue("abcdefgh", "[{\"playID\":\"3\"}]")));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
	}

	@Test
	public void rowsDatesOrderAndSizes() {
		// Chunks of two from five items give [1,2], [3,4], then the odd one alone.
		List<List<Integer>> rows = EUtil.getAllList(new LinkedList<Integer>(Arrays.asList(1, 2, 3, 4, 5)), 2);
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), rows);
		rows.clear();
		assertEquals(15, EUtil.getQuot("2024-06-16", "2024-06-01"));

		LinkedList<LiveInfo> live = new LinkedList<LiveInfo>();
		for (String id : new String[] { "9", "10", "2" }) {
			LiveInfo info = new LiveInfo();
			info.setPlayID(id);
			live.add(info);
		}
		// Sorting is by playID as a number: compared as strings 9 would lead, but the expected
		// order is 10, 9, 2.
		EUtil.sortByDesc(live);
		assertEquals("10", live.get(0).getPlayID());
		assertEquals("2", live.get(2).getPlayID());

		assertEquals("0B", EGetFileSize.FormetFileSize(EGetFileSize.getFileSize(new File("/no/such/dir"))));
	}
}
