/*
 * Request body for a WeChat sign-in, built through two setters: the authorization code and the
 * cross-login app id. No getters exist.
 */
package cn.calsania.common.model.request;

import java.io.Serializable;

public class WeixinLoginRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 微信授权后返回的code.
	 */
	private String code;

	/**
	 * 交叉登录的appId.
	 */
	private int wyOpenAppId;

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setWyOpenAppId(int wyOpenAppId)
	{
		this.wyOpenAppId = wyOpenAppId;
	}
}
