/*
 * Shows the intro layout. Its two public methods take a View so the layout can bind them as click
 * handlers, and each starts its screen with a fade instead of the default transition.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Welcome page for a signed-out user: sign up or log in.
 */
public class IntroPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_page);
    }

    public void GotoSignup(View v) {
        startActivity(new Intent(this, ModifiedSignup.class));
        // Placed right after startActivity so it overrides that launch's animation; this activity
        // stays on the back stack, so Back returns here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void GotoLogin(View v) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
