/*
 * Callback for a tap on a list row, given its position.
 */
package com.renvenix.golo.talk.interfaces;

public interface OnItemClickLinstener {
    //列表项点击
    void onItemClick(int position);
}
