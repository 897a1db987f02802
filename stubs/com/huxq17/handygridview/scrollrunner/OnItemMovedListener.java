// Stand-in for the HandyGridView library's OnItemMovedListener, implemented by the grid's adapter:
// it moves its data when an item is dragged onto another position.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {
    void onItemMoved(int from, int to);

    /** true：该位置的条目不能被拖动，也不能被换走 */
    boolean isFixed(int position);
}
