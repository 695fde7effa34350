/*
 * Runs the app's main screen, where a sliding panel of menu buttons sits over a frame that shows
 * one fragment at a time, under a header with a title and the user's name. Each menu button either
 * swaps the frame's fragment or starts another activity. It then lights one indicator view by
 * index and may set a per-tab flag in SharedPreferences. A fragment swap slides the panel off to
 * the left first, and the swap itself happens only when that animation stops. onCreate wires the
 * views, reads launch extras to pick a fragment and close the panel after a one-second timer, and
 * fetches the profile thumbnail over HTTP with Volley, which Glide then loads into the avatar.
 * Between onStart and onStop the activity binds to a background service, and it also hosts the
 * invite, rating and logout dialogs.
 */
package com.zalbezo.thegateconsult;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbezo.fragments.FragmentConnections;
import com.zalbezo.fragments.FragmentEarnings;
import com.zalbezo.fragments.FragmentHelpFriend;
import com.zalbezo.fragments.FragmentSecondaryConnections;
import com.zalbezo.fragments.FragmentSupport;
import com.zalbezo.fragments.FragmentSlides;
import com.zalbezo.fragments.FragmentBlog;
import com.zalbezo.fragments.Fragment_DownlineChat;
import com.zalbezo.fragments.Fragment_Quickshare;
import com.zalbezo.fragments.Fragment_UplineChat;
import com.zalbezo.fragments.Fragment_WebSharing;
import com.zalbezo.fragments.fragmentQuiz;
import com.zalbezo.utils.AppSingleton;
import com.zalbezo.utils.CheckConnectivity;
import com.zalbezo.utils.FirebaseBackgroundService;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Views are kept as fields so the listeners and helper methods below can reach them, which means
 * they are null until onCreate has looked them up.
 */
public class Home extends AppCompatActivity {


    CircleImageView avater;
    RelativeLayout hamburger;
    TextView textName;

    TextView revealTotal, revealPrimary, revealSecondary, balance, withdrawals;
    RelativeLayout btnTutorials, btnBlog, btnEarning, btnConnections, btnWallet, btnLogOut, btnHelpFriend, btnRate, btnQuickShare, btnNewsUpdate, btnTipsHint, btnGotoTest;
    View tutLight, blogLight, earnLight, connectionLight, walletLight, helpLight, supportLight, quickshareLight, newsLight, tipLight;
    RelativeLayout sliding_background, home_background;
    ImageView imgCancelSlide;
    boolean sliding_value = false;
    TextView title_message;
    /**
     * Becomes true only in onServiceConnected and false again on disconnect or in onStop, so
     * onStop calls unbindService only while a binding is live; unbinding a connection that is not
     * bound throws IllegalArgumentException.
     */
    boolean mBounded;
    /**
     * Service instance taken from the local binder; it is cleared on disconnect, so treat it as
     * possibly null whenever mBounded is false.
     */
    FirebaseBackgroundService mServer;
    SweetAlertDialog pDialog, hintDialog;
    ProgressBar profile_loading;
    SharedPreferences pref;

    /**
     * Second editor on the same preferences, created later in onCreate and written by the Volley
     * response; each editor's commit writes only the changes made through that editor.
     */
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editHint;

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    /**
     * Index order defines the tab positions used everywhere below: 0 tutorials, 1 blog, 2
     * earnings, 3 connections, 4 wallet, 5 help, 6 support, 7 quick share, 8 news, 9 tips.
     */
    int[] view_ids = new int[]{
            R.id.tutLight,
            R.id.blogLight,
            R.id.earnLight,
            R.id.connectionLight,
            R.id.walletLight,
            R.id.helpLight,
            R.id.supportLight,
            R.id.quickshareLight,
            R.id.newsLight,
            R.id.tipLight
    };
    /**
     * Built when the object is constructed, while the named fields are still null; onCreate then
     * overwrites each slot from view_ids, and every listener reads the array rather than the named
     * fields.
     */
    View[] view_lights = new View[]{
            tutLight,
            blogLight,
            earnLight,
            connectionLight,
            walletLight,
            helpLight,
            supportLight,
            quickshareLight,
            newsLight,
            tipLight
    };
    FirebaseStorage storage = FirebaseStorage.getInstance();
    // Create a storage reference from our app
    StorageReference storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example");

    /**
     * Order matters here: pref must be loaded before the listeners and later steps read it,
     * view_lights must be filled before openNotification or any click uses it, and editor must
     * exist before volleyJsonArrayRequest, whose response writes through it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");


        CheckConnectivity mCheckConnectivity = new CheckConnectivity();
        boolean InternetIsConnected = mCheckConnectivity.checkNow(Home.this);

        if (InternetIsConnected) {

        } else {

        }


        // Name, pin, user_id, thumbnail and the tab flags used in this class all live in this one
        // file.
        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        // Editor for the per-tab flags written by the menu listeners; commit() writes
        // synchronously on the calling thread.
        editHint = pref.edit();


        revealPrimary = (TextView) findViewById(R.id.revealPrimary);
        revealSecondary = (TextView) findViewById(R.id.revealSecondary);
        revealTotal = (TextView) findViewById(R.id.revealTotal);
        profile_loading = (ProgressBar) findViewById(R.id.profile_loading);

        inviteFriends = (Button) findViewById(R.id.inviteFriends);
        inviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();

            }
        });


        title_message = (TextView) findViewById(R.id.title_message);


        // Pairs slot i with the id at view_ids[i], so the two arrays must keep the same length and
        // order.
        for (int i = 0; i < view_lights.length; i++) {
            view_lights[i] = findViewById(view_ids[i]);
        }

        balance = (TextView) findViewById(R.id.balance);
        withdrawals = (TextView) findViewById(R.id.withdrawals);


        // Prepared once up front; with setCancelable(false), back or an outside touch cannot
        // dismiss it once shown.
        pDialog = new SweetAlertDialog(Home.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#03DBDA"));
        pDialog.setTitleText("Registering...");
        pDialog.setCancelable(false);


        avater = (CircleImageView) findViewById(R.id.avatar);


        btnTutorials = (RelativeLayout) findViewById(R.id.btnTutorials);
        btnBlog = (RelativeLayout) findViewById(R.id.btnBlog);
        btnEarning = (RelativeLayout) findViewById(R.id.btnEarnings);
        btnWallet = (RelativeLayout) findViewById(R.id.btnWallet);
        btnConnections = (RelativeLayout) findViewById(R.id.btnConnections);
        btnHelpFriend = (RelativeLayout) findViewById(R.id.btnHelpFriend);
        btnLogOut = (RelativeLayout) findViewById(R.id.btnLogOut);
        btnRate = (RelativeLayout) findViewById(R.id.btnRate);
        btnQuickShare = (RelativeLayout) findViewById(R.id.btnQuickShare);
        btnNewsUpdate = (RelativeLayout) findViewById(R.id.btnNewsUpdate);
        btnTipsHint = (RelativeLayout) findViewById(R.id.btnTipsHint);
        btnGotoTest = (RelativeLayout) findViewById(R.id.btnGotoTest);
        btnGotoTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps to the quiz fragment and hides every indicator without lighting any,
                // unlike the other menu buttons.
                replaceFrameContent(fragmentQuiz.class);
                title_message.setText("WEEKLY TEST");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog();
            }
        });

        // getStringExtra returns null when the extra is absent, so first.equals throws
        // NullPointerException and the empty catch skips this step.
        try {
            String first = getIntent().getStringExtra("first_level");
            if (first.equals("true")) {
                openNotification();
            }
        } catch (Exception e) {

        }

        btnTutorials.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a separate activity instead of swapping the frame, so the panel is not
                // slid away; only the title and indicator change here.
                startActivity(new Intent(Home.this, BusinessPrograms.class));
                title_message.setText("PROGRAMS");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[0].setVisibility(View.VISIBLE);
                // With a default of true, an absent or true flag causes no write; only a stored
                // false is rewritten. For example, "0_tab" = false becomes true after this click,
                // and later clicks change nothing.
                if (pref.getBoolean("0_tab", true)) {

                } else {
                    editHint.putBoolean("0_tab", true);
                    editHint.commit();
                }

            }
        });
        btnHelpFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button lights indicator 5 but uses flag 4_tab; flag numbers do not follow
                // the indicator indices, as with earnings lighting 2 and using 1_tab.
                replaceFrameContent(FragmentHelpFriend.class);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                title_message.setText("REGISTRATION PANEL");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[5].setVisibility(View.VISIBLE);
                if (pref.getBoolean("4_tab", true)) {

                } else {
                    editHint.putBoolean("4_tab", true);
                    editHint.commit();
                }


            }
        });
        btnBlog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replaceFrameContent(FragmentBlog.class);
                title_message.setText("CHAT ROOM");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[1].setVisibility(View.VISIBLE);
                // Uses the same 0_tab flag as the tutorials button, so a click on either one sets
                // it.
                if (pref.getBoolean("0_tab", true)) {

                } else {
                    editHint.putBoolean("0_tab", true);
                    editHint.commit();
                }


            }
        });

        btnEarning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                replaceFrameContent(FragmentEarnings.class);
                title_message.setText("EARNINGS");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[2].setVisibility(View.VISIBLE);
                if (pref.getBoolean("1_tab", true)) {

                } else {
                    editHint.putBoolean("1_tab", true);
                    editHint.commit();
                }


            }
        });

        btnConnections.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                replaceFrameContent(FragmentConnections.class);
                title_message.setText("PRIMARY CONNECTIONS");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[3].setVisibility(View.VISIBLE);
                if (pref.getBoolean("2_tab", true)) {

                } else {
                    editHint.putBoolean("2_tab", true);
                    editHint.commit();
                }

            }
        });

        btnWallet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Despite the wallet field name, this button opens the secondary connections
                // fragment.
                replaceFrameContent(FragmentSecondaryConnections.class);
                title_message.setText("SECONDARY CONNECTIONS");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[4].setVisibility(View.VISIBLE);
                if (pref.getBoolean("3_tab", true)) {

                } else {
                    editHint.putBoolean("3_tab", true);
                    editHint.commit();
                }

            }
        });


        btnLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Despite the field name, this button shows the support fragment and logs nobody
                // out; the logout confirmation lives in validateSubmission.
                replaceFrameContent(FragmentSupport.class);
                title_message.setText("SUPPORT CENTER");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[6].setVisibility(View.VISIBLE);
                if (pref.getBoolean("5_tab", true)) {

                } else {
                    editHint.putBoolean("5_tab", true);
                    editHint.commit();
                }

            }
        });


        btnQuickShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                replaceFrameContent(Fragment_Quickshare.class);
                title_message.setText("CONNECTION HUB");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[7].setVisibility(View.VISIBLE);
                if (pref.getBoolean("6_tab", true)) {

                } else {
                    editHint.putBoolean("6_tab", true);
                    editHint.commit();
                }

            }
        });


        btnNewsUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Like tutorials, this starts another activity, so the panel stays in place while
                // the title and indicator are updated.
                startActivity(new Intent(getApplicationContext(), NewsList.class));
                title_message.setText("BLOGS AND UPDATES");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[8].setVisibility(View.VISIBLE);
                if (pref.getBoolean("7_tab", true)) {

                } else {
                    editHint.putBoolean("7_tab", true);
                    editHint.commit();
                }

            }
        });


        btnTipsHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                replaceFrameContent(FragmentSlides.class);
                title_message.setText("TIPS AND HINTS");
                for (View a : view_lights) {
                    a.setVisibility(View.GONE);
                }
                view_lights[9].setVisibility(View.VISIBLE);
                if (pref.getBoolean("8_tab", true)) {

                } else {
                    editHint.putBoolean("8_tab", true);
                    editHint.commit();
                }


            }
        });

        home_background = (RelativeLayout) findViewById(R.id.home_background);
        sliding_background = (RelativeLayout) findViewById(R.id.sliding_background);
        listenToBackgroundPicture();
        hamburger = (RelativeLayout) findViewById(R.id.hamburger);
        textName = (TextView) findViewById(R.id.textName);

        // Shows an empty name if no name has been stored yet.
        textName.setText(pref.getString("name", ""));
        hamburger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Slides the panel back in, which also makes the hamburger unclickable until the
                // panel is closed again.
                animateSecondHamburger();


            }
        });
        imgCancelSlide = (ImageView) findViewById(R.id.imgCancelSlide);
        imgCancelSlide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Slides the panel away while keeping whatever fragment the frame already shows.
                animateMessageBackground();
            }
        });


        // The first fragment is added directly without any slide, and the hamburger starts
        // disabled, matching a panel that is visible at launch.
        updateFrameContent(FragmentEarnings.class);
        hamburger.setClickable(false);


        getTutorialContent();


        editor = pref.edit();
        updateContact();

        try {
            // Sends the request even when no user_id is stored, in which case the query parameter
            // is simply empty.
            volleyJsonArrayRequest(pref.getString("user_id", ""));
        } catch (Exception ex) {

        }

        // Handles each launch extra in turn. Bundle.getString returns null for a key holding a
        // non-string value, but value is compared only once the key has matched.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);

                if (key.equals("AnotherActivity") && value.equals("True")) {

                    Intent intent = new Intent(this, Dashboard.class);
                    intent.putExtra("value", value);
                    startActivity(intent);
                    // finish() only schedules the close, so onCreate keeps running every step
                    // below even after Dashboard has been started.
                    finish();
                }
            }

        }
        try {
            String first = getIntent().getStringExtra("first_level");
            String second = getIntent().getStringExtra("second_level");
            // getStringExtra returns null for an absent extra; comparing from "true" lets each
            // extra be checked on its own.
            if ("true".equals(first)) {
                openNotification();
            }
            if ("true".equals(second)) {
                openSecondNotification();
            }
        } catch (Exception e) {

        }


        // With no stored thumbnail the spinner is hidden at once; otherwise it stays visible until
        // Glide reports the image ready.
        String thumb = pref.getString("thumbnail", "");
        if (thumb.equals("")) {
            profile_loading.setVisibility(View.GONE);
        }
        try {
            String conn = getIntent().getStringExtra("connection_notification");
            // An absent extra leaves conn null, so equals throws and the catch skips the block;
            // only the exact value "con_not" gets through.
            if (conn.equals("con_not")) {
                // Uses add, not replace, so this earnings fragment is stacked over the one added
                // at startup.
                updateFrameContent(FragmentEarnings.class);
                title_message.setText("EARNINGS");
                // The timer's total is 1000 ms, so onFinish closes the panel about one second
                // after this point.
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();


            }
        } catch (Exception e) {

        }


        try {
            // Defaults to false, so with no stored flag nothing in this block runs.
            boolean facebook_share = pref.getBoolean("facebook_share", false);
            if (facebook_share) {
                // A user_token extra on the launching intent takes precedence over the stored
                // token.
                String user_token = getIntent().hasExtra("user_token") ? getIntent().getStringExtra("user_token") : pref.getString("user_token", "");
                // Replaces the frame right away without sliding the panel; the timer below slides
                // the panel out afterwards.
                updateFragmentAddArgument(Fragment_WebSharing.class, user_token);
                title_message.setText("CONNECTION HUB");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }
        } catch (Exception e) {

        }


        try {
            // getBooleanExtra returns false for a missing key without throwing. Each extra here is
            // checked on its own, so several true extras each start their own swap and timer.
            boolean principal_chat = getIntent().getBooleanExtra("primary_chat_view", false);
            if (principal_chat) {
                replaceFrameContent(FragmentConnections.class);
                title_message.setText("PRIMARY CONNECTIONS");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

            boolean support_chat = getIntent().getBooleanExtra("support_chat_view", false);
            if (support_chat) {
                replaceFrameContent(FragmentSupport.class);
                title_message.setText("SUPPORT CENTER");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

            boolean principal_chat_view = getIntent().getBooleanExtra("principal_chat_view", false);
            if (principal_chat_view) {
                replaceFrameContent(Fragment_UplineChat.class);
                title_message.setText("PRINICPAL CONNECTION");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

            boolean downline_chat_view = getIntent().getBooleanExtra("downline_chat_view", false);
            if (downline_chat_view) {
                replaceFrameContent(Fragment_DownlineChat.class);
                title_message.setText("PRIMARY CONNECTIONS");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

        } catch (Exception e) {

        }

        try {
            boolean primary_view = getIntent().getBooleanExtra("primary_view", false);
            if (primary_view) {
                replaceFrameContent(FragmentConnections.class);
                title_message.setText("PRIMARY CONNECTIONS");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }


            boolean secondary_view = getIntent().getBooleanExtra("secondary_view", false);
            if (secondary_view) {
                replaceFrameContent(FragmentSecondaryConnections.class);
                title_message.setText("SECONDARY CONNECTIONS");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

            boolean earnings_view = getIntent().getBooleanExtra("earnings_view", false);
            if (earnings_view) {
                replaceFrameContent(FragmentEarnings.class);
                title_message.setText("EARNINGS");
                new CountDownTimer(1000, 3000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        animateMessageBackground();

                    }
                }.start();

            }

        } catch (Exception e) {

        }


    }


    /**
     * Opens the fragment with a share URL passed under the key url. user_token is appended as is.
     * This replaces the frame content directly, without sliding the panel.
     */
    private void updateFragmentAddArgument(Class fragmentArgumentClass, String user_token) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();

        String URL = "http://www.facebook.com/share.php?u=http://shop.example/?q=" + user_token;
        bundle.putString("url", URL);
        try {
            // The class must have a public no-argument constructor for newInstance to succeed; the
            // url argument is attached before the fragment is committed.
            fragment = (Fragment) fragmentArgumentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
        }

        FragmentManager tm = getFragmentManager();
        // Each call adds one back stack entry, and replace removes whatever fragment currently
        // sits in the frame.
        tm.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
    }

    private void listenToBackgroundPicture() {
    }


    public void showHinDialog(String message) {
        hintDialog = new SweetAlertDialog(Home.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        hintDialog.getProgressHelper().setBarColor(Color.parseColor("#03DBDA"));
        hintDialog.setCancelable(true);
        hintDialog.setTitleText("Hint");
        hintDialog.setContentText(message);
        hintDialog.show();
    }


    /**
     * getWidth is read when this runs; before the first layout pass it returns 0, and the
     * translation then goes from 0 to 0.
     */
    private void animateMessageBackground() {

        ViewAnimator
                .animate(sliding_background)
                .translationX(0, -sliding_background.getWidth())
                .accelerate()
                .duration(200)
                .start();
        // The hamburger becomes clickable immediately, not when the 200 ms animation ends.
        hamburger.setClickable(true);
    }

    /**
     * Same slide-out as animateMessageBackground, but the fragment swap waits for the animation's
     * stop callback, so the new content only appears once the panel is off screen.
     */
    private void animateMessageBackground2(final Class fragmentClass) {

        ViewAnimator
                .animate(sliding_background)
                .translationX(0, -sliding_background.getWidth())
                .accelerate()
                .duration(200)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        Fragment fragment = null;
                        try {
                            // Needs a public no-argument constructor on the class, because the
                            // fragment is created by reflection.
                            fragment = (Fragment) fragmentClass.newInstance();
                        } catch (Exception e) {
                        }

                        FragmentManager tm = getFragmentManager();
                        tm.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
                    }
                })
                .start();
        hamburger.setClickable(true);
    }

    /**
     * Slides the panel from one width off the left edge back to 0, then disables the hamburger so
     * it cannot fire again while the panel is showing; imgCancelSlide is the way back out.
     */
    private void animateSecondHamburger() {

        ViewAnimator
                .animate(sliding_background)
                .translationX(-sliding_background.getWidth(), 0)
                .accelerate()
                .duration(200)
                .start();
        hamburger.setClickable(false);
    }

    /**
     * Unlike replaceFrameContent, this adds the fragment on top of any fragment already in the
     * frame, with no slide and no wait for an animation.
     */
    public void updateFrameContent(Class fragmentClass) {

        Fragment fragment = null;

        try {

            fragment = (Fragment) fragmentClass.newInstance();

        } catch (Exception e) {
        }
        FragmentManager tm = getFragmentManager();
        tm.beginTransaction().add(R.id.frame, fragment).addToBackStack(null).commit();


    }

    /**
     * For example, replaceFrameContent(FragmentSupport.class) slides the panel out over 200 ms and
     * only then replaces the frame's content with a new FragmentSupport.
     */
    public void replaceFrameContent(Class fragmentClass) {
        animateMessageBackground2(fragmentClass);


    }

    public void getTutorialContent() {


    }

    /**
     * Distinct request codes let onActivityResult tell the results apart; it only acts on
     * REQUEST_INVITE.
     */
    static final int REQUEST_IMAGE_CAPTURE = 2;
    Button inviteFriends;
    public int REQUEST_INVITE = 3;

    /**
     * The invitation text carries the stored pin; with no pin stored, the message simply ends
     * after the colon.
     */
    private void onInviteClicked() {


        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage( "Get Business Program App for Facebook Users, Apply Using the Access Pin: "+pref.getString("pin","") )
                .setCustomImage(Uri.parse("https://shop.example/homepage/img/app/icons/logo-000.png"))
                .setDeepLink(Uri.parse("https://invite.example/link"))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {

                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                // For ids {a, b} the builder holds "Sent 2 invitations: [a][b]", while the toast
                // itself shows fixed text.
                StringBuilder sb = new StringBuilder();
                sb.append("Sent ").append(Integer.toString(ids.length)).append(" invitations: ");
                for (String s : ids) {
                    sb.append("[").append(s).append("]");
                }


                Toast.makeText(getApplicationContext(), "Invited!!!", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getApplicationContext(), "Sorry, unable to send invite.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Has the public void (View) shape that a layout's onClick attribute needs, and passes the
     * call to openCamera.
     */
    public void dispatchTakePictureIntent(View v) {
        openCamera();
    }


    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, and in that case nothing
        // is launched instead of startActivityForResult throwing ActivityNotFoundException.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }


    public void updateContact() {


    }

    public void getProfilePicture(String thumbnail) {


        // An empty string does nothing, so the spinner's visibility stays as it was before the
        // call.
        if (!thumbnail.isEmpty()) {
            profile_loading.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(thumbnail)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its own failure handling,
                            // and the spinner is not touched on this path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            profile_loading.setVisibility(View.GONE);
                            // Returning false tells Glide to go on and place the drawable into
                            // avater after the spinner is hidden.
                            return false;
                        }
                    })
                    .into(avater);
        }

    }

    /**
     * Lights indicator 5, the help friend tab, and hides the rest.
     */
    public void openNotification() {
        for (View a : view_lights) {
            a.setVisibility(View.GONE);
        }
        view_lights[5].setVisibility(View.VISIBLE);
    }

    /**
     * Lights indicator 6, the support tab, and hides the rest.
     */
    public void openSecondNotification() {
        for (View a : view_lights) {
            a.setVisibility(View.GONE);
        }
        view_lights[6].setVisibility(View.VISIBLE);
    }


    /**
     * Another public void (View) handler; it opens the notification screen with a fade.
     */
    public void gotoNotification(View v) {

        startActivity(new Intent(this, Notification.class));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started as well as bound, so unbinding in onStop releases the binding
        // without stopping a started service.
        Intent service = new Intent(this, FirebaseBackgroundService.class);
        startService(service);
        bindService(service, mConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    /**
     * The binder cast only works when the service runs in the same process and returns a
     * LocalBinder.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mServer = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            FirebaseBackgroundService.LocalBinder mLocalBinder = (FirebaseBackgroundService.LocalBinder) service;
            mServer = mLocalBinder.getServerInstance();
        }
    };

    /**
     * Only the confirm button logs out; cancel just closes the dialog and keeps all stored data.
     */
    public void validateSubmission() {

        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("LOG OUT?")
                .setContentText("Do you actually wanna log out?")
                .setCancelText("NO")
                .setConfirmText("YES")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog
                                .dismissWithAnimation();
                        SharedPreferences.Editor editor = pref.edit();

                        // Keys are overwritten with "" rather than removed, which reads the same
                        // as absent for getString calls with a "" default. Keys not listed here,
                        // such as thumbnail and the *_tab flags, are kept.
                        editor.putString("partner_code", "");
                        editor.putString("email", "");
                        editor.putString("code", "");
                        editor.putString("bank_account", "");
                        editor.putString("name", "");
                        editor.putString("bank_account_name", "");
                        editor.putString("phone_number", "");
                        editor.putString("phone_no", "");
                        editor.putString("pin", "");
                        editor.putString("referral_pin", "");
                        editor.putString("user_id", "");
                        editor.putString("user_token", "");
                        editor.putString("youcode", "");

                        // commit() writes before the activity finishes, so the signup screen reads
                        // the cleared values.
                        editor.commit();
                        // finish() does not end this method, so startActivity still runs and opens
                        // the signup screen.
                        finish();
                        startActivity(new Intent(Home.this, ModifiedSignup.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                })
                .show();
    }


    /**
     * Fetches the user's details as a JSON array and uses only the thumbnail field of its first
     * element.
     */
    public void volleyJsonArrayRequest(String user_id) {
        String REQUEST_TAG = "home_get_thumbnail";
        String url = "https://shop.example/app/tools/api_calls?action=get_details&user_id=" + user_id + "&api_key=YOUR_API_KEY";
        // Creating volley request obj
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // An empty array, or a first element without thumbnail, throws JSONException;
                    // it is only printed, so no toast appears and the spinner is left as it was.
                    editor.putString("thumbnail", response.getJSONObject(0).getString("thumbnail"));
                    editor.commit();
                    // The URL is stored before it is displayed, so the next onCreate finds a
                    // non-empty thumbnail.
                    getProfilePicture(response.getJSONObject(0).getString("thumbnail"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs for any Volley failure, including timeouts and HTTP error statuses, and
                // always shows the same message.
                Toast.makeText(Home.this, "Check your internet connection!", Toast.LENGTH_SHORT).show();

            }
        });
        // Adding request to request queue
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is tagged "home_get_thumbnail" in the shared queue. Its retry policy gives a
        // 30000 ms first timeout, Volley's default single retry and a backoff multiplier of 1, so
        // the retry waits up to 30000 + 30000 × 1 = 60000 ms.
        AppSingleton.getInstance(this).addToRequestQueue(jsonArrayReq, REQUEST_TAG);
    }


    public void ratingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog_layout);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * Back never pops the fragment entries added by the frame transactions; it always finishes
     * this activity and opens Dashboard.
     */
    @Override
    public void onBackPressed() {

        this.finish();
        startActivity(new Intent(this, Dashboard.class));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Sets the header text directly, with no change to the indicators or the panel.
     */
    public void setTitleText(String message) {
        title_message.setText(message);
    }

    /**
     * A public void (View) handler that opens the settings screen.
     */
    public void gotoSettings(View v) {
        startActivity(new Intent(this, UserSettings.class));
    }
}
