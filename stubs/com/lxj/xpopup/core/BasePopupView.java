// Stand-in for XPopup (com.github.li-xiaojun:XPopup, not served here): a popup laid over the activity's
// content from getImplLayoutId(); onCreate() once, onShow() at every show; a LifecycleOwner.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {

    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private final int mGravity;
    private boolean mCreated;
    private boolean mDestroyOnDismiss;

    protected BasePopupView(Context context, int gravity) {
        super(context);
        mGravity = gravity;
        setBackgroundColor(Color.parseColor("#80000000"));
        setClickable(true);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {}

    protected void onShow() {}

    public void setDestroyOnDismiss(boolean destroy) {
        mDestroyOnDismiss = destroy;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public BasePopupView show() {
        if (!mCreated) {
            mCreated = true;
            addView(LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mGravity));
            getChildAt(0).setClickable(true);
            mLifecycle.setCurrentState(Lifecycle.State.CREATED);
            onCreate();
        }
        if (getParent() == null) {
            Context context = getContext();
            while (!(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
            onShow();
        }
        return this;
    }

    /**
     * No back-key handling exists here. XPopup dismisses on the back button by default, while here
     * a back press goes on to the activity.
     */
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            mLifecycle.setCurrentState(mDestroyOnDismiss ? Lifecycle.State.DESTROYED : Lifecycle.State.CREATED);
        }
    }
}
