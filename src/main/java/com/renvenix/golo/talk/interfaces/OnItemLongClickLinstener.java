/*
 * Callback for a long press on a list row, given its position.
 */
package com.renvenix.golo.talk.interfaces;

public interface OnItemLongClickLinstener {
    void onItemLongClick(int position);
}
