/*
 * Calls Verify's static checks directly: mobile numbers, length limits and sequence IDs, including
 * the IDs it generates.
 */
package cn.alrinix.sdk.communication.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import org.junit.jupiter.api.Test;

/**
 * The checks that every send rests on.
 */
class VerifyTest {

	@Test
	void mobileNumbersFollowTheirPrefixRules() throws Exception {
		// Surrounding spaces are trimmed, and 11 digits starting with 1 pass.
		assertEquals("13800000001", Verify.mobilesVerify(" 13800000001 "));
		// Numbers starting with 0 pass with 11 digits as 010…, or with 10 or 12 digits as 0755….
		// Ten digits after 010, or thirteen after 0755, fail.
		assertEquals("01012345678", Verify.mobilesVerify("01012345678"));
		assertEquals("0755123456", Verify.mobilesVerify("0755123456"));
		assertEquals("075512345678", Verify.mobilesVerify("075512345678"));
		for (String bad : new String[] { null, " ", "138000000", "138000000012", "0101234567", "0755123456789", "2380000000" }) {
			assertThrows(ErrorMobilesException.class, () -> Verify.mobilesVerify(bad));
		}
		// Each number in an array is checked on its own and the results are joined with '.'. An
		// empty array, one bad entry, or 1001 entries all throw.
		assertEquals("13800000001.13800000002", Verify.mobilesVerify(new String[] { "13800000001", " 13800000002" }));
		assertThrows(ErrorMobilesException.class, () -> Verify.mobilesVerify(new String[0]));
		assertThrows(ErrorMobilesException.class, () -> Verify.mobilesVerify(new String[] { "13800000001", "138" }));
		String[] many = new String[1001];
		java.util.Arrays.fill(many, "13800000001");
		assertThrows(ErrorMobilesException.class, () -> Verify.mobilesVerify(many));
	}

	@Test
	void lengthsAndIdsAreCheckedAndIdsGenerated() throws Exception {
		// null becomes "", and a value may reach the limit exactly.
		assertEquals("", Verify.maxLang(null, 3, "x"));
		assertEquals("abc", Verify.maxLang("abc", 3, "x"));
		assertThrows(PropertyMaxLengthException.class, () -> Verify.maxLang("abcd", 3, "x"));
		// Fourteen digits pass and fifteen throw.
		assertEquals("12345678901234", Verify.seqIDVerify("12345678901234"));
		assertThrows(PropertyMaxLengthException.class, () -> Verify.seqIDVerify("123456789012345"));
		// "0" or a blank is replaced by a generated ten-digit ID, and two generated IDs in a row
		// differ.
		assertTrue(Verify.seqIDVerify("0").matches("\\d{10}"));
		assertTrue(Verify.seqIDVerify(" ").matches("\\d{10}"));
		String first = Verify.getSeqID();
		assertTrue(first.matches("\\d{10}"));
		assertNotEquals(first, Verify.getSeqID());
	}
}
