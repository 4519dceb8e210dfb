/*
 * Normalises and checks fields before submission: trims or length-limits strings, supplies a
 * generated 10-character ID when none is given, and checks phone numbers one at a time or as a
 * list of up to 1000 joined with dots. Failures are thrown as PropertyMaxLengthException or
 * ErrorMobilesException carrying a message. getSeqID changes the static counter under the class
 * lock.
 */
package cn.alrinix.sdk.communication.util;

import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

/**
 * @description 数据校验
 */
public class Verify {

	// 流水号序号
	public static Long SequenceNum = 0L;

	public static String propertiesVerify(String property) {
		return property == null ? "" : property.trim();
	}

	/**
	 * 校验属性最大长度
	 * @param property
	 * @param lang
	 * @param meg
	 * @return
	 * @throws PropertyMaxLengthException
	 */
	public static String maxLang(String property, int lang, String meg) throws PropertyMaxLengthException {
		// Null yields "" without a check; otherwise a string longer than lang throws, and one
		// within it is returned untrimmed.
		if (property == null) {
			return "";
		} else {
			if (property != null && property.length() > lang) {
				throw new PropertyMaxLengthException(meg + "长度不能大于" + lang + "位");
			} else {
				return property;
			}
		}
	}

	/**
	 * 校验提交SMS.唯一的ID
	 * @param smsid
	 * @return
	 * @throws PropertyMaxLengthException
	 */
	public static String seqIDVerify(String smsid) throws PropertyMaxLengthException {
		// Throws for more than 14 characters; null, blank or exactly "0" is replaced by
		// getSeqID(), and any other value is returned as given.
		maxLang(smsid, 14, "唯一码");
		return smsid != null && !"".equals(smsid.trim()) && !"0".equals(smsid) ? smsid : getSeqID();
	}

	/**
	 * 产生唯一的ID
	 * @return
	 */
	public static synchronized String getSeqID() {
		// The counter runs 1 to 99 and then 0, and is prefixed by the last 8 digits of the
		// millisecond clock; e.g. a clock ending 12345678 with counter 7 gives "1234567807". Calls
		// within one millisecond share the prefix, so only the counter tells up to 100 of them
		// apart.
		SequenceNum++;
		if (SequenceNum > 99) {
			SequenceNum = 0L;
		}
		String temp = System.currentTimeMillis() + "";
		temp = temp.substring(temp.length() - 8);
		return SequenceNum < 10 ? temp + "0" + SequenceNum : temp + SequenceNum;
	}

	/**
	 * 群发验证
	 * @param mobiles
	 * @return
	 * @throws ErrorMobilesException
	 */
	public static String mobilesVerify(String mobiles[]) throws ErrorMobilesException {
		if (mobiles == null || mobiles.length == 0) {
			throw new ErrorMobilesException("发送号码不能为空!");
		}
		if (mobiles.length > 1000) {
			throw new ErrorMobilesException("群发号码数量不能超过1000个");
		}
		StringBuilder tmpmobiles = new StringBuilder();
		for (String s : mobiles) {
			// Each number is trimmed and checked, and one failure aborts the whole list; e.g. {"
			// 12345678901", "02012345678"} gives "12345678901.02012345678".
			tmpmobiles.append(mobilesVerify(s)).append(".");
		}
		// Drops the trailing dot; the array is non-empty here, so there is one.
		tmpmobiles.deleteCharAt(tmpmobiles.length() - 1);
		return tmpmobiles.toString();
	}

	/**
	 * 校验提交号码。单个号码
	 * @param mobile
	 * @return
	 * @throws ErrorMobilesException
	 */
	public static String mobilesVerify(String mobile) throws ErrorMobilesException {
		if (mobile == null) {
			throw new ErrorMobilesException("目标号码为空");
		} else {
			mobile = mobile.trim(); // 除去空格
			if (mobile.equals("")) {
				throw new ErrorMobilesException("目标号码为空字符");
			}
			int length = mobile.length();
			if (length < 10) {
				throw new ErrorMobilesException("目标号码长度小于10");
			}
			// Only prefix and length are checked, not that each character is a digit: a leading 1
			// or 01 needs exactly 11 characters, 02 to 09 need 10 to 12, and any other prefix is
			// refused; e.g. "0755123456" passes with 10.
			String firstDigit = mobile.substring(0, 1);
			String firstTwoDigits = mobile.substring(0, 2);
			if (firstDigit.equals("1")) {
				if (length == 11) {
					return mobile;
				} else {
					throw new ErrorMobilesException("此号段号码" + mobile + "长度必须为11位");
				}
			} else if (firstTwoDigits.equals("01")) {
				if (length == 11) {
					return mobile;
				} else {
					throw new ErrorMobilesException("此号段号码" + mobile + "长度必须为11位");
				}
			} else {
				if (firstTwoDigits.equals("02") || firstTwoDigits.equals("03") || firstTwoDigits.equals("04") || firstTwoDigits.equals("05") || firstTwoDigits.equals("06") || firstTwoDigits.equals("07") || firstTwoDigits.equals("08") || firstTwoDigits.equals("09")) {
					if (length < 10 || length > 12) {
						throw new ErrorMobilesException("此号段号码" + mobile + "长度必须介于10-12位之间");
					}
				} else {
					throw new ErrorMobilesException("此号段号码" + mobile + "不符合规格,必须以0或1开头");
				}
			}
		}
		return mobile;
	}

	public static void main(String[] args) {
	}

}
