package com.sollador.noffs2.mealbuilder.domain;

import com.sollador.noffs2.domain.DisplayRow;

/**
 * Mutable row for one food item within a meal, filled through setters. Every field keeps its Java
 * default (null, 0 or false) until it is set.
 */
public class MealItemDisplayRow extends DisplayRow
{

    /**
     * Held as text, so a quantity and its unit can be stored together, as AddItemFragment does
     * when it saves Amount.
     */
    private String amount;
    private int count;
    private int foodID;
    private int foodTypeID;
    /**
     * The accessors are isSelected and setSelected, not getIsSelected, so code that looks up bean
     * property names sees the property as "selected".
     */
    private boolean isSelected;
    private int mealTypeID;
    /**
     * A long, unlike the int ids, so values past the int range are kept.
     */
    private long userDataID;
    private String zone;

    public String getAmount()
    {
        return amount;
    }

    public int getCount()
    {
        return count;
    }

    public int getFoodID()
    {
        return foodID;
    }

    public int getFoodTypeID()
    {
        return foodTypeID;
    }

    public int getMealTypeID()
    {
        return mealTypeID;
    }

    public long getUserDataID()
    {
        return userDataID;
    }

    public String getZone()
    {
        return zone;
    }

    /**
     * @return the isSelected
     */
    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(final String amount)
    {
        this.amount = amount;
    }

    /**
     * @param count the count to set
     */
    public void setCount(final int count)
    {
        this.count = count;
    }

    /**
     * @param foodID the foodID to set
     */
    public void setFoodID(final int foodID)
    {
        this.foodID = foodID;
    }

    /**
     * @param foodTypeID the foodTypeID to set
     */
    public void setFoodTypeID(final int foodTypeID)
    {
        this.foodTypeID = foodTypeID;
    }

    /**
     * @param mealTypeID the mealTypeID to set
     */
    public void setMealTypeID(final int mealTypeID)
    {
        this.mealTypeID = mealTypeID;
    }

    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(final boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * @param userDataID the userDataID to set
     */
    public void setUserDataID(final long userDataID)
    {
        this.userDataID = userDataID;
    }

    /**
     * @param zone the zone to set
     */
    public void setZone(final String zone)
    {
        this.zone = zone;
    }
}
