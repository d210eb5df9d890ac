/*
 * Each test calls static helpers, or one new cache, with literal inputs and compares the exact
 * values returned, so any change to a format or rule fails here.
 */
package com.vellevan.util;

import static org.junit.Assert.*;

import org.junit.Test;

import com.vellevan.util.cache.ServerSideCache;
import com.vellevan.util.queue.HKAHQUtl;

/**
 * B1 HKID check digit, B9 queue header and token cleaning, B12 icon for a file name, B13 the cache holder.
 */
public class PlainRulesTest {

	@Test
	public void hkidCheckDigit() {
		assertEquals("3", HKIDUtil.checkDigit("A123456"));
		// Lower-case letters are accepted. The two-argument form, which takes the letters and
		// digits apart, gives the same digit as the joined string.
		assertEquals("9", HKIDUtil.checkDigit("ab123456"));
		assertEquals("9", HKIDUtil.checkDigit("AB", "1234567"));
		assertEquals("0", HKIDUtil.checkDigit("A000010"));
		// A body of the wrong length or null gives null, while A000002 gives an empty string
		// rather than a digit.
		assertEquals("", HKIDUtil.checkDigit("A000002"));
		assertNull(HKIDUtil.checkDigit("A12345"));
		assertNull(HKIDUtil.checkDigit(null));
	}

	@Test
	public void queueHeaderAndNullTokens() {
		assertTrue(HKAHQUtl.packHeader("TX1", "0", "OK").matches("TX1<FIELD/>\\d\\d/\\d\\d/\\d{4}<FIELD/>\\d\\d:\\d\\d:\\d\\d<FIELD/>0<FIELD/>OK<FIELD/>"));
		// A space goes after a # whenever the next character is # or ^. A # or ^ followed by other
		// text stays as it is.
		assertEquals("a# #b", HKAHQUtl.replaceNullTokensToSpace("a##b"));
		assertEquals("# # #", HKAHQUtl.replaceNullTokensToSpace("###"));
		assertEquals("a# ^b# #c# ^", HKAHQUtl.replaceNullTokensToSpace("a#^b##c#^"));
		assertEquals("a#b^", HKAHQUtl.replaceNullTokensToSpace("a#b^"));
		assertNull(HKAHQUtl.replaceNullTokensToSpace(null));
	}

	@Test
	public void iconByLastExtension() {
		// Only the last extension counts, and case is ignored. Names with no extension or an
		// unknown one get the document icon.
		assertEquals("images/pdf.gif", IconSelector.selectIcon("Report.v2.PDF"));
		assertEquals("images/word.gif", IconSelector.selectIcon("a.doc"));
		assertEquals("images/picture.gif", IconSelector.selectIcon("a.tiff"));
		assertEquals("images/internet.gif", IconSelector.selectIcon("a.html"));
		assertEquals("images/mail.gif", IconSelector.selectIcon("a.mail"));
		assertEquals("images/video.png", IconSelector.selectIcon("a.mpeg"));
		assertEquals("images/document.gif", IconSelector.selectIcon("README"));
		assertEquals("images/document.gif", IconSelector.selectIcon("a.zip"));
	}

	@Test
	public void cacheStartsExpiredAndKeepsItsData() {
		ServerSideCache cache = new ServerSideCache();
		assertTrue(cache.isExpired());
		assertNull(cache.getData(null));
		cache.setData("rows");
		// getData ignores its argument and returns whatever was set. The expire time stays -1 even
		// after data is set.
		assertEquals("rows", cache.getData(new String[] {"other"}));
		assertEquals(-1, cache.getExpireTime());
	}
}
