package com.qualara.android.videoad.internal;

import java.util.Date;
import java.util.List;

/**
 * Interface representing abstract EPG entity. Allows to have separate element
 * representations, for example, programmatically-added objects and XML-based
 * EPG.
 * 
 */
public interface EpgEntity {
	/**
	 * Returns entity type, used for grouping. Entity type is the XML tag, i.e.
	 * &lt;content&gt;, &lt;ad&gt;, etc.
	 */
	public String getType();

	/** Gets entity ID */
	public String getId();

	/** Gets friendly name */
	public String getName();

	/** Gets entity description */
	public String getDescription();

	/**
	 * Gets URL to entity's thumbnail image. Returns null if no thumbnail is
	 * present.
	 */
	public String getThumbnailUrl();

	/**
	 * Gets string attribute value or null if no such attribute.
	 */
	public String getStringAttribute(String name);

	/**
	 * Gets numeric attribute value or null if no such attribute.
	 */
	public Double getNumericAttribute(String name);

	/**
	 * Gets date (date+time) attribute or null if no such attribute.
	 */
	public Date getDateAttribute(String name);

	/**
	 * Returns list of nested elements which are content. An element which has
	 * none, may be considered content on its own.
	 */
	public List<EpgEntity> getContentEntities();

	/**
	 * Gets entity ID of the first nested content item, or this entity's id if
	 * no nested content is found.
	 */
	public String getContentId();

	/** Sets the publish date value */
	public void setPubdate(String pubDate);

	/** Gets the publish date value */
	public String getPubdate();

}
