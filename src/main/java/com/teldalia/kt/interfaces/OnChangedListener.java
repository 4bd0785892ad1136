package com.teldalia.kt.interfaces;

import android.view.View;

/**
 * Notified when a view's checked state changes.
 */
public interface OnChangedListener {
    public void OnChanged(View view, boolean checkState);

    void setPattView(boolean isPattView);

}
