/*
 * Supplies the pages of a two-page binding pager: position 0 is the scan page and position 1 the
 * serial entry page, each built on first request and then reused.
 */
package com.renvenix.golo.talk.mine.adapter;

import com.renvenix.golo.talk.basic.BaseFragment;
import com.renvenix.golo.talk.basic.BaseFragmentPagerAdapter;
import com.renvenix.golo.talk.mine.fragment.BindSnFragment;
import com.renvenix.golo.talk.mine.fragment.ScanBindFragment;

public class BindAdapter extends BaseFragmentPagerAdapter {

    /**
     * Cached page instances that stay null until getItem first asks for their position, so each
     * page is created at most once per adapter.
     */
    BaseFragment scanBindFragment;
    BaseFragment bindSnFragment;

    @Override
    public BaseFragment getItem(int position) {
        // Any position other than 0 or 1, or a failure while creating a page, leaves this null,
        // and null is returned.
        BaseFragment result = null;
        try {
            switch (position) {
                case 0:
                    if (scanBindFragment == null) {
                        scanBindFragment = BaseFragment.newInstance(null, ScanBindFragment.class);
                    }
                    result = scanBindFragment;
                    break;
                case 1:
                    if (bindSnFragment == null) {
                        bindSnFragment = BaseFragment.newInstance(null, BindSnFragment.class);
                    }
                    result = bindSnFragment;
                    break;
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
