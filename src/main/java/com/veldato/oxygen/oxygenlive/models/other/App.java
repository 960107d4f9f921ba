/*
 * Holds the app-wide configuration read from a map of attributes, plus registries of data sources,
 * blocks and views looked up by id. The attribute constructor runs setAttributes once.
 * setAttributes copies recognised keys into fields and derives the focus and selection colour
 * pairs, with the lighter centre colour computed by getGradientColor. Views are indexed twice, by
 * id and by name, so putView keeps both maps in step. The navigation object is created lazily by
 * getNav with attributes, and getDescription depends on that having happened because it calls
 * nav.getDescription.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import android.graphics.Color;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.Collection;
import java.util.HashMap;

public class App extends EventHandler {
	private static final String CLASSTAG = App.class.getSimpleName();

	public static final String UPDATE_NOTIFICATION_POSITION = "updateNoticePosition";
	
	private static final String MAP_API_KEY_DEBUG = "YOUR_MAPS_API_KEY";
	
	private String version;
	private String build;
	private String xmlVersion;
	private String name;
	private String appID;
	private String bundleIdentifier;
	private boolean hideStatusBar;
	private Nav nav;
	private String mMapApiKey;
	private String reportingDomain;
	private String mAkamaiSalt;
	/**
	 * Stays 0 when the attributes carry no akamaiUrlWindow key; setAttributes falls back to 600
	 * only when the key is present with an empty or non-digit value.
	 */
	private long mAkamaiAuthWindow;
	private String mRhythmLaunchId;
	private boolean hideSettingsMenu;
	/**
	 * Stays 0 when the attribute is absent; otherwise it holds whatever Util.zeroIfNotValid
	 * returns for the value.
	 */
	private int mUpdateNoticePos;
	
	private HashMap<String,DataSource> dataSourcesByID;
	private HashMap<String,Block> blocksByID;
	private HashMap<String,ESView> viewsByID;
	private HashMap<String,String> viewIdByName;
	
	/**
	 * These defaults hold until a selectionColor or focusColor attribute replaces them; each pair
	 * is an outer colour and its lighter centre colour.
	 */
	private int mSelectedColor = Color.parseColor("#FFAE00");
	private int mSelectedCenterColor = Color.parseColor("#FFC700");
	
	private int mFocusColor = Color.parseColor("#FF6C00");
	private int mFocusCenterColor = Color.parseColor("#FF9000");
	
	/**
	 * Set true once either colour attribute is applied with a non-empty value, so callers can tell
	 * configured colours from the defaults.
	 */
	private boolean mHasRowColor = false;
	
	public App() {
		dataSourcesByID = new HashMap<String,DataSource>();
		blocksByID = new HashMap<String,Block>();
		viewsByID = new HashMap<String,ESView>();
		viewIdByName = new HashMap<String, String>();
	}
	
	/**
	 * A null map leaves every attribute field at its default; the no-arg constructor has already
	 * created the four maps either way.
	 */
	public App(HashMap<String,String> attributesMap) {
		this();
		if(attributesMap!=null) {
			setAttributes(attributesMap);
		}
	}

	private void setAttributes(HashMap<String, String> attributesMap)
	{
		String name;
		String value;
		// Keys from version through reportingDomain match regardless of case, the remaining keys
		// only with exact case, and an unrecognised key is ignored. HashMap iteration order
		// doesn't matter because each key sets its own fields, apart from mHasRowColor, which both
		// colour keys set to the same value.
		for (String key : attributesMap.keySet()) {
			name = key;
			value = attributesMap.get(name);
			if ("version".equalsIgnoreCase(name)) {
				version = value;
			} else if ("build".equalsIgnoreCase(name)) {
				build = value;
			} else if ("xv".equalsIgnoreCase(name)) {
				xmlVersion = value;
			} else if ("name".equalsIgnoreCase(name)) {
				this.name = value;
			} else if ("id".equalsIgnoreCase(name)) {
				appID = value;
			} else if ("hideStatusBar".equalsIgnoreCase(name)) {
				hideStatusBar = Util.getBool(value);
			} else if ("androidMapKey".equalsIgnoreCase(name)) {
				mMapApiKey = value;
			} else if ("reportingDomain".equalsIgnoreCase(name)) {
				reportingDomain = value;
			} else if ("hideSettingsMenu".equals(name)) {
				hideSettingsMenu = Util.getBool(value);
			} else if (UPDATE_NOTIFICATION_POSITION.equals(name)) {
				mUpdateNoticePos = Util.zeroIfNotValid(value);
			} else if ("focusColor".equals(name)) {
				if (!TextUtils.isEmpty(value)) {
					String theColor = value;
					// keep only "#RRGGBB"
					if (theColor.length() > 7)
						theColor = theColor.substring(0, 7);
					// Truncation keeps the first seven characters, e.g. "#FF6C00CC" becomes
					// "#FF6C00". Color.parseColor throws IllegalArgumentException for a string it
					// cannot parse, such as one without a leading #.
					mFocusColor = Color.parseColor(theColor);
					mFocusCenterColor = getGradientColor(theColor);
					mHasRowColor = true;
				}
			} else if ("selectionColor".equals(name)) {
				if (!TextUtils.isEmpty(value)) {
					String theColor = value;
					// keep only "#RRGGBB"
					if (theColor.length() > 7)
						theColor = theColor.substring(0, 7);
					mSelectedColor = Color.parseColor(theColor);
					mSelectedCenterColor = getGradientColor(theColor);
					mHasRowColor = true;
				}
			} else if ("akamaiUrlWindow".equals(name)) {
				// A digit string too long for a long still passes isDigitsOnly, and Long.parseLong
				// then throws NumberFormatException.
				if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value))
					mAkamaiAuthWindow = 600;
				else
					mAkamaiAuthWindow = Long.parseLong(value);
			} else if ("akamaiUrlSalt".equals(name)) {
				mAkamaiSalt = value;
			} else if ("rhythmLaunchId".equals(name)) {
				mRhythmLaunchId = value;
			}
		}
	}
	
	public boolean hasRowColor() {
		return mHasRowColor;
	}

	/**
	 * Scales each channel of "#RRGGBB" by 1.25, drops the fraction, and rebuilds the hex string. A
	 * one-digit result gets a leading 0, e.g. 0x05 → 6 → "06". A channel above 0xCC yields three
	 * hex digits and keeps only the last one behind an F, e.g. 0xFF → 318 → "13e" → "Fe" and 0xD0
	 * → 260 → "104" → "F4". 0xCC → 255 → "ff" fits exactly.
	 */
	private int getGradientColor(String color) {
		int red = new Double(Integer.parseInt(color.substring(1,3), 16) * 1.25).intValue();
		int green = new Double(Integer.parseInt(color.substring(3,5), 16) * 1.25).intValue();
		int blue = new Double(Integer.parseInt(color.substring(5,7),16) * 1.25).intValue();
		String r = Integer.toHexString(red);
		String g = Integer.toHexString(green);
		String b = Integer.toHexString(blue);
		if (r.length() == 1) {
			r = "0" + r;
		}
		if (g.length() == 1) {
			g = "0" + g;
		}
		if (b.length() == 1) {
			b = "0" + b;
		}
		if (r.length() == 3) {
			r = "F" + r.substring(2);
		}
		if (g.length() == 3) {
			g = "F" + g.substring(2);
		}
		if (b.length() == 3) {
			b = "F" + b.substring(2);
		}
		return Color.parseColor("#" + r + g + b);
	}

	public Nav getNav() {
		return nav;
	}
	
	/**
	 * Creates the Nav only on the first call; attributes passed on later calls are ignored and the
	 * existing object is returned.
	 */
	public Nav getNav(HashMap<String,String> attributesMap) {
		if(nav==null) {
			nav = new Nav(attributesMap);
		}
		return nav;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getReportingDomain() {
		return this.reportingDomain;
	}
	
	public String getAppID() {
		return appID;
	}
	
	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getBundleIdentifier() {
		return bundleIdentifier;
	}

	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}
	
	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}
	
	public String getXv() {
		return xmlVersion;
	}

	public void setXv(String xv) {
		this.xmlVersion = xv;
	}

	/**
	 * Ad hoc builds use the debug key, other builds the key from the app attributes.
	 * @return The map API key
	 */
	public String getMapApiKey() {
		if (AppResource.getInstance().isAdHocBuild()) {
			return MAP_API_KEY_DEBUG;
		} else {
			return mMapApiKey;
		}
	}

	public void setMapApiKey(String mapApiKey) {
		this.mMapApiKey = mapApiKey;
	}
	
	public boolean isHideStatusBar() {
		return hideStatusBar;
	}
	
	public boolean isHideSettingsMenu() {
		return hideSettingsMenu;
	}
	
	public int getUpdateNoticePos() {
		return mUpdateNoticePos;
	}

	/**
	 * A block whose id is already stored replaces the earlier one.
	 */
	public void putBlock(Block block) {
		blocksByID.put(block.getBlockID(), block);
	}
	
	public Block getBlockByBlockID(String blockID) {
		return blocksByID.get(blockID);
	}
	
	/**
	 * The returned collection is backed by the internal map.
	 * @return list of all known blocks
	 */
	public Collection<Block> getBlocksByIdList() {
		return blocksByID.values();
	}
	
	/**
	 * If two views share a name, the name maps to the id of the one added last, while both stay
	 * reachable by id.
	 */
	public void putView(ESView view) {
		viewsByID.put(view.getViewID(), view);
		viewIdByName.put(view.getName(), view.getViewID());
	}
	
	public ESView getViewByViewID(String viewID) {
		return viewsByID.get(viewID);
	}
	
	public String getViewIdByViewName(String viewName) {
		return viewIdByName.get(viewName);
	}

	public void putDataSource(DataSource dataSource) {
		dataSourcesByID.put(dataSource.getDataSourceID(), dataSource);
	}
	
	/**
	 * Returns the live map itself, so changes made by a caller alter this registry.
	 */
	public HashMap<String,DataSource> getDataSources() {
		return dataSourcesByID;
	}
	
	public DataSource getDataSourceByDataSourceID(String dataSourceID) {
		return dataSourcesByID.get(dataSourceID);
	}
	
	public int getSelectedColor() {
		return mSelectedColor;
	}
	
	public int getSelectedCenterColor() {
		return mSelectedCenterColor;
	}
	
	public int getFocusColor() {
		return mFocusColor;
	}
	
	public int getFocusCenterColor() {
		return mFocusCenterColor;
	}
	
	public String getAkamaiSalt() {
		return mAkamaiSalt;
	}
	
	public long getAkamaiAuthWindow() {
		return mAkamaiAuthWindow;
	}
	
	public String getRhythmLaunchId() {
		return mRhythmLaunchId;
	}
	
	/**
	 * Needs nav to have been set through getNav(attributes) first; otherwise nav.getDescription
	 * throws NullPointerException. Data sources contribute only their names, while blocks and
	 * views contribute full descriptions, each in HashMap order.
	 */
	@Override
	public String getDescription() {
		String buffer = CLASSTAG+" id=\""+appID+"\" version=\""+version+"\" name=\""+name+"\" hidestatusbar=\""+hideStatusBar;
		buffer += super.getDescription();
		buffer += nav.getDescription();
		for(DataSource dataSource : dataSourcesByID.values()) {
			buffer += "\n"+dataSource.getName();
		}
		for (String key : blocksByID.keySet()) {
			buffer += "\n"+blocksByID.get(key).getDescription();
		}
		for(String key : viewsByID.keySet()) {
			buffer += "\n"+viewsByID.get(key).getDescription();
		}
		
		return buffer;
	}

	@Override
	public String getTrackingID() {
		return "a";
	}

	@Override
	public String getTrackingType() {
		return appID;
	}
}
