/*
 * Holds one uplink message as plain strings. getMO and getMOEx hand it out, it is filled through
 * its setters, and no setter checks its value.
 */
package cn.alrinix.sdk.client.api;

/**
 * 上行短信
 */
public class MO {
	/**
	 * In the paged fetch test this equals the addSerial given to the last send to the same mobile,
	 * "77" there.
	 */
	private String addSerial;
	private String addSerialRev;
	private String mobileNumber;
	private String sentTime;
	private String smsContent;
	private String channelnumber;

	public String getAddSerial() {
		return this.addSerial;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}

	public String getAddSerialRev() {
		return this.addSerialRev;
	}

	public void setAddSerialRev(String addSerialRev) {
		this.addSerialRev = addSerialRev;
	}

	public String getMobileNumber() {
		return this.mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getSentTime() {
		return this.sentTime;
	}

	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}

	public String getSmsContent() {
		return this.smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getChannelnumber() {
		return this.channelnumber;
	}

	public void setChannelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
	}
}
