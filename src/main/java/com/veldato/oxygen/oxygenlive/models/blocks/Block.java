/*
 * Base model for blocks whose properties all live in a string attribute map. When the class loads,
 * it instantiates each class in blockClasses once so that its getType value can key
 * mBlockClassesByType. getBlockWithAttributes then picks a class by the "type" attribute, falls
 * back to UnimplementedBlock, and attaches the caller's map. Most getters run the raw value
 * through expandKey and then convert it to a colour, size, flag or path. Settings added later feed
 * into getDataSourcePaths and getDescription.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.EventHandler;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Block extends EventHandler {
	private static final String CLASSTAG = Block.class.getSimpleName();

	/**
	 * Type strings returned by getType and matched against the "type" attribute in
	 * getBlockWithAttributes.
	 */
	public static final String ACTION_SHEET = "actionSheet";
	public static final String AD_MARVEL_AD = "adMarvelAd";
	public static final String BUTTON_ROW = "buttonRow";
	public static final String CAROUSEL = "carousel";
	public static final String CATEGORY_LIST = "categoryList";
	public static final String CHAT_COMMENT = "chatComment";
	public static final String CHAT_DISPLAY = "chatDisplay";
	public static final String CONTAINER = "container";
	public static final String DATABASE_IMAGE = "databaseImage";
	public static final String DATE_BAR = "dateBar";
	public static final String DIALOG = "dialog";
	public static final String EMBEDDED_BROWSER = "embeddedBrowser";
	public static final String EMPTY = "empty";
	public static final String FAVORITE_LIST = "favoritesList2";
	public static final String FAVORITE_LIST_OLD = "favoritesList";
	public static final String FORMATTED_LIST = "formattedList";
	public static final String GOOGLE_AD = "googleAd";
	public static final String HEADLINE_LIST = "headlineList";
	public static final String HORIZONTAL_PANEL = "horizontalPanel";
	public static final String HTML = "html";
	public static final String IMAGE = "image";
	public static final String IMAGEGALLERY = "imageGallery";
	public static final String JUMPTAP_AD = "jumptapAd";
	public static final String LIST = "list";
	public static final String LOCATIONS_LIST = "locationsList";
	public static final String MAP = "map";
	public static final String NBC_CHAT_COMMENT = "nbcChatComment";
	public static final String NBC_LOGIN = "nbcLogin";
	public static final String PICKER = "picker";
	public static final String RHYTHM_AD = "rhythmAd";
	public static final String SEARCH_BAR = "searchBar";
	public static final String SLOT = "slotMachine";
	public static final String TABBAR = "tabBar";
	public static final String TABBED_CONTAINER = "tabbedContainer";
	public static final String TABS = "tabs";
	public static final String TEXT = "text";
	public static final String TEXT_INPUT = "textInput";
	public static final String TEXT_LIST = "textList";
	public static final String THUMBNAILS = "thumbnails";
	public static final String TITLE_BAR = "titleBar";
	public static final String TO_DO_LIST = "toDoList";
	public static final String TOOLBAR = "toolbar";
	public static final String UNIMPLEMENTED = "unimplemented";
	public static final String VELBEDEX = "velbeDexVideo";
	public static final String VERTICAL_SIZER = "verticalSizer";
	public static final String VIDEO = "video";
	public static final String VIDEO_EMBEDDED = "video2";

	// common attributes
	protected static final String CAPTION_BACKGROUND_COLOR = "captionBackgroundColor";
	protected static final String CAPTION_FONT = "captionFont";
	protected static final String CAPTION_POSITION = "captionPosition";

	/**
	 * Filled by the static block below and read by getBlockWithAttributes.
	 */
	public static HashMap<String, Class> mBlockClassesByType = new HashMap<String, Class>();

	/**
	 * Every class listed here is built with newInstance, so each needs an accessible no-argument
	 * constructor. A class absent from this array cannot be created by type.
	 */
	static final Class blockClasses[] = { ActionSheetBlock.class, AdMarvelAdBlock.class,
			ButtonRowBlock.class, CarouselBlock.class, CategoryListBlock.class,
			ChatCommentBlock.class, ChatDisplayBlock.class, ContainerBlock.class,
			DateBarBlock.class, DatabaseImageBlock.class, DialogBlock.class,
			EmbeddedBrowserBlock.class, EmptyBlock.class, FavoriteListBlock.class,
			FavoriteListBlockOld.class, FormattedListBlock.class, GoogleAdBlock.class, HeadlineListBlock.class,
			HorizontalPanelBlock.class, HtmlBlock.class, ImageBlock.class, ImageGalleryBlock.class,
			JumptapAdBlock.class, ListBlock.class, LocationsListBlock.class, MapBlock.class,
			NBCChatCommentBlock.class, NBCLoginBlock.class, PickerBlock.class, RhythmAdBlock.class,
			SearchBarBlock.class, SlotMachineBlock.class, TabBarBlock.class,
			TabbedContainerBlock.class, TabsBlock.class, TextBlock.class, TextInputBlock.class,
			TextListBlock.class, ThumbnailsBlock.class, TitleBarBlock.class, ToDoListBlock.class,
			ToolBarBlock.class, VelbeDexVideoBlock.class, VerticalSizerBlock.class,
			VideoBlock.class, VideoEmbeddedBlock.class };

	static {
		// Each instance exists only to read its type. A class whose construction or getType throws
		// an Exception is logged and skipped. If two classes return the same type, the later one
		// in the array replaces the earlier.
		for (int i = 0, size = blockClasses.length; i < size; i++) {
			try {
				Class clazz = blockClasses[i];
				Block block;
				block = (Block) clazz.newInstance();
				String type = block.getType();
				mBlockClassesByType.put(type, clazz);
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, e);
			}
		}
	}

	/**
	 * Raw attribute values keyed by name; the factory replaces this map with the caller's map.
	 */
	protected HashMap<String, String> mAttributesMap = new HashMap<String, String>();

	/**
	 * getSettings returns this live list, so callers that add to it change this block.
	 */
	protected ArrayList<Setting> mSettings;

	public abstract String getType();

	public abstract Class getSettingClass();

	private String mParentContainerBlockId;

	// Determines if this is a block in the middle of a container
	private boolean mIsMiddleBlock;

	/**
	 * For example, getBlockWithType("text") builds the one-entry map {type=text} and returns the
	 * class registered for "text" with that map attached.
	 */
	public static Block getBlockWithType(String type) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("type", type);
		return getBlockWithAttributes(m);
	}

	public static Block getBlockWithAttributes(HashMap<String, String> attributes) {

		Block block = null;
		// If the type is unregistered or instantiation fails, block stays null and an
		// UnimplementedBlock carries the same attributes.
		Class blockClass = mBlockClassesByType.get(attributes.get("type"));

		if (blockClass != null) {
			try {
				block = (Block) blockClass.newInstance();
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, e);
			}
		}

		if (block == null) {
			block = new UnimplementedBlock();
		}

		// The map is attached by reference, not copied, so later putAttribute calls write into the
		// caller's map.
		block.mAttributesMap = attributes;

		return block;
	}

	public Block() {
		this(new HashMap<String, String>());
	}

	/**
	 * Keeps the given map by reference and starts an empty settings list.
	 */
	public Block(HashMap<String, String> attributesMap) {
		mAttributesMap = attributesMap;
		mSettings = new ArrayList<Setting>();
	}

	/**
	 * Expanded through Template.expand; getValueForKey returns the stored raw value instead.
	 */
	public String getAttribute(String attrName) {
		return expandKey(attrName);
	}

	public void putAttribute(String attrName, String attrValue) {
		mAttributesMap.put(attrName, attrValue);
	}

	public ArrayList<Setting> getSettings() {
		return mSettings;
	}

	public void addSetting(Setting setting) {
		mSettings.add(setting);
	}

	@Override
	public String getTrackingType() {
		return "b";
	}

	@Override
	public String getTrackingID() {
		return getBlockID();
	}

	public String getBlockID() {
		// The id and name are read raw, without template expansion.
		return Util.blankIfNull(mAttributesMap.get("id"));
	}

	public String getName() {
		return Util.blankIfNull(mAttributesMap.get("name"));
	}

	public int getRowBackgroundColor() {
		return Util.parseColor(expandKey("rowBackgroundColor"));
	}

	public String getBackgroundImage() {
		return expandKey("backgroundImage");
	}

	public String getBackgroundImageCrop() {
		return Util.blankIfNull(expandKey("backgroundImageCrop"));
	}

	public String getBackgroundImageGravity() {
		return Util.blankIfNull(expandKey("backgroundImageGravity"));
	}

	/**
	 * Only a nine-character value is rewritten before parsing; any other length, such as "#RRGGBB"
	 * or null, goes to Util.parseColor unchanged.
	 */
	public int getFillColor() {

		int col = 0;

		String fillColor = expandKey("fillColor");
		StringBuilder stringBdr = null;

		// "#RRGGBBAA": blend the trailing alpha toward opaque and move it to the front
		if (fillColor != null && fillColor.length() == 9) {
			stringBdr = new StringBuilder(fillColor);

			// Example: "#11223380" has the tail 0x80 = 128, and (128 + 255) / 2 = 191 = "bf",
			// giving "#bf11223380". The result always lies between 0x7f and 0xff, so it is always
			// two hex digits. A non-hex tail makes parseInt throw NumberFormatException.
			stringBdr.insert(1, Integer.toHexString((Integer.parseInt(
					stringBdr.substring(7), 16) + 0xff) / 2));
			// Removes the old alpha, which now sits at indices 9 and 10, leaving "#bf112233".
			stringBdr.delete(9, 11);
		}

		if (stringBdr == null) {
			col = Util.parseColor(fillColor);
		}
		else {
			col = Util.parseColor(stringBdr.toString());
		}

		return col;
	}

	public boolean hasAlphaFillColor() {

		String fillColor = expandKey("fillColor");

		return fillColor != null && fillColor.length() == 9;
	}

	/**
	 * A value ending in "%" is a share of AppResource's height and is not scaled. Any other value
	 * goes through zeroIfNotValid and is then scaled.
	 */
	public int getHeight() {
		int height = 0;
		String heightAttrib = expandKey("height");

		if (heightAttrib != null && heightAttrib.endsWith("%")) {

			BigDecimal big = new BigDecimal(heightAttrib.substring(0, heightAttrib.length() - 1));

			// For example, "50%" with a height of 801 gives 50 × 801 / 100 = 400.5, and intValue
			// truncates it to 400. Dividing by 100 always terminates, so divide cannot throw here.
			// A non-numeric prefix makes the BigDecimal constructor throw NumberFormatException.
			height = big.multiply(
					new BigDecimal(AppResource.getInstance().getHeight())).divide(
					new BigDecimal(100)).intValue();
		}
		else {
			height = AppResource.getInstance().getScaledDimension(
					Util.zeroIfNotValid(heightAttrib));
		}

		return height;
	}

	/**
	 * Subclasses such as ButtonRowBlock and AdMarvelAdBlock override this with fixed sizes that
	 * ignore flexibleHeight.
	 */
	public int getDefaultHeight() {
		// -2 means wrap content
		return Util.getBool(expandKey("flexibleHeight")) ? -2 : AppResource
				.getInstance().getScaledDimension(100);
	}

	public DataSourcePath getNavigationDatasource() {
		return new DataSourcePath(expandKey("navigationDataSource"));
	}

	public boolean allowsNavigation() {
		return Util.getBool(expandKey("allowNavigation"));
	}

	public String getValueForKey(String key) {
		return Util.blankIfNull(mAttributesMap.get(key));
	}

	/**
	 * Shared lookup behind the expanded getters: the raw value, which is null when the key is
	 * absent, is handed to Template.expand.
	 */
	protected String expandKey(String key) {
		return Template.expand(mAttributesMap.get(key));
	}

	/**
	 * For example, the name "news" and the key "count" give "news.count".
	 */
	public String flashKeyWithName(String name) {
		return getName() + "." + name;
	}

	public String getParentContainerBlockId() {
		return mParentContainerBlockId;
	}

	public void setParentContainerBlockId(String parentContainerBlockId) {
		mParentContainerBlockId = parentContainerBlockId;

	}

	public boolean isMiddleBlock() {
		return mIsMiddleBlock;
	}

	public void setIsMiddleBlock(boolean isMiddleBlock) {
		mIsMiddleBlock = isMiddleBlock;
	}

	/**
	 * Collects data-source references from every raw attribute value, then from each setting.
	 * Duplicates are kept, and the attribute order follows HashMap iteration.
	 */
	public ArrayList<String> getDataSourcePaths() {

		ArrayList<String> paths = new ArrayList<String>();

		// block attributes

		for (String value : mAttributesMap.values()) {
			// For example, "[[ds:/news/latest/title]]" yields "news/latest": the leading slash is
			// optional and only the first two path segments are captured.
			Pattern pattern = Pattern.compile("\\[\\[ds:/?([^/]+/[^/]+)[^]]*\\]\\]");
			Matcher myMatcher = pattern.matcher(value);

			while (myMatcher.find()) {
				if (myMatcher.groupCount() == 1) {
					paths.add(myMatcher.group(1));
				}
			}
		}

		// block settings

		for (Setting setting : getSettings()) {
			paths.addAll(setting.getDataSourcePaths());
		}

		return paths;
	}

	public boolean showsDataLoadingIndicator() {
		return Util.getBool(expandKey("showDataLoadingIndicator"));
	}

	/**
	 * Builds the simple class name, then each raw attribute as key="value" in HashMap order, then
	 * the inherited description, then one line per setting that starts with a newline and a space.
	 */
	@Override
	public String getDescription() {

		String desc = getClass().getSimpleName();

		for (String key : mAttributesMap.keySet()) {
			desc += " " + key + "=\"" + mAttributesMap.get(key) + "\"";
		}

		desc += super.getDescription();

		for (Setting setting : mSettings) {
			desc += "\n " + setting.getDescription();
		}

		return desc;
	}
}
