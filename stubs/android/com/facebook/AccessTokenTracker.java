// Stand-in for the Facebook SDK's AccessTokenTracker; the Facebook SDK is not rebuilt here.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }
}
