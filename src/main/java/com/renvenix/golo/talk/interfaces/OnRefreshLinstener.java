/*
 * Callback fired when the user pulls a list down to refresh.
 */
package com.renvenix.golo.talk.interfaces;

/**
 * File descripition:下拉刷新监听
 */
public interface OnRefreshLinstener {
    void onRefresh();
}
