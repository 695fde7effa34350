/*
 * Admin screen for adding tutorial slides to Firebase. A login gate hides the upload form until
 * the email field holds one fixed string, and then swaps the login container for the form.
 * Uploading pushes a map of title, intro_text, intro_image and number under SLIDES, the same
 * fields FragmentSlides reads into slideModel. A Toast confirms success, and a failed write gives
 * no feedback.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbezo.thegateconsult.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/*
* NB: Implemented to upload tutorial slides to firebase
* */
public class FragmentSponsoredAds extends Fragment {
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Form fields: title, content, image_url and slide_number feed the upload, while email serves
     * as the login gate.
     */
    EditText title, content, image_url, slide_number, phone, email;
    Button upload_slide, btn_val_continue;
    /**
     * Starts hidden behind login_container and becomes visible once the gate check passes.
     */
    LinearLayout slide_upload_container;
    LinearLayout login_container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sponsored_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slide_upload_container = (LinearLayout) view.findViewById(R.id.slide_upload_container);
        login_container = (LinearLayout) view.findViewById(R.id.login_container);
        title = (EditText) view.findViewById(R.id.title);
        content = (EditText) view.findViewById(R.id.content);
        image_url = (EditText) view.findViewById(R.id.image_url);
        slide_number = (EditText) view.findViewById(R.id.slide_number);
        phone = (EditText) view.findViewById(R.id.phone);
        email = (EditText) view.findViewById(R.id.email);
        upload_slide = (Button) view.findViewById(R.id.btn_upload_slide);
        btn_val_continue = (Button) view.findViewById(R.id.btn_val_continue);

        // Only the email field's text is compared; on a match the login container is hidden and
        // the upload form shown, and on a mismatch nothing changes.
        btn_val_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email.getText().toString().equals("ADMIN_PASSCODE") && email.getText().toString().equals("ADMIN_PASSCODE")) {
                    login_container.setVisibility(View.GONE);
                    slide_upload_container.setVisibility(View.VISIBLE);
                }
            }
        });


        upload_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSlide();
            }
        });
    }

    /**
     * Every value is stored as a string, number included, and push() creates a new unique key, so
     * each upload adds a slide and never overwrites one; empty fields are still written as empty
     * strings.
     */
    public void uploadSlide() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("title", title.getText().toString());
        hash.put("intro_text", content.getText().toString());
        hash.put("intro_image", image_url.getText().toString());
        hash.put("number", slide_number.getText().toString());
        ref.child("SLIDES").push().setValue(hash).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Only success is reported; a failed task shows nothing.
                if (task.isSuccessful())
                    Toast.makeText(getActivity(), "Successfully Uploaded the Slides", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
