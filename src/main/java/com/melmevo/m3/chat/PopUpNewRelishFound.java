/*
 * Shows a title-less popup with a single OK button that only finishes the activity, returning to
 * whatever screen lies beneath it.
 */
package com.melmevo.m3.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melmevo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PopUpNewRelishFound extends Activity {
    Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_new_relish);

        ok = (Button) findViewById(R.id.popup_new_relish_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


    }




    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before it is attached, so Calligraphy's font
        // handling applies to the views inflated from this popup's layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
