package com.zaldenia.sdk.model.listener;

/**
 * Opens and closes the login screens inside LoginActivity.
 */
public interface IFragmentListener {

    void openFragment(String tag, String value);

    void closeFragment(String tag);
}
