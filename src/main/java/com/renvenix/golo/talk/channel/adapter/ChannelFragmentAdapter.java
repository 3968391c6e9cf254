/*
 * Supplies two pager pages, both built from MineChannelFragment with no arguments. Each page is
 * created on the first getItem call for its position and kept in its own field, so later calls
 * return the same instance.
 */
package com.renvenix.golo.talk.channel.adapter;

import com.renvenix.golo.talk.basic.BaseFragment;
import com.renvenix.golo.talk.basic.BaseFragmentPagerAdapter;
import com.renvenix.golo.talk.channel.fragment.MineChannelFragment;

public class ChannelFragmentAdapter extends BaseFragmentPagerAdapter {

    private BaseFragment mineCreateChannelFragment = null;
    private BaseFragment mineJoinedChannelFragment = null;

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment result = null;
        try {
            switch (position) {
                case 0:
                    if (mineCreateChannelFragment == null)
                        mineCreateChannelFragment = BaseFragment.newInstance(null, MineChannelFragment.class);
                    result = mineCreateChannelFragment;

                    break;
                case 1:
                    if (mineJoinedChannelFragment == null)
                        mineJoinedChannelFragment = BaseFragment.newInstance(null, MineChannelFragment.class);

                    result = mineJoinedChannelFragment;
                    break;
            }
        } catch (IllegalAccessException e) {
            result = null;
            e.printStackTrace();
        } catch (InstantiationException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

}
