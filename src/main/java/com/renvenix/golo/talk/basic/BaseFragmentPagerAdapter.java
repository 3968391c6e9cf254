/*
 * Abstract base whose subclasses supply the BaseFragment for each position.
 */
package com.renvenix.golo.talk.basic;

public abstract class BaseFragmentPagerAdapter {
    public abstract BaseFragment getItem(int position);
}
