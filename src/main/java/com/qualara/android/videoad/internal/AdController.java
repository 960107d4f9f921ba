/*
 * Parses an ad response element into an ordered timeline of ad and content segments, each with a
 * start offset and a duration in milliseconds, and tracks playback progress against that timeline.
 * updateProgress finds the segment covering the current position and acknowledges finished
 * segments to the server, using lastAckBean to avoid acknowledging the same segment twice in a
 * row. When an ad segment begins, it shows the ad overlay with its web, call or HTML action
 * controls. Seek helpers map requested positions or content entries to segment starts, redirecting
 * forward seeks to an ad that precedes the target content. startAd must supply a response before
 * progress updates or seeks have any effect.
 */
package com.qualara.android.videoad.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualara.android.videoad.MediaPlayerActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdController implements View.OnClickListener, View.OnTouchListener {


	/**
	 * Parsed result of one response: beans holds ads and content in playback order with cumulative
	 * start positions, contentOnlyBeans holds only the content entries in that same order, and
	 * totalDuration is the sum of all segment durations in ms.
	 */
	public static class AdResponseBean {
		public String requestId;
		ArrayList<BaseBean> beans;
		ArrayList<ContentBean> contentOnlyBeans;
		String url;
		long totalDuration;
		public boolean hasAds;
	}

	private static class ContentBean extends BaseBean {
		String videoUrl;

		public ContentBean() {
			super(TYPE_CONETNT);
		}
	}

	/**
	 * One segment of the timeline; startPosition and duration are in milliseconds, and type is
	 * fixed by the subclass constructor to tell ads from content.
	 */
	private abstract static class BaseBean {

		static final byte TYPE_CONETNT = 0;
		static final byte TYPE_AD = 1;

		public BaseBean(byte t) {
			this.type = t;
		}

		final byte type;
		public String id;
		double startPosition;
		double duration;

		boolean isAd() {
			return type == TYPE_AD;
		}
	}

	/**
	 * WEB_TYPE and CALL_TYPE map to String targets and HTML_TYPE maps to the WebView built for the
	 * overlay; a later action of the same type replaces the earlier entry.
	 */
	private static class Ad extends BaseBean {

		public Ad() {
			super(BaseBean.TYPE_AD);
		}

		HashMap<Byte, Object> actions = new HashMap<Byte, Object>();
	}

	/**
	 * Restricts the walk under an ad element to nodes named ad-element or overlay, which
	 * populateAdBean then sorts by type attribute or name.
	 */
	private static class AdElementWalker extends ElementWalker {

		public AdElementWalker(Element root) {
			super(root);
		}

		@Override
		protected boolean includeElement(Element e) {
			return "ad-element".equals(e.getElementName())
					|| "overlay".equals(e.getElementName());
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created this controller; HIDE_ACTION_CMD swaps the action box back out for the info
	 * button.
	 */
	private class MyHandler extends Handler {
		protected static final int HIDE_ACTION_CMD = 0;
		protected static final int CLOSE_AD_OVERLAY = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ACTION_CMD:
				hideView(actionBox);
				showView(infoButton);
				break;
			case CLOSE_AD_OVERLAY:
				adFinished(currentlyPlayingContent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The entry and exit animations are shared by several views, so each use installs a fresh
	 * listener and this one detaches itself on end to keep a stale callback from firing on the
	 * next run.
	 */
	private class BaseAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation a) {
			a.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(final Animation a) {
		}

		@Override
		public void onAnimationStart(final Animation a) {
		}

	}

	/**
	 * Keys of Ad.actions; the web and call keys are also sent with click acknowledgements.
	 */
	public final static byte WEB_TYPE = 1;
	public final static byte CALL_TYPE = 2;
	public final static byte HTML_TYPE = 3;

	/** delay in ms to wait before hiding action box */
	public static final int HIDE_ACTION_DELAY = 4000;

	private View container;

	private final View actionBox;
	private final ImageButton infoButton;

	/**
	 * Compared by reference in every acknowledgement path so the same segment is not acknowledged
	 * twice in a row.
	 */
	private BaseBean lastAckBean;

	/** content or ad that is currently playing */
	private BaseBean currentlyPlayingContent;

	private Server server;

	private ImageButton adOverlayCall;

	private ImageButton adOverlayWeb;

	private MediaPlayerActivity mediaActivity;

	private final MyHandler handler;

	private final Animation entryAnimation;

	private final Animation exitAnimation;

	private FrameLayout adOverlayHtml;

	/**
	 * Reset when an overlay WebView is created and set once its page finishes; showAdUI and
	 * onPageFinished both read it under WEB_VIEW_LOCK, so whichever runs second opens the HTML
	 * action box.
	 */
	private boolean webViewLoaded;

	private boolean adIsPlaying;

	private AdResponseBean adResponse;

	/**
	 * Static, so the lock is shared by all controller instances.
	 */
	private static final Object WEB_VIEW_LOCK = new Object();

	private static final String TAG = AdController.class.getSimpleName();

	public AdController(final View adOverlayContainer,
			final Server inServer,
			final View inActionBox,
			final ImageButton webCallBtn,
			final ImageButton adOverlayWebBtn,
			final ImageButton inInfoBtn,
			final ViewGroup upNextContainer,
			final FrameLayout htmlFrameLayout,
			final MediaPlayerActivity mra) {

		container = adOverlayContainer;
		mediaActivity = mra;
		server = inServer;
		adOverlayCall = webCallBtn;
		adOverlayWeb = adOverlayWebBtn;
		adOverlayHtml = htmlFrameLayout;

		infoButton = inInfoBtn;
		infoButton.setVisibility(View.GONE);
		infoButton.setOnClickListener(this);

		adOverlayCall.setOnClickListener(this);
		adOverlayWeb.setOnClickListener(this);

		// Slides a view up from one parent height below its place to its laid-out position over
		// 500 ms; the exit animation below is the reverse.
		entryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f);
		entryAnimation.setDuration(500);

		exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		exitAnimation.setDuration(500);

		// Slides the coming-up label upward out of view, then its listener hides the label.
		comingUpExitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		comingUpExitAnimation.setDuration(500);
		comingUpExitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				up_next.setVisibility(View.GONE);
			}
		});

		// Touches on the overlay reach onTouch, which can open the action box.
		container.setOnTouchListener(this);

		actionBox = inActionBox;

		up_next_container = upNextContainer;
		// The first child of the container must be the TextView, or this cast throws.
		up_next = (TextView)up_next_container.getChildAt(0);

		handler = new MyHandler();

		// Posted with a delay by showAdUI; removing it before each post keeps only one pending
		// removal.
		upNextRemover = new Runnable() {

			@Override
			public void run() {
				up_next_container.startAnimation(comingUpExitAnimation);
			}
		};
	}

	ViewGroup up_next_container;
	TextView up_next;

	private Animation comingUpExitAnimation;

	private Runnable upNextRemover;

	/**
	 * Acks the currently playing bean as partially watched, based on the
	 * given position, and hides the overlay.
	 *
	 * @param currentPositionInInputStream
	 *            - current playback position
	 */
	public void acknowledgePartial(final int currentPositionInInputStream) {
		// Acts only when the current segment differs from the last acknowledged one. Progress is a
		// percentage: start 10000, duration 20000, position 15000 gives 5000 / 20000 * 100 = 25. A
		// zero duration yields infinity, which the clamp turns into 100. If the position is not
		// past the start, nothing is acknowledged but the overlay is still hidden.
		if (currentlyPlayingContent != lastAckBean) {
			if (currentlyPlayingContent != null) {
				BaseBean base = currentlyPlayingContent;
				if (currentPositionInInputStream > base.startPosition) {
					double duration = base.duration;
					double currentProgress = currentPositionInInputStream - base.startPosition;
					double progress = currentProgress / duration * 100;
					if (progress > 100) {
						progress = 100;
					}
					server.ackVideo(adResponse.requestId, base.id, progress,
							new Handler());
					lastAckBean = base;
					if (progress < 100) {
						if (base.isAd()) {
							// cancel the ad somehow.. now nothing!
						}
					}
				}
			}
			hide();
		}
	}

	/**
	 * clears adresponse and currentad ref
	 */
	public synchronized void clearOldData() {
		// lastAckBean is left as is.
		adIsPlaying = false;
		adResponse = null;
		currentlyPlayingContent = null;
	}

	private void hideView(final View view) {
		// Only visible views are animated out; the view ends INVISIBLE, so it keeps its layout
		// space.
		if (view.getVisibility() == View.VISIBLE) {
			exitAnimation.setAnimationListener(new BaseAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation a) {
					super.onAnimationEnd(a);
					view.setVisibility(View.INVISIBLE);
				}
			});
			view.startAnimation(exitAnimation);
		}
	}

	public synchronized boolean isAdPlaying() {
		return adIsPlaying;
	}

	@Override
	public void onClick(final View v) {
		// Clicks are ignored unless an ad overlay is active.
		if (isAdPlaying()) {
			if (v == infoButton) {
				showAction(true);
			} else if (v == adOverlayCall) {
				performCallAction();
			}
			else if (v == adOverlayWeb) {
				performWebAction();
			}
		}
	}

	private void performWebAction() {
		// The click is acknowledged before the browser is opened with the ad's web target;
		// showMiniSite also hides the overlay.
		if (currentlyPlayingContent != null && currentlyPlayingContent.isAd()) {
		    final Ad ad = (Ad) currentlyPlayingContent;
		    String url = (String) ad.actions.get(AdController.WEB_TYPE);
		    server.ackAdClick(adResponse.requestId,
		    		ad.id, AdController.WEB_TYPE, new Handler());
		    showMiniSite(url);
			hide();
		}
	}

	private void performCallAction() {
		if (currentlyPlayingContent != null && currentlyPlayingContent.isAd()) {
			final Ad ad = (Ad) currentlyPlayingContent;
			String actionInfo = (String) ad.actions.get(CALL_TYPE);
			Intent i = new Intent(Intent.ACTION_DIAL); // ACTION_CALL requires permission, dial works
			Uri uri = Uri.parse("tel://" + actionInfo);
			i.setData(uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actionBox.getContext().startActivity(i);

			server.ackAdClick(adResponse.requestId, ad.id, AdController.CALL_TYPE, new Handler());
			hide();
		}
	}

	@Override
	public boolean onTouch(final View arg0, final MotionEvent arg1) {
		// The touch is consumed only when it opens the action box of an ad that has actions;
		// otherwise false lets the event pass on.
		if (actionBox.getVisibility() != View.VISIBLE
				&& currentlyPlayingContent != null
				&& currentlyPlayingContent.isAd()
				&& ((Ad) currentlyPlayingContent).actions.size() > 0) {
			showAction(true);
			return true;
		}
		return false;
	}

	private void scheduleHideOfAction() {
		// Removing the pending message first restarts the 4 second countdown instead of stacking
		// hides.
		handler.removeMessages(MyHandler.HIDE_ACTION_CMD);
		handler.sendEmptyMessageDelayed(MyHandler.HIDE_ACTION_CMD,
				HIDE_ACTION_DELAY);
	}

	private ImageButton setupButton(final View adViewContent,
			final int id) {
		// Registers this controller as click listener on the found button; the view must be an
		// ImageButton or the cast throws.
		ImageButton b = (ImageButton) adViewContent.findViewById(id);
		b.setOnClickListener(this);
		return b;
	}

	private void showAction(final boolean withTimer) {
		if (adIsPlaying) {
			if (currentlyPlayingContent != null) {
				String debugDescription = currentlyPlayingContent.id;
			}
		}
		// Swaps the info button out for the action box; HTML overlays pass false so the box stays
		// open.
		hideView(infoButton);
		showView(actionBox);
		if (withTimer) {
			scheduleHideOfAction();
		}
	}

	private void showView(final View infoButton2) {
		// Visibility is set before the animation starts so the view is drawn while it slides in.
		if (infoButton2.getVisibility() != View.VISIBLE) {
			entryAnimation.setAnimationListener(new BaseAnimationListener());
			infoButton2.setVisibility(View.VISIBLE);
			infoButton2.startAnimation(entryAnimation);
		}
	}

	/**
	 * Replaces the current ad response with one parsed from the given element
	 * and hides the overlay.
	 *
	 * @param adresponse
	 *            - optional
	 */
	public synchronized void startAd(final Element adresponse) {
		// A null element clears the response, after which updateProgress returns false at once.
		if (adresponse != null) {
			AdResponseBean bean = populateFromElement(adresponse, mediaActivity);
			adResponse = bean;
		} else {
			adResponse = null;
		}
		// Clearing the current segment makes the next updateProgress locate it afresh.
		currentlyPlayingContent = null;

		hide();

	}

	private void showMiniSite(final String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri u = Uri.parse(url);
		i.setData(u);
		infoButton.getContext().startActivity(i);
		hide();
	}

	public void hide() {
		if (adIsPlaying && currentlyPlayingContent != null) {
			String dbgDesc = currentlyPlayingContent.id;
		}
		container.setVisibility(View.GONE);
		adIsPlaying = false;
	}

	public AdResponseBean getAdResponse() {
		return adResponse;
	}

	private AdResponseBean populateFromElement(
			final Element adresponse, final Context ctx) {

		AdResponseBean bean = new AdResponseBean();
		String encUrl = adresponse.getStringAttribute("url");
		// Without a url attribute, session-url is used with start and end indexes appended.
		if (encUrl == null) {
			encUrl = adresponse.getStringAttribute("session-url");
			encUrl += "&start_index=0&end_index=0";
		}
		bean.url = URLDecoder.decode(encUrl);
		bean.requestId = adresponse.getStringAttribute("requestId");
		List<Element> elements = adresponse.getElements();
		bean.beans = new ArrayList<BaseBean>(elements.size());
		bean.contentOnlyBeans = new ArrayList<ContentBean>();
		BaseBean bb;
		bean.hasAds = false;
		for (int i = 0, end = elements.size(); i < end; i++) {
			bb = null;
			Element e = elements.get(i);
			// Element names are matched ignoring case; content without an id yields null and is
			// logged and skipped like an unknown element.
			if ("ad".equalsIgnoreCase(e.getElementName())) {
				bb = populateAdBean(e, ctx);
				bean.hasAds = true;
			} else if ("content".equalsIgnoreCase(e.getElementName())) {
				bb = populateContentBean(e);
				if (bb != null) {
					bean.contentOnlyBeans.add((ContentBean) bb);
				}
			}
			if (bb != null) {
				// Start positions accumulate in document order: a 15 s ad then a 60 s content
				// gives the ad start 0, the content start 15000 and totalDuration 75000.
				bb.startPosition = bean.totalDuration;
				bean.totalDuration += bb.duration;
				bean.beans.add(bb);
			} else {
				Log.w(TAG, "unexpected element in adresponse, skipping it: "
						+ e.getElementName());
			}
		}
		return bean;
	}

	private ContentBean populateContentBean(final Element e) {
		ContentBean c = null;
		String idStr = e.getStringAttribute("id");
		// The duration attribute is in seconds and is scaled to ms; without it the duration is 0,
		// and such a segment never matches a progress value because its range is empty.
		if (idStr != null) {
			c = new ContentBean();
			c.id = idStr;
			Double duration = e.getNumericAttribute("duration");
			c.duration = duration != null ? duration.doubleValue() * 1000 : 0;
			c.videoUrl = e.getStringAttribute("url");
		}
		return c;
	}

	/**
	 * populate an ad bean. Any custom parsing that involves UI stuff goes here,
	 * too. Web and call actions are read from ad elements of type "url" and
	 * "call"; an overlay element with a url attribute creates an html overlay.
	 *
	 * @param adElement
	 * @param ctx
	 * @return the populated ad
	 */
	private BaseBean populateAdBean(final Element adElement, final Context ctx) {
		Ad ad = new Ad();
		ad.id = adElement.getStringAttribute("id");
		Double duration = adElement.getNumericAttribute("duration");
		ad.duration = duration != null ? duration.doubleValue() * 1000 : 0;

		// Each walked node is classified by its type attribute first, so a node typed url or call
		// is never treated as an overlay.
		AdElementWalker walker = new AdElementWalker(adElement);
		while (walker.hasNext()) {
			Element e = walker.next();
			if ("url".equals(e.getStringAttribute("type"))) {
				List<Element> elements = e.getElements();
				for (Element action : elements) {
					if ("action".equals(action.getElementName())) {
						String url = URLDecoder.decode(action.getStringAttribute("info"));
						ad.actions.put(AdController.WEB_TYPE, url);
					}
				}
			} else if ("call".equals(e.getStringAttribute("type"))) {
				List<Element> elements = e.getElements();
				for (Element action : elements) {
					if ("action".equals(action.getElementName())) {
						ad.actions.put(AdController.CALL_TYPE,
								action.getStringAttribute("info"));
					}
				}
			} else if ("overlay".equals(e.getElementName())) {
				if (e.getStringAttribute("url") != null) {
					webViewLoaded = false;
					String url = URLDecoder.decode(e.getStringAttribute("url"));
					WebView wv = setupHtmlOverlay(url, ctx);
					ad.actions.put(HTML_TYPE, wv);
					adOverlayHtml.removeAllViews();
					adOverlayHtml.addView(wv);
				}
			}

		}

		return ad;
	}

	private WebView setupHtmlOverlay(final String url, final Context ctx) {
		WebView webview = new WebView(ctx);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		webview.setLayoutParams(params);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setNeedInitialFocus(false);
		// A background colour of 0 is fully transparent, so the video shows through around the
		// page content.
		webview.setBackgroundColor(0);
		// override the url loading so that links are opened in a real browser
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					ctx.startActivity(i);
				} catch (Throwable x) {
					x.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				// If the ad is already on screen, the action box is opened without a hide timer
				// once the page is ready.
				synchronized (WEB_VIEW_LOCK) {
					webViewLoaded = true;
					adOverlayHtml.setVisibility(View.VISIBLE);
					if (adIsPlaying) {
						showAction(false);
					}
				}
			}

		});
		webview.loadUrl(url);
		return webview;
	}

	public int adjustSeekPosition(final int positionRequest, final int currAudioProgress) {
		// Only forward seeks are restricted; backward seeks and seeks without a response pass
		// through.
		if (positionRequest > currAudioProgress && adResponse != null) {
			// the user wants to skip to a position. now check if they may
			if (currentlyPlayingContent != null
					&& positionRequest < currentlyPlayingContent.startPosition
							+ currentlyPlayingContent.duration) {
				return positionRequest;
			}
			ArrayList<BaseBean> beans = adResponse.beans;
			int currPos = 0;
			if (currentlyPlayingContent != null) {
				currPos = beans.indexOf(currentlyPlayingContent);
			}
			BaseBean bean;
			Ad ad = null;
			ContentBean cb = null;
			// Scans forward from the current segment for the first content whose end lies past the
			// request; cb keeps the last content seen even when none matches. Example: ad 0–15000,
			// content 15000–75000, ad 75000–85000, content 85000–145000; while in the first
			// content, a request for 100000 lands in the last content, which follows an ad, so the
			// result is 75000.
			for (int i = currPos, end = beans.size(); i < end; i++) {
				bean = beans.get(i);
				if (!bean.isAd()) {
					cb = (ContentBean) bean;
					if (positionRequest < bean.startPosition + bean.duration) {
						if (i > 0 && beans.get(i - 1).isAd()) {
							ad = (Ad) beans.get(i - 1);
						}
						break;
					}
				}
			}
			int newPosition = positionRequest;
			if(ad != null ){
				newPosition = (int) ad.startPosition;
			}
			else if(cb != null) {
				newPosition = (int) cb.startPosition; // move to start of content
				acknowledgePartial(currAudioProgress);
			}
			return newPosition;
		}
		return positionRequest;
	}

	public int getSeekPositionForContent(final EpgEntity content, final int currAudioProgress) {
	    // -1 means no response or no content was given; once checks pass the default is 0, also
	    // returned when an exception is logged.
	    int seekPosition = -1;
	    if(adResponse != null && adResponse.beans != null && adResponse.beans.size() != 0 && content != null) {
		    Element e = (Element) content;
		    seekPosition = 0;
		    try {
		        ArrayList<BaseBean> beans = adResponse.beans;
		        ArrayList<ContentBean> contentBeans = adResponse.contentOnlyBeans;
		        Element parent = e.getParent();
		        int cindex = -1;
		        if (parent != null) {
		            // first, find out where the content item in the meta xml can be found
		            ContentWalker walker = new ContentWalker(parent);
		            int i = -1;
		            boolean found = false;
		            while (walker.hasNext() && !found) {
		                Element ege = walker.next();
		                i++;
		                if (ege == e) {
		                    found = true;
		                    cindex = i;
		                }
		            }
		        }
		        ContentBean cb = null;
		        if (cindex >= 0 && cindex < contentBeans.size()) {
		            cb = contentBeans.get(cindex);
		        }
		        Ad ad = null;
		        if (cb != null) {
		            int index = beans.indexOf(cb);
		            if (index > 0) {
		                BaseBean bean = beans.get(index - 1);
		                if (bean.isAd()) {
		                    ad = (Ad) bean;
		                }
		            }
		        }
		        // The ad before the content is chosen only while it still lies ahead of current
		        // progress; otherwise the seek goes to the content's start.
		        if (ad != null && ad.startPosition > currAudioProgress) {
		            seekPosition = (int) ad.startPosition;
		        } else if (content != null) {
		            if (cb != null) {
		                seekPosition = (int) cb.startPosition;
		            }
		        }
		    } catch (Throwable x) {
		        Log.e(TAG, "Error finding seek position for content element " + content, x);
		    }
	    }
        return seekPosition;
	}

	public int findContentBeanForMediaPosition(final int positionWhenPaused) {
		// Works only with more than one content entry; returns the index into contentOnlyBeans,
		// and both ends are inclusive, so a position on a boundary matches the earlier entry.
		if (adResponse != null && adResponse.contentOnlyBeans != null && adResponse.contentOnlyBeans.size() > 1) {
			ArrayList<ContentBean> beans = adResponse.contentOnlyBeans;
			for (int i = 0, end = beans.size(); i < end; i++) {
				ContentBean content = beans.get(i);
				if(content.startPosition <= positionWhenPaused && positionWhenPaused <= (content.startPosition + content.duration)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void ackFinishedContent() {
		BaseBean oldBean = currentlyPlayingContent;
		// Acknowledges the current segment as fully watched unless it was the last one
		// acknowledged.
		if (oldBean != null && oldBean != lastAckBean) {
			System.err.println("acking: " + oldBean.id);
			server.ackVideo(adResponse.requestId,
					oldBean.id, 100, new Handler());
			lastAckBean = oldBean;
		}
	}

	public void ackAd() {
		if (adResponse != null && currentlyPlayingContent != lastAckBean) {
			server.ackVideo(adResponse.requestId,
					currentlyPlayingContent.id, 100, new Handler());
			lastAckBean = currentlyPlayingContent;
		}
	}

	void adFinished(final BaseBean bean) {
		// Only the flag write is synchronized; the acknowledgement, hide and removal of a pending
		// hide message follow outside the lock.
		synchronized (this) {
			adIsPlaying = false;
		}
		if (adResponse != null && bean != lastAckBean) {
			server.ackVideo(adResponse.requestId, bean.id, 100, new Handler());
			lastAckBean = bean;
		}
		hide();
		handler.removeMessages(MyHandler.HIDE_ACTION_CMD);

	}

	/**
	 * calls appropriate methods for the given progress
	 *
	 * @param currentVideoProgress
	 * @return TRUE when an ad has started and its overlay is now visible, FALSE otherwise
	 */
	public boolean updateProgress(final long currentVideoProgress) {
		if (adResponse == null) {
			return false;
		}
		// A negative progress ends any playing ad and clears the current segment, so the next
		// non-negative value locates it afresh.
		if (currentVideoProgress < 0) {
			if (currentlyPlayingContent != null
					&& currentlyPlayingContent.isAd() && adIsPlaying) {
				adFinished(currentlyPlayingContent);
			}
			currentlyPlayingContent = null;
			return false;
		}
		// With no current segment, the one covering the progress is looked up; an ad shows its
		// overlay, anything else hides it.
		if (currentlyPlayingContent == null) {
			findCurrentlyPlayingContentByProgress(currentVideoProgress);
			if (currentlyPlayingContent != null
					&& currentlyPlayingContent.isAd()) {
				showAdUI();
				return true;
			}
			hide();
			return false;
		}
		// Progress has left the current segment's half-open range [start, start + duration). If no
		// segment covers the new progress the field stays on the old bean, so it is not treated as
		// a newly started ad.
		if (currentlyPlayingContent.startPosition > currentVideoProgress
				|| currentlyPlayingContent.startPosition
						+ currentlyPlayingContent.duration <= currentVideoProgress) {
			BaseBean oldBean = currentlyPlayingContent;
			findCurrentlyPlayingContentByProgress(currentVideoProgress);
			if (oldBean.isAd()) {
				adFinished(oldBean);
			} else if (oldBean != lastAckBean) {
				server.ackVideo(adResponse.requestId, oldBean.id, 100, new Handler());
				lastAckBean = oldBean;
			}
			if (currentlyPlayingContent != oldBean && currentlyPlayingContent.isAd()) {
				showAdUI();
				return true;
			}
			return false;
		}
		return false;
	}

	private synchronized void showAdUI() {
		final Ad ad = (Ad) currentlyPlayingContent;
		adIsPlaying = true;

		up_next.setText("Coming up: " + mediaActivity.getCurrentVideoTitle());

		// only show overlay for 5 seconds
		long delay = (long)(ad.duration < 5000 ? ad.duration : 5000.0);
		up_next_container.removeCallbacks(upNextRemover);
		up_next_container.postDelayed(upNextRemover, delay);
		up_next_container.setVisibility(View.VISIBLE);

		container.setVisibility(View.VISIBLE);
		if(ad.actions.size() > 0) {
			if (!ad.actions.containsKey(HTML_TYPE)) { // html ads don't have an info button
				infoButton.setVisibility(View.VISIBLE);
			}
			// make sure the action box starts hidden
			actionBox.setVisibility(View.INVISIBLE);
			// With exactly two actions both buttons are shown; with exactly one the button for its
			// type is shown; other counts change neither button.
			if (ad.actions.size() == 2) { // show them both
				adOverlayWeb.setVisibility(View.VISIBLE);
				adOverlayCall.setVisibility(View.VISIBLE);
			} else if (ad.actions.size() == 1) { // only one option
				Iterator<Byte> it = ad.actions.keySet().iterator();
				Byte type = it.next();
				switch (type) {
				case WEB_TYPE:
					adOverlayCall.setVisibility(View.GONE);
					adOverlayWeb.setVisibility(View.VISIBLE);
					adOverlayHtml.setVisibility(View.GONE);
					break;
				case CALL_TYPE:
					adOverlayCall.setVisibility(View.VISIBLE);
					adOverlayWeb.setVisibility(View.GONE);
					adOverlayHtml.setVisibility(View.GONE);
					break;
				case HTML_TYPE:
					adOverlayCall.setVisibility(View.GONE);
					adOverlayWeb.setVisibility(View.GONE);
					// For an HTML overlay the action box fills its parent aligned to the bottom
					// and is opened here only if the page already finished loading, otherwise by
					// onPageFinished.
					RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					rllp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rllp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					actionBox.setLayoutParams(rllp1);
					synchronized (WEB_VIEW_LOCK) {
						if (webViewLoaded) {
							showAction(false);
						}
					}
					break;
				}

			}
			infoButton.startAnimation(entryAnimation);
		} else {
			infoButton.setVisibility(View.GONE);
			actionBox.setVisibility(View.GONE);
		}
	}

	void findCurrentlyPlayingContentByProgress(final long progress) {
		// Picks the first segment whose half-open range holds the progress and leaves the field
		// unchanged when none does; adResponse must be non-null.
		ArrayList<BaseBean> beans = adResponse.beans;
		for (int i = 0, end = beans.size(); i < end; i++) {
			BaseBean bean = beans.get(i);
			if (bean.startPosition <= progress
					&& bean.startPosition + bean.duration > progress) {
				currentlyPlayingContent = bean;
				break;
			}
		}
	}


}
