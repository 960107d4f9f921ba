/*
 * Wraps a view's raw attribute map and the segments placed in it by anchor, and turns the
 * attributes into typed settings. Some getters read the raw value, while others go through
 * expandKey, which runs Template.expand and then Util.blankIfNull. For tracking it reports type
 * "v" with the view's id, and its event scripts come from EventHandler.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

public class ESView extends EventHandler {
	protected HashMap<String,String> attributesMap;
	protected HashMap<String,Segment> segmentsByAnchor;
	private final static String REPORTING_NAME = "reportingName";

	/**
	 * Keeps the caller's map itself rather than a copy, so putAttribute and outside changes to
	 * that map see each other.
	 */
	public ESView(HashMap<String,String> attributesMap) {
		this.attributesMap = attributesMap;
		this.segmentsByAnchor = new HashMap<String,Segment>();
	}

	// Raw attribute access; values are not template-expanded.
	public String getAttribute(String key) {
		return this.attributesMap.get(key);
	}
	
	public void putAttribute(String key,String value) {
		this.attributesMap.put(key, value);
	}
	
	@Override
	public String getTrackingType() {
		return "v";
	}

	@Override
	public String getTrackingID() {
		return getViewID();
	}
	
	/**
	 * Name and id are read raw, without template expansion; App indexes views by these two values.
	 */
	public String getName() {
		return this.attributesMap.get("name");
	}
	
	public String getViewID() {
		return this.attributesMap.get("id");
	}
	
	public boolean isLandscape() {
		return Util.getBool(this.attributesMap.get("landscape"));
	}
	
	public String getBackgroundImage() {
		return expandKey("backgroundImage");
	}
	
	public String getBackgroundImageCrop() {
		return expandKey("backgroundImageCrop");
	}
	
	public String getBackgroundImageGravity() {
		return expandKey("backgroundImageGravity");
	}
	
	public int getFillColor() {
		return Util.parseColor(this.attributesMap.get("fillColor"));
	}
	
	/**
	 * An empty or absent reportingName falls back to the raw name, which may be null; a set value
	 * is expanded and then passed through Util.blankIfNull.
	 */
	public String getReportingName() {
		String reportingName = attributesMap.get(REPORTING_NAME);
		if (TextUtils.isEmpty(reportingName)) {
			reportingName = getName();
		} else {
			reportingName = Template.expand(reportingName);
			reportingName = Util.blankIfNull(reportingName);
		}
		return reportingName;
	}
	
	protected String expandKey(String key) {
		String value = this.attributesMap.get(key);
		value = Template.expand(value);
		value = Util.blankIfNull(value);
		return value;
	}
	
	public boolean isShowAppNav() {
		String value = this.attributesMap.get("showNav");
		boolean showAppNav = Util.getBool(value);
		
		return showAppNav;
	}

	public Segment getSegmentByAnchor(String anchor) {
		return this.segmentsByAnchor.get(anchor);
	}
	
	/**
	 * A second segment at the same anchor replaces the first.
	 */
	public void putSegment(String anchor,Segment segment) {
		this.segmentsByAnchor.put(anchor,segment);
	}
	
	public boolean usesGpsUpdates() {
		return Util.getBool(expandKey("usesGpsUpdates"));
	}
	
    /**
     * Returns false only when the expanded statusBar value is exactly "none", so an absent
     * attribute leaves the status bar shown.
     */
    public boolean showStatusBar() {
    	String style = this.expandKey("statusBar");
    	if(style==null || style.equals("none")==false) return true;
    	return false;
    }
    
    public boolean isSearchEnabled() {
    	return Util.getBool(expandKey("enableSearch"));
    }
    
    public boolean userCanCancel() {
    	return Util.getBool(expandKey("userCanCancel"));
    }
	
	@Override
	public String getDescription() {
		String buffer = getClass().getSimpleName();
		for(String key : attributesMap.keySet()) {
			buffer += " "+key+"=\""+attributesMap.get(key)+"\"";
		}
		
		buffer += super.getDescription();
		
		for(String key: segmentsByAnchor.keySet()) {
			buffer += "\n  "+segmentsByAnchor.get(key).getDescription();
		}

		return buffer;
	}
}
