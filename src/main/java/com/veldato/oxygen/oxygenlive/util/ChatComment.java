/*
 * Builds one chat comment from an XmlDocument by evaluating XPath expressions under a caller-given
 * base path, and renders the comment's age as text such as "5 minutes ago". The constructor reads
 * author, avatar, text and id, then stores the age as the given reference time minus the node's
 * timestamp attribute. getFormattedTime picks a unit for that age and hands the count to
 * getFormattedTimeForCount. Type is never read from XML, so it stays null until setType is called.
 */
package com.veldato.oxygen.oxygenlive.util;

import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;

/**
 * This class holds a single chat comment parsed from an XML response.
 */
public class ChatComment {
	
	private static final String AUTHOR_NAME = "/author_name";
	private static final String AVATAR = "/avatar";
	private static final String COMMENT = "/comment";
	private static final String ID = "/@id";
	/**
	 * Singular unit words; getFormattedTimeForCount appends the plural "s".
	 */
	private static final String DAY = "day";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String SECOND = "second";
	
	public static final String CHAT_STAGING_HOST_NAME = "chat.staging.example";
	public static final String CHAT_HOST_NAME = "chat.example";

	private String mAuthor;
	private String mAvatar;
	private String mText;
	private String mItemID;
	private String mType;
	private long mReferenceTimeIntervalInSeconds;
	private long mTimeIntervalInSeconds;
	
	public ChatComment(XmlDocument xmlDocument, String baseXPath, long referenceTimeIntervalInSeconds) {
		mAuthor = xmlDocument.getStringForXPath(baseXPath + AUTHOR_NAME);
		mAvatar = xmlDocument.getStringForXPath(baseXPath + AVATAR);
		mText = xmlDocument.getStringForXPath(baseXPath + COMMENT);
		mItemID = xmlDocument.getStringForXPath(baseXPath + ID);
		// Elapsed time is the reference time minus the comment's timestamp.
		mReferenceTimeIntervalInSeconds = referenceTimeIntervalInSeconds;
		// With a reference of 1000 and a timestamp of 700, the stored age is 300 seconds.
		mTimeIntervalInSeconds = mReferenceTimeIntervalInSeconds - Util.zeroLongIfNotValid(xmlDocument.getStringForXPath(baseXPath + "/@timestamp")); 
	}
	
	/**
	 * Takes the stored time interval (expressed in seconds)
	 * and returns a formatted string detailing the time interval
	 * in the largest fitting unit.
	 * 
	 * @return the time interval and its unit, e.g. "5 minutes ago".
	 */
	public String getFormattedTime() {	
		// Integer division truncates, so 7199 seconds gives "119 minutes ago" while 7200 gives "2
		// hours ago"; a negative age falls into the first branch.
		String formattedTime = mTimeIntervalInSeconds < 60 ? getFormattedTimeForCount(mTimeIntervalInSeconds,SECOND) :
							   mTimeIntervalInSeconds < 3600 ? getFormattedTimeForCount(mTimeIntervalInSeconds / 60,MINUTE) :
							   mTimeIntervalInSeconds < 86400 ? getFormattedTimeForCount(mTimeIntervalInSeconds / 3600,HOUR) : 
							   getFormattedTimeForCount(mTimeIntervalInSeconds / 86400,DAY);
		return formattedTime;
	}
	
	public String getFormattedTimeForCount(long count, String interval) {
		long actualCount = count;
		// Clamps a negative age, as from a timestamp later than the reference time, so it reads "0
		// seconds ago".
		if (actualCount < 0) {
			actualCount = 0;
		}
		// Only a count of exactly 1 stays singular: 1 gives "1 minute ago", while 0 gives "0
		// seconds ago".
		String formattedTimeForCount = String.format("%d %s%s ago", actualCount, interval, actualCount == 1 ? "" : "s");
		return formattedTimeForCount;
	}
	
	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String mArt) {
		this.mAuthor = mArt;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String mLanguageTitle) {
		this.mAvatar = mLanguageTitle;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mVersesHuman) {
		this.mText = mVersesHuman;
	}

	public String getType() {
		return mType;
	}

	public void setType(String versesHeadline) {
		this.mType = versesHeadline;
	}

	public String getItemID() {
		return mItemID;
	}

	public void setItemID(String mOrder) {
		this.mItemID = mOrder;
	}

	public long getReferenceTimeIntervalInSeconds() {
		return mReferenceTimeIntervalInSeconds;
	}

	/**
	 * Changing the reference does not recompute mTimeIntervalInSeconds, so getFormattedTime keeps
	 * using the age from the constructor or from setTimeIntervalInSeconds.
	 */
	public void setReferenceTimeIntervalInSeconds(long referenceTimeIntervalInSeconds) {
		mReferenceTimeIntervalInSeconds = referenceTimeIntervalInSeconds;
	}

	public long getTimeIntervalInSeconds() {
		return mTimeIntervalInSeconds;
	}

	public void setTimeIntervalInSeconds(long timeIntervalInSeconds) {
		mTimeIntervalInSeconds = timeIntervalInSeconds;
	}
	
}
