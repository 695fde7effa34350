/*
 * Pushes a batch of reference codes to ref_code in the Firebase Realtime Database when the upload
 * button is tapped. Each code is stored as a new child holding the code text and used set to
 * "false".
 */
package com.zalbezo.thegateconsult;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class RegToken extends AppCompatActivity {
    DatabaseReference ref= FirebaseDatabase.getInstance().getReference();
    String[] state_code={"KW","ON","OY"};
    Button uploadState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_token);
        uploadState=(Button)findViewById(R.id.uploadState);
        uploadState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadStateToken();
            }
        });
    }

    public void uploadStateToken() {
        for(String state:state_code){
            for(int i=1;i<501;i++){
              HashMap<String,String> value=new HashMap<String,String>();
              // i runs from 1 to 500 and the number is i+10000, so codes run NG-10001-KW to
              // NG-10500-KW, then the same for ON and OY: 1500 writes per tap, and a second tap
              // pushes them all again under new keys.
              value.put("code","NG-"+String.valueOf(i+10000)+"-"+state);
              value.put("used","false");
                ref.child("ref_code").push().setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A toast appears when each write completes, whether it succeeded or
                        // failed.
                        Toast.makeText(RegToken.this,"Uploaded the information",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
