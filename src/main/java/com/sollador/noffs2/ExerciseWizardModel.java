/*
 * Defines the wizard as six required single-choice steps, each tied to a SettingsType key, and
 * preselects each step from the default shared preferences under that key. These are the same keys
 * that ExerciseWizardActivity writes in savePreferences, so reopening the wizard shows the last
 * saved answers.
 */
package com.sollador.noffs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollador.noffs2.type.SettingsType;
import com.sollador.noffs2.wizard.model.AbstractWizardModel;
import com.sollador.noffs2.wizard.model.ChoiceItem;
import com.sollador.noffs2.wizard.model.Page;
import com.sollador.noffs2.wizard.model.PageList;
import com.sollador.noffs2.wizard.model.SingleFixedChoicePage;

public class ExerciseWizardModel extends AbstractWizardModel {
    public ExerciseWizardModel(Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        // The order here is the step order; every page is required, so the activity's cut-off
        // reveals them one at a time.
        PageList pages = new PageList(
                new SingleFixedChoicePage(this, "SELECT A DURATION", SettingsType.WIZARD_DURATION)
                .setChoices("45 mins", "60 mins", "75 mins")
                .setRequired(true),
                new SingleFixedChoicePage(this, "SELECT A PHASE", SettingsType.WIZARD_PHASE)
                .setChoices("Phase 1: Build Muscle", "Phase 2: Get Strong", "Phase 3: Get Powerful")
                .setRequired(true),
                new SingleFixedChoicePage(this, "SELECT A WORKDAY", SettingsType.WIZARD_WORKDAY)
                .setChoices("Day A", "Day B")
                .setRequired(true),
                new SingleFixedChoicePage(this, "SELECT A STAGE", SettingsType.WIZARD_STAGE)
                .setChoices("Stage A", "Stage B", "Stage C")
                .setRequired(true),
                new SingleFixedChoicePage(this, "SELECT EQUIPMENT", SettingsType.WIZARD_EQUIPMENT)
                .setChoices(new ChoiceItem("Strap", "w/ Strap"), new ChoiceItem("No Strap", "w/o Strap"))
                .setRequired(true),
                new SingleFixedChoicePage(this, "REGENERATION TYPE", SettingsType.WIZARD_REGENERATION)
                .setChoices("None", "Total Body", "Hip & Knee Pain", "Upper Back & Shoulder Pain", "Low Back Pain")
                .setRequired(true)
            );
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The six pages built above are all SingleFixedChoicePage, which the cast below relies on.
        for(Page page: pages) {
            // A key with no stored value yields null, which is passed as both arguments of the
            // ChoiceItem.
            String value = sharedPreferences.getString(page.getPreferenceKey(), null);
            ((SingleFixedChoicePage)page).setValue(new ChoiceItem(value, value));
        }
        return pages;
     }
}
