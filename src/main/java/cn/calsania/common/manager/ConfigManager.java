/*
 * Lazily created singleton that fills one ClientConfig with the build's flavor, version name and
 * version code. It keeps the https switch in StorageManager's preferences and builds
 * ClientInfoStruct snapshots of the access and device info.
 */
package cn.calsania.common.manager;

import cn.calsania.common.model.ClientConfig;
import cn.calsania.common.model.struct.ClientInfoStruct;
import cn.calsania.game.BuildConfig;

/**
 * The client's configuration: who it is (channel, version, device) and the "安全访问" switch.
 */
public class ConfigManager {

    private static final String KEY_HTTPS_ENABLE = "httpsEnable";

    private static ConfigManager instance;

    private final ClientConfig config = new ClientConfig();

    /**
     * Only the access info is filled here. Device info stays empty until someone sets it through
     * getConfig().
     */
    private ConfigManager() {
        config.getAccessInfoStruct().setClientChn(BuildConfig.FLAVOR);
        config.getAccessInfoStruct().setClientVersionName(BuildConfig.VERSION_NAME);
        config.getAccessInfoStruct().setClientVersionCode(BuildConfig.VERSION_CODE);
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public ClientConfig getConfig() {
        return config;
    }

    /**
     * Read from preferences on every call and false by default, so a change made through
     * setHttpsEnable applies to the next API request built by NetworkManager.
     */
    public boolean isHttpsEnable() {
        return StorageManager.getSharedPreferences().getBoolean(KEY_HTTPS_ENABLE, false);
    }

    public void setHttpsEnable(boolean httpsEnable) {
        StorageManager.getEditor().putBoolean(KEY_HTTPS_ENABLE, httpsEnable).commit();
    }

    /**
     * The struct copies the current field values, so later changes to the config do not alter a
     * snapshot that was already built.
     */
    public ClientInfoStruct buildClientInfo() {
        return new ClientInfoStruct(config.getAccessInfoStruct(), config.getDeviceInfoStruct());
    }
}
