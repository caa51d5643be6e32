/*
 * Returns the client start-up configuration: a ConfigResult holds one ClientConfigStruct, which in
 * turn holds two lists, splash items and tab-bar items. Every field is null, 0 or a reference set
 * from outside; nothing here builds, copies or checks the lists. ClientConfigStruct is a
 * non-static inner class, so an instance needs an enclosing ConfigResult, while ClientSplashItem
 * and TabBarItemStruct are static and can be built on their own.
 */
package cn.calsania.common.model.result;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端初始化配置返回结果.
 */
public class ConfigResult extends ApiResult
{
	/**
	 * Null until setClientConfigStruct is called; toString then prints clientConfigStruct=null.
	 */
	private ClientConfigStruct clientConfigStruct;

	public ClientConfigStruct getClientConfigStruct()
	{
		return clientConfigStruct;
	}

	public void setClientConfigStruct(ClientConfigStruct clientConfigStruct)
	{
		this.clientConfigStruct = clientConfigStruct;
	}

	@Override
	public String toString()
	{
		return "ConfigResult{" + "clientConfigStruct=" + clientConfigStruct + '}';
	}


	/**
	 * 客户端配置结构体.
	 */
	public class ClientConfigStruct implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private List<ClientSplashItem> splashItemList;

		private List<TabBarItemStruct> tabbarItemList;

		/**
		 * Returns the stored list reference itself, so changes made through it are seen by this
		 * struct; null when never set.
		 */
		public List<ClientSplashItem> getSplashItemList()
		{
			return splashItemList;
		}

		public void setSplashItemList(List<ClientSplashItem> splashItemList)
		{
			this.splashItemList = splashItemList;
		}

		public List<TabBarItemStruct> getTabbarItemList()
		{
			return tabbarItemList;
		}

		public void setTabbarItemList(List<TabBarItemStruct> tabbarItemList)
		{
			this.tabbarItemList = tabbarItemList;
		}

		@Override
		public String toString()
		{
			// Lists print through their own toString, so each element shows in the format of
			// ClientSplashItem or TabBarItemStruct.
			return "ClientConfigStruct{" + "splashItemList=" + splashItemList + ", tabbarItemList=" + tabbarItemList + '}';
		}
	}

	/**
	 * 客户端启动界面项.
	 */
	public static class ClientSplashItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String title;

		/**
		 * 启动页广告图URL.
		 */
		private String imgUrl;

		/**
		 * 跳转的链接.
		 */
		private String link;

		/**
		 * 启动图显示的秒数.
		 */
		private int seconds;

		/**
		 * Start and end times are kept as text; no parsing or range check happens in this class.
		 */
		private String startTimeText;
		private String endTimeText;

		public ClientSplashItem()
		{
			super();
		}
		
		/**
		 * Fills only imgUrl and link; title, startTimeText and endTimeText stay null and seconds
		 * stays 0.
		 */
		public ClientSplashItem(String imgUrl, String link)
		{
			super();
			this.imgUrl = imgUrl;
			this.link = link;
		}

		public String getImgUrl()
		{
			return imgUrl;
		}

		public void setImgUrl(String imgUrl)
		{
			this.imgUrl = imgUrl;
		}

		public String getLink()
		{
			return link;
		}

		public void setLink(String link)
		{
			this.link = link;
		}

		public String getStartTimeText()
		{
			return startTimeText;
		}

		public void setStartTimeText(String startTimeText)
		{
			this.startTimeText = startTimeText;
		}

		public String getEndTimeText()
		{
			return endTimeText;
		}

		public void setEndTimeText(String endTimeText)
		{
			this.endTimeText = endTimeText;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public int getSeconds()
		{
			return seconds;
		}

		public void setSeconds(int seconds)
		{
			this.seconds = seconds;
		}

		@Override
		public String toString()
		{
			// Builds the text piece by piece; a null string comes out as null inside the quotes,
			// for example title='null'.
			StringBuilder sb = new StringBuilder();
			sb.append("ClientSplashItem{");
			sb.append("title='").append(title).append('\'');
			sb.append(", imgUrl='").append(imgUrl).append('\'');
			sb.append(", link='").append(link).append('\'');
			sb.append(", seconds=").append(seconds);
			sb.append(", startTimeText='").append(startTimeText).append('\'');
			sb.append(", endTimeText='").append(endTimeText).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Describes one tab-bar entry: an index, a title, a target url and a normal/active pair each
	 * for colour, image URL and image resource.
	 */
	public static class TabBarItemStruct implements Serializable
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Plain int index; nothing here checks it against the list position or for duplicates.
		 */
		private int tabIndex;
		
		private String title;

		private String url;

		/**
		 * Each Normal/Active pair holds two values of the same kind, colour text, image URL or int
		 * image resource, one per state.
		 */
		private String bgColorNormal;
		private String bgColorActive;

		private String imageUrlNormal;
		private String imageUrlActive;
		
		private int imageResNormal;
		private int imageResActive;

		public TabBarItemStruct()
		{
		}

		/**
		 * Assigns all nine fields in order; the no-arg constructor instead leaves the strings null
		 * and the ints 0.
		 */
		public TabBarItemStruct(int tabIndex, String title, String url, String bgColorNormal, String bgColorActive, String imageUrlNormal,
				String imageUrlActive, int imageResNormal, int imageResActive)
		{
			this.tabIndex = tabIndex;
			this.title = title;
			this.url = url;
			this.bgColorNormal = bgColorNormal;
			this.bgColorActive = bgColorActive;
			this.imageUrlNormal = imageUrlNormal;
			this.imageUrlActive = imageUrlActive;
			this.imageResNormal = imageResNormal;
			this.imageResActive = imageResActive;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public int getTabIndex()
		{
			return tabIndex;
		}

		public void setTabIndex(int tabIndex)
		{
			this.tabIndex = tabIndex;
		}

		public String getImageUrlNormal()
		{
			return imageUrlNormal;
		}

		public void setImageUrlNormal(String imageUrlNormal)
		{
			this.imageUrlNormal = imageUrlNormal;
		}

		public String getImageUrlActive()
		{
			return imageUrlActive;
		}

		public void setImageUrlActive(String imageUrlActive)
		{
			this.imageUrlActive = imageUrlActive;
		}

		public String getBgColorNormal()
		{
			return bgColorNormal;
		}

		public void setBgColorNormal(String bgColorNormal)
		{
			this.bgColorNormal = bgColorNormal;
		}

		public String getBgColorActive()
		{
			return bgColorActive;
		}

		public void setBgColorActive(String bgColorActive)
		{
			this.bgColorActive = bgColorActive;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public int getImageResNormal()
		{
			return imageResNormal;
		}

		public void setImageResNormal(int imageResNormal)
		{
			this.imageResNormal = imageResNormal;
		}

		public int getImageResActive()
		{
			return imageResActive;
		}

		public void setImageResActive(int imageResActive)
		{
			this.imageResActive = imageResActive;
		}

		@Override
		public String toString()
		{
			// Prints only tabIndex, url and the two image URLs; title, both colours and both
			// resource ids are left out, so two items can print the same while differing.
			return "TabBarItemStruct{" + "tabIndex=" + tabIndex + ", url='" + url + '\'' + ", imageUrlNormal='" + imageUrlNormal + '\''
					+ ", imageUrlActive='" + imageUrlActive + '\'' + '}';
		}
	}

}
