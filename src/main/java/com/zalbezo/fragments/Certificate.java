/*
 * Shows a certificate screen that displays the name saved under "name" in the "facebook_marketing"
 * preferences. It also offers two handlers taking a View: one opens Home and the other prints the
 * certificate layout as an image.
 */
package com.zalbezo.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

public class Certificate extends AppCompatActivity {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    TextView name;
    RelativeLayout certificate_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        pref=getSharedPreferences("facebook_marketing",MODE_PRIVATE);
        editor=pref.edit();
        name=(TextView)findViewById(R.id.name);
        certificate_layout=(RelativeLayout) findViewById(R.id.certificate_layout);
        // If no name has been saved, the text shows as empty.
        name.setText(pref.getString("name",""));
    }
    public void gotoHome(View v)
    {
        // Home is started on top of this screen, and this activity is not finished here.
        startActivity(new Intent(Certificate.this, Home.class));
    }
    public void doPhotoPrint(View view) {
        PrintHelper photoPrinter = new PrintHelper(this);
        // FIT scales the whole image to fit inside the page and keeps its aspect ratio, rather
        // than cropping it to fill the page.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        // The bitmap takes the layout's current measured size, so layout must already have run.
        // ARGB_8888 uses 4 bytes per pixel: for example, 1080 by 1500 pixels comes to 6,480,000
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(certificate_layout.getWidth(),certificate_layout.getHeight(), Bitmap.Config.ARGB_8888);
        certificate_layout.draw(new Canvas(bitmap));
        photoPrinter.printBitmap("droids.jpg - test print", bitmap);

    }



}
