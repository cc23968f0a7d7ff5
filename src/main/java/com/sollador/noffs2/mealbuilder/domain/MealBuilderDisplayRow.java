/*
 * Holds one meal-builder row: labels and IDs fixed at construction, plus a list of chosen food
 * rows that grows afterwards. Callers add picks with addSelectedItem and read them back through
 * getSelectedItems, which returns the same list rather than a copy, so changes made through it
 * show in the row.
 */
package com.sollador.noffs2.mealbuilder.domain;

import com.sollador.noffs2.domain.DisplayRow;

import java.util.ArrayList;
import java.util.List;

public class MealBuilderDisplayRow extends DisplayRow
{
    private final String blueprintID;
    private final String foodType;
    private final String itemCount;
    private final String zone;
    private final int mealTypeID;
    private final int foodTypeID;
    /**
     * The reference is final but the list stays mutable, and it starts empty on every new row.
     */
    private final List<FoodDisplayRow> selectedItems = new ArrayList<FoodDisplayRow>();

    /**
     * Constructor.
     */
    public MealBuilderDisplayRow(
            final String blueprintID,
            final String itemCount,
            final String foodType,
            final String zone,
            final int mealTypeID,
            final int foodTypeID)
    {
        // The constructor takes itemCount before foodType, the reverse of the field order, so
        // callers must pass them in that order.
        this.blueprintID = blueprintID;
        this.itemCount = itemCount;
        this.foodType = foodType;
        this.zone = zone;
        this.mealTypeID = mealTypeID;
        this.foodTypeID = foodTypeID;
    }

    public void addSelectedItem(final FoodDisplayRow selectedItem)
    {
        // There is no null or duplicate check, and each call appends, so adding one row twice
        // lists it twice.
        selectedItems.add(selectedItem);
    }

    /**
     * @return the blueprintID
     */
    public String getBlueprintID()
    {
        return blueprintID;
    }

    /**
     * @return the foodType
     */
    public String getFoodType()
    {
        return foodType;
    }

    /**
     * @return the foodTypeID
     */
    public int getFoodTypeID()
    {
        return foodTypeID;
    }

    /**
     * @return the itemCount
     */
    public String getItemCount()
    {
        return itemCount;
    }

    /**
     * @return the mealTypeID
     */
    public int getMealTypeID()
    {
        return mealTypeID;
    }

    /**
     * @return the selectedItems
     */
    public List<FoodDisplayRow> getSelectedItems()
    {
        return selectedItems;
    }

    /**
     * @return the zone
     */
    public String getZone()
    {
        return zone;
    }
}
