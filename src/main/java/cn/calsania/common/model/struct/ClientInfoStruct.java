package cn.calsania.common.model.struct;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端信息, sent with every API call and appended to the user agent.
 */
public class ClientInfoStruct
{
	private final String clientChn;
	private final String clientVersionName;
	private final int clientVersionCode;
	private final String deviceId;

	public ClientInfoStruct(AccessInfoStruct accessInfo, DeviceInfoStruct deviceInfo)
	{
		this.clientChn = accessInfo.getClientChn();
		this.clientVersionName = accessInfo.getClientVersionName();
		this.clientVersionCode = accessInfo.getClientVersionCode();
		this.deviceId = deviceInfo.getDeviceId();
	}

	/**
	 * For example "HlmyClient/4.0.7 (chn=third1758_taptap; code=40007; did=8654)".
	 */
	public String toUaFormatString()
	{
		return "HlmyClient/" + clientVersionName + " (chn=" + clientChn + "; code=" + clientVersionCode + "; did="
				+ StringUtils.defaultString(deviceId) + ")";
	}
}
