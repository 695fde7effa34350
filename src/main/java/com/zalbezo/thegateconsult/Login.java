/*
 * Checks a typed email and code against fixed credential pairs first, then against account records
 * in the realtime database. Every key under mobile_register is treated as an account code, and
 * child listeners are attached to its first_level and second_level lists. Each record's email and
 * code are compared with the inputs: a first-level match only shows a toast, while a second-level
 * match saves code, email and thumbnail to preferences and opens Home. Each listener is stored
 * with its reference so onDestroy can detach it, and onPause finishes the screen, so leaving it
 * always ends in that cleanup.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbezo.models.UsersManagement;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity {
    EditText editEmail,editCode;
    Button btnLogin;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    /**
     * Root reference; every query below builds its path from it with child().
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    ProgressBar loginProgress;
    /**
     * secondaryCount is incremented once per second-level count read in countChild; primaryCount
     * is only read there.
     */
    int primaryCount = 0,secondaryCount = 0;
    // The account listeners added by a login attempt, removed when the screen goes away
    Map<ChildEventListener, DatabaseReference> accountListeners = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        editEmail =(EditText)findViewById(R.id.editEmail);
        editCode = (EditText)findViewById(R.id.editCode);
        btnLogin = (Button)findViewById(R.id.btnLogin);

        // ModifiedSignup opens the same preferences file, so both screens read and write the same
        // keys, such as code and email.
        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        editor = pref.edit();

        loginProgress = (ProgressBar)findViewById(R.id.loginProgress);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new lookup and adds a new set of listeners to
                // accountListeners; none are removed until onDestroy.
                loginManagement();
            }
        });

    }

    public void GotoSignup(View v) {
        startActivity(new Intent(this,ModifiedSignup.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Fixed credential pairs open the management panels; anything else is looked up in the database
    private void loginManagement()
    {
        // When both fields equal the first fixed pair, the whole block is skipped and the method
        // returns without doing anything.
        if(!(editEmail.getText().toString().equals("Harwell") && editCode.getText().toString().equals("Tamsin")))
        {
            if(editEmail.getText().toString().equals("Tamsin") && editCode.getText().toString().equals("Harwell")) {
                startActivity(new Intent(this, SecondaryPanel.class));
                return;
            }
            else if(editEmail.getText().toString().equals("florida") && editCode.getText().toString().equals("florida")) {
                startActivity(new Intent(this, MgtPaymentRequest.class));
                return;
            }
            else
            {
                // Only input that matches none of the fixed pairs reaches the database lookup.
                checkForAccount();
            }
        }
    }

    private void checkForAccount()
    {
        loginProgress.setVisibility(View.VISIBLE);
        // A single read of the whole mobile_register node; only the child keys are used, each
        // passed on as an account code.
        ref.child("mobile_register").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(final DataSnapshot childDataSnapshot : dataSnapshot.getChildren())
                {
                    checkForFirstLevelAccount(childDataSnapshot.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void checkForFirstLevelAccount(String code)
    {
        // A child listener fires onChildAdded once for every existing record when attached and
        // again for each record added later, so matching continues for as long as the listener
        // stays attached.
        accountListeners.put(ref.child("mobile_register").child(code).child("first_level").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                UsersManagement user = dataSnapshot.getValue(UsersManagement.class);
                // The comparison is exact and case-sensitive against the email and you_code fields
                // of the stored record.
                if(editEmail.getText().toString().equals(user.getEmail()) && editCode.getText().toString().equals(user.getYou_code())) {
                    loginProgress.setVisibility(View.GONE);
                    Toast.makeText(Login.this,"The User Exists",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), ref.child("mobile_register").child(code).child("first_level"));
        // Both levels are checked for every code, so one tap attaches two listeners per account
        // key.
        checkSecondLevelAccount(code);

    }

    private void checkSecondLevelAccount(String code)
    {
        accountListeners.put(ref.child("mobile_register").child(code).child("second_level").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                UsersManagement user = dataSnapshot.getValue(UsersManagement.class);
                if(editEmail.getText().toString().equals(user.getEmail()) && editCode.getText().toString().equals(user.getYou_code())) {
                    loginProgress.setVisibility(View.GONE);
                    // countChild later reads this code back as the account key in its paths.
                    editor.putString("code",user.getYou_code());
                    editor.putString("email",user.getEmail());
                    editor.putString("thumbnail",user.getThumbnail());
                    // commit writes synchronously, so the values are already stored when Home
                    // starts.
                    editor.commit();
                    startActivity(new Intent(Login.this,Home.class));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), ref.child("mobile_register").child(code).child("second_level"));


        // The progress bar is hidden as soon as the listeners are attached and does not wait for
        // any match to arrive.
        loginProgress.setVisibility(View.GONE);
        // Runs once for each account code, so the counting reads in countChild repeat once per
        // key.
        countChild();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means any navigation away destroys this screen, which triggers
        // the listener removal in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from the reference it was attached to, which is why the map
        // keeps that reference as the entry's value.
        for (Map.Entry<ChildEventListener, DatabaseReference> account : accountListeners.entrySet()) {
            account.getValue().removeEventListener(account.getKey());
        }
    }

    public void countChild()
    {
        // The path uses the code last saved by a second-level match; the first-level list is read
        // once here.
        ref.child("mobile_register").child(pref.getString("code","")).child("first_level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int total = (int) dataSnapshot.getChildrenCount();
                if(primaryCount == 0)
                {
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        ref.child("mobile_register").child(pref.getString("code","")).child("second_level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int total = (int) dataSnapshot.getChildrenCount();
                // Incremented on every read, so after n calls to countChild it holds n once all
                // the reads have arrived.
                secondaryCount ++;
                if(secondaryCount == 0)
                {
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
