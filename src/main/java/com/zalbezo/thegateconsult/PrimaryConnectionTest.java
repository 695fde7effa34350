/*
 * Shows the activity_primary_connection_test layout and does nothing else.
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PrimaryConnectionTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_connection_test);
    }

}
