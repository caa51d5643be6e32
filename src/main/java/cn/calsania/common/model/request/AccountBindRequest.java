/*
 * Carries the uid to bind as one long, which stays 0 when built with the no-arg constructor and
 * can be replaced through its setter.
 */
package cn.calsania.common.model.request;

import java.io.Serializable;

public class AccountBindRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long bindUid;

	public AccountBindRequest()
	{
	}

	public AccountBindRequest(long bindUid)
	{
		super();
		this.bindUid = bindUid;
	}

	public long getBindUid()
	{
		return bindUid;
	}

	public void setBindUid(long bindUid)
	{
		this.bindUid = bindUid;
	}

	@Override
	public String toString()
	{
		return "AccountBindRequest{" + "bindUid=" + bindUid + '}';
	}
	
}
