/*
 * Inflates a row_learn view only when the list has none to recycle, and keeps its label TextView
 * as the view's tag so later calls skip the lookup. Each call then writes the item's label in
 * black.
 */
package com.sollador.noffs2.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.DisplayRow;

import java.util.List;

/**
 * Lists the nutrition pages by their labels, with the row_learn layout.
 */
public class NutritionAdapter<T extends DisplayRow> extends ArrayAdapter<T>
{
	/**
	 * Kept for its layout inflater.
	 */
	private final Activity activity;

	public NutritionAdapter(Activity context, List<T> values)
	{
		super(context, R.layout.row_learn, values);
		this.activity = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = view;
		if (rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_learn, parent, false);
			// The tag holds the label view itself, so getView casts it straight back to TextView.
			rowView.setTag(rowView.findViewById(R.id.label));
		}

		TextView label = (TextView) rowView.getTag();
		label.setText(getItem(position).getLabel());
		label.setTextColor(Color.BLACK);

		return rowView;
	}
}
