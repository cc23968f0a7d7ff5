/*
 * Displays an HTML page from the app's assets in a WebView, opening links and png images inside
 * the same view. A caller first calls loadData to read the page and record its title and folder,
 * then shows the fragment; onCreateView loads that HTML with the folder as base URL so relative
 * links resolve there. The three fields are saved in onSaveInstanceState and restored when the
 * system recreates the fragment without loadData. The back key returns from a followed link to the
 * original page.
 */
package com.sollador.noffs2.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class HtmlFragment extends AbstractActionBarFragment implements View.OnKeyListener 
{
	/**
	 * The page HTML, its title-bar text and its asset folder; all three must be set before
	 * onCreateView runs.
	 */
	private String content;
	private String title;
	private String resourcePath;
	private WebView webView;
	
	/**
	 * Reads the asset at path into content and records the title; path must contain a separator,
	 * since without one lastIndexOf returns -1 and substring throws. For "nutrition/tips.htm" the
	 * resource path becomes "nutrition".
	 */
	public void loadData(Resources resources, String title, String path)
	{
		String output = null;
		this.title = title;
		
		try 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			InputStream inputStream = resources.getAssets().open(path);
			int i = inputStream.read();
     
			while (i != -1)
			{
				outputStream.write(i);
				i = inputStream.read();
      		} 
			inputStream.close();

			// convert the bytes to a string
			output = outputStream.toString();	
		} 
		catch (IOException e) 
		{
			// On a read failure the error text becomes the page content.
			output = "Unable to retrieve page "+path+".";
			Logger.e("", "Unable to retrieve html page "+path+".", e);
		}  
			
			// Set the resource path.
			this.resourcePath = path.substring(0, path.lastIndexOf(File.separator));
			
			// Set the HTML.
		    this.content = output;
	}

	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	    // A fragment that the system made again gets its page back from the saved state.
	    if (this.content == null && savedInstanceState != null)
	    {
	    	this.content = savedInstanceState.getString("content");
	    	this.title = savedInstanceState.getString("title");
	    	this.resourcePath = savedInstanceState.getString("resourcePath");
	    }
	    View v = inflater.inflate(R.layout.html, container, false);
	    webView = (WebView) v.findViewById(R.id.webView);
	    
	    WebSettings settings = webView.getSettings();
	    settings.setJavaScriptEnabled(false);
	    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    // Strips the showImage: prefix, so a link such as showImage:chart.png becomes the relative
	    // URL chart.png under the resource path.
	    this.content = this.content.replaceAll("showImage:", "");
	    
	    webView.setWebViewClient(new WebClient());
	    webView.getSettings().setAppCacheEnabled(false);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
	    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // Try to force proper layout.
	    this.setHomeButtonListener(v);
	    this.setActionBarTitle(v, title);
	    webView.setFocusableInTouchMode(true);
	    // Focus lets the WebView receive key events, so onKey below sees the back key.
	    webView.requestFocus();
	    webView.setOnKeyListener(this);
	    webView.loadDataWithBaseURL("file:///android_asset/"+this.resourcePath+"/", this.content, "text/html", "UTF-8", "");
	    
	    return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("content", this.content);
		outState.putString("title", this.title);
		outState.putString("resourcePath", this.resourcePath);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		switch (keyCode) 
		{
			// Handle the back key, if a image is displayed.
	        case KeyEvent.KEYCODE_BACK:
	        {
	        	// A followed link leaves history, so instead of stepping back the original HTML is
	        	// reloaded and the key is consumed. Otherwise false is returned and the back key
	        	// falls through to the activity.
	        	if(webView.canGoBack() && !"about:blank".equals(webView.getUrl())) 
	        	{
	        		// Have we switched to image view?
	        		webView.loadDataWithBaseURL("file:///android_asset/"+this.resourcePath+"/", this.content, "text/html", "UTF-8", "");
	        		handled = true;
	        	 }
	        	break;
	         }
		}
			
		return handled;
	}
	
	public class WebClient extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // Every clicked URL loads in this same WebView.
	        view.loadUrl(url);
	        return false;
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    {
	    	super.onPageStarted(view, url, favicon);

	        // Image URLs (ending in png) get zoom and a wide viewport; HTML pages get
	        // single-column layout without zoom.
	        if (url.endsWith("png"))
	        {
	        	view.getSettings().setLoadWithOverviewMode(true);
	        	view.getSettings().setUseWideViewPort(true); 	
	        	view.getSettings().setBuiltInZoomControls(true);
	        }
	        else
	        {
	        	view.getSettings().setLoadWithOverviewMode(false);
	        	view.getSettings().setUseWideViewPort(false); 
	        	view.getSettings().setBuiltInZoomControls(false);
	        	
	        }
	    }
	}

}
