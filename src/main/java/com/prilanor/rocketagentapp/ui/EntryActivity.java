/*
 * Acts as a splash screen. It starts a background fetch whose result is saved to preferences,
 * hides the action bar, and after a two-second timer routes to the next screen based on the login
 * response stored in preferences. Leaving the activity before the timer fires cancels the routing,
 * and coming back starts the two seconds again.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.prilanor.distributor.ui.DistActivity;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends AppCompatActivity implements Handler.Callback {

    private Timer timer;
    private LoginResponse loginResponse = null;
    /**
     * Runs once, on the Timer's own thread. A user who is authenticated and OTP-verified goes to
     * MenuActivity if the response has an agent, otherwise to DistActivity; anyone else goes to
     * LoginActivity. The activity always finishes afterwards.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {

            Intent intent;
            if (loginResponse != null && loginResponse.isAuthenticated() && loginResponse.isOtp_verified()) {
                if (loginResponse.getAgent() != null) {
                    intent = new Intent(EntryActivity.this, MenuActivity.class);
                } else {
                    intent = new Intent(EntryActivity.this, DistActivity.class);
                }
                if (getIntent().getExtras() != null) {
                    // A key1 extra replaces the chosen screen. Its value is opened as a browsable
                    // VIEW URI with component and selector cleared, so Android resolves it by URI
                    // alone, and nothing starts if no activity can handle it.
                    if (getIntent().hasExtra("key1")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("key1")));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        // Any other extras are forwarded unchanged to the chosen screen.
                        intent.putExtras(getIntent().getExtras());
                        startActivity(intent);
                    }
                } else
                    startActivity(intent);
            } else {
                intent = new Intent(EntryActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread and reports back through handleMessage.
                Utility.fetchWLDetails(EntryActivity.this, EntryActivity.this);
            }
        });
        thread.start();
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.hide();
        getWindow().getDecorView().setSystemUiVisibility(4871);

        Intent intent;
        try {
            loginResponse = Util.getInstance(getApplicationContext()).pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
            });
        } catch (Exception e) {
        }

        intent = getIntent();
        if (intent != null && intent.getData() != null) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot schedule again, so each resume schedules the task on a new one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops the pending task; onResume schedules it again.
        timer.cancel();
        timer.purge();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Stores the fetched details as text via the payload's toString(), whatever its type.
        Util.getInstance(getApplicationContext()).setString("prefs.white.label.details", message.obj.toString());
        return true;
    }
}
