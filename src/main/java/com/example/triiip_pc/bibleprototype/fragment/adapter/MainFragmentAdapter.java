/*
 * Supplies the five ViewPager pages, creating a new HomeFragment, ReaderFragment, SearchFragment,
 * SaveReaderFragment or EtcFragment for positions 0 to 4. As a state pager adapter it may drop
 * off-screen fragments and call getItem again to rebuild them.
 */
package com.example.triiip_pc.bibleprototype.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.triiip_pc.bibleprototype.fragment.view.EtcFragment;
import com.example.triiip_pc.bibleprototype.fragment.view.HomeFragment;
import com.example.triiip_pc.bibleprototype.fragment.view.ReaderFragment;
import com.example.triiip_pc.bibleprototype.fragment.view.SaveReaderFragment;
import com.example.triiip_pc.bibleprototype.fragment.view.SearchFragment;

public class MainFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the positions handled in getItem, which returns null for any other position.
     */
    private final int PAGE_COUNT = 5;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            return new HomeFragment();
        }else if(position == 1){
            return new ReaderFragment();
        }else if(position == 2){
            return new SearchFragment();
        }else if(position == 3){
            return new SaveReaderFragment();
        }else if(position == 4){
            return new EtcFragment();
        }else
            return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
