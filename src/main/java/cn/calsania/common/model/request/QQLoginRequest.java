/*
 * Login request carrying a QQ access token and an int app id; both are plain fields set through
 * the constructors or setters, with no validation.
 */
package cn.calsania.common.model.request;

import java.io.Serializable;

public class QQLoginRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * QQ授权后返回的accessToken.
	 */
	private String accessToken;
	
	/**
	 * 交叉登录的appId.
	 */
	private int wyOpenAppId;
	
	public QQLoginRequest()
	{
	}

	/**
	 * Sets only the token; wyOpenAppId stays at its int default of 0 until setWyOpenAppId is
	 * called.
	 */
	public QQLoginRequest(String accessToken)
	{
		super();
		this.accessToken = accessToken;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	
	public int getWyOpenAppId()
	{
		return wyOpenAppId;
	}

	public void setWyOpenAppId(int wyOpenAppId)
	{
		this.wyOpenAppId = wyOpenAppId;
	}

	@Override
	public String toString()
	{
		return "QQLoginRequest{" + "accessToken='" + accessToken + '\'' + ", wyOpenAppId=" + wyOpenAppId + '}';
	}

}
