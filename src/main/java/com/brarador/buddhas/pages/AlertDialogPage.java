/*
 * Shows a title-less, dialog-style screen with a message taken from the launching intent and two
 * buttons. The negative button only closes the screen. The positive button closes it and sends a
 * broadcast with action App.MESSAGE_JPUSH_DIALOG, carrying back the PUSHER_ID and screen_mode
 * values the screen was started with, so a registered receiver decides what follows.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;

public class AlertDialogPage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_page);

        //initial data
        String message = getIntent().getExtras().getString("message");
        // Both default to 0 when the extra is absent. They are final so the click listener below
        // can capture them.
        final int PUSHER_ID = getIntent().getIntExtra("PUSHER_ID",0);
        final int screen_mode = getIntent().getIntExtra("screen_mode",0);

        TextView messageText = (TextView)findViewById(R.id.messageText);
        Button negativeBttn = (Button)findViewById(R.id.negativeBttn);
        Button positiveBttn = (Button)findViewById(R.id.positiveBttn);

        messageText.setText(message);
        positiveBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules closing, so the broadcast below is still built and sent.
                finish();

                Intent intent = new Intent();
                intent.putExtra("PUSHER_ID",PUSHER_ID);
                intent.putExtra("screen_mode",screen_mode);
                intent.setAction(App.MESSAGE_JPUSH_DIALOG);
                sendBroadcast(intent);
            }
        });
        negativeBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
