/*
 * Serializable record of a picked image's id and absolute path, with getters only and no setters
 * or constructor.
 */
package cn.calsania.common.model;

import java.io.Serializable;

/**
 * A photo picked from the gallery.
 */
public class PhotoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int image_id;

	private String path_absolute;

	public int getImage_id()
	{
		return image_id;
	}

	public String getPath_absolute()
	{
		return path_absolute;
	}
}
