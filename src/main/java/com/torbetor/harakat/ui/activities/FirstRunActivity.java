/*
 * Gates app start: on the first run it shows a welcome screen with a version label, and its start
 * button clears the first-run flag before opening TranslateActivity; later runs go straight there.
 */
package com.torbetor.harakat.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;

public class FirstRunActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HarakatApplication.getPref().isFirstRun()) {
            setContentView(R.layout.activity_first_run);
            findViewById(R.id.start).setOnClickListener(this);

            ((TextView) findViewById(R.id.version)).setText(
                    getString(R.string.version) + "2.0.2");
        } else {
            runTranslateActivity();
        }
    }

    @Override
    protected void updateToSelector() {
    }

    @Override
    protected void updateFromSelector() {
    }

    @Override
    public void onClick(View v) {
        HarakatApplication.getPref().setFirstRun(false);
        runTranslateActivity();
    }

    private void runTranslateActivity() {
        startActivity(new Intent(this, TranslateActivity.class));
        // finishAffinity closes this activity and those below it in the task, so Back from
        // TranslateActivity does not return here.
        finishAffinity();
    }
}
