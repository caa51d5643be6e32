/*
 * Upload result carrying the current user's UserProfileInfo on top of ApiResult; profile is null
 * until set and is the only field toString prints.
 */
package cn.calsania.common.model.result;

import cn.calsania.common.model.UserProfileInfo;

/**
 * 经验上传的返回信息.
 */
public class UgcPostResult extends ApiResult {

	/**
	 * 当前用户的基本信息.
	 */
	private UserProfileInfo profile;


	public UserProfileInfo getProfile() {
		return profile;
	}


	public void setProfile(UserProfileInfo profile) {
		this.profile = profile;
	}

	@Override
	public String toString() {
		return "UgcPostResult{" + "profile=" + profile + '}';
	}
}
