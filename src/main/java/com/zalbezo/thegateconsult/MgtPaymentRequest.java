/*
 * Shows the child keys of primary_encash or secondary_encash in a vertical list and can switch
 * between the two nodes. The flag level selects the node: false means primary and true means
 * secondary. Only one value listener is attached at a time. switchLevel detaches the current
 * listener and attaches the other, and onDestroy detaches whichever one matches level. Each
 * snapshot rebuilds the list of paymentCodeModel from the node's keys and sets a new adapter.
 * deleteChildNodes uses the same flag to decide which level of an account to clear.
 */
package com.zalbezo.thegateconsult;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.adapters.paymentAdapter;
import com.zalbezo.models.paymentCodeModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MgtPaymentRequest extends AppCompatActivity {
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    RecyclerView connectionList;
    paymentAdapter adapter;
    List<paymentCodeModel> list;
    TextView title_message;
    /**
     * Also decides whether deleteChildNodes clears first_level (false) or second_level (true).
     */
    public boolean level = false;
    // Only the shown level's node is listened to
    ValueEventListener primaryListener, secondaryListener;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgt_payment_request);

        title_message = (TextView)findViewById(R.id.title_message);
        list = new ArrayList<>();
        connectionList = (RecyclerView)findViewById(R.id.list_payment_request);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Fixed size, a 20-view cache and drawing cache are list performance settings; they do not
        // change what is shown.
        connectionList.setHasFixedSize(true);
        connectionList.setItemViewCacheSize(20);
        connectionList.setDrawingCacheEnabled(true);
        connectionList.setLayoutManager(llm);
        // Starts on the primary node, matching the initial level value of false.
        getChildValue();
    }

    public void switchLevel(View v)
    {
        // Clearing first means the rows from the old node are dropped before the new node's first
        // snapshot arrives.
        list.clear();
        // Each branch detaches the listener of the node being left, attaches the other, then flips
        // level, so exactly one listener stays attached.
        if(!level) {
            title_message.setText("PRIMARY PAYMENT");
            ref.child("primary_encash").removeEventListener(primaryListener);
            getChildValueSecondary();
            level = true;
        }
        else if(level) {
            title_message.setText("SECONDARY PAYMENT");
            ref.child("secondary_encash").removeEventListener(secondaryListener);
            getChildValue();
            level = false;
        }
    }

    public void getChildValueSecondary()
    {
        secondaryListener = ref.child("secondary_encash").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Ignores any snapshot that arrives while level says the primary node is shown.
                if(!level) return;
                // A value listener delivers the whole node on every change, so the list is rebuilt
                // from scratch rather than appended to.
                list.clear();
                for (final DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    list.add(new paymentCodeModel(childDataSnapshot.getKey()));
                }
                populateList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void getChildValue()
    {
        primaryListener = ref.child("primary_encash").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The mirror of the secondary guard: the primary data is used only while level is
                // false.
                if(level) return;
                list.clear();
                for (final DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    list.add(new paymentCodeModel(childDataSnapshot.getKey()));
                }
                populateList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the listener for the current level is attached at this point, so only that one is
        // removed.
        if(level) {
            ref.child("secondary_encash").removeEventListener(secondaryListener);
        }
        else {
            ref.child("primary_encash").removeEventListener(primaryListener);
        }
    }

    public void populateList()
    {
        try {
            // An empty snapshot leaves whichever adapter was set before still attached to the
            // list.
            if (list.size() > 0) {
                // A new adapter is built on every snapshot instead of notifying the existing one.
                adapter = new paymentAdapter(this,list);
                connectionList.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {

        }
    }

    public void deleteChildNodes(String key)
    {
        // Example: with level true and key K, the node mobile_register/K/second_level is removed;
        // with level false, mobile_register/K/first_level is removed.
        String child_node = "first_level";
        if(!level)
        {
            child_node = "first_level";
        }
        if(level)
        {
            child_node = "second_level";
        }
        // Writing null deletes the node and everything under it.
        ref.child("mobile_register").child(key).child(child_node).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The toast is shown when the task completes; the task result is not checked.
                Toast.makeText(MgtPaymentRequest.this,"Successfully Deleted Information!",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
