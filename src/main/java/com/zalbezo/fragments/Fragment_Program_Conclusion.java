/*
 * Shows the text passed in the "conclusion" argument and opens the Certificate activity from its
 * button. The caller must set arguments containing that key before the fragment is shown, because
 * getArguments() is read directly in onCreateView.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.thegateconsult.R;

/**
 * Last step of a program: its conclusion text and the way on to the certificate of completion.
 */
public class Fragment_Program_Conclusion extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_conclusion, container, false);
        ((TextView) view.findViewById(R.id.conclusion_text)).setText(getArguments().getString("conclusion"));
        view.findViewById(R.id.btnCertificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Certificate starts as a new activity on top, so this fragment and its host stay
                // underneath and Back returns to them.
                startActivity(new Intent(getActivity(), Certificate.class));
            }
        });
        return view;
    }
}
