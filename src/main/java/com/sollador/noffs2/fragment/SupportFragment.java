package com.sollador.noffs2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollador.noffs2.R;

/**
 * Shows the feedback web page in a WebView with JavaScript off, under an action bar titled
 * "Feedback" whose home button is wired by an inherited helper.
 */
public class SupportFragment extends AbstractActionBarFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.support, null);
		WebView webView = (WebView) view.findViewById(R.id.supportWeb);
		webView.getSettings().setJavaScriptEnabled(false);
		// Overlay scroll bars are drawn over the content instead of taking width from it.
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl("https://feedback.example/");
		setHomeButtonListener(view);
		setActionBarTitle(view, "Feedback");		
		return view;
	}

}
