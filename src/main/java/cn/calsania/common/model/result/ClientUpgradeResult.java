/*
 * Result that adds one ClientUpgradeStruct to the ApiResult base; the struct stays null until the
 * setter is called, and toString prints only that struct.
 */
package cn.calsania.common.model.result;

import cn.calsania.common.model.struct.ClientUpgradeStruct;

public class ClientUpgradeResult extends ApiResult
{
	private ClientUpgradeStruct clientUpgradeStruct;

	public ClientUpgradeStruct getClientUpgradeStruct()
	{
		return clientUpgradeStruct;
	}

	public void setClientUpgradeStruct(ClientUpgradeStruct clientUpgradeStruct)
	{
		this.clientUpgradeStruct = clientUpgradeStruct;
	}

	@Override
	public String toString()
	{
		return "ClientUpgradeResult{" + "clientUpgradeStruct=" + clientUpgradeStruct + '}';
	}

}
