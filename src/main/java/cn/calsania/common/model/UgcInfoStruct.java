package cn.calsania.common.model;

import java.io.Serializable;

/**
 * The page's description of what a post belongs to.
 */
public class UgcInfoStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long resourceId;

	public long getResourceId()
	{
		return resourceId;
	}
}
