/*
 * Implements the SMS client calls by turning each call's arguments into a comma-separated request
 * body. chuliMsg4 or chuliMsg8 wraps that body into a pattern, a type tag such as SYNC-C002- and
 * the Base64 of its GBK bytes, and the caller appends a key ID plus a SYNC@ or ASYN@ suffix.
 * Synchronous calls hand that text and key ID to the MessageHandler's getResponse, then turn the
 * reply into an int code, into a double through selectBalance, or into a UtilList through
 * selectMO; the asynchronous send uses asynSendMessage instead. The handler given to the
 * constructor and the fixed service type "01" are the only state shared across calls. getMO,
 * getReport and getMOString repeat their single-page query for as long as the returned page
 * reports another one.
 */
package cn.alrinix.sdk.client.api.impl;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.SDKClient;
import cn.alrinix.sdk.client.api.StatusReport;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.common.UtilList;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.Verify;
import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SDK接口主类
 * 
 */
public class SDKClientImpl implements SDKClient {

	Log logger = LogFactory.getLog(SDKClientImpl.class);
	// 业务类型
	private String serviceType = "01";
	// SDK通讯类
	private MessageHandler messagehandler;

	/**
	 * 构造初始化
	 * 
	 * @param messagehandler
	 */
	public SDKClientImpl(MessageHandler messagehandler) {
		// Every request path ends in a call on this handler; only asynSendSMS checks it for null,
		// and it returns false in that case.
		this.messagehandler = messagehandler;
	}

	/**
	 * 软件注册
	 * 
	 */
	public int registEx(String softwareSerialNo, String key, String serialpass) {
		// Each argument goes through Verify.propertiesVerify before it is trimmed, and the fields
		// then follow a fixed order: serial number, service type, key, serial password and a fixed
		// client tag.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		serialpass = Verify.propertiesVerify(serialpass);

		String message = softwareSerialNo.trim() + "," + serviceType + ","
				+ key.trim() + "," + serialpass.trim()
				+ ",4.0.4_WebService";

		// The same generated ID is appended after the encoded body and is also passed to
		// sendMessage as the key under which the handler matches the reply.
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C001-") + "," + keyId.trim()
				+ ",SYNC@";

		// Returns the server's integer reply unchanged, or SDKErrCode.SERVER_DATA_ERR when the
		// reply is not an integer.
		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 异步发送短信
	 * @throws Exception 
	 */
	public boolean asynSendSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsId) throws Exception {
		// Delegates with a null listener, so the caller gets only the boolean from
		// asynSendMessage.
		return asynSendSMS(softwareSerialNo, key, mobiles, smsContent,
				addSerial, srcCharset, smsPriority, smsId, null);
	}

	/**
	 * Builds the same eight-field body as the synchronous sends, but tags it ASYN-C002-, ends it
	 * with ASYN@ and passes it to asynSendMessage together with the listener. It returns false
	 * without sending when the content is too long, when the numbers fail verification or when no
	 * handler is set. An exception from Verify.maxLang on addSerial is not caught here and leaves
	 * through the throws clause.
	 */
	public boolean asynSendSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsId,
			ReceiveMessageListener rml) throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		// Unlike the synchronous sends, addSerial goes through Verify.maxLang with a limit of 15.
		addSerial = Verify.maxLang(addSerial, 15, "附加码");
		srcCharset = Verify.propertiesVerify(srcCharset);
		// A smsId that Verify.seqIDVerify rejects as too long is replaced by a generated ID, and
		// the send continues with that ID instead of failing.
		try {
			smsId = Verify.seqIDVerify(smsId);
		} catch (PropertyMaxLengthException e) {
			System.out.println(e.getMessage());
			logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
			smsId = Verify.getSeqID();
		}

		if (isContentOverflow(smsContent)) {
			return false;
		}

		String tmpmobiles = "";

		try {
			// Verify.mobilesVerify returns the numbers as one string; on ErrorMobilesException
			// this path returns false, where the synchronous sends return
			// SDKErrCode.MOBILES_ERROR.
			tmpmobiles = Verify.mobilesVerify(mobiles);
		} catch (ErrorMobilesException e) {
			logger.warn("目标手机号码不符合规格");
			System.out.println(e.getMessage());
			return false;
		}
		// Priority is capped at 5 before it is written, so 9 becomes 5; values below 5, negative
		// ones included, are sent unchanged.
		String message = softwareSerialNo.trim() + ","
				+ (smsPriority > 5 ? 5 : smsPriority) + "," + key.trim() + ","
				+ smsId.trim() + "," + addSerial.trim() + ","
				+ srcCharset.trim() + "," + tmpmobiles.trim() + ","
				+ smsContent.trim();
		String msg = chuliMsg4(message, "ASYN-C002-") + "," + smsId.trim()
				+ ",ASYN@";
		return (null == messagehandler) ? false : messagehandler
				.asynSendMessage(smsId, msg, rml);
	}

	/**
	 * 发送短信
	 * @throws Exception 
	 * 
	 */
	public boolean asynSendSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority) throws Exception {
		// Passes null as smsId, leaving it to Verify.seqIDVerify in the full overload.
		return asynSendSMS(softwareSerialNo, key, mobiles, smsContent,
				addSerial, srcCharset, smsPriority, null);
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMS1(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, String addSerial, String srcCharset,
			int smsPriority, long smsID) {

		// Checks run in this order: content length, then numbers, then ID. An over-long text
		// therefore returns -1 even when the numbers are also invalid.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);

		if (isContentOverflow(smsContent)) {
			return -1;
		}

		String tmpmobiles = "";
		try {
			tmpmobiles = Verify.mobilesVerify(mobiles);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}
		logger.debug("send mobiles:" + tmpmobiles);
		String keyId = "";
		try {
			// Here the caller's smsID, turned into a string, is itself checked and used as the key
			// ID; a value rejected as too long is replaced by a generated ID.
			keyId = Verify.seqIDVerify(smsID + "");
		} catch (PropertyMaxLengthException e) {
			System.out.println(e.getMessage());
			logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
			keyId = Verify.getSeqID();
		}

		String message = softwareSerialNo.trim() + ","
				+ (smsPriority > 5 ? 5 : smsPriority) + "," + key.trim() + ","
				+ keyId.trim() + "," + addSerial.trim() + ","
				+ srcCharset.trim() + "," + tmpmobiles.trim() + ","
				+ smsContent.trim();
		String msg = chuliMsg4(message, "SYNC-C002-") + "," + keyId.trim()
				+ ",SYNC@";

		// A SEND_TIME_OUT reply is reported to the caller as 0; every other code is passed
		// through.
		int i = sendMessage(keyId, msg, 0);
		if (i == SDKErrCode.SEND_TIME_OUT) {
			return 0;
		}
		return i;
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, String addSerial, String srcCharset,
			int smsPriority, long smsID) {

		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);

		if (isContentOverflow(smsContent)) {
			return -1;
		}

		String tmpmobiles = "";
		try {
			tmpmobiles = Verify.mobilesVerify(mobiles);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}
		logger.debug("send mobiles:" + tmpmobiles);
		String keyId = "";
		try {
			// The key ID wraps the result of Verify.seqIDVerify("0") in a leading 5 and a trailing
			// 2 and does not depend on smsID. smsID instead travels inside the encoded body at the
			// ID position, so the 0L from the shorter overloads is sent as the text 0.
			keyId = "5" + Verify.seqIDVerify("0") + "2";
		} catch (PropertyMaxLengthException e) {
			System.out.println(e.getMessage());
			logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
			keyId = "5" + Verify.getSeqID() + "2";
		}

		String message = softwareSerialNo.trim() + ","
				+ (smsPriority > 5 ? 5 : smsPriority) + "," + key.trim() + ","
				+ smsID + "," + addSerial.trim() + "," + srcCharset.trim() + ","
				+ tmpmobiles.trim() + "," + smsContent.trim();
		String msg = chuliMsg4(message, "SYNC-C002-") + "," + keyId.trim()
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, String addSerial, String srcCharset,
			int smsPriority) {
		// Defaults smsID to 0L.
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial,
				srcCharset, smsPriority, 0L);
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMSEx(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, String srcCharset, int smsPriority) {
		// Passes an empty addSerial.
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, "",
				srcCharset, smsPriority);
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, String addSerial, int smsPriority) {
		// Fixes the source charset to GBK.
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial,
				"GBK", smsPriority);
	}

	/**
	 * 发送短信
	 * 
	 */
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles,
			String smsContent, int smsPriority) {
		// Goes through sendSMSEx, so it ends with an empty addSerial and the GBK charset.
		return sendSMSEx(softwareSerialNo, key, mobiles, smsContent, "GBK",
				smsPriority);
	}

	/**
	 * 定时发送短信
	 * 
	 */
	public int sendScheduledSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String sendTime,
			String addSerial, String srcCharset) {

		// The send time takes the second field, where immediate sends put the priority, and no
		// priority is sent.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		sendTime = Verify.propertiesVerify(sendTime);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);

		if (isContentOverflow(smsContent)) {
			return -1;
		}

		String tmpmobiles = "";
		try {
			tmpmobiles = Verify.mobilesVerify(mobiles);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}

		// One generated ID serves both as the ID field in the body and as the reply key.
		String keyId = Verify.getSeqID();

		String message = softwareSerialNo.trim() + "," + sendTime.trim() + ","
				+ key.trim() + "," + keyId.trim() + "," + addSerial.trim()
				+ "," + srcCharset.trim() + "," + tmpmobiles.trim() + ","
				+ smsContent.trim();
		String msg = chuliMsg4(message, "SYNC-C003-") + "," + keyId + ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 定时发送短信
	 * 
	 */
	public int sendScheduledSMSEx(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String sendTime,
			String addSerial, String srcCharset, long messageID) {

		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		sendTime = Verify.propertiesVerify(sendTime);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);

		if (isContentOverflow(smsContent)) {
			return -1;
		}

		String tmpmobiles = "";
		try {
			tmpmobiles = Verify.mobilesVerify(mobiles);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}

		// The caller's messageID is used directly as the key ID and as the body's ID field; a
		// negative value returns -1 before anything is sent.
		String keyId = String.valueOf(messageID);

		// 验证messageid是否符合要求（长度不大于19位的正整数）
		if (messageID < 0) {
			logger.warn("信息ID为负数，信息ID应该为长度不大于19位的正整数!");
			return -1;
		}
		if (keyId.length() > 19) {
			logger.warn("信息ID长度超过19位!");
			return -1;
		}

		String message = softwareSerialNo.trim() + "," + sendTime.trim() + ","
				+ key.trim() + "," + keyId.trim() + "," + addSerial.trim()
				+ "," + srcCharset.trim() + "," + tmpmobiles.trim() + ","
				+ smsContent.trim();
		String msg = chuliMsg4(message, "SYNC-C003-") + "," + keyId + ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 定时发送短信
	 * 
	 */
	public int sendScheduledSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String sendTime,
			String addSerial) {
		// Defaults the source charset to GBK.
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent,
				sendTime, addSerial, "GBK");
	}

	/**
	 * 定时发送短信
	 * 
	 */
	public int sendScheduledSMSEx(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String sendTime,
			String srcCharset) {
		// This Ex variant takes srcCharset in its sixth position and fills addSerial with an empty
		// string. The sibling six-argument overload takes addSerial in that position and uses GBK.
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent,
				sendTime, "", srcCharset);
	}

	/**
	 * 定时发送短信
	 * 
	 */
	public int sendScheduledSMS(String softwareSerialNo, String key,
			String[] mobiles, String smsContent, String sendTime) {
		// Passes an empty addSerial, which then reaches the GBK overload.
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent,
				sendTime, "");
	}

	/**
	 * 充值
	 * 
	 */
	public int chargeUp(String softwareSerialNo, String key, String cardNo,
			String cardPass) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		cardNo = Verify.propertiesVerify(cardNo);
		cardPass = Verify.propertiesVerify(cardPass);

		// The card number takes the second field and the key the third, the same key-third layout
		// the send requests use.
		String message = softwareSerialNo.trim() + "," + cardNo.trim() + ","
				+ key.trim() + "," + cardPass.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C004-") + "," + keyId.trim()
				+ ",SYNC@";
		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 注销
	 * 
	 */
	public int logout(String softwareSerialNo, String key) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		// Carries only serial number, service type and key, under the tag SYNC-C005-.
		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C005-") + "," + keyId + ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 注册详细信息接口
	 * 
	 */
	public int registDetailInfo(String softwareSerialNo, String serialPwd,
			String eName, String linkMan, String phoneNum, String mobile,
			String email, String fax, String address, String postcode) {

		// Every contact field must be non-null and non-empty, and then each is checked against its
		// own maximum, so for example a seven-character postcode or a 21-character link man
		// returns -1. softwareSerialNo and serialPwd skip these checks and Verify.propertiesVerify
		// and are trimmed directly, so they must not be null.
		if (eName == null || linkMan == null || phoneNum == null
				|| mobile == null || email == null || fax == null
				|| address == null || postcode == null || "".equals(eName)
				|| "".equals(linkMan) || "".equals(phoneNum)
				|| "".equals(mobile) || "".equals(email) || "".equals(fax)
				|| "".equals(address) || "".equals(postcode)) {
			return -1;
		}

		if (linkMan.length() > 20) {
			return -1;
		}
		if (eName.length() > 255) {
			return -1;
		}
		if (phoneNum.length() > 20) {
			return -1;
		}
		if (mobile.length() > 20) {
			return -1;
		}
		if (email.length() > 60) {
			return -1;
		}
		if (fax.length() > 20) {
			return -1;
		}
		if (address.length() > 80) {
			return -1;
		}
		if (postcode.length() > 6) {
			return -1;
		}

		String tmpmobiles = "";
		try {
			// Only the mobile string is verified; the other fields go into the body as given,
			// after trimming.
			tmpmobiles = Verify.mobilesVerify(mobile);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + serialPwd.trim() + "," + eName.trim() + ","
				+ linkMan.trim() + "," + phoneNum.trim() + ","
				+ tmpmobiles.trim() + "," + email.trim() + "," + fax.trim()
				+ "," + address.trim() + "," + postcode.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C006-") + "," + keyId
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 序列号密码修改
	 * 
	 */
	public int serialPwdUpd(String softwareSerialNo, String key,
			String serialPwd, String serialPwdNew) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		try {
			// If maxLang rejects the new password, the warning is logged and the original value is
			// kept. The explicit check below therefore still returns -1 for anything longer than
			// six characters.
			serialPwdNew = Verify.maxLang(serialPwdNew, 6, "新密码长度");
		} catch (PropertyMaxLengthException e1) {
			logger.warn("新密码长度必须小于6位");
			e1.printStackTrace();
		}

		if (serialPwdNew.length() > 6) {
			return -1;
		}
		try {
			// Integer.parseInt accepts only a whole number in int range. "12a" returns
			// SDKErrCode.NUMBERFORMAT_ERROR, while "0123" passes and is sent with its leading
			// zero.
			Integer.parseInt(serialPwdNew);
		} catch (NumberFormatException e) {
			logger.warn("修改的密码必须为数字!");
			System.out.println(e.getMessage());
			return SDKErrCode.NUMBERFORMAT_ERROR;
		}
		String message = softwareSerialNo.trim() + "," + serialPwd.trim()
				+ "," + key.trim() + "," + serialPwdNew.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C007-") + "," + keyId
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 设置上行转发接口
	 * 
	 */
	public int setMOForward(String softwareSerialNo, String key,
			String forwardMobile) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		forwardMobile = Verify.propertiesVerify(forwardMobile);

		String tmpmobiles = "";
		try {
			// A single forward number is verified and then sent as the fourth field.
			tmpmobiles = Verify.mobilesVerify(forwardMobile);
		} catch (ErrorMobilesException e) {
			System.out.println(e.getMessage());
			logger.warn(e);
			return SDKErrCode.MOBILES_ERROR;
		}

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim() + "," + tmpmobiles.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C009-") + "," + keyId
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 设置上行转发接口
	 * 
	 */
	public int setMOForwardEx(String softwareSerialNo, String key,
			String[] forwardMobile) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String tmpmobiles = "";
		StringBuilder tmpmobilest = new StringBuilder();
		// Each number is verified on its own and the results are joined by commas; the first entry
		// that fails ends the call with MOBILES_ERROR.
		for (String s : forwardMobile) {
			try {
				tmpmobilest.append(Verify.mobilesVerify(s));
			} catch (ErrorMobilesException e) {
				System.out.println(e.getMessage());
				logger.warn(e);
				return SDKErrCode.MOBILES_ERROR;
			}
			tmpmobilest.append(",");
		}
		// Removes the comma added after the last number. With an empty array there is no character
		// to remove and deleteCharAt throws, so at least one entry is required.
		tmpmobilest.deleteCharAt(tmpmobilest.length() - 1);
		tmpmobiles = tmpmobilest.toString();
		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim() + "," + tmpmobiles.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C010-") + "," + keyId
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 取消上行转发接口
	 * 
	 */
	public int cancelMOForward(String softwareSerialNo, String key) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		// Carries the same three fields as logout, under the tag SYNC-C008-.
		String msg = chuliMsg4(message, "SYNC-C008-") + "," + keyId
				+ ",SYNC@";

		return sendMessage(keyId, msg, 0);
	}

	/**
	 * 查询话费接口
	 * 
	 */
	public double getBalance(String softwareSerialNo, String key)
			throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C011-") + "," + keyId
				+ ",SYNC@";

		// The reply is parsed by selectBalance, which yields 0 for any reply it cannot read, so a
		// zero balance and an unreadable reply return the same value.
		return selectBalance(keyId, msg, 0);
	}

	/**
	 * 查询单条费用接口
	 * 
	 */
	public double getEachFee(String softwareSerialNo, String key) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg4(message, "SYNC-C012-") + "," + keyId
				+ ",SYNC@";
		// Shares selectBalance with getBalance; only the tag SYNC-C012- differs.
		return selectBalance(keyId, msg, 0);

	}

	/**
	 * 获取上行接口
	 * 
	 */
	public List<MO> getMO(String softwareSerialNo, String key) throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		// The list stays null until the first page arrives, so when the first query yields nothing
		// the result is null rather than an empty list.
		List<MO> moAList = null;
		UtilList ul = null;
		// Each pass sends a fresh request with a new sequence ID and appends that page. The loop
		// stops on a null page or when isHaveNext is false.
		while (true) {
			ul = getMOEx(softwareSerialNo.trim(), key.trim());
			if (ul == null) {
				break;
			}
			if (moAList == null) {
				moAList = new ArrayList<MO>();
			}
			for (int i = 0; i < ul.size(); i++) {
				moAList.add((MO) ul.get(i));
			}
			if (!ul.isHaveNext()) {
				break;
			}
		}
		return moAList;
	}

	/**
	 * 获取上行接口扩展
	 * 
	 */
	public UtilList getMOEx(String softwareSerialNo, String key)
			throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		// chuliMsg8 is used because the tag head MOANDRPT has eight letters, which matches the {8}
		// at the start of its pattern.
		String msg = chuliMsg8(message, "MOANDRPT-C013-") + "," + keyId
				+ ",SYNC@";

		return selectMO(keyId, msg, 0);
	}

	/**
	 * 获取状态报告接口
	 * 
	 */
	public List<StatusReport> getReport(String softwareSerialNo, String key)
			throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		// Uses the same paging as getMO, collecting StatusReport items; null is returned when the
		// first page is empty or unreadable.
		List<StatusReport> reportAList = null;
		UtilList ul = null;
		while (true) {
			ul = getReportEx(softwareSerialNo.trim(), key.trim());
			if (ul == null) {
				break;
			}
			if (reportAList == null) {
				reportAList = new ArrayList<StatusReport>();
			}
			for (int i = 0; i < ul.size(); i++) {
				reportAList.add((StatusReport) ul.get(i));
			}
			if (!ul.isHaveNext()) {
				break;
			}
		}
		return reportAList;
	}

	/**
	 * 获取状态报告接口扩展
	 * 
	 */
	public UtilList getReportEx(String softwareSerialNo, String key) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		String message = softwareSerialNo.trim() + "," + serviceType.trim()
				+ "," + key.trim();
		String keyId = Verify.getSeqID();
		String msg = chuliMsg8(message, "MOANDRPT-C014-") + "," + keyId
				+ ",SYNC@";
		// Reports come back through the same selectMO path, where the R002 marker in the reply
		// routes them to getRptList.
		return selectMO(keyId, msg, 0);
	}

	/**
	 * 获取接口版本号
	 * 
	 */
	public String getVersion() {
		return SDKProperties.version;
	}

	/**
	 * 短信长度验证
	 * 
	 * @param smsText
	 * @return
	 */
	private boolean isContentOverflow(String smsText) {

		// String length equals the byte count only when every character encodes to one byte in the
		// platform default charset. Such text may have up to 1000 characters; any other text may
		// have only 500. So 600 Latin letters pass, while 600 characters containing a single
		// Chinese one are rejected.
		if (smsText.length() == smsText.getBytes().length) {
			if (smsText.length() > 1000) {
				logger
						.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
				return true;
			}

		} else {
			if (smsText.length() > 500) {
				logger
						.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理上行字符串
	 * 
	 * @param data
	 * @return
	 */
	private UtilList getMOList(String data) {
		// After decoding, a field 0 of "0" means no data and returns null, a field 1 of "1" means
		// more pages follow, and field 3 holds the records. A non-numeric field 1, or fewer than
		// four fields, throws, and selectMO turns that into null.
		String dataTemp = Base64.base64ToStr(data);
		String[] datas = dataTemp.split(",");
		if (datas[0].equals("0")) {
			return null;
		}
		UtilList ul = new UtilList();
		ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
		// Records may be separated by ";" or ","; within a record, fields are separated by "." and
		// turned into "," before splitting.
		datas[3] = datas[3].replace(";", ",");
		String[] mos = datas[3].split(",");
		for (int i = 0; i < mos.length; i++) {
			MO mo = new MO();
			mos[i] = mos[i].replace(".", ",");
			// String.split drops trailing empty fields, so a record can come back short. Each
			// setter falls back to an empty string when its index is missing, so a four-field
			// record fills only content (index 2) and sent time (index 3).
			String[] aMO = mos[i].split(",");
			mo.setAddSerial(aMO.length > 5 ? aMO[5] : "");
			mo.setAddSerialRev(aMO.length > 7 ? aMO[7] : "");
			mo.setMobileNumber(aMO.length > 8 ? aMO[8] : "");
			mo.setSentTime(aMO.length > 3 ? aMO[3] : "");
			mo.setSmsContent(aMO.length > 2 ? aMO[2] : "");
			mo.setChannelnumber(aMO.length > 9 ? aMO[9] : "");
			ul.add(mo);
		}
		return ul;
	}

	/**
	 * 处理状态报告字符串
	 * 
	 * @param data
	 * @return
	 */
	private UtilList getRptList(String data) {
		String dataTemp = Base64.base64ToStr(data);
		// Uses splitString instead of String.split, so trailing empty fields are kept and the
		// field indexes stay aligned.
		String[] datas = splitString(dataTemp, ',');
		if (datas[0].equals("0")) {
			return null;
		}
		UtilList ul = new UtilList();
		ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
		datas[3] = datas[3].replace(";", ",");
		String[] rpts = splitString(datas[3], ',');
		for (int i = 0; rpts != null && i < rpts.length; i++) {
			StatusReport rpt = new StatusReport();
			rpts[i] = rpts[i].replace(".", ",");
			String[] aRpt = splitString(rpts[i], ',');
			// Records with fewer than four fields are skipped. Status (index 4) and sequence ID
			// (index 5) are parsed as numbers, so an empty or non-numeric value throws and
			// selectMO discards the whole page as null. A missing status becomes 0, and so does a
			// missing sequence ID.
			if (aRpt.length >= 4) {
				rpt.setErrorCode(aRpt.length > 0 ? aRpt[0] : "");
				rpt.setMemo(aRpt.length > 2 ? aRpt[2] : "");
				rpt.setMobile(aRpt.length > 8 ? aRpt[8] : "");
				rpt.setReceiveDate(aRpt.length > 3 ? aRpt[3] : "");
				rpt.setReportStatus(aRpt.length > 4 ? Integer
						.parseInt(aRpt[4]) : 0);
				rpt.setSeqID(Long.parseLong(aRpt.length > 5 ? aRpt[5] : "0"));
				rpt.setServiceCodeAdd(aRpt.length > 6 ? aRpt[6] : "");
				rpt.setSubmitDate(aRpt.length > 7 ? aRpt[7] : "");
				ul.add(rpt);
			}
		}
		return ul;
	}

	/**
	 * 处理请求字符串(类型ID + base64(msg))
	 * 
	 * @param msg
	 * @param type
	 * @return
	 */
	private String chuliMsg4(String msg, String type) {
		String message = "";
		try {
			// Encodes the body's GBK bytes as Base64 and strips any line breaks the encoder
			// inserted, so the length counted next is that of the bare text.
			message = Base64.base64Str(msg.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		message = message.replace("\r\n", "");
		message = message.replace("\n", "");
		int msgLength = message.length();

		message = type + message;

		// The result is a pattern, a comma, then the tag and encoded body. {4} covers the
		// four-letter tag head such as SYNC or ASYN, and the final count is the encoded length, so
		// 24 encoded characters give {24}. If GBK were unavailable the body would be empty and the
		// count 0.
		String temp = "[A-Z]{4}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength
				+ "}";

		return temp + "," + message;
	}

	/**
	 * 自动封包
	 * 
	 * @param msg
	 * @param type
	 * @return
	 */
	private String chuliMsg8(String msg, String type) {
		String message = "";
		try {
			// Works exactly like chuliMsg4, except that the pattern begins with [A-Z]{8}, sized
			// for the eight-letter MOANDRPT tag head.
			message = Base64.base64Str(msg.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		message = message.replace("\r\n", "");
		message = message.replace("\n", "");
		int msgLength = message.length();

		message = type + message;

		String temp = "[A-Z]{8}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength
				+ "}";

		return temp + "," + message;
	}

	/**
	 * 发送消息方法
	 * 
	 * @param key
	 * @param message
	 * @param sendTimes
	 * @return
	 */
	private int sendMessage(String key, String message, int sendTimes) {
		int resp;
		// The handler's reply must be a plain integer string; anything else, including null, is
		// logged and mapped to SDKErrCode.SERVER_DATA_ERR.
		String response = messagehandler.getResponse(key, message);
		try {
			resp = Integer.parseInt(response);
		} catch (NumberFormatException e) {
			logger.warn(e);
			return SDKErrCode.SERVER_DATA_ERR;
		}
		return resp;
	}

	/**
	 * 查询余额接口
	 * 
	 * @param key
	 * @param message
	 * @param sendTimes
	 * @return
	 */
	private double selectBalance(String key, String message, int sendTimes) {
		String[] respDatas;

		try {
			// Only the first comma-separated field of the reply is used. It is checked by the
			// handler's isSuccCheckData against a pattern sized to its own length, so "12.5" gives
			// [0-9|.]{4}. When that check fails or anything throws, 0 is returned.
			respDatas = messagehandler.getResponse(key, message).split(",");
			String returnValue = respDatas[0];
			if (messagehandler.isSuccCheckData("[0-9|.]{"
					+ returnValue.length() + "}", returnValue)) {
				return Double.parseDouble(returnValue);
			} else {
				return 0f;
			}
		} catch (Exception e) {
			System.out.println();
		}
		return 0f;

	}

	/**
	 * MO和状态报告查询方法服务
	 * 
	 * @param key
	 * @param message
	 * @param sendTimes
	 * @return
	 */
	private synchronized UtilList selectMO(String key, String message,
			int sendTimes) {
		// The method is synchronized, so MO and report queries on one client run one at a time.
		// Dots become commas before splitting, and field 1 must start with a four-character
		// marker: R001 sends the text from index 5 onward to getMOList, R002 sends it to
		// getRptList, and anything else yields null.
		String response = messagehandler.getResponse(key, message).replace(".",
				",");
		String[] respDatas = splitString(response, ',');

		if (respDatas != null && respDatas.length >= 2) {
			try {
				if ("R001".equals(respDatas[1].substring(0, 4))) {
					return getMOList(respDatas[1].substring(5, respDatas[1]
							.length()));
				} else if ("R002".equals(respDatas[1].substring(0, 4))) {
					return getRptList(respDatas[1].substring(5, respDatas[1]
							.length()));
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any parsing failure, including a field 1 shorter than four characters, logs
				// every reply field and returns null, which ends the paging loops.
				System.out.println(e.getMessage());
				logger.warn(e);
				for (String a : respDatas) {
					logger.info("返回的错误码是:" + a);
				}
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 字符串分割
	 * 
	 * @param string
	 * @param split
	 * @return
	 */
	public String[] splitString(String string, char split) {
		// 判断string是否为null，如果是，直接返回null
		if (string == null) {
			return null;
		}

		// Text without the separator, the empty string included, comes back as a one-element
		// array.
		if (string.indexOf(split) == -1) {
			// 不包含分隔符，直接发返回源字符串
			String[] resultArray = new String[1];
			resultArray[0] = string;

			return resultArray;
		}

		// 起始位置
		int startPosition = 0;

		// 结果数组的位置
		int arrayIndex = 0;

		// 这个空值放在字符串数组中的默认空值
		String emptyString = "";

		// A string of n characters holds at most n separators and so at most n + 1 fields, which
		// sizes this scratch array.
		String[] tempArray = new String[string.length() + 1];

		// 得到分割字符串的数组
		for (int identity = 0; identity < string.length(); identity++) {
			// Unlike String.split, every empty field is kept, whether leading, inner or trailing,
			// so ",a,,b," gives ["", "a", "", "b", ""] and "a,b" gives ["a", "b"]. A separator at
			// index 0 yields the leading empty field; each later separator emits the text since
			// the last start.
			if (identity == 0 && string.charAt(identity) == split) {
				tempArray[arrayIndex++] = emptyString;
				startPosition++;
			} else if (string.charAt(identity) == split) {

				// 中间有空字符串的情况
				tempArray[arrayIndex++] = string.substring(startPosition,
						identity);

				startPosition = identity + 1;
			}

			// 最后一个，后面没有数据的情况
			if (string.lastIndexOf(split) == identity) {
				// At the last separator the remainder after it goes into the next slot without
				// advancing arrayIndex, which is why the result has arrayIndex + 1 entries.
				tempArray[arrayIndex] = string.substring(identity + 1,
						string.length());
			}
		}

		// 分隔符在最后的情况
		if (string.charAt(string.length() - 1) == split) {
			// A trailing separator leaves an empty final field.
			tempArray[arrayIndex] = emptyString;
		}

		String[] resultArray = new String[arrayIndex + 1];

		for (int i = 0; i < resultArray.length; i++) {
			resultArray[i] = tempArray[i];
		}

		return resultArray;
	}

	/**
	 * Pages through getMOEx like getMO but returns one flat string. Each record holds addSerial,
	 * addSerialRev, channel number, mobile number, sent time and the Base64 of the GBK content,
	 * and ends with ",@"; with no records the result is empty. Encoding the content keeps commas
	 * inside it from adding fields.
	 */
	public String getMOString(String softwareSerialNo, String key)
			throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);

		ArrayList<MO> moAList = new ArrayList<MO>();
		UtilList ul = null;
		while (true) {
			ul = getMOEx(softwareSerialNo.trim(), key.trim());
			if (ul == null) {
				break;
			}
			// UtilList is iterated directly here, so it supports both iteration and indexed
			// access.
			for (Object object : ul) {
				moAList.add((MO) object);
			}
			if (!ul.isHaveNext()) {
				break;
			}
		}
		String contentString = "";
		for (MO object : moAList) {
			contentString += object.getAddSerial()
					+ ","
					+ object.getAddSerialRev()
					+ ","
					+ object.getChannelnumber()
					+ ","
					+ object.getMobileNumber()
					+ ","
					+ object.getSentTime()
					+ ","
					+ Base64.base64Str(object.getSmsContent().getBytes("GBK"))
					+ ",@";
		}
		return contentString;
	}

}
