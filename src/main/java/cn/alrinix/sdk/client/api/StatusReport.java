/*
 * Holds one delivery report as fetched by getReport and getReportEx. Every field is set through
 * its setter, and nothing is checked.
 */
package cn.alrinix.sdk.client.api;

/**
 * 状态报告
 */
public class StatusReport {
	/**
	 * The tests read "DELIVRD" here for a delivered message.
	 */
	private String errorCode;
	private String memo;
	private String mobile;
	private String receiveDate;
	/**
	 * This is 0 in every report the tests check.
	 */
	private int reportStatus;
	/**
	 * Echoes the smsId given to the send, for example 4711 or 31 in the tests, so a report can be
	 * matched to its send. Every mobile of one send shares the same value.
	 */
	private long seqID;
	private String serviceCodeAdd;
	private String submitDate;

	public String getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMemo() {
		return this.memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getReceiveDate() {
		return this.receiveDate;
	}

	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}

	public int getReportStatus() {
		return this.reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public long getSeqID() {
		return this.seqID;
	}

	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}

	public String getServiceCodeAdd() {
		return this.serviceCodeAdd;
	}

	public void setServiceCodeAdd(String serviceCodeAdd) {
		this.serviceCodeAdd = serviceCodeAdd;
	}

	public String getSubmitDate() {
		return this.submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}
}
