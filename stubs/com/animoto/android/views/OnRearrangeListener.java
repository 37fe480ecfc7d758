// Stand-in for the listener of the draggable-grid library (com.animoto.android.views), which no
// registry serves: DraggableGridView calls it when a dragged child is dropped on another cell.
package com.animoto.android.views;

public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
