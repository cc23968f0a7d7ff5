package com.sollador.noffs2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollador.noffs2.fragment.AbstractActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a set of HTML pages from the assets, one folder with the pages in order, with
 * previous and next buttons.
 */
public class LearnIntroductionFragment extends AbstractActionBarFragment
{
	/**
	 * INTRODUCTION is the first run after the disclaimer: its last page leads on to MainActivity.
	 * LEARN pages are opened from the Learn menu and end on their last page.
	 */
	public enum LearnMode
	{
		LEARN, INTRODUCTION
	}

	/**
	 * These keys store the fields in onSaveInstanceState and read them back in onCreate, so each
	 * field must use the same key in both places.
	 */
	private static final String STATE_FOLDER = "folder";
	private static final String STATE_PAGES = "pages";
	private static final String STATE_TITLE = "title";
	private static final String STATE_MODE = "learnMode";
	private static final String STATE_PAGE = "pageIndex";

	private String folder;
	private ArrayList<String> pages = new ArrayList<String>();
	private String title;
	private LearnMode learnMode = LearnMode.LEARN;
	private int pageIndex;

	private WebView webView;
	private TextView pageIndicator;
	private View btnPrevious;
	private View btnNext;

	/**
	 * The pages are file names under the assets folder, shown in the order given.
	 */
	public void setPageNames(String folder, List<String> pages)
	{
		this.folder = folder;
		// The list is copied into an ArrayList, so later changes to the caller's list leave the
		// pages alone, and putStringArrayList can save it.
		this.pages = new ArrayList<String>(pages);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setLearnMode(LearnMode learnMode)
	{
		this.learnMode = learnMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment rebuilt by the system comes back through the no-arg constructor.
		if (savedInstanceState != null)
		{
			folder = savedInstanceState.getString(STATE_FOLDER);
			pages = savedInstanceState.getStringArrayList(STATE_PAGES);
			title = savedInstanceState.getString(STATE_TITLE);
			// The mode is saved by its name. valueOf throws IllegalArgumentException on a name
			// that is no LearnMode constant.
			learnMode = LearnMode.valueOf(savedInstanceState.getString(STATE_MODE));
			pageIndex = savedInstanceState.getInt(STATE_PAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.learn_introduction, container, false);
		this.setHomeButtonListener(v);
		this.setActionBarTitle(v, title);

		webView = (WebView) v.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(false);
		pageIndicator = (TextView) v.findViewById(R.id.pageIndicator);

		btnPrevious = v.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showPage(pageIndex - 1);
			}
		});

		btnNext = v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only INTRODUCTION reaches the else branch. In LEARN mode, showPage makes next
				// invisible on the last page, and an invisible view takes no clicks.
				if (pageIndex < pages.size() - 1)
				{
					showPage(pageIndex + 1);
				}
				else
				{
					startMainActivity();
				}
			}
		});

		// This shows the restored page, or page 0 on a fresh start. setPageNames must give at
		// least one page first, or pages.get(0) throws IndexOutOfBoundsException.
		showPage(pageIndex);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(STATE_FOLDER, folder);
		outState.putStringArrayList(STATE_PAGES, pages);
		outState.putString(STATE_TITLE, title);
		outState.putString(STATE_MODE, learnMode.name());
		outState.putInt(STATE_PAGE, pageIndex);
	}

	/**
	 * Loads the page at the index. Previous hides on the first page; next hides on the last page
	 * unless the introduction goes on from there to the main screen.
	 */
	private void showPage(int index)
	{
		// The index must lie in 0 to size - 1. Hiding previous on page 0 and next on the last page
		// keeps the buttons inside that range.
		pageIndex = index;
		webView.loadUrl("file:///android_asset/" + folder + "/" + pages.get(index));
		// The indicator counts from 1, e.g. index 2 of 5 pages shows "3 / 5".
		pageIndicator.setText((index + 1) + " / " + pages.size());

		boolean last = index == pages.size() - 1;
		btnPrevious.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the button's space, so the other views do not move
		// between pages.
		btnNext.setVisibility(!last || learnMode == LearnMode.INTRODUCTION ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The end of the introduction: the main screen replaces the intro.
	 */
	private void startMainActivity()
	{
		startActivity(new Intent(getActivity(), MainActivity.class));
		// Finishing the intro activity means back on the main screen does not return to the last
		// intro page.
		getActivity().finish();
	}
}
