/*
 * Shows a block's HTML markup in a WebView and turns link navigation into app actions. refreshView
 * loads the markup with the app's assets folder as the base URL. The WebViewClient catches URLs
 * starting with "event" to raise a block event and URLs starting with "script:" to run a named
 * custom script; other URLs load normally. A WebChromeClient forwards page console messages to the
 * log, and getViewLayout must run before refreshView.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.EmbeddedBrowserBlock;
import com.veldato.oxygen.oxygenlive.models.other.EventHandler;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESEventScripts;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.util.HtmlUtil;

import java.util.ArrayList;

public class EmbeddedBrowserController extends BlockViewController {

	private static final String CUSTOM = "custom";
	private static final String CLASS_TAG = EmbeddedBrowserController.class.getSimpleName();
	/**
	 * Prefix of links that run scripts; the rest of the URL forms the script name.
	 */
	private static final String SCRIPT = "script:";
	private AppViewControllerActivity mContext;
	private WebView mWebView;

	public EmbeddedBrowserController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return EmbeddedBrowserBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {

		mContext = context;
		mWebView = getWebView(context);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return mWebView;
	}

	@Override
	public void refreshView() {
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, String.format("Markup: %s", HtmlUtil
					.forHTML(((EmbeddedBrowserBlock) block).getMarkUp())));

		// An empty page is loaded first and replaces the previous document. The assets base URL
		// then lets relative paths in the markup resolve to files in the app's assets.
		mWebView.loadDataWithBaseURL(null, "", null, "UTF-8", "about:blank");
		mWebView.loadDataWithBaseURL("file:///android_asset/",
				((EmbeddedBrowserBlock) block).getMarkUp(), null, "utf-8",
				"about:blank");
	}

    private WebView getWebView(AppViewControllerActivity context) {
        WebView webView = new WebView(context);

        // remove the black flicker when scrolling
        webView.setBackgroundColor(Color.TRANSPARENT);

        // set the background colors
        setLayoutBackground(context, webView, block);

        // draw the scrollbars inside the content as an overlay
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // enable js
        webView.getSettings().setJavaScriptEnabled(true);

        // disable horizontal scrolling
        webView.setHorizontalScrollBarEnabled(false);

        // allows us to pick up events
        webView.setWebViewClient(webViewClient);

        // allows us to catch console.log messages
        webView.setWebChromeClient(chromeClient);

        return webView;
    }

	/**
	 * Logs each console message with its line number when INFO logging is on.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, String.format("[Line: %d] Msg: %s",
						lineNumber, message));
		}
	};

	/**
	 * Returning true stops the WebView from loading the URL, and false lets it load. With no
	 * context, or a finishing one, all navigation is blocked.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// if we do not have a context, leave
			if (mContext == null || mContext.isFinishing())
				return true;

			boolean captured = false;

			// check to see if a generic event is fired
			if (url.startsWith("event")) {
				// Skips "event" plus one separator character, so "event:tap" raises the "tap"
				// event.
				getBlock().handleEvent(mContext,
						url.substring("event".length() + 1));
				captured = true;
			}

			// check to see if an embedded script is fired
			else if (url.startsWith(SCRIPT)) {
				int startIndex = SCRIPT.length();
				if (url.length() > startIndex) {
					
					// The script name is "custom" plus the first letter uppercased and the rest
					// lowercased; for example, "script:ShowMenu" gives "customShowmenu".
					final StringBuilder scriptName = new StringBuilder(CUSTOM);
					final String firstLetter = url.substring(startIndex,
							startIndex + 1).toUpperCase();
					final String rest = url.substring(startIndex + 1,
							url.length()).toLowerCase();
					scriptName.append(String.format("%s%s", firstLetter, rest));
					
					try {
						ArrayList<Script> scripts = ESEventScripts
								.getEventScript(scriptName.toString());
						// A missing script, or any exception while looking it up or running it, is
						// only logged.
						if (scripts != null)
							EventHandler.runScripts(mContext, scripts);
						else
							LogMgr.error(CLASS_TAG,
									"CUSTOM SCRIPT DOES NOT EXIST: "
											+ scriptName.toString());
					} catch (Exception e) {
						LogMgr.error(CLASS_TAG,
								"CUSTOM SCRIPT ERROR: "
										+ e.getLocalizedMessage());
					}
				}
				// Any script: URL is consumed, even a bare "script:" with no name after it.
				captured = true;
			}

			return captured;
		}
	};
}
