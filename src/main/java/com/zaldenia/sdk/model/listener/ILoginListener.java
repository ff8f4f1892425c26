package com.zaldenia.sdk.model.listener;

/**
 * The game's login callback, given to SPGameSdk.login.
 */
public interface ILoginListener {

    void loginSuccess(String uuid, String loginCode);

    void loginFail();
}
