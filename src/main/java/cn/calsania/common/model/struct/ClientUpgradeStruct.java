/*
 * Describes whether and how a client should upgrade: a short strategy code, an optional URL rule,
 * the URL, a title and a description. The no-arg constructor gives the no-upgrade state: strategy
 * UPGRADE_STRATEGY_NONE (-1), rule, URL and title null, and the description UPGRADE_DESC_DEFAULT.
 */
package cn.calsania.common.model.struct;

import java.io.Serializable;

/**
 * 版本号升级检查结构体.
 */
public class ClientUpgradeStruct implements Serializable
{
	public static final short UPGRADE_STRATEGY_NONE = -1;
	public static final short UPGRADE_STRATEGY_SUGGEST = 0;
	public static final short UPGRADE_STRATEGY_FORCE = 10;
	
	/**
	 * The URL rule is a boxed Short so that null can stand for URL_RULE_NONE; the short rule
	 * constants 0 and 10 autobox when passed in.
	 */
	public static final Short URL_RULE_NONE = null;
	public static final short URL_RULE_LINK = 0;
	public static final short URL_RULE_DOWNLOAD = 10;
	
	public static final String UPGRADE_TITLE_DEFAULT = null;
	
	public static final String UPGRADE_DESC_DEFAULT = "当前已是最新版本";

	private static final long serialVersionUID = 1L;

	/**
	 * 升级策略.
	 * 
	 * {@link #UPGRADE_STRATEGY_NONE}
	 * 
	 * {@link #UPGRADE_STRATEGY_SUGGEST}
	 * 
	 * {@link #UPGRADE_STRATEGY_FORCE}
	 */
	private short upgradeStrategy = UPGRADE_STRATEGY_NONE;

	/**
	 * 升级URL规则.
	 */
	private Short upgradeUrlRule = URL_RULE_NONE;
	/**
	 * 升级地址.
	 */
	private String upgradeUrl = null;

	private String upgradeTitle = UPGRADE_TITLE_DEFAULT;
	
	/**
	 * 升级描述.
	 */
	private String upgradeDesc = UPGRADE_DESC_DEFAULT;

	public ClientUpgradeStruct()
	{
	}

	/**
	 * Overwrites all five fields, defaults included, so passing null for upgradeDesc leaves it
	 * null rather than UPGRADE_DESC_DEFAULT.
	 */
	public ClientUpgradeStruct(short upgradeStrategy, Short upgradeUrlRule, String upgradeUrl, String upgradeTitle, String upgradeDesc)
	{
		this.upgradeStrategy = upgradeStrategy;
		this.upgradeUrl = upgradeUrl;
		this.upgradeUrlRule = upgradeUrlRule;
		this.upgradeTitle = upgradeTitle;
		this.upgradeDesc = upgradeDesc;
	}

	public short getUpgradeStrategy()
	{
		return upgradeStrategy;
	}

	public void setUpgradeStrategy(short upgradeStrategy)
	{
		this.upgradeStrategy = upgradeStrategy;
	}

	/**
	 * May return null, so unboxing the result into a short without a check throws
	 * NullPointerException.
	 */
	public Short getUpgradeUrlRule()
	{
		return upgradeUrlRule;
	}

	public void setUpgradeUrlRule(Short upgradeUrlRule)
	{
		this.upgradeUrlRule = upgradeUrlRule;
	}

	public String getUpgradeUrl()
	{
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl)
	{
		this.upgradeUrl = upgradeUrl;
	}

	public String getUpgradeDesc()
	{
		return upgradeDesc;
	}

	public void setUpgradeDesc(String upgradeDesc)
	{
		this.upgradeDesc = upgradeDesc;
	}

	public String getUpgradeTitle()
	{
		return upgradeTitle;
	}

	public void setUpgradeTitle(String upgradeTitle)
	{
		this.upgradeTitle = upgradeTitle;
	}

	@Override
	public String toString()
	{
		// For a fresh instance this yields upgradeStrategy=-1, upgradeUrlRule=null,
		// upgradeUrl=null, upgradeTitle=null and the default description.
		return "ClientUpgradeStruct [upgradeStrategy=" + upgradeStrategy + ", upgradeUrlRule=" + upgradeUrlRule + ", upgradeUrl=" + upgradeUrl
				+ ", upgradeTitle=" + upgradeTitle + ", upgradeDesc=" + upgradeDesc + "]";
	}


}
