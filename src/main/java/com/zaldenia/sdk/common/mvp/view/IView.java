package com.zaldenia.sdk.common.mvp.view;

/**
 * What a screen gets back from CommonPresenter. tag names the request.
 */
public interface IView {

    void onCompleted(String tag);

    void dismissDialog();

    void onSuccueesData(int code, String msg, Object data, String tag);

    void failData(int code, String msg, String tag);

    void noNetwork(String tag);
}
