package com.sollador.noffs2.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollador.noffs2.R;
import com.sollador.noffs2.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PlainHtmlFragment extends AbstractActionBarFragment {

	private String title;
	private String content;
	private String resourcePath;

	public void loadData(Resources resources, String title, String filePath) {
		this.title = title;
		String data;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			InputStream fileInputStream = resources.getAssets().open(filePath);
		    // Copies the asset one byte at a time until read returns -1 at end of stream.
		    int nextByte = fileInputStream.read();
		    while(nextByte != -1) {
		       byteArrayOutputStream.write(nextByte);
		       nextByte = fileInputStream.read();
		    }
		    fileInputStream.close();
		    // toString decodes the bytes with the platform default charset.
		    data = byteArrayOutputStream.toString();
		} catch (IOException e) {
			// On a read failure the error message becomes the page text, so the screen still shows
			// something.
			data = "Unable to retrieve page " + filePath + ".";
			Logger.e("", "Unable to retrieve html page " + filePath + ".", e);
		}
		// filePath must contain a separator; for example "learn/intro.html" yields "learn", which
		// becomes the base folder.
		resourcePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
		this.content = data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.plain_html, container, false);
		WebView webView = (WebView)view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// setLayerType exists only from API level 11 (Honeycomb), hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // render this view in software
		}

		webView.setBackgroundColor(Color.WHITE);
		webView.setWebViewClient(new WebViewClient() {
			@Override 
			public void onPageFinished(WebView view, String url) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // render this view in software
				}
				view.setBackgroundColor(Color.WHITE); // set initial BG color.
			}
		});
		webView.setHorizontalScrollBarEnabled(false);
		// The trailing slash makes the base a directory, so a relative reference such as "img.png"
		// resolves to the asset folder taken from filePath.
		webView.loadDataWithBaseURL("file:///android_asset/" + resourcePath + "/", content, "text/html", "UTF-8", "");
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		
		return view;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
