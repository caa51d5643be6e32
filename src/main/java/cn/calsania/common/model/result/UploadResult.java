/*
 * Result holding a String-to-String map of file upload URLs; it starts null, and the getter
 * returns the same map that was passed to the setter.
 */
package cn.calsania.common.model.result;

import java.util.Map;

public class UploadResult extends ApiResult
{
	private Map<String, String> fileUploadUrls = null;

	public Map<String, String> getFileUploadUrls()
	{
		return fileUploadUrls;
	}

	public void setFileUploadUrls(Map<String, String> fileUploadUrls)
	{
		this.fileUploadUrls = fileUploadUrls;
	}

	
	@Override
	public String toString()
	{
		return "UploadResult{" + "fileUploadUrls=" + fileUploadUrls + '}';
	}
}
