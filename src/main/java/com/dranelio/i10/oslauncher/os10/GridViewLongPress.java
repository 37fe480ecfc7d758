/*
 * Set with setLongListener; v is the child found at the held index when the hold fires.
 */
package com.dranelio.i10.oslauncher.os10;

import android.view.View;

/**
 * Told by DraggableGridView when one of its children is held for the long-press time.
 */
public interface GridViewLongPress {

    void OnLongPress(View v);
}
