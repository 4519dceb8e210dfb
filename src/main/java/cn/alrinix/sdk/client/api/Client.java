/*
 * Caller-facing SMS facade that stores a serial number and key once and puts them in front of
 * every SDKClient call, so callers pass only message data. Each constructor builds two separate
 * handlers through HandlerFactory with the same listener and address. One is wrapped in
 * SDKClientImpl and serves every request. The other is kept as a ServiceHandler whose only use is
 * stopping its thread in the two close methods. Construction resolves the server address, so an
 * unknown host throws before any request is made.
 */
package cn.alrinix.sdk.client.api;

import cn.alrinix.sdk.client.HandlerFactory;
import cn.alrinix.sdk.client.ServiceHandler;
import cn.alrinix.sdk.client.api.impl.SDKClientImpl;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.UtilList;

import java.util.List;

public class Client {
	/**
	 * Receives every request method; it is built over its own MessageHandler, a different object
	 * from servicehandler.
	 */
	private SDKClient sdkclient;
	private ServiceHandler servicehandler;
	/**
	 * Only the constructors assign these two fields, and they become the first two arguments of
	 * each SDKClient call.
	 */
	private String softwareSerialNo;
	private String key;

	/**
	 * Both handlers are resolved from the default server address, with no listener.
	 */
	public Client(String serialNumber, String serialPassword) throws Exception {
		this.softwareSerialNo = serialNumber;
		this.key = serialPassword;
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler());
		this.servicehandler = HandlerFactory.getServiceHandler(null, null);
	}

	/**
	 * The same listener goes into both factory calls, so it ends up held by two separate
	 * AsynSocketImpl objects.
	 */
	public Client(String serialNumber, String serialPassword, ReceiveMessageListener listener) throws Exception {
		this.softwareSerialNo = serialNumber;
		this.key = serialPassword;
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(listener, null));
		this.servicehandler = HandlerFactory.getServiceHandler(listener, null);
	}

	/**
	 * A null or empty remoteServerIP falls back to SDKProperties.SERVERADDR for both handlers.
	 */
	public Client(String serialNumber, String serialPassword, ReceiveMessageListener listener, String remoteServerIP) throws Exception {
		this.softwareSerialNo = serialNumber;
		this.key = serialPassword;
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(listener, remoteServerIP));
		this.servicehandler = HandlerFactory.getServiceHandler(listener, remoteServerIP);
	}

	/**
	 * Returns the SDKClient's boolean for the asynchronous send; smsId here is a String, while
	 * sendSMSEx takes a long smsID.
	 */
	public boolean asynSendSMS(String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId) throws Exception {
		return this.sdkclient.asynSendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsId);
	}

	/**
	 * Same as the overload above, but rml is forwarded along with this one send.
	 */
	public boolean asynSendSMS(String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsId, ReceiveMessageListener rml) throws Exception {
		return this.sdkclient.asynSendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsId, rml);
	}

	public boolean asynSendSMS(String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) throws Exception {
		return this.sdkclient.asynSendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, srcCharset, smsPriority);
	}

	public int cancelMOForward() {
		return this.sdkclient.cancelMOForward(this.softwareSerialNo, this.key);
	}

	public int chargeUp(String cardNo, String cardPass) {
		return this.sdkclient.chargeUp(this.softwareSerialNo, this.key, cardNo, cardPass);
	}

	public double getBalance() throws Exception {
		return this.sdkclient.getBalance(this.softwareSerialNo, this.key);
	}

	public double getEachFee() {
		return this.sdkclient.getEachFee(this.softwareSerialNo, this.key);
	}

	public String getServiceCode(String serialPassword) {
		return null;
	}

	public List<MO> getMO() throws Exception {
		return this.sdkclient.getMO(this.softwareSerialNo, this.key);
	}

	/**
	 * The UtilList holds the records plus a haveNext flag set by the implementation; getMO returns
	 * a typed List<MO> instead.
	 */
	public UtilList getMOEx() throws Exception {
		return this.sdkclient.getMOEx(this.softwareSerialNo, this.key);
	}

	public List<StatusReport> getReport() throws Exception {
		return this.sdkclient.getReport(this.softwareSerialNo, this.key);
	}

	public UtilList getReportEx() {
		return this.sdkclient.getReportEx(this.softwareSerialNo, this.key);
	}

	public String getVersion() {
		return this.sdkclient.getVersion();
	}

	public int logout() {
		return this.sdkclient.logout(this.softwareSerialNo, this.key);
	}

	public int registDetailInfo(String name, String linkMan, String phoneNum, String mobile, String email, String fax, String address, String postcode) {
		return this.sdkclient.registDetailInfo(this.softwareSerialNo, this.key, name, linkMan, phoneNum, mobile, email, fax, address, postcode);
	}

	public int registEx(String serialpass) {
		return this.sdkclient.registEx(this.softwareSerialNo, this.key, serialpass);
	}

	/**
	 * Despite its name this forwards to SDKClient.sendSMS with the long smsID. The five-argument
	 * sendSMSEx does the same, and only the four-argument sendSMSEx reaches SDKClient.sendSMSEx.
	 */
	public int sendSMSEx(String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID) {
		return this.sdkclient.sendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsID);
	}

	public int sendSMSEx(String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) {
		return this.sdkclient.sendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, srcCharset, smsPriority);
	}

	public int sendSMS(String[] mobiles, String smsContent, String addSerial, int smsPriority) {
		return this.sdkclient.sendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, addSerial, smsPriority);
	}

	public int sendSMS(String[] mobiles, String smsContent, int smsPriority) {
		return this.sdkclient.sendSMS(this.softwareSerialNo, this.key, mobiles, smsContent, smsPriority);
	}

	public int sendSMSEx(String[] mobiles, String smsContent, String srcCharset, int smsPriority) {
		return this.sdkclient.sendSMSEx(this.softwareSerialNo, this.key, mobiles, smsContent, srcCharset, smsPriority);
	}

	/**
	 * sendTime is passed on exactly as given; this class neither parses nor checks it.
	 */
	public int sendScheduledSMS(String[] mobiles, String smsContent, String sendTime, String addSerial, String srcCharset) {
		return this.sdkclient.sendScheduledSMS(this.softwareSerialNo, this.key, mobiles, smsContent, sendTime, addSerial, srcCharset);
	}

	public int sendScheduledSMS(String[] mobiles, String smsContent, String sendTime, String addSerial) {
		return this.sdkclient.sendScheduledSMS(this.softwareSerialNo, this.key, mobiles, smsContent, sendTime, addSerial);
	}

	public int sendScheduledSMS(String[] mobiles, String smsContent, String sendTime) {
		return this.sdkclient.sendScheduledSMS(this.softwareSerialNo, this.key, mobiles, smsContent, sendTime);
	}

	public int sendScheduledSMSEx(String[] mobiles, String smsContent, String sendTime, String srcCharset) {
		return this.sdkclient.sendScheduledSMSEx(this.softwareSerialNo, this.key, mobiles, smsContent, sendTime, srcCharset);
	}

	/**
	 * The stored key field is not changed here, so later calls keep sending the value given to the
	 * constructor.
	 */
	public int serialPwdUpd(String serialPwd, String serialPwdNew) {
		return this.sdkclient.serialPwdUpd(this.softwareSerialNo, this.key, serialPwd, serialPwdNew);
	}

	public int setMOForward(String forwardMobile) {
		return this.sdkclient.setMOForward(this.softwareSerialNo, this.key, forwardMobile);
	}

	public int setMOForwardEx(String[] forwardMobile) {
		return this.sdkclient.setMOForwardEx(this.softwareSerialNo, this.key, forwardMobile);
	}

	/**
	 * Closes the service handler's connection and ends its thread; the message handler's
	 * connection keeps working.
	 */
	public void closeSocketConnect() throws Exception {
		this.servicehandler.stopServiceThread();
	}

	/**
	 * Same effect as closeSocketConnect, since both only call stopServiceThread on servicehandler.
	 */
	public void closeRemoteSocket() throws Exception {
		this.servicehandler.stopServiceThread();
	}
}
