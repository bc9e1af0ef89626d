/*
 * Checks the rules that the login and page flows rest on, with no app started: when an AccessToken
 * counts as valid, how its expiry is read from a page Bundle, how result strings are split into
 * values, and how checksums and URL parameters are encoded.
 */
package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.me.mesdk.AccessToken;
import vn.me.mesdk.utils.Utilities;

/**
 * The rules that the login and page flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void aTokenIsValidOnlyWithATextAndAnExpiryToCome() {
		// Expiries are in seconds, not milliseconds; later - 120 lies 60 seconds in the past, so
		// that token is invalid.
		long later = System.currentTimeMillis() / 1000 + 60;
		assertTrue(AccessToken.create("T", later).isValid());
		assertFalse(AccessToken.create("T", later - 120).isValid());
		assertFalse(AccessToken.create("", later).isValid());
		assertFalse(AccessToken.create().isValid());

		Bundle page = new Bundle();
		page.putString("access_token", "T");
		page.putString("expires", String.valueOf(later));
		assertEquals(later, AccessToken.create(page).getExpires());
		page.putString("expires", "soon");
		// An expiry that is not a number gives 0 rather than an exception.
		assertEquals(0, AccessToken.create(page).getExpires());
		page.remove("expires");
		// With no expiry at all, the token is invalid even though its text is set.
		assertFalse(AccessToken.create(page).isValid());
	}

	@Test
	public void pageResultsAreDecodedFromThePartAfterTheQuestionMark() {
		// Only the text after "?" is parsed. "+" becomes a space, %26 becomes "&", and a key
		// without "=" gets an empty value, giving four values in all.
		Bundle values = Utilities.decodeUrl("://?method=sms&message=NAP+100%26more&flag&phone=8785");
		assertEquals("sms", values.getString("method"));
		assertEquals("NAP 100&more", values.getString("message"));
		assertEquals("", values.getString("flag"));
		assertEquals("8785", values.getString("phone"));
		assertEquals(4, values.size());
		// With no "?", nothing is parsed, even when the text looks like a key and value.
		assertTrue(Utilities.decodeUrl("://method=exit").isEmpty());
	}

	@Test
	public void checksumsAndParametersAreEncodedForUrls() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utilities.md5(""));
		// This checksum of "Hero" is the token that FaceBookUtils.postWall sends in SdkJobsTest.
		assertEquals("e0a67c8c63f8f7362917abef6ca24c6b", Utilities.md5("Hero"));
		// "|" becomes %7C, a space "+", and "&" %26; a null parameter becomes an empty string.
		assertEquals("1%7C2+x%26y", Utilities.encodeParam("1|2 x&y"));
		assertEquals("", Utilities.encodeParam(null));
	}
}
