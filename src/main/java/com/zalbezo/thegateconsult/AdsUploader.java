/*
 * Shows FragmentSponsoredAds filling the whole window through android.R.id.content, with no layout
 * of its own.
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalbezo.fragments.FragmentSponsoredAds;

/**
 * Hosts the slide upload panel behind its passcode.
 */
public class AdsUploader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSponsoredAds()).commit();
        }
    }
}
