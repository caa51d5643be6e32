/*
 * Request body holding one short strategy code; STRATEGY_CONTROL (0) and STRATEGY_REAL (1) are the
 * named values, and the field starts at STRATEGY_CONTROL.
 */
package cn.calsania.common.model.request;

import java.io.Serializable;

public class CheckUpgradeRequestStruct implements Serializable
{
	public final static short STRATEGY_CONTROL = 0;
	public final static short STRATEGY_REAL = 1;
	
	private static final long serialVersionUID = 1L;

	/**
	 * 获取策略.
	 */
	private short strategy = STRATEGY_CONTROL;

	public CheckUpgradeRequestStruct()
	{
	}

	public CheckUpgradeRequestStruct(short strategy)
	{
		super();
		this.strategy = strategy;
	}

	public short getStrategy()
	{
		return strategy;
	}

	/**
	 * Stores any short as given, with no check against the two named constants.
	 */
	public void setStrategy(short strategy)
	{
		this.strategy = strategy;
	}

	@Override
	public String toString()
	{
		return "CheckUpgradeRequestStruct{" + "strategy=" + strategy + '}';
	}

}
