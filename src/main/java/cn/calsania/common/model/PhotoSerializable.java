package cn.calsania.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * The photos of a multi-select pick.
 */
public class PhotoSerializable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList()
	{
		return list;
	}
}
