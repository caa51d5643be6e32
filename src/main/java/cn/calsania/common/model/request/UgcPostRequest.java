/*
 * Request body for posting user content: the text, the id of the resource it belongs to and the
 * uploaded image URLs. It has setters only, so it is built and sent, never read back.
 */
package cn.calsania.common.model.request;

import java.io.Serializable;

public class UgcPostRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String content;

	private long resourceId;

	/**
	 * URLs of the uploaded images.
	 */
	private String[] imgs;

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setResourceId(long resourceId)
	{
		this.resourceId = resourceId;
	}

	public void setImgs(String[] imgs)
	{
		this.imgs = imgs;
	}
}
