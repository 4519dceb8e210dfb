/*
 * Carries one send's result code and its smsId to listeners; tests see "0" when answered and "303"
 * when unanswered.
 */
package cn.alrinix.sdk.communication.socket;

/**
 * 短信发送响应: 网关返回码及短信唯一码
 */
public class ResponseMsg
{
	private String result;
	private String smsId;

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getSmsId()
	{
		return smsId;
	}

	public void setSmsId(String smsId)
	{
		this.smsId = smsId;
	}
}
