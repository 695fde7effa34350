/*
 * Offers four share buttons, each sending a link built from the user_q value in shared
 * preferences. Three act at once: one through the Shareable library, one with an intent from
 * UtilityFunctions.getTwitterIntent, and one by opening a custom-scheme send URI through a
 * chooser. The btnFacebook button goes through sharingChecker and firebaseHandling to addFragment,
 * which replaces the frame container with Fragment_WebSharing and passes it a share-page URL. pref
 * is set in onCreateView and is read only inside the click handlers.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbezo.thegateconsult.R;
import com.zalbezo.utils.UtilityFunctions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.robertsimoes.shareable.Shareable;

import java.io.File;

public class Fragment_Quickshare extends Fragment {

    /**
     * Every click reads user_q again, so a value saved after the view appears is still used.
     */
    ImageView btnFacebook, btnGoogle, btnLinkedin, btnTwitter;

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quickshare, container, false);

        pref = getActivity().getSharedPreferences(
                "facebook_marketing", Context.MODE_PRIVATE);
        editor = pref.edit();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        btnFacebook = (ImageView) view.findViewById(R.id.btnFacebook);
        btnGoogle = (ImageView) view.findViewById(R.id.btnGoogle);
        btnLinkedin = (ImageView) view.findViewById(R.id.btnLinkedin);
        btnTwitter = (ImageView) view.findViewById(R.id.btnTwitter);

        // Built once per view from the external storage root and handed to the btnFacebook path.
        final Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/SkitinFolder/banner.jpg"));

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the stored user_q, or an empty string if none is saved, as the token for
                // the share page.
                sharingChecker(pref.getString("user_q", ""), uri);
            }
        });

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // user_q goes into the query string without encoding; an empty value gives a link
                // with an empty q.
                String user_q = pref.getString("user_q", "");
                Shareable shareAction = new Shareable.Builder(getActivity())
                        .url("http://portal.example/overview?q=" + user_q)
                        .socialChannel(0)
                        .build();

                shareAction.share();
            }
        });

        btnLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String user_q = pref.getString("user_q", "");

                // The intent comes from UtilityFunctions.getTwitterIntent with the link as its
                // content; the chooser lets the user pick which app receives it.
                Intent i = UtilityFunctions.getTwitterIntent(getActivity(), "http://portal.example/overview?q=" + user_q);

                startActivity(Intent.createChooser(i, "Send to"));
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user_q = pref.getString("user_q", "");

                // The link is placed in the text parameter of a custom-scheme URI, and ACTION_VIEW
                // offers it to apps that handle that scheme.
                String tweetURL = "whatsapp://send?text=http://portal.example/overview?q=" + user_q;
                Uri urim = Uri.parse(tweetURL);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, urim);
                startActivity(Intent.createChooser(shareIntent, "Send to..."));
            }
        });

    }


    /**
     * Wraps firebaseHandling so that any exception from creating or committing the fragment is
     * dropped and the click does nothing.
     */
    public void sharingChecker(String user_token, Uri uri) {

        try {
            firebaseHandling(user_token, uri);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a share-page URL that carries u_q, passes it as the "url" argument to a new
     * fragmentClass, and swaps it into the frame container with an animation. No back stack entry
     * is added.
     */
    public void addFragment(String u_q, Class fragmentClass) {

        Bundle bundle = new Bundle();
        String URL ="http://www.facebook.com/share.php?u=http://portal.example/?q=" + u_q ;
        bundle.putString("url", URL);

        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }

        FragmentManager tm = getFragmentManager();
        FragmentTransaction transaction = tm.beginTransaction();
        transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }


    /**
     * Forwards user_token to addFragment with Fragment_WebSharing as the fragment to show.
     */
    public void firebaseHandling(String user_token, Uri uri) {
        addFragment(user_token, Fragment_WebSharing.class);
    }

}
