/*
 * Builds and drives the view for a map block. While the app-wide map-in-history flag is unset it
 * builds a live MapView; otherwise it shows a touch-blocking WebView with a static map image and a
 * pin over its center. On the live map, refreshView recenters and zooms from the block and caches
 * POI coordinates from the local query results. poiAnnotationsWithMinVisible then picks which POIs
 * one ESOverlay draws, reusing shown items and widening the first view to nearby off-screen POIs.
 * Item taps open PoiPopupPanel, whose click sends tapMarker or tapPOI to the block; getViewLayout
 * must run first, since it creates the views.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryResults;
import com.veldato.oxygen.oxygenlive.managers.AbstractLocationMgr;
import com.veldato.oxygen.oxygenlive.managers.CurrentLocationOverlay;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.MapBlock;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * ESMapController is a controller class for a MapBlock.
 * It handles interactions between the map view and data that stored in
 * its associated MapBlock component, as well as updating the view
 * with information from the MapBlock.
 * 
 */
public class ESMapController extends BlockViewController
{
    // Constants
    public static final float MILES_PER_DEGREE = 69.170975f;
    
    /**
     * Default Map Span settings (in miles)
     */
    private static final float DEFAULT_SPAN_MILE = 1.0f*0.6213712f;

    /**
     * Cursor value given to the fixed marker item. Query-result indexes start at 0, so -1 tells
     * the marker apart from POIs both when overlays are refreshed and when the popup is clicked.
     */
    private static final int   MARKER_CURSOR_INDEX = -1;
    
    static final private String CLASS_TAG = ESMapController.class.getSimpleName();
    
    /**
     * getViewLayout creates either mMapView or mStaticMapView, depending on the branch it takes;
     * other methods test these for null to choose the live or the static path.
     */
    private MapView mMapView;
    private WebView mStaticMapView;
    /**
     * Popup shown over the live map for a tapped item; created only in the dynamic branch and also
     * handed to the current-location overlay.
     */
    private PoiPopupPanel mPanel;
    
    /**
     * Set by getViewLayout; the popup panel, the cleanup thread and the marker drawables all read
     * it, so it must be assigned before any of them is built.
     */
    private AppViewControllerActivity mContext;
    
    // Overlays
    private CurrentLocationOverlay mMyLocationOverlay;
    /**
     * Fixed marker item built from the block's marker coordinates; stays null when both are 0.
     * Each new ESOverlay adds it first, at index 0.
     */
    private ESOverlayItem mMarkerMapOverlayItem;
    
    // Query results
    private HashMap<String, SoftReference<Drawable>> mPoiMarkers;
    /**
     * POI results from the local query manager, set by refreshView; the touch handlers rebuild
     * POIs only once this is non-null.
     */
    private QueryResults mQueryResults;
    /**
     * Parallel to mQueryResults: entry i holds the point for result index i, so redraws can read
     * positions without moving the results cursor.
     */
    private GeoPoint[] mQueryResultsCoordinates;
    /**
     * How many POIs the first render tries to show, even if they fall outside the current view.
     */
    private int mMinVisiblePOIs;
    /**
     * Lat/lng span from the first setZoomToSpan call that produced a non-zero span; used around
     * the center on a first render or while the map reports no span.
     */
    private int mInitialLatSpan;
    private int mInitialLngSpan;
    // When set to YES we will reframe the points
    private boolean mIsFirstRender;
    
    /**
     * Zoom and center saved by onPause and re-applied by onResume.
     */
    private int mZoomLevelPrevious;
	private GeoPoint mCenterGeoPtPrevious;
	
	/**
	 * Height of the static image for a full-height block, taken from the block or its default;
	 * refreshView loads the image only when this is above 0.
	 */
	private int mStaticMapHeight;
	/**
	 * Once true, refreshView no longer loads the static image. It is set by setStaticMapImage and
	 * preset for middle blocks, whose image then comes only from an explicit setStaticMapImage
	 * call.
	 */
	private boolean mIsStaticMapSet;
	
	/**
	 * HTML wrapper for the static image: a device-dpi viewport and zero margins so the image sits
	 * at the top-left unscaled; the request URL is inserted between PRE and POST.
	 */
	private static final String STATIC_IMAGE_HTML_PRE = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" /></head><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\"><img alt='Loading Map...' src='"; 
	private static final String STATIC_IMAGE_HTML_POST = "' ></body></html>";
	/**
	 * Base static map request with a fixed zoom; setStaticMapImage appends the center and the
	 * size.
	 */
	private static String mGoogleStaticMapPath = "http://maps.google.com/maps/api/staticmap?sensor=false&zoom=16&center=";
    /**
     * Constructor
     * @param block  	block data associates with this controller
     */
    public ESMapController(Block block)
    {
        super(block);
    }

    @Override
    public MapBlock getBlock()
    {
        // The cast relies on this controller being built only with a MapBlock, the type
        // getBlockClass reports.
        return (MapBlock) block;
    }

    @Override
    public Class getBlockClass()
    {
        return MapBlock.class;
    }

    public static GeoPoint getGeopoint(int latE6, int lngE6)
    {
    	return new GeoPoint(latE6, lngE6);
    }
    
    /***********************************************************************************************
     * Lifecycle Events
     **********************************************************************************************/
    @Override
    public void onResume()
    {
    	// The location overlay exists only when the block shows the GPS location on a live map.
    	if (mMyLocationOverlay != null)
    	{
    	    mMyLocationOverlay.enableMyLocation();
    	}

    	// Set only by onPause when mMapView existed, so mMapView is non-null here; restores the
    	// view the user left instead of the block's default.
    	if (mCenterGeoPtPrevious != null) 
 		{
    		mMapView.getController().setCenter(mCenterGeoPtPrevious);
    		mMapView.getController().setZoom(mZoomLevelPrevious);
 		}
    }

    @Override
    public void onPause() 
    {
    	if (mMyLocationOverlay != null)
    	{
    	    mMyLocationOverlay.disableMyLocation();
    	}

    	if (mMapView != null) 
    	{
    		mZoomLevelPrevious = mMapView.getZoomLevel();
    		// A new GeoPoint is built from the center's values, so the saved point is a separate
    		// object from the one the map returned.
    		mCenterGeoPtPrevious = new GeoPoint(mMapView.getMapCenter().getLatitudeE6(), mMapView.getMapCenter().getLongitudeE6());
    	}
    }

	@Override
	public void onDestroy()
	{
		// Cleanup runs on its own thread and clears, by reflection, the map field of the hosting
		// activity and several private fields of the MapView; any exception, such as a missing
		// field, is caught and logged.
		if (mMapView != null) 
    	{
	    	Thread cleanupThread = new Thread()
	    	{
	    		@SuppressWarnings("unchecked")
	    		@Override
	    		public void run()
				{
	    		Class c = MapView.class;
	            try
	            {
	            	// Release the map references held by the activity and the map view
	            	Field f = Activity.class.getDeclaredField("mMap");
	                f.setAccessible(true);
	                // The field is looked up on Activity but cleared on mContext, the activity
	                // passed to getViewLayout.
	                f.set(mContext, null);
	                f = MapView.class.getDeclaredField("mMap");
	                f.setAccessible(true);
	                f.set(mMapView, null);
	                f = MapView.class.getDeclaredField("mConverter");
	                f.setAccessible(true);
	                f.set(mMapView, null);
	                f = MapView.class.getDeclaredField("mController");
	                f.setAccessible(true);
	                f.set(mMapView, null);
	                f = MapView.class.getDeclaredField("mZoomHelper");
	                f.setAccessible(true);
	                f.set(mMapView, null);
	            }
	            catch (Exception e)
	            {
	            	LogMgr.error(CLASS_TAG, e);
	            }
	    		};
	    	};
	    	cleanupThread.start();
	    }
	}
    
    /***********************************************************************************************
     * View Management
     **********************************************************************************************/
	/**
     * Called to initially draw the map view based on the settings
     * specified in the MapBlock.
     * 
     * @return 	the layout containing either the static map or the MapView
     */
    @Override
    public View getViewLayout(AppViewControllerActivity context)
    {
    	mContext = context;
    	RelativeLayout viewLayout = new RelativeLayout(context);
    	
    	// Static branch when a live map was already built, since the dynamic branch below sets
    	// this flag; the WebView shows a fixed image and swallows every touch.
    	if (AppResource.getInstance().isMapBlockInHistory()) // Static image
    	{		
    		mStaticMapView = new WebView(context);
            setLayoutBackground(context, mStaticMapView,block);
            mStaticMapView.setVerticalScrollBarEnabled(false);
            mStaticMapView.setFocusable(false); // block focus to avoid keypad bringing up
            mStaticMapView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true; //block all touch events
                }
            });
            
            // Full-height blocks record their height so refreshView can load the static image
            // later; a stored height of 0 falls back to the block default.
            if(!block.isMiddleBlock())  // full height  
            {
                int height = block.getHeight();
                if(height == 0)
                    height = block.getDefaultHeight();
                mStaticMapHeight = height;
            }
            else // middle block: static map is not loaded from refreshView
                mIsStaticMapSet = true;

            viewLayout.addView(mStaticMapView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            
            // map's pin
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(new BitmapDrawable(
            		mContext.getResources(),
            		AppImage.getImageWithPath(getBlock().getPoiImage())));
            
            // A 1-pixel-wide anchor view centered in the layout; the pin is placed above it, so
            // the pin's bottom edge lands on the layout center, where the static image is
            // centered.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            		1, iv.getHeight());
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            View v = new View(context);
            // Fixed id so the pin's ABOVE rule below can refer to this anchor.
            v.setId(10000);
            viewLayout.addView(v, rlp);

            rlp = new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.WRAP_CONTENT,
            		RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.ABOVE, 10000); // let bottom be touching that view
            
            viewLayout.addView(iv, rlp);
    	}
        else  // dynamic map
        {
            // Marks the activity as holding a map and sets the app-wide flag, so later
            // getViewLayout calls take the static branch.
            context.setContainsMap(true);
            AppResource.getInstance().setIsMapBlockInHistory(true);
            mPanel = new PoiPopupPanel(); 
            // Built with the app's map API key; zoom controls and clicks are enabled so the user
            // can pan and zoom.
            mMapView = new MapView(context, AppResource.getInstance().getApp().getMapApiKey());
            mMapView.setBuiltInZoomControls(true);
            mMapView.setClickable(true);
            
            // Set Map center to database coordinates
            float latCenter = getBlock().getCenterLatitude();
            float lngCenter = getBlock().getCenterLongitude();
            // The block center in degrees is converted with Util.getMicroDegree into the integer
            // form GeoPoint takes.
            GeoPoint geoPtCenter = new GeoPoint(Util.getMicroDegree(latCenter), 
            		Util.getMicroDegree(lngCenter));
            
            mMapView.getController().setCenter(geoPtCenter);
            // Also records mInitialLatSpan and mInitialLngSpan on first use, which the first POI
            // render relies on.
            setZoomToSpan(latCenter, lngCenter, getBlock().getMinimumVisibleMiles());
            
            mMapView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event) //this gets called after zoomed in, out or panning
                {
                	// On each finger lift the POIs are recomputed for the new center and span;
                	// returning false lets the MapView still handle the gesture.
                	if ((MotionEvent.ACTION_UP == event.getAction()))
                	{
	                	if ((getBlock().getShowsPOIs()) &&
	                        (mQueryResults != null))
	                    {
	                        poiAnnotationsWithMinVisible(getBlock().getMaximumVisiblePOIs());
	                    }
                	}

                    return false;
                }
            });
            
            // The marker overlay is added only when the map has no overlays yet, so it becomes
            // index 0, the overlay poiAnnotationsWithMinVisible later reuses for POIs.
            if (getBlock().getShowsMarker()) // Add single fixed pin
            {
                createMarkerOverlayItem();
                List<Overlay> overlays = mMapView.getOverlays();
                if(overlays.size() == 0)
                {
                    ESOverlay pinOverlay = new ESOverlay();
                    overlays.add(pinOverlay);
                }
            }
            
            // The location overlay shares the popup panel; its updates start only while the
            // service status is still unknown, and the controller is registered with the activity
            // for callbacks.
            if (getBlock().getShowsGpsLocation()) // Add dot for current location
            {
            	mMyLocationOverlay = new CurrentLocationOverlay(context, mMapView, mPanel);
            	mMyLocationOverlay.setTitle(getBlock().getGpsLabel());
            	mMyLocationOverlay.setSubtitle(getBlock().getGpsDetail());
	            
            	if (mMyLocationOverlay.getLocationServiceStatus().equals(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusUnknown))
            	{
            		mMyLocationOverlay.enableMyLocation();
            	}
            	
            	// Add to the overlays
            	mMapView.getOverlays().add(mMyLocationOverlay);
            	
            	// Register this controller for activity callbacks
            	context.addCallbackController(this);
            }

            viewLayout.addView(mMapView);
        }
        
        //set layout background 
        setLayoutBackground(context, viewLayout,block);
        return viewLayout;
    }
    
    /***********************************************************************************************
     * View Public Helpers
     **********************************************************************************************/
    /**
     * Called to set static map image while transferring from dynamic to static.
     *
     * @param mapHeight  	height of the static map image
     */
    public void setStaticMapImage(int mapHeight)
    {
		// Set before the null check, so refreshView stops trying to load the image even when no
		// WebView exists.
		mIsStaticMapSet = true;
		if(mStaticMapView != null)
		{
			// The selected row, if any, overrides the block center: a row id above -1 means a POI
			// is selected, and its coordinates are used instead.
			LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getBlock().getPoiDataSource());
			
            LocalQueryResults qResults = (LocalQueryResults)queryMgr.getCurrentQueryResults();	
            int hasPoiSelected = qResults.getCurrentRowid(); 	        
            float lat = getBlock().getCenterLatitude();
            float lon = getBlock().getCenterLongitude();

            if (hasPoiSelected > -1)
            {
            	QueryMgr.QueryLatLong  rv = queryMgr.getQueryLatLong(hasPoiSelected);

            	lat = rv.getLat();
                lon = rv.getLong();
            }

            // Example: screen width 480, mapHeight 200 and center 40.0,-75.0 give a request ending
            // in center=40.0,-75.0&size=480x200.
            int wide = AppResource.getInstance().getWidth();  
            StringBuilder pathBuilder = new StringBuilder(mGoogleStaticMapPath);
            pathBuilder.append(lat + "," + lon);
            pathBuilder.append("&size=" + wide + "x" + mapHeight);

			StringBuilder staticImageHtmlBuilder = new StringBuilder(STATIC_IMAGE_HTML_PRE);
			staticImageHtmlBuilder.append(pathBuilder.toString());
			staticImageHtmlBuilder.append(STATIC_IMAGE_HTML_POST);

			if (LogMgr.isLoggable(Log.DEBUG))
			{
				LogMgr.debug(CLASS_TAG, "Static Map Url: " + pathBuilder.toString());
			}

            // Loaded as inline HTML with no base URL and about:blank as the history URL.
            mStaticMapView.loadDataWithBaseURL(null, staticImageHtmlBuilder.toString(), 
            		"text/html", "UTF-8", "about:blank");	 
		}	
	}

    /***********************************************************************************************
     * Block Update - Lifecycle Callbacks
     **********************************************************************************************/
    @Override
    public void refreshView()
    {
    	// Live path: resets the first-render flag, closes any popup, re-centers and re-zooms from
    	// the block, then rebuilds POIs. Static path: loads the image once for a full-height
    	// block.
    	if (mMapView != null)
        {
            mIsFirstRender = true; // First point
            if(mPanel != null) //hide the popup if new data needs to get loaded
            {
                mPanel.hide();
            }
            
            float latCenter = getBlock().getCenterLatitude();
            float lngCenter = getBlock().getCenterLongitude();
            mMapView.getController().setCenter(new GeoPoint(Util.getMicroDegree(latCenter), 
            		Util.getMicroDegree(lngCenter)));
            setZoomToSpan(latCenter, lngCenter, getBlock().getMinimumVisibleMiles());
                            
            // Update POI - Place annotations
            if (getBlock().getShowsPOIs())
            {
                // Reads every result's coordinates once into an array indexed like the results, so
                // each later redraw only compares numbers.
                LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getBlock().getPoiDataSource());
                mQueryResults = queryMgr.getCurrentQueryResults();
                int count = mQueryResults.getCount();
                mQueryResultsCoordinates = new GeoPoint[count];
                for (int index = 0; index < count; index++)
                {
                	mQueryResultsCoordinates[index] = (GeoPoint) queryMgr.getGeoPoint(((LocalQueryResults)mQueryResults).getRowidAtIndex(index));
                }
                // Read before the render because poiAnnotationsWithMinVisible uses it while
                // mIsFirstRender is still true.
                mMinVisiblePOIs = getBlock().getMinimumVisiblePOIs();
                poiAnnotationsWithMinVisible(getBlock().getMaximumVisiblePOIs());
            }
            
            // Relies on mMyLocationOverlay having been created in getViewLayout under the same
            // block flag.
            if ((getBlock().getShowsGpsLocation()) && 
            	(mMyLocationOverlay.getLocationServiceStatus().equals(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusUnknown)))
            {
            	mMyLocationOverlay.enableMyLocation();
            }	
        }
    	else if ((mStaticMapView != null) && !mIsStaticMapSet && (mStaticMapHeight > 0))
    	{
    		// Loads only once: setStaticMapImage sets mIsStaticMapSet, which shuts this branch
    		// afterwards.
    		setStaticMapImage(mStaticMapHeight);
    	}	
    }

	/***********************************************************************************************
     * Map View Helpers
     **********************************************************************************************/
    /**
     * Updates the Map's zoom level to specified span level.
     * 
     * @param lat  	latitude
     * @param lng  	longitude
     * @param miles	span in miles; the default span is used when 0
     */
    private void setZoomToSpan(float lat, float lng, float miles)
    {
		// A span of 0 selects the default span.
		if(miles == 0)
		{
			miles = DEFAULT_SPAN_MILE;
		}
		
		// 1 degree of latitude is 69.17 miles
		float latHeightInMiles = miles / MILES_PER_DEGREE;
		// A degree of latitude is a fixed distance, but a degree of longitude shrinks by
		// cos(latitude), so the same miles need more longitude degrees away from the equator.
		// Example: the default span gives about 0.00898 degrees of latitude, and at latitude 60
		// (cos 0.5) about 0.01797 degrees of longitude.
		float lngHeightInMiles = miles / (float) (MILES_PER_DEGREE * Math.cos(Math.toRadians(lat)));

		// Only the first non-zero spans are kept, so later refreshes leave the first-render
		// fallback unchanged.
		if (mInitialLatSpan == 0 || mInitialLngSpan == 0) 
		{
			mInitialLatSpan = Util.getMicroDegree(latHeightInMiles);
			mInitialLngSpan = Util.getMicroDegree(lngHeightInMiles);
		}
	
		mMapView.getController().zoomToSpan(Util.getMicroDegree(latHeightInMiles), Util.getMicroDegree(lngHeightInMiles));
    }

    /**
     * Creates point-of-interest annotations in the local data
     * store attached to the map component in relation the
     * specified zoom level.
     * 
     * @param maxVisibleAnnotations max visible points to plot
     */
    private void poiAnnotationsWithMinVisible(int maxVisibleAnnotations)
    {
        // Expects refreshView to have filled mQueryResults and mQueryResultsCoordinates; the
        // coordinates array must be at least as long as the result count.
        int queryResultsCount = mQueryResults.getCount();

        GeoPoint mapCenter = mMapView.getMapCenter();
        int latCenter = mapCenter.getLatitudeE6(); //cache latE6 value for better performance
        int lngCenter = mapCenter.getLongitudeE6();
        // Half spans give the box around the center. Example: center 40000000,-75000000 with spans
        // 20000 by 30000 gives latitudes 39990000 to 40010000 and longitudes -75015000 to
        // -74985000.
        int latDelta = mMapView.getLatitudeSpan() / 2; // half of the span from center to top
        int lngDelta = mMapView.getLongitudeSpan() / 2;
        
        // Override latitude and longitude span for first render
        if (mIsFirstRender || (latDelta == 0))
        {
            // On a first render, or when the map reports a latitude span of 0, the stored initial
            // span is used as the distance from the center to the edge.
            latDelta = mInitialLatSpan;
            lngDelta = mInitialLngSpan;
        }
        
        // Find min/max lat/lng coordinates of the visible window
        int minLatitude = latCenter - latDelta;
        int minLongitude = lngCenter - lngDelta;
        int maxLatitude = latCenter + latDelta;
        int maxLongitude = lngCenter + lngDelta;

        // We may need to render invisible items
        ArrayList<ESMapPoi> mapPoiVisible = new ArrayList<ESMapPoi>();
        // Off-screen POIs are kept only while fewer than mMinVisiblePOIs visible ones have been
        // found so far, in result order; they are the candidates for widening the first view.
        ArrayList<ESMapPoi> mapPoiInvisible = new ArrayList<ESMapPoi>();
        
        for (int cursorIndex = 0; cursorIndex < queryResultsCount; cursorIndex++)
        {
            GeoPoint queryResultsGeoPoint = mQueryResultsCoordinates[cursorIndex];
            int queryResultsCoordinatesLat = queryResultsGeoPoint.getLatitudeE6();
            int queryResultsCoordinatesLng = queryResultsGeoPoint.getLongitudeE6();
            
            // Skip 0.0,0.0 coordinates
            if ((queryResultsCoordinatesLat != 0) || (queryResultsCoordinatesLng != 0))
            {
                boolean isVisibleAnnotation = false;
                
                // Evaluate if coordinates in range
                if (queryResultsCoordinatesLat >= minLatitude && queryResultsCoordinatesLng >= minLongitude &&
                		queryResultsCoordinatesLat <= maxLatitude && queryResultsCoordinatesLng <= maxLongitude)
                {
                	isVisibleAnnotation = true;
                }
                
                
                // If in viewport or can be out
                if (isVisibleAnnotation || (mapPoiVisible.size() < mMinVisiblePOIs)) 
                {
                    // Finds distance between current annotation and the map center - without SQRT
                	float deltaLat = queryResultsCoordinatesLat - latCenter;
                	float deltaLong = queryResultsCoordinatesLng - lngCenter;
                    // Squared distance in micro-degrees from the map center; it is only compared,
                    // so the square root is not needed. Example: offsets 5000 and 10000 give
                    // 125000000.
                    float distance = deltaLat * deltaLat + deltaLong * deltaLong;
                    
                    // Store so can sort for render
                    ESMapPoi mapPoi = new ESMapPoi(cursorIndex, queryResultsGeoPoint, distance);
                    
                    if (isVisibleAnnotation) 
                    {
                        mapPoiVisible.add(mapPoi);
                    }
                    else 
                    {
                        mapPoiInvisible.add(mapPoi);
                    }
                }
            }
        }

        // Now decide what to render on map
        boolean recalculatesRegion = false;
        
        // First time have to measure n closest POIs from the point
        if (mIsFirstRender && (mapPoiVisible.size() < mMinVisiblePOIs)) 
        {
            // Example: a minimum of 3 with 1 visible POI and 5 off-screen candidates adds the 2
            // nearest candidates; with only 1 candidate, just that one is added.
            int addXpois = mMinVisiblePOIs - mapPoiVisible.size();

            if (mapPoiInvisible.size() < addXpois) 
            {
                addXpois = mapPoiInvisible.size();
            }

            //	sort invisible pois by distance and add x amount to visible
            Collections.sort(mapPoiInvisible, new DistanceComparator());
            for (int cursorIndex = 0; cursorIndex < addXpois; cursorIndex++) 
            {
            	mapPoiVisible.add(mapPoiInvisible.get(cursorIndex));
            }
 
            // The view will be re-centered and zoomed to fit every POI chosen in this pass.
            recalculatesRegion = true;
        }
        // Filter so that don't exceed annotation limit
        else if (mapPoiVisible.size() > maxVisibleAnnotations) 
        {
            // Sort POIs by their distance from the map center
            Collections.sort(mapPoiVisible, new DistanceComparator());
        }
        // Cleared here so later calls, such as those from the touch handlers, use the map's real
        // span.
        mIsFirstRender = false;

        List<Overlay> overlays = mMapView.getOverlays();
        // Index of the POI overlay: 0 when the marker overlay exists, else one past the location
        // overlay when that exists, otherwise 0. A new overlay is appended when the list is shorter.
        int overlayCount = getBlock().getShowsMarker() ? 0 : ((mMyLocationOverlay != null) ? 1 : 0);
        ESOverlay pinOverlay;
        if(overlays.size() > overlayCount)
        {
        	// The cast assumes the overlay at that index is an ESOverlay; getViewLayout puts the
        	// location overlay first only when no marker overlay was added.
        	pinOverlay = (ESOverlay)overlays.get(overlayCount);
        }
        else
        {
        	pinOverlay = new ESOverlay();
        	overlays.add(pinOverlay);
        }
        
        // Remove existing item if can reuse
        HashMap<Integer, ESOverlayItem> oldOverlayItems = new HashMap<Integer, ESOverlayItem>();
        
        // Prevent remove / add cycles for faster render
        for(ESOverlayItem item : pinOverlay.mOverlays)
        {
        	// Items currently shown, keyed by cursor index; any still in this map after the loop
        	// below are removed from the overlay.
        	oldOverlayItems.put(item.cursor, item);
        }
        
        //Remove the poi marker item from removable list
        oldOverlayItems.remove(MARKER_CURSOR_INDEX);
        
        // Add new items
        int count = 0;
        // The loop moves the results cursor to each new POI, so the caller's position is saved
        // here and restored afterwards.
        int prevCursorIndex = mQueryResults.getCursorIndex();
        
        // Add the filtered points to map as annotations
        for (ESMapPoi poi : mapPoiVisible)
        {
        	// On a re-framed render every chosen POI gets a fresh item even if it is already
        	// shown, and the old item stays in oldOverlayItems for removal; otherwise a POI
        	// already shown is kept and taken out of the removal map.
        	if (recalculatesRegion || !oldOverlayItems.containsKey(poi.cursorIndex))
        	{
        		// The cursor is placed on this POI's row before the block's label and detail are
        		// read.
        		mQueryResults.setCursorIndex(poi.cursorIndex);
                ESOverlayItem overlayItem = new ESOverlayItem(
                		poi.cursorIndex, 
                		poi.geoPt, 
                		getBlock().getPoiLabel(), 
                		getBlock().getPoiDetail());
        		pinOverlay.addOverlayItem(overlayItem, getBlock().getPoiImage());
        	}
        	else // Item already on the map, keep it
        	{
        		oldOverlayItems.remove(poi.cursorIndex);
        	}
         
        	// Find bounding box for render
        	if (recalculatesRegion)
        	{
        		// The bounding box restarts at the first added POI, discarding the view box
        		// computed above; each later POI can only widen it.
        		if (count == 0)
        		{
        			maxLatitude = minLatitude = poi.geoPt.getLatitudeE6();
                    maxLongitude = minLongitude = poi.geoPt.getLongitudeE6();
        		}
        		else
        		{
	        		int lat = poi.geoPt.getLatitudeE6();
	                int lng = poi.geoPt.getLongitudeE6();
	                if(lat < minLatitude)
	                    minLatitude = lat;
	                else if(lat > maxLatitude)
	                    maxLatitude = lat;
	                
	                if(lng < minLongitude)
	                    minLongitude = lng;
	                else if(lng > maxLongitude)
	                    maxLongitude = lng;
        		}
        	}
        	
        	// Can limit annotations
        	if (++count == maxVisibleAnnotations) break;
        }
        // The loop above stops once count reaches maxVisibleAnnotations; with a limit of zero or
        // less, ++count never equals it, so every chosen POI is added. When the list was over the
        // limit it was sorted first, so the nearest POIs are the ones kept.
        mQueryResults.setCursorIndex(prevCursorIndex); // exit with same index
        
        //Remove the items that are no longer new/old to sync the map
        if(oldOverlayItems.size() > 0)
        {
        	pinOverlay.removeAllItems(oldOverlayItems.values());
        }
        
        if (recalculatesRegion)
        {
        	// Adjust to show all points
        	mMapView.getController().setCenter(new GeoPoint(
        			maxLatitude-(maxLatitude-minLatitude)/2,
			        maxLongitude-(maxLongitude-minLongitude)/2));
        	// Centers on the midpoint of the box and zooms to its extent. Example: latitudes
        	// 39990000 to 40010000 give center latitude 40000000 and a latitude span of 20000.
        	mMapView.getController().zoomToSpan(maxLatitude-minLatitude, maxLongitude-minLongitude);
        }
        
        // Render to map - force
        mMapView.invalidate();
        
        // Clear data
        mapPoiInvisible.clear();
        mapPoiVisible.clear();
        oldOverlayItems.clear();
    }

    /**
     * Creates annotation object for the marker if exists in block.
     */
    private void createMarkerOverlayItem()
    {	
        float markerLatitude = getBlock().getMarkerLatitude(); //fetch values from the block/editor
        float markerLongitude = getBlock().getMarkerLongitude();
        
        // A marker at exactly 0,0 counts as unset, leaving mMarkerMapOverlayItem null so no marker
        // is drawn.
        if (!((markerLatitude == 0) && (markerLongitude == 0)))
        {	
        	// Create item and add to render list
            mMarkerMapOverlayItem = new ESOverlayItem(MARKER_CURSOR_INDEX, new GeoPoint(
            		Util.getMicroDegree(markerLatitude), 
            		Util.getMicroDegree(markerLongitude)), getBlock().getMarkerLabel(), getBlock().getMarkerDetail());
        }
    }
    /***********************************************************************************************
     * Map View Helper Classes
     **********************************************************************************************/
    /**
     * Class for info of each point in list
     */
    final private class ESMapPoi
    {
        /**
         * Index of the POI in mQueryResults; distance below is the squared offset from the map
         * center, used only for sorting.
         */
        int cursorIndex;
        GeoPoint geoPt;
        float distance;
     
        public ESMapPoi(int cursorIndex, GeoPoint geoPt, float distance)
        {
        	this.cursorIndex = cursorIndex;
        	this.geoPt = geoPt;
        	this.distance = distance;
        }
    }
    
    /**
     * ESOverlayItem is the object that specifies the point data for a POI
     * and point marker images, which is associated to the main MapView
     * map object.
     */
    private final class ESOverlayItem extends OverlayItem
    {
        /**
         * Index into mQueryResults for a POI, or MARKER_CURSOR_INDEX for the fixed marker; the
         * popup uses it to choose the event and to select the row.
         */
        int cursor;
        public ESOverlayItem(int cursor, GeoPoint p, String title, String snippet)
        {
            super(p, title, snippet);
            this.cursor = cursor;
        }
    }

    /**
     * Orders ESMapPoi objects by ascending squared distance, nearest first; squared values sort
     * the same as real distances. Its casts mean it must only be used on ESMapPoi lists.
     */
    private final class DistanceComparator implements Comparator<Object>
    {
        public int compare(Object oLHS, Object oRHS)
        {
        	ESMapPoi lhs = (ESMapPoi)oLHS;
        	ESMapPoi rhs = (ESMapPoi)oRHS;
        	if (lhs.distance < rhs.distance) return -1;
        	if (lhs.distance > rhs.distance) return 1;
        	return 0;
        }
    }
    
    /**
     * Custom on tap content view
     * 
     */
    public class PoiPopupPanel extends LinearLayout
    {
    	/**
    	 * Whether the panel is attached to the map view; hide does nothing while this is false.
    	 */
    	boolean isVisible = false;
        TextView titleTextView;
        TextView subtitleTextView;
        /**
         * Item whose details are shown; null when the panel was shown for a bare point, in which
         * case a click just hides the panel.
         */
        ESOverlayItem currentOverlayItem;

        PoiPopupPanel()
        {
            super(ESMapController.this.mContext);
            setBackgroundResource(android.R.drawable.btn_default_small);
            setOrientation(VERTICAL);
            setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            
            titleTextView = new TextView(mContext);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setSingleLine();
            // Both labels start hidden, and show attaches the panel only once setTitleText or
            // setSubTitleText has made at least one of them visible.
            titleTextView.setVisibility(View.GONE);
            
            subtitleTextView = new TextView(mContext);
            subtitleTextView.setTextColor(Color.BLACK);
            subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleTextView.setSingleLine();
            subtitleTextView.setVisibility(View.GONE);
            
            addView(titleTextView);
            addView(subtitleTextView);
            
            // Set tap event for the whole panel 
            setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    if (currentOverlayItem != null)
                    {
                    	// A marker tap sends tapMarker; a POI tap first moves the results cursor
                    	// to that row, so the handler sees the tapped POI.
                    	if (currentOverlayItem.cursor == MARKER_CURSOR_INDEX) // Marker tapped
                    	{
                    		getBlock().handleEvent(ESMapController.this.mContext, "tapMarker");
                    	}
                    	else
                    	{
                    		mQueryResults.setCursorIndex(currentOverlayItem.cursor);
                        	
                    		// Send event to listener
                        	getBlock().handleEvent(ESMapController.this.mContext, "tapPOI");
                    	}			
                    }
                    else
                    {
                        hide();
                    }
                }
            });
        }

        public void setTitleText(String titleText)
        {
        	// Null or empty text hides the label; if both labels end up hidden, show will not
        	// attach the panel.
        	if (TextUtils.isEmpty(titleText))
        		titleTextView.setVisibility(View.GONE);
        	else
        	{
        		titleTextView.setVisibility(View.VISIBLE);
        		titleTextView.setText(titleText);
        	}
        }
        
        public void setSubTitleText(String subtitleText)
        {
        	if (TextUtils.isEmpty(subtitleText))
        		subtitleTextView.setVisibility(View.GONE);
        	else
        	{
        		subtitleTextView.setVisibility(View.VISIBLE);
        		subtitleTextView.setText(subtitleText);
        	}
        }
        
        void show(ESOverlayItem poiItem) 
        {
        	// show(GeoPoint) clears currentOverlayItem, so the item must be assigned after that
        	// call.
        	show(poiItem.getPoint());
        	currentOverlayItem = poiItem;
        }
        
        public void show(GeoPoint geoPt)
        {
        	// Removing any earlier panel first keeps at most one popup on the map.
        	hide();

            if(titleTextView.getVisibility() != View.GONE ||
               subtitleTextView.getVisibility() != View.GONE)
            {
                // Anchored at its bottom center to the point, so the panel sits above the tapped
                // item.
                MapView.LayoutParams geoLP = new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT, 
                        MapView.LayoutParams.WRAP_CONTENT, 
                        geoPt, MapView.LayoutParams.BOTTOM_CENTER);
                mMapView.addView(this, geoLP);
                isVisible = true;
                currentOverlayItem = null;
            }
        }

        void hide() 
        {
            if (isVisible) 
            {
                currentOverlayItem = null;
                isVisible = false;
                // Removes every child of the map view, which here is the panel attached by show.
                mMapView.removeAllViews();
            }
        }
    }

    /**
     * Keeps the marker and POI items in its own list; populate rebuilds the drawn items from size
     * and createItem, so each change to mOverlays is followed by populate.
     */
    private class ESOverlay extends ItemizedOverlay<ESOverlayItem>
    {
        private ArrayList<ESOverlayItem> mOverlays = new ArrayList<ESOverlayItem>();
        /**
         * Touch state used to tell a pan from a tap: the down position and whether the finger has
         * moved more than 10 pixels.
         */
        private boolean touchDown;
        private boolean touchMove;
        private float xDownPos;
        private float yDownPos;

        public ESOverlay()
        {
            // No default marker is passed because addOverlayItem sets a marker on each item;
            // populate runs on the empty list before the marker item is added.
            super(null);
            populate();
            if(mMarkerMapOverlayItem != null)
            {
                //Add to the 0th position for pin coming from the editor
                addOverlayItem(mMarkerMapOverlayItem, getBlock().getMarkerImage());
            }
        }

        public void addOverlayItem(ESOverlayItem overlay, String itemMarker)
        {
            mOverlays.add(overlay);
            // Falls back to the bundled default marker when no image comes from the path; that
            // fallback is centered on the point, while path images are bottom-centered by
            // getPoiDrawable.
            Drawable marker = getPoiDrawable(itemMarker);
            if (marker != null)
            {
            	overlay.setMarker(marker);
            }
            else
            {
                Resources resources = mContext.getResources();
                marker = resources.getDrawable(R.drawable.es_defaultmarker); 
                marker = boundCenter(marker);
                overlay.setMarker(marker); 
            }	
            // Resetting the last focused index before populate keeps the overlay from pointing at
            // an index from the old list.
            setLastFocusedIndex(-1);
            populate();
        }
        
        public void removeAllItems(Collection<ESOverlayItem> items)
        {
			// Removal uses the items' equality; the popup is hidden only if it currently shows one
			// of the removed items.
			mOverlays.removeAll(items);
			setLastFocusedIndex(-1);
            populate();
            // Check for current point and hide if exists
            if (mPanel.isVisible && items.contains(mPanel.currentOverlayItem)) 
            {
                mPanel.hide();
            }
        }

        @Override
        protected ESOverlayItem createItem(int i)
        {
            return mOverlays.get(i);
        }

        @Override
        public int size()
        {
            return mOverlays.size();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView)
        {
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                xDownPos = event.getRawX();
                yDownPos = event.getRawY();
                break;
                
            //touch up if panned, then check for addition and removal of POI
            case MotionEvent.ACTION_UP:
                // After a pan the POIs are recomputed; ACTION_UP has no break, so it falls through
                // to the default case, which clears both flags.
                if (touchDown && touchMove)
                {
                    if ((getBlock().getShowsPOIs()) &&
                        (mQueryResults != null))
                    {
                        poiAnnotationsWithMinVisible(getBlock().getMaximumVisiblePOIs());
                    }
                }
            default:
                touchDown = false;
                touchMove = false;
                break;
                
            //if moved more than 10 points then we set out touchMove as yes   
            case MotionEvent.ACTION_MOVE:
                float xMovedPos = event.getRawX() - xDownPos;
                float yMovedPos = event.getRawY() - yDownPos;
                // Movement of more than 10 pixels on either axis from the down position counts as
                // a pan.
                if ((Math.abs(xMovedPos) > 10) || (Math.abs(yMovedPos) > 10))
                {
                	touchMove = true;
                }
                break;
            }
            
            // Every event is passed on so item taps and map gestures still work.
            return super.onTouchEvent(event, mapView);
        }
         
        @Override
        protected boolean onTap(int index) 
        {
            // Fills the popup with the tapped item's title and snippet and shows it; returning
            // true marks the tap as handled.
            ESOverlayItem item = mOverlays.get(index);
            mPanel.setTitleText(item.getTitle());
            mPanel.setSubTitleText(item.getSnippet());
            mPanel.show(item);
            return true;
        }
        
        @Override
        public boolean onTap(GeoPoint p, MapView mapView)
        {
            // Hiding first and then calling super means a tap on empty map closes the popup, while
            // a tap on an item closes it and the item's onTap reopens it.
            mPanel.hide();
            return super.onTap(p, mapView);
        }
        
		/**
		 * Returns the image at itemMarker bottom-centered on the point, using a soft-reference
		 * cache keyed by path so a bitmap is reused until memory pressure clears it; an empty path
		 * returns null.
		 */
		private final Drawable getPoiDrawable(String itemMarker) 
		{
			Drawable drawable = null;
            if(!TextUtils.isEmpty(itemMarker))
            {
                if (mPoiMarkers == null)
                {
                    mPoiMarkers = new HashMap<String, SoftReference<Drawable>>();
                }
                SoftReference<Drawable> drawableRef = mPoiMarkers.get(itemMarker);
                if(drawableRef != null)
                    drawable = drawableRef.get();
                if(drawable == null)
                {
                	drawable = new BitmapDrawable(mContext.getResources(), AppImage.getImageWithPath(itemMarker));
                }
            }

            // drawable can only be non-null after the branch above has created mPoiMarkers, so the
            // put below always has a map.
            if (drawable != null) 
            {
                //cache the image in list
                mPoiMarkers.put(itemMarker,new SoftReference<Drawable>(drawable));
                return boundCenterBottom(drawable);
            }
            else
            {
            	return null;
            }
        }
    }
}
