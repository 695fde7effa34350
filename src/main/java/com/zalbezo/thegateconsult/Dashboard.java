/*
 * Sets up a ViewPager driven by MyPagerAdapter and answers two menu entries by starting
 * activities. The menu comes from R.menu.dashboard. Any item other than the two handled ids falls
 * through to the default handling.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalbezo.adapters.MyPagerAdapter;

/**
 * Signed-in landing screen: the three tabs of MyPagerAdapter under a title strip, and a menu that
 * opens WelcomePage and TimeLine.
 */
public class Dashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The pager is given the support fragment manager, while the other hosts here use
        // getFragmentManager().
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_welcome) {
            startActivity(new Intent(this, WelcomePage.class));
            // Returning true marks the item as handled, so it is not passed on to the default
            // handling.
            return true;
        }
        if (item.getItemId() == R.id.menu_timeline) {
            startActivity(new Intent(this, TimeLine.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
