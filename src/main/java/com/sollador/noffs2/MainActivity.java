package com.sollador.noffs2;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sollador.noffs2.fragment.MenuFragment;
import com.sollador.noffs2.mealbuilder.navigation.NavigationGenerator;
import com.sollador.noffs2.mealbuilder.util.ApplicationContext;
import com.sollador.noffs2.sync.SyncHelper;

/**
 * The app's main screen, opened after the introduction. Its content frame shows one section at a
 * time; the side menu (MenuFragment) lies behind it on phones and beside it on large screens.
 */
public class MainActivity extends SlidingFragmentActivity {

    /**
     * This key carries selectedExercise across a restore; onCreate reads it back only when there
     * is saved state.
     */
    private static final String SELECTED_EXERCISE = "SelectedExercise";

    /**
     * The pager page to show; kept here so it survives the pager fragment being rebuilt.
     */
    private int selectedExercise;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The large-screen layout holds the menu frame beside the content frame.
        setContentView(R.layout.main);
        // The screens show their own title bars; the meal builder's Add screens show this one.
        getSupportActionBar().hide();
        // On phones, menu_frame comes from the behind view. On either kind of screen,
        // R.id.menu_frame must exist before the transaction below replaces into it.
        if (!isTablet()) {
            setBehindContentView(R.layout.menu_frame);
        }

        // The meal builder's navigation puts its fragments into the content frame.
        ApplicationContext.setLeftFragmentPanelID(R.id.content_frame);
        // Both panels are the same frame, so a right-panel fragment replaces the left one instead
        // of showing beside it.
        ApplicationContext.setRightFragmentPanelID(R.id.content_frame);
        // This is called for its effect; the instance it returns is not kept here.
        NavigationGenerator.getInstance(this, getResources(), R.raw.modules);

        // Fragments and sync start only on a fresh start. After a restore, the fragment manager
        // brings back the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, new MenuFragment())
                    .replace(R.id.content_frame, new ExercisePagerFragment())
                    .commit();

            new SyncHelper(this).startSync();
        } else {
            selectedExercise = savedInstanceState.getInt(SELECTED_EXERCISE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fragments save first, the pager storing its page here.
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_EXERCISE, selectedExercise);
    }

    /**
     * True on large screens, where the menu stays beside the content.
     */
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public int getSelectedExercise() {
        return selectedExercise;
    }

    public void setSelectedExercise(int selectedExercise) {
        this.selectedExercise = selectedExercise;
    }

    /**
     * Shows the fragment in the content frame, hides the menu and sets the title.
     */
    public void switchContent(String title, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        getSlidingMenu().showContent();
        setTitle(title);
    }
}
