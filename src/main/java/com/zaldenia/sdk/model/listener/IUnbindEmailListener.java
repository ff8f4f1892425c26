package com.zaldenia.sdk.model.listener;

/**
 * Opens and closes the bind-email screens inside LoginActivity.
 */
public interface IUnbindEmailListener {

    void open(String tag, String email);

    void close(String tag);
}
