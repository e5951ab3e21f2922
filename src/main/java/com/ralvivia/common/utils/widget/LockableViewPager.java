/*
 * ViewPager whose touch paging can be switched off. When lockDisabled is false, both touch
 * handlers return false without reaching the superclass, so swipes are ignored. It starts
 * unlocked.
 */
package com.ralvivia.common.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    private boolean lockDisabled = true;

    public LockableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.lockDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.lockDisabled && super.onTouchEvent(ev);
    }

    /**
     * Passing false locks paging, and true restores it.
     */
    public void setLockDisable(boolean disable) {
        this.lockDisabled = disable;
    }
}
