package com.sollador.noffs2.mealbuilder.domain;

import com.sollador.noffs2.domain.DisplayRow;

/**
 * The display row for my meals.
 */
public class MyMealsDisplayRow extends DisplayRow
{
    private final int count;
    private final String dayOfTheWeek;
    /**
     * The getter is getFoodId, while the type and meal ids use getFoodTypeID and getMealTypeID.
     */
    private final int foodId;
    private final int foodTypeID;
    private final int id;
    private final int mealTypeID;

    private final String zone;

    /**
     * Constructor.
     *
     * @param id the id
     * @param zone the zone
     * @param dayOfTheWeek the day of the week
     * @param mealTypeId the meal type id
     * @param foodTypeId the food type id
     * @param foodId the food id
     * @param count the number of times to use the row
     */
    public MyMealsDisplayRow(
            final int id,
            final String zone,
            final String dayOfTheWeek,
            final int mealTypeId,
            final int foodTypeId,
            final int foodId,
            final int count)
    {
        this.id = id;
        this.zone = zone;
        this.dayOfTheWeek = dayOfTheWeek;
        mealTypeID = mealTypeId;
        foodTypeID = foodTypeId;
        this.foodId = foodId;
        // The constructor does not check this value, so zero or a negative count is stored as
        // given.
        this.count = count;
    }

    /**
     * Accessor for count
     * @return the count
     */
    public int getCount()
    {
        return count;
    }

    public String getDayOfTheWeek()
    {
        return dayOfTheWeek;
    }

    public int getFoodId()
    {
        return foodId;
    }

    public int getFoodTypeID()
    {
        return foodTypeID;
    }

    public int getId()
    {
        return id;
    }

    public int getMealTypeID()
    {
        return mealTypeID;
    }

    /**
     * Accessor for zone
     * @return the zone
     */
    public String getZone()
    {
        return zone;
    }
}
