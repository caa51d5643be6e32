package cn.calsania.common.model.result;

import cn.calsania.common.model.UserProfileInfo;

/**
 * 登录结果: the token and user id of the account signed in, and the profile of the user the
 * request's token belonged to (the same user on a plain sign-in).
 */
public class LoginResult extends ApiResult
{
	private String token;

	private long userId;

	private UserProfile userProfile;

	public String getToken()
	{
		return token;
	}

	public long getUserId()
	{
		return userId;
	}

	public UserProfile getUserProfile()
	{
		return userProfile;
	}

	public static class UserProfile
	{
		private UserProfileInfo profile;

		public UserProfileInfo getProfile()
		{
			return profile;
		}
	}
}
