/*
 * A page fragment that adds nothing beyond the base class's no-op hooks.
 */
package com.sollador.noffs2;

import android.os.Bundle;

public class DummyActivity extends BasePageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
