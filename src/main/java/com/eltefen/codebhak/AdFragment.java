/*
 * Builds a banner AdView in code rather than inflating a layout. It sets the ad unit id from the
 * shared Settings, starts the ad request, and returns the view as the fragment's whole content.
 */
package com.eltefen.codebhak;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.DataLoader.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The ad banner placed in the screens' admobView containers.
 */
public class AdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdView adView = new AdView(requireActivity());
        adView.setAdSize(AdSize.BANNER);
        // Size and unit id are both set before loadAd, which uses them when the request is made.
        adView.setAdUnitId(Settings.sharedInstance().AD_MOB_ID);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
