/*
 * Callback asking the list owner to load the next page.
 */
package com.renvenix.golo.talk.interfaces;

/**
 * File descripition:加载更多监听
 */
public interface OnLoadMoreLinstener {
    void loadMore();
}
