/*
 * Gives page fragments no-op defaults for the image opacity, reset, image position and image mode
 * hooks, plus a null page-change listener, so each subclass overrides only what it uses.
 */
package com.sollador.noffs2;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class BasePageFragment extends SherlockFragment {

    public enum ImageMode {
        IMAGE_MODE_CLEAR, IMAGE_MODE_BLURRED
    }

    public void opaqueExerciseImage(int opacityLevel) { }

    public void reset() { };

    public ViewPager.OnPageChangeListener getListener() {
        return null;
    };

    public void resetImagePosition(boolean startFlipping) { }

    public void setImageMode(ImageMode imageMode) { }
}
