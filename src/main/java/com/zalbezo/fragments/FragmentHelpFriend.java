/*
 * Fills two text views from the facebook_marketing preferences when the view is built: the stored
 * pin, and a referral link made by appending the stored user_q value to a fixed query address. A
 * missing key shows an empty pin or a link ending in q=.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.thegateconsult.R;

/**
 * Registration panel: the user's access pin and referral link, to hand to a friend who registers.
 */
public class FragmentHelpFriend extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_friend, container, false);
        // Values are read once per onCreateView, so a pin saved elsewhere appears only when the
        // view is created again.
        SharedPreferences pref = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.accessPin)).setText(pref.getString("pin", ""));
        ((TextView) view.findViewById(R.id.referralLink)).setText("http://portal.example/overview?q=" + pref.getString("user_q", ""));
        return view;
    }
}
