/*
 * Sets the layout and places Fragment_Program_List in R.id.program_container as the first screen.
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalbezo.fragments.Fragment_Program_List;

/**
 * Hosts the programs: the list first, then the intro, lesson, test and conclusion that the
 * fragments place in R.id.program_container.
 */
public class BusinessPrograms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_programs);
        // Skipped when state is restored, because the fragment manager brings back whichever
        // fragment was showing; adding the list again would put it on top of that fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.program_container, new Fragment_Program_List()).commit();
        }
    }
}
