/*
 * Shows the string extra passed under the key below in a single large TextView that makes up the
 * whole layout.
 */
package com.example.cv_call;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class DisplayMessageActivity extends ActionBarActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and the TextView then shows no
        // text.
        String message = intent.getStringExtra("testowy string extra_message");

        // Create the text view
        TextView textView = new TextView(this);
        // The value is in scaled pixels, the unit setTextSize(float) uses.
        textView.setTextSize(40);
        textView.setText(message);

        // Set the text view as the activity layout
        setContentView(textView);
    }

}
