package cn.alrinix.sdk.client.api;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.UtilList;

import java.util.List;

/**
 * Every call takes the serial number and key first; Client fills them in from its fields.
 */
public abstract interface SDKClient {
	public abstract int registEx(String softwareSerialNo, String key, String serialpass);

	/**
	 * smsId is a String here but a long in the eight-argument sendSMS.
	 */
	public abstract boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId) throws Exception;

	public abstract boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId, ReceiveMessageListener rml)
			throws Exception;

	/**
	 * Same as the first asynSendSMS, but without an smsId.
	 */
	public abstract boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) throws Exception;

	/**
	 * The sendSMS overloads each drop arguments in turn: smsID, then srcCharset, then addSerial.
	 */
	public abstract int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID);

	public abstract int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority);

	public abstract int sendSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String srcCharset, int smsPriority);

	public abstract int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, int smsPriority);

	public abstract int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority);

	/**
	 * sendTime is passed through as a String; no format is checked at this level.
	 */
	public abstract int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial,
			String srcCharset);

	public abstract int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial);

	/**
	 * The Ex variant takes srcCharset but no addSerial.
	 */
	public abstract int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String srcCharset);

	public abstract int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime);

	public abstract int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass);

	public abstract int logout(String softwareSerialNo, String key);

	public abstract int registDetailInfo(String softwareSerialNo, String key, String name, String linkMan, String phoneNum, String mobile,
			String email, String fax, String address, String postcode);

	public abstract int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew);

	public abstract int setMOForward(String softwareSerialNo, String key, String forwardMobile);

	public abstract int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile);

	public abstract int cancelMOForward(String softwareSerialNo, String key);

	public abstract double getBalance(String softwareSerialNo, String key) throws Exception;

	public abstract double getEachFee(String softwareSerialNo, String key);

	public abstract List<MO> getMO(String softwareSerialNo, String key) throws Exception;

	/**
	 * The UtilList result carries a haveNext flag alongside the items.
	 */
	public abstract UtilList getMOEx(String softwareSerialNo, String key) throws Exception;

	public abstract List<StatusReport> getReport(String softwareSerialNo, String key) throws Exception;

	public abstract UtilList getReportEx(String softwareSerialNo, String key);

	public abstract String getVersion();
}
