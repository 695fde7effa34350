/*
 * Looks up one slide in the SLIDES node of the Firebase database and shows its title, text and
 * image. onCreateView reads the slide number once from the facebook_marketing preferences and then
 * starts a single-value read. When that read returns, every child is walked, and each slide whose
 * number matches writes into the three views found earlier. Until the read returns the views show
 * the layout's defaults, and because the listener fires only once, later database changes are not
 * shown.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalbezo.models.slideModel;
import com.zalbezo.thegateconsult.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the slide whose number was saved as "program_slide_number" when it was tapped.
 */
public class FragmentTutorials extends Fragment {
    TextView tutorialTitle, tutorialText;
    ImageView tutorialImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorials, container, false);
        tutorialTitle = (TextView) view.findViewById(R.id.tutorialTitle);
        tutorialText = (TextView) view.findViewById(R.id.tutorialText);
        tutorialImage = (ImageView) view.findViewById(R.id.tutorialImage);
        // Declared final so the listener can use it; with nothing saved it is empty and matches no
        // slide with a non-empty number.
        final String number = getActivity().getSharedPreferences("facebook_marketing", Context.MODE_PRIVATE).getString("program_slide_number", "");
        FirebaseDatabase.getInstance().getReference().child("SLIDES").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every child is checked, so if several slides share the number, the last one read
                // overwrites the views.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    slideModel slide = child.getValue(slideModel.class);
                    // Calling equals on the saved value keeps a slide that has no number from
                    // throwing; such a slide simply does not match.
                    if (number.equals(slide.getNumber())) {
                        tutorialTitle.setText(slide.getTitle());
                        tutorialText.setText(slide.getIntro_text());
                        // An empty image field leaves the image view as it was. The getActivity
                        // check skips Glide when the fragment has detached before the read
                        // returned.
                        if (!slide.getIntro_image().isEmpty() && getActivity() != null) {
                            Glide.with(FragmentTutorials.this).load(slide.getIntro_image()).into(tutorialImage);
                        }
                    }
                }
            }

            // A cancelled read is ignored, so the views keep the layout's defaults.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return view;
    }
}
