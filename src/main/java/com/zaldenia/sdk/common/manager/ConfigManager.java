/*
 * Keeps the SDK settings from assets and offers a connectivity check that warns the user.
 * getSdkParam loads sdk_config.json through Gson on first use and keeps it in the enum singleton,
 * so later calls return the same SdkParam without reading assets again. It is synchronized so two
 * threads cannot both load it. The no-argument form uses the context held by SPGameSdk.
 */
package com.zaldenia.sdk.common.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public enum ConfigManager {
    CONFIG_MANAGER;

    private SdkParam sdkParam;

    /**
     * True when a network is connected; otherwise a dialog tells the user so and it is false.
     */
    public boolean isNetWorkDialog(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; that case and a network
        // that is not connected both show the dialog.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        // Showing a dialog needs a context that can host windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage(R.string.network_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return false;
    }

    public SdkParam getSdkParam() {
        return getSdkParam(SPGameSdk.GAME_SDK.getContext());
    }

    /**
     * Read once from assets/sdk_config.json; a service can come before login, so it gives its own context.
     */
    public synchronized SdkParam getSdkParam(Context context) {
        if (sdkParam == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open("sdk_config.json"), StandardCharsets.UTF_8)) {
                sdkParam = HttpConfig.HttpConfig.gson.fromJson(reader, SdkParam.class);
            } catch (IOException e) {
                // A missing or unreadable file reaches callers as an unchecked exception. sdkParam
                // stays null, so the next call tries the load again.
                throw new IllegalStateException("sdk_config.json", e);
            }
        }
        return sdkParam;
    }
}
