/*
 * Request contract behind Client. Every operation except getVersion takes the serial number and
 * key as its first two arguments, so an implementation needs no stored credentials. Most
 * operations return an int result code, asynchronous sends return a boolean, and balance and fee
 * return doubles. Received messages and reports come back either as typed lists or as UtilList
 * objects.
 */
package cn.alrinix.sdk.client.api;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.UtilList;

import java.util.List;

public interface SDKClient {
	public int registEx(String softwareSerialNo, String key, String serialpass);

	/**
	 * The asynchronous sends return a boolean rather than a result code and may throw. The
	 * overload with rml adds a listener for that single send.
	 */
	public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId) throws Exception;

	public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId, ReceiveMessageListener rml)
			throws Exception;

	public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) throws Exception;

	/**
	 * The int-returning sendSMS overloads drop optional arguments one at a time: first smsID, then
	 * srcCharset, then addSerial. sendSMSEx keeps srcCharset but has no addSerial.
	 */
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID);

	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority);

	public int sendSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String srcCharset, int smsPriority);

	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, int smsPriority);

	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority);

	/**
	 * Scheduled sends follow the same pattern with sendTime added; sendScheduledSMSEx takes
	 * srcCharset without addSerial.
	 */
	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial,
			String srcCharset);

	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial);

	public int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String srcCharset);

	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime);

	public int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass);

	public int logout(String softwareSerialNo, String key);

	public int registDetailInfo(String softwareSerialNo, String key, String name, String linkMan, String phoneNum, String mobile,
			String email, String fax, String address, String postcode);

	public int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew);

	public int setMOForward(String softwareSerialNo, String key, String forwardMobile);

	/**
	 * Takes an array of forward numbers, where setMOForward takes a single one.
	 */
	public int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile);

	public int cancelMOForward(String softwareSerialNo, String key);

	public double getBalance(String softwareSerialNo, String key) throws Exception;

	public double getEachFee(String softwareSerialNo, String key);

	public List<MO> getMO(String softwareSerialNo, String key) throws Exception;

	/**
	 * The Ex variants return UtilList, whose haveNext flag is the only extra information over the
	 * typed lists. Of the four fetch methods, only getReportEx declares no exception.
	 */
	public UtilList getMOEx(String softwareSerialNo, String key) throws Exception;

	public List<StatusReport> getReport(String softwareSerialNo, String key) throws Exception;

	public UtilList getReportEx(String softwareSerialNo, String key);

	public String getVersion();
}
