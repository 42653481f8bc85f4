package com.pellara.sspro.api.response;

import java.util.Map;

/**
 * The remote config, read by AdSettings.saveRemoteConfig.
 */
public class ConfData {

    private Map<String, String> confMap;

    public Map<String, String> getConfMap() {
        return confMap;
    }
}
