package cn.calsania.common.model.result;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of every API result: whether the caller's token is signed in, and a new token when the
 * server replaces it.
 */
public class ApiResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean logon;

	private String refreshToken;

	public static boolean isLogon(ApiResult result)
	{
		return result != null && result.logon;
	}

	public static boolean needRefreshToken(ApiResult result)
	{
		return result != null && StringUtils.isNotBlank(result.refreshToken);
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}
}
