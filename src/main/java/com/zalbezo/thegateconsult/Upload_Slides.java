/*
 * Inflates activity_upload__slides as its content view on creation and adds no logic, listeners or
 * data loading.
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Upload_Slides extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload__slides);
    }
}
