package com.zaldenia.sdk.common.manager;

/**
 * The SDK settings from assets/sdk_config.json (Gson bean, field names are the JSON keys).
 */
public class SdkParam {

    private String app_id;
    private String game_id;
    private String server_url;

    public String getmAppID() {
        return app_id;
    }

    public String getGameId() {
        return game_id;
    }

    /**
     * Ends with "/", a request path is appended to it.
     */
    public String getServerUrl() {
        return server_url;
    }
}
