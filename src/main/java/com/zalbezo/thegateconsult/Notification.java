/*
 * Shows notifications read through LocalDB in a vertical RecyclerView, with a header area that
 * returns to Home. onCreate sets up the list and the click handler, then populatePartnerList loads
 * the stored notifications and attaches a NotificationAdapter only when there is at least one.
 */
package com.zalbezo.thegateconsult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalbezo.adapters.NotificationAdapter;
import com.zalbezo.models.not_messages;
import com.zalbezo.utils.LocalDB;

import java.util.ArrayList;
import java.util.List;

public class Notification extends AppCompatActivity {
    RelativeLayout left_layout;
    RecyclerView notification_list;
    LocalDB db;
    List<not_messages> list;
    NotificationAdapter adapter;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        left_layout=(RelativeLayout)findViewById(R.id.left_layout);
        notification_list=(RecyclerView)findViewById(R.id.notification_list);
        db=new LocalDB(this);
        list=new ArrayList<>();
        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        notification_list.setHasFixedSize(true);
        // Up to 20 off-screen rows are kept bound without rebinding.
        notification_list.setItemViewCacheSize(20);
        notification_list.setDrawingCacheEnabled(true);
        notification_list.setLayoutManager(llm);
        // Tapping the left header area opens Home with a fade instead of the default animation.
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Notification.this,Home.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        populatePartnerList();
    }
    public void populatePartnerList() {
        try{
            // With no stored notifications no adapter is set and the list stays blank; any
            // exception while reading is ignored and leaves the same blank list.
            list=db.getNotification();
            if(list.size()>0) {
                adapter = new NotificationAdapter(this, list);
                notification_list.setAdapter(adapter);
            }
        }catch (Exception ex){

        }
    }
}
