package com.sollador.noffs2.wizard.ui;

import com.sollador.noffs2.wizard.model.Page;

/**
 * A callback interface that all activities containing page fragments must implement.
 */
public interface PageFragmentCallbacks {
    /**
     * SingleChoiceFragment casts the returned page to SingleFixedChoicePage.
     */
    Page onGetPage(String key);
}
