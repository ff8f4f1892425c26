/*
 * Base for SDK dialog fragments. onCreateView inflates the layout into rootView and creates the
 * presenter, and onViewCreated then calls init. As a result, init can look up views through
 * rootView and use the presenter.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Base dialog: rootView is getContentView() inflated; init() runs once it exists.
 */
public abstract class CommonDialogFragment<P> extends DialogFragment {

    protected P presenter;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getContentView(), container, false);
        presenter = createPresenter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected abstract int getContentView();

    protected abstract P createPresenter();

    protected abstract void init();
}
