package cn.calsania.common.model;

/**
 * 跳转内容: the page to open, its title, how to open it (tp) and the tab index.
 */
public class PushContent
{
	private String url;

	private String title;

	private String tp;

	private int index;

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}

	public String getTp()
	{
		return tp;
	}

	public int getIndex()
	{
		return index;
	}
}
