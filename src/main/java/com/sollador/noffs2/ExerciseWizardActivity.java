/*
 * Runs a step-by-step wizard whose pages come from ExerciseWizardModel, shown in a ViewPager with
 * a StepPagerStrip and a custom title bar. The adapter shows pages only up to and including the
 * first required page not yet completed. recalculateCutOffPage must therefore run whenever page
 * data or the page tree changes, before the adapter is notified. Completing a required page moves
 * to the next one. Completing the last visible page, or tapping the check button, writes each
 * completed page's choice to the default shared preferences and closes the activity. The activity
 * is the model's listener from onCreate until onDestroy.
 */
package com.sollador.noffs2;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollador.noffs2.wizard.model.AbstractWizardModel;
import com.sollador.noffs2.wizard.model.ModelCallbacks;
import com.sollador.noffs2.wizard.model.Page;
import com.sollador.noffs2.wizard.model.SingleFixedChoicePage;
import com.sollador.noffs2.wizard.ui.PageFragmentCallbacks;
import com.sollador.noffs2.wizard.ui.StepPagerStrip;

import java.util.List;

public class ExerciseWizardActivity extends SherlockFragmentActivity implements PageFragmentCallbacks, ModelCallbacks {

    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;

    private boolean mConsumePageSelectedEvent;

    private AbstractWizardModel mWizardModel;

    private List<Page> mCurrentPageSequence;
    private StepPagerStrip mStepPagerStrip;

    private TextView actionBarTitle;
    private ImageView backButton;

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Tablets are fixed to landscape and other devices to portrait, according to the isTablet
     * resource flag.
     */
    private void lockScreenOrientation() {
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_exercise_wizard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lockScreenOrientation();

        getSupportActionBar().hide();

        actionBarTitle = (TextView) findViewById(R.id.actionbarTitle);
        backButton = (ImageView)  findViewById(R.id.btnHome);
        backButton.setImageResource(R.drawable.btn_back);
        // Steps back one page; setStepTitle hides this button on the first page.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem (mPager.getCurrentItem() - 1);
            }
        });

        ImageView btnSave = (ImageView)  findViewById(R.id.btnSettings);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setImageResource(R.drawable.btn_check);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences();
            }
        });

        mWizardModel = new ExerciseWizardModel(this);
        // The model is restored before the listener is registered and before the page sequence is
        // read, so the adapter is built from the restored answers.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
        }

        mWizardModel.registerListener(this);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // Clamps to the last page the adapter shows, so tapping a step beyond the cut-off
                // lands on the last reachable step; with 3 visible pages, tapping index 4 gives
                // min(2, 4) = 2.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });

        mPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                // When the flag is set, the strip still moves, but the title update for this one
                // event is skipped and the flag is cleared.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                setStepTitle();
            }
        });

        // Sets the cut-off and the strip's page count first, because mCutOffPage starts at 0 and
        // the adapter would otherwise report no pages.
        onPageTreeChanged();
        setStepTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only required pages drive navigation; the count check runs after any cut-off change, so
        // a newly unlocked page is counted.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }

            if (mPager.getCurrentItem() == mPagerAdapter.getCount() - 1) {
                savePreferences();
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    }

    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size());
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", mWizardModel.save());
    }

    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        boolean retVal = false;
        // On the last page of the sequence, the cut-off is left as it is and false is returned.
        if (mPager.getCurrentItem() == mCurrentPageSequence.size() - 1) {
            return false;
        }

        // size + 1 means no limit, since getCount takes the minimum with the sequence size; with
        // pages 0 and 1 completed and page 2 required but incomplete, the cut-off is 3 and pages 0
        // to 2 are shown.
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i + 1;
                break;
            }
        }

        // Returns true only when the cut-off changed, so callers notify the adapter only then.
        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            retVal = true;
        }

        return retVal;
    }

    private void savePreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();

        List<Page> pages = mWizardModel.getCurrentPageSequence();
        for(Page page: pages) {
            if(page.isCompleted()) {
                // Every completed page is treated as a single-choice page; its choice is read from
                // the data bundle under the key "_" and stored under the page's preference key.
                SingleFixedChoicePage currPage = (SingleFixedChoicePage) page;
                editor.putString(currPage.getPreferenceKey(), currPage.getData().getString("_"));
            }
        }

        // commit writes synchronously, before finish closes the wizard.
        editor.commit();
        finish();
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Zero until recalculateCutOffPage first sets it, which limits getCount to no pages.
         */
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                return null;
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // The fragment on screen is kept, while every other page is rebuilt on
            // notifyDataSetChanged so that it reflects the current sequence.
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            return Math.min(mCutOffPage, mCurrentPageSequence.size());
        }

        public void setCutOffPage(int cutOffPage) {
            // A negative value means no cut-off and becomes Integer.MAX_VALUE.
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }

    private void setStepTitle() {
        // The title comes from the model's current sequence at the pager's position, and the back
        // button is hidden only on the first page.
        actionBarTitle.setText(mWizardModel.getCurrentPageSequence().get(mPager.getCurrentItem()).getTitle());
        if (mPager.getCurrentItem() == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

}
