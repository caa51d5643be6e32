package cn.calsania.common.model;

import java.io.Serializable;

/**
 * A post type offered by the page, such as (1, "评论").
 */
public class UgcTagStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	public UgcTagStruct(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
