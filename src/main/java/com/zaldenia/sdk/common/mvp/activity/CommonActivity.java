/*
 * Base for SDK activities. onCreate sets the content view, creates the presenter and then calls
 * baseInit, so views and presenter are both ready inside baseInit. Subclasses pass views to
 * setListener to send clicks to their own onClick override.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base activity: sets the layout of getLayoutViewId() (a layout id), makes the presenter, then
 * runs baseInit().
 */
public abstract class CommonActivity<P> extends FragmentActivity implements IView, View.OnClickListener {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutViewId must return an Integer layout id, or this cast throws.
        setContentView((Integer) getLayoutViewId());
        presenter = createPresenter();
        baseInit();
    }

    protected abstract Object getLayoutViewId();

    protected abstract P createPresenter();

    protected abstract void baseInit();

    public abstract void subscribeEvent(Object event);

    public void setListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
