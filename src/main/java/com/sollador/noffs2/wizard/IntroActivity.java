package com.sollador.noffs2.wizard;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.fragment.DisclaimerFragment;

/**
 * The launcher: shows the disclaimer, whose Continue leads through the introduction pages to
 * MainActivity. FragmentHelper swaps the fragment in its content frame.
 */
public class IntroActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        // The intro screens show no action bar.
        getSupportActionBar().hide();

        // On recreation the fragment manager puts back the shown fragment. Adding one again would
        // stack a second disclaimer.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new DisclaimerFragment())
                    .commit();
        }
    }
}
