/*
 * Entry screen for a logged-out user, with two buttons that each start another activity: one opens
 * Login and the other opens CreateProfile. It keeps no state beyond the two button references and
 * puts no extras on either Intent.
 */
package com.melmevo.m1.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melmevo.R;
import com.melmevo.app.AppActivity;

/**
 * First screen when logged out: opens Login or CreateProfile.
 */
public class Welcome extends AppActivity {

    Button login_btn, create_profile_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        login_btn = (Button) findViewById(R.id.welcome_login_btn);
        create_profile_btn = (Button) findViewById(R.id.welcome_create_profile_btn);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is not finished here, so Back from Login returns to it.
                startActivity(new Intent(Welcome.this, Login.class));
            }
        });

        create_profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Welcome.this, CreateProfile.class));
            }
        });
    }
}
