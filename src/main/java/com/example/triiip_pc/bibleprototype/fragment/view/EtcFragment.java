/*
 * Shows a page of buttons, each opening its own activity with a fade transition, and hides the
 * ad-removal button when ads are disabled. When TutorialManager allows it for the key "etc", six
 * help overlays are handed to TutorialManager. Tapping the last overlay fades it out and switches
 * the main ViewPager back to its first page. The layout is inflated in onCreateView and wired in
 * onActivityCreated, and one click handler picks the target by comparing view ids.
 */
package com.example.triiip_pc.bibleprototype.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.ui.sub.AboutActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.RemoveAdsActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.SettingActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.ShareVerseActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VerseOfTheDayActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VideoActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.TutorialManager;

import java.util.ArrayList;

/**
 * Handles every button click itself via onClick.
 */
public class EtcFragment extends Fragment implements View.OnClickListener {
    View btnVerseOfTheDay;
    View btnVideo;
    View btnSetting;
    View btnShare;
    View btnAbout;
    View btnRemoveAds;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_etc, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView returns the inflated layout that init searches for
        // its buttons.
        init(getView());
    }

    private void init(View view) {
        btnVerseOfTheDay = view.findViewById(R.id.btn_verseOfTheDay);
        btnVerseOfTheDay.setOnClickListener(this);

        // The video entry is the view with id linearLayout in fragment_etc.
        btnVideo = view.findViewById(R.id.linearLayout);
        btnVideo.setOnClickListener(this);

        btnShare = view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        btnAbout = view.findViewById(R.id.btn_abount);
        btnAbout.setOnClickListener(this);

        btnSetting = view.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(this);

        btnRemoveAds = view.findViewById(R.id.btn_removeAds);
        btnRemoveAds.setOnClickListener(this);
        // The button is hidden after its listener is set; with GONE it takes no space and cannot
        // be tapped.
        if(!MyAdMob.getInstance().getEnable()) {
            btnRemoveAds.setVisibility(View.GONE);
        }

        // show help dialog
        if (TutorialManager.canShow(getContext(), "etc")) {
            // The overlays are collected in layout order, helpDialog1 through helpDialog6, before
            // being passed to TutorialManager.show.
            ArrayList<View> dialogList = new ArrayList<>();
            dialogList.add(view.findViewById(R.id.helpDialog1));
            dialogList.add(view.findViewById(R.id.helpDialog2));
            dialogList.add(view.findViewById(R.id.helpDialog3));
            dialogList.add(view.findViewById(R.id.helpDialog4));
            dialogList.add(view.findViewById(R.id.helpDialog5));
            dialogList.add(view.findViewById(R.id.helpDialog6));
            TutorialManager.show(dialogList);

            // Only the last overlay gets a handler here. It removes its own listener first, so
            // taps during the 400 ms fade cannot start the animation again.
            dialogList.get(dialogList.size() - 1).setOnClickListener(v -> {
                v.setOnClickListener(null);
                v.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the fade the overlay leaves the layout, and the activity's main
                        // ViewPager moves to page 0, which MainFragmentAdapter maps to
                        // HomeFragment.
                        v.setVisibility(View.GONE);

                        ((ViewPager) getActivity().findViewById(R.id.viewPager_main)).setCurrentItem(0);
                    }
                });
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the tapped view's id with a stored button's id and starts that
        // button's activity. overridePendingTransition comes right after startActivity so the fade
        // replaces the default transition for that launch.
        if (v.getId() == btnVerseOfTheDay.getId()) {
            Intent intent = new Intent(getContext(), VerseOfTheDayActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == btnVideo.getId()) {
            Intent intent = new Intent(getContext(), VideoActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == btnShare.getId()) {
            Intent sub = new Intent(getContext(), ShareVerseActivity.class);
            startActivity(sub);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == btnAbout.getId()) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == btnSetting.getId()) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == btnRemoveAds.getId()) {
            Intent intent = new Intent(getContext(), RemoveAdsActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
