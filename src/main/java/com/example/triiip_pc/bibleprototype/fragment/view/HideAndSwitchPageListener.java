/*
 * Animator listener that, once an animation ends, takes the given view out of layout and switches
 * the activity's main ViewPager to page index 2.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.example.triiip_pc.bibleprototype.R;

class HideAndSwitchPageListener extends AnimatorListenerAdapter {
    final ReaderFragment readerFragment;
    final View view;
    HideAndSwitchPageListener(ReaderFragment readerFragment, View view) {
        this.readerFragment = readerFragment;
        this.view = view;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setVisibility(View.GONE);
        // The reader fragment must still be attached to its activity when the animation ends, or
        // getActivity returns null.
        ViewPager viewPager = readerFragment.getActivity().findViewById(R.id.viewPager_main);
        viewPager.setCurrentItem(2);
    }
}
