/*
 * Lists every second_level entry under every code in mobile_register. onCreate prepares the
 * RecyclerView and calls getToken, which reads the whole mobile_register node once. On each call
 * it builds a new list and a new secondaryAdapter from that read. Each model gets its entry key
 * and its parent code set after mapping, so every row carries the path of its node.
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalbezo.adapters.secondaryAdapter;
import com.zalbezo.models.mgtModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Management panel: every second_level registration of every code, with its paid toggle.
 */
public class SecondaryPanel extends AppCompatActivity {
    /**
     * Root reference, created when the activity object is constructed and shared by every getToken
     * call.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    RecyclerView mgtList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_panel);
        mgtList = (RecyclerView) findViewById(R.id.mgtList);
        mgtList.setLayoutManager(new LinearLayoutManager(this));
        // The list stays empty until the single read returns.
        getToken();
    }

    /**
     * Reads the registrations again, so the rows show the values last written.
     */
    public void getToken() {
        // The single-value read downloads all of mobile_register, every level included, even
        // though only second_level entries are kept.
        ref.child("mobile_register").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<mgtModel> list = new ArrayList<>();
                // One child per code; a code without second_level adds no rows. For example, code
                // A with two entries and code B with one give three rows, A's first.
                for (DataSnapshot code : dataSnapshot.getChildren()) {
                    for (DataSnapshot entry : code.child("second_level").getChildren()) {
                        mgtModel model = entry.getValue(mgtModel.class);
                        // Mapping does not fill in the node's own key, so it is copied in here,
                        // together with the parent code key on the next line.
                        model.setKey(entry.getKey());
                        model.setYou_code(code.getKey());
                        list.add(model);
                    }
                }
                // Each call sets a fresh adapter that replaces the old rows wholesale, so calling
                // getToken again never duplicates entries.
                mgtList.setAdapter(new secondaryAdapter(SecondaryPanel.this, list));
            }

            // A cancelled read sets no adapter, so the list keeps whatever it showed before.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
