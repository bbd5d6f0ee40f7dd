/*
 * Hosts the banner ad area in a fragment and implements BannerAdsHolder. The container and refresh
 * view are looked up in onViewCreated, so getBannerAdHolderLayout returns null before then.
 * Showing and hiding act on a separate layout passed in through setLayout, and they do nothing
 * until that layout is set.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.ads.googlebannerrefresh.BannerRefreshView;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.interfaces.BannerAdsHolder;

public class BannerAdsHolderFragment extends Fragment implements BannerAdsHolder {
    FrameLayout bannerAdHolderLayout;
    BannerRefreshView bannerRefreshView;
    private View mFrameLayout;

    public BannerAdsHolderFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_ads_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These are set here rather than in onCreateView, so callers must wait for view creation.
        bannerAdHolderLayout = view.findViewById(R.id.ad_container);
        bannerRefreshView = view.findViewById(R.id.bannerRefreshView);
    }

    public View getBannerAdHolderLayout() {
        return bannerAdHolderLayout;
    }

    @Override
    public void addBannerAdView(View view) {
    }


    @Override
    public void hideBannerAds() {
        // Does nothing until setLayout has supplied a layout, and leaves an already gone layout
        // alone.
        if (mFrameLayout != null) {
            if (mFrameLayout.getVisibility() == View.GONE) {
                //already gone
                return;
            }

            mFrameLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * This is the layout that hideBannerAds and showBannerAds act on; passing null makes both do
     * nothing again.
     */
    public void setLayout(View layout) {
        mFrameLayout = layout;
    }

    @Override
    public void showBannerAds() {
        if (mFrameLayout != null) {
            // Returns early when the layout is already visible, so repeated calls change nothing.
            if (mFrameLayout.getVisibility() == View.VISIBLE) {
                //already visible
                return;
            }

            mFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
    }
}
