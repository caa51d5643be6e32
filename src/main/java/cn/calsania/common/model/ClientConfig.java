/*
 * Holds a single access-info struct and a single device-info struct, both created with this
 * object. The getters return those same instances, so callers fill them in place.
 */
package cn.calsania.common.model;

import cn.calsania.common.model.struct.AccessInfoStruct;
import cn.calsania.common.model.struct.DeviceInfoStruct;

public class ClientConfig
{
	private final AccessInfoStruct accessInfoStruct = new AccessInfoStruct();

	private final DeviceInfoStruct deviceInfoStruct = new DeviceInfoStruct();

	public AccessInfoStruct getAccessInfoStruct()
	{
		return accessInfoStruct;
	}

	public DeviceInfoStruct getDeviceInfoStruct()
	{
		return deviceInfoStruct;
	}
}
