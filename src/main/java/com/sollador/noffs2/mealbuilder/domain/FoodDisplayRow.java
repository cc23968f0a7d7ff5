package com.sollador.noffs2.mealbuilder.domain;

import com.sollador.noffs2.domain.DisplayRow;

/**
 * One food from the Food table, with how many of it were picked for a meal row.
 */
public class FoodDisplayRow extends DisplayRow
{
    private final String title;
    /**
     * Held as text, the way the Food table stores a quantity and its unit, e.g. "1 cup".
     */
    private final String amount;
    /**
     * Starts at 0; the constructor leaves it for setCount to fill in.
     */
    private int count;

    /**
     * Constructor.
     *
     * @param title the title
     * @param amount the amount
     */
    public FoodDisplayRow(final String title, final String amount)
    {
        this.title = title;
        this.amount = amount;
    }

    public String getAmount()
    {
        return amount;
    }

    public int getCount()
    {
        return count;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * @param count the count to set
     */
    public void setCount(final int count)
    {
        this.count = count;
    }
}
