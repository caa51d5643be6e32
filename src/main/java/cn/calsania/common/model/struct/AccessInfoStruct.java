/*
 * Mutable serializable bean holding the client's channel, version name and version code.
 * ConfigManager fills it once from BuildConfig, and ClientInfoStruct copies its values.
 */
package cn.calsania.common.model.struct;

import java.io.Serializable;

/**
 * 客户端接入信息.
 */
public class AccessInfoStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String clientChn;

	private String clientVersionName;

	/**
	 * An int, so an unset value reads as 0 rather than null.
	 */
	private int clientVersionCode;

	public String getClientChn()
	{
		return clientChn;
	}

	public void setClientChn(String clientChn)
	{
		this.clientChn = clientChn;
	}

	public String getClientVersionName()
	{
		return clientVersionName;
	}

	public void setClientVersionName(String clientVersionName)
	{
		this.clientVersionName = clientVersionName;
	}

	public int getClientVersionCode()
	{
		return clientVersionCode;
	}

	public void setClientVersionCode(int clientVersionCode)
	{
		this.clientVersionCode = clientVersionCode;
	}
}
