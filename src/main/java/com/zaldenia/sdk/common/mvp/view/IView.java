package com.zaldenia.sdk.common.mvp.view;

/**
 * What a screen gets back from CommonPresenter. tag names the request; a screen overrides what
 * it uses.
 */
public interface IView {

    default void onCompleted(String tag) {
    }

    default void dismissDialog() {
    }

    default void onSuccueesData(int code, String msg, Object data, String tag) {
    }

    default void failData(int code, String msg, String tag) {
    }

    default void noNetwork(String tag) {
    }
}
