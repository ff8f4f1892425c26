/*
 * Base for SDK screen fragments. onAttach keeps the host as an Activity, and onCreateView creates
 * the presenter before inflating. onViewCreated runs baseInit and then openNetUpdateData, so setup
 * is finished before any data loading starts. Subclasses route clicks through setListener into
 * their own onClick override.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base fragment: inflates getLayoutViewId(), makes the presenter, and once the view exists runs
 * baseInit() then openNetUpdateData().
 */
public abstract class CommonFragment<P> extends Fragment implements IView, View.OnClickListener {

    protected P presenter;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context type makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = createPresenter();
        return inflater.inflate(getLayoutViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: openNetUpdateData runs only after baseInit has prepared the views.
        baseInit();
        openNetUpdateData();
    }

    protected abstract int getLayoutViewId();

    protected abstract P createPresenter();

    protected abstract void baseInit();

    protected abstract void openNetUpdateData();

    public void setListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
