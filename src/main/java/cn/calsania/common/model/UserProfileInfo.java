/*
 * Serializable user profile that carries only the user id, with a getter and no setter.
 */
package cn.calsania.common.model;

import java.io.Serializable;

/**
 * 用户基本信息.
 */
public class UserProfileInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long userId;

	public long getUserId()
	{
		return userId;
	}
}
