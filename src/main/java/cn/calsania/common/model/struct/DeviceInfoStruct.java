/*
 * Serializable bean holding only the device id, which stays null until setDeviceId is called.
 */
package cn.calsania.common.model.struct;

import java.io.Serializable;

/**
 * 设备信息.
 */
public class DeviceInfoStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String deviceId;

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
}
