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

    private final int PAGE_COUNT = 5;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int possition) {

        if(possition == 0){
            return new HomeFragment();
        }else if(possition == 1){
            return new ReaderFragment();
        }else if(possition == 2){
            return new SearchFragment();
        }else if(possition == 3){
            return new SaveReaderFragment();
        }else if(possition == 4){
            return new EtcFragment();
        }else
            return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
