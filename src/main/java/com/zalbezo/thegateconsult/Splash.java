/*
 * Acts as the launch screen. It opens the "facebook_marketing" preferences and sends a user with a
 * non-empty stored "email" straight to Dashboard; otherwise a three-second CountDownTimer fades to
 * IntroPage. A second path reads a "share_image" URL from Firebase, stores it through the shared
 * editor, and downloads it on an AsyncTask into SkitinFolder/banner.jpg. That task drives the
 * ProgressBar and opens IntroPage when it ends. The activity finishes itself on every pause.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Splash extends AppCompatActivity {


    ProgressBar progress_bar;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    CountDownTimer timer;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = getSharedPreferences("facebook_marketing", MODE_PRIVATE);
        editor = pref.edit();

        // An empty string is the default when "email" was never stored, so any saved value counts
        // as signed in. onCreate still sets the layout and starts the timer afterwards.
        if(!pref.getString("email","").equals(""))
        {
            Intent dash = new Intent(Splash.this,Dashboard.class);
            startActivity(dash);
        }

        setContentView(R.layout.activity_splash);

        progress_bar = (ProgressBar)findViewById(R.id.progress);


        // 3000 ms in total with 1000 ms ticks. onTick is empty, so only onFinish has an effect.
        timer = new CountDownTimer(3000,1000){
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {

                // Users who are not signed in go to the intro page
                if(pref.getString("email","").equals("")){
                    startActivity(new Intent(Splash.this,IntroPage.class));
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }


            }
        };

        timer.start();


    }

    private void setAlarm() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means that once Dashboard or IntroPage covers this screen, it
        // leaves the back stack and onDestroy then runs.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from firing after the activity is gone, for example when a
        // signed-in user moved to Dashboard within the three seconds.
        timer.cancel();
    }


    //Call to download share image from Firebase to mobile storage
    public void getSharImageURL()
    {

        // addValueEventListener stays registered, so every later change to "share_image" stores
        // the new value and starts another download, not just the first read.
        ref.child("share_image").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // String.valueOf turns a missing (null) value into the text "null", which is then
                // stored and used as the URL.
                String Url = String.valueOf(dataSnapshot.getValue());

                editor.putString("share_image",Url);
                editor.commit();
                //commence download of new share image
                downloadShareImage(Url);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public void downloadShareImage(String Url)
    {

        // The folder must exist before the task opens banner.jpg inside it. mkdir creates only
        // this last level.
        File direct = new File(Environment.getExternalStorageDirectory() + "/SkitinFolder");

        if (!direct.exists()) {
            direct.mkdir();
        }

        try
        {
            // Only an OutOfMemoryError raised while creating or starting the task lands here.
            // Failures inside the download are handled in doInBackground.
            new DownloadProfileFromURL().execute(Url);
        }
        catch(OutOfMemoryError e)
        {
            Toast.makeText(Splash.this, "Your device has low memory, please delete some files/folder from your external memory", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Downloads one URL over any earlier banner.jpg, publishes percent progress as strings, and
     * moves to IntroPage when finished.
     */
    public class DownloadProfileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... PREVIEW_URL) {
            int count;
            try {

                URL url = new URL(PREVIEW_URL[0]);//connecting with url address
                URLConnection conection = url.openConnection();//open Url Connection
                conection.connect();// to connect with url
                int lengthOfFile = conection.getContentLength();//getting the content length of url

                // The bytes come from a second stream opened by url.openStream, not from
                // conection, buffered in 8192 bytes.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);//download input stream
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SkitinFolder/banner.jpg");



                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    // Example: with lengthOfFile 4096 and total 1024 after the first read,
                    // 1024*100/4096 = 25. The product is computed in long because total is long.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));//calculating the progress
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            }
            catch (Exception e)
            {
                // Any failure, such as a bad URL or a write error, is logged, and the task still
                // returns null, so onPostExecute runs either way.
                Log.e("Error:", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            progress_bar.setProgress(Integer.valueOf(progress[0]));

        }

        @Override
        protected void onPostExecute(String unused) {
            // Reached after success or failure alike, since doInBackground always returns null.
            startActivity(new Intent(Splash.this,IntroPage.class));
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);


        }
    }
}
