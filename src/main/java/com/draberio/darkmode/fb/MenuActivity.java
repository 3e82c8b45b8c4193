package com.draberio.darkmode.fb;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help text and privacy policy; the consent screen's link opens it too, since its scheme is the
 * package name.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything shown comes from the layout. No intent extras are read.
        setContentView(R.layout.activity_menu);
    }
}
