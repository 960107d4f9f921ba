package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryDelegate;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.AdMarvelAdBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ButtonRowBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.CarouselBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.CategoryListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ChatCommentBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ChatDisplayBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.DatabaseImageBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.DateBarBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.EmbeddedBrowserBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.EmptyBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.FavoriteListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.FavoriteListBlockOld;
import com.veldato.oxygen.oxygenlive.models.blocks.FormattedListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.GoogleAdBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.HeadlineListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.HorizontalPanelBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.HtmlBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ImageBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ImageGalleryBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.JumptapAdBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.LocationsListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.MapBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.NBCChatCommentBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.NBCLoginBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.PickerBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.RhythmAdBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.SearchBarBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.SlotMachineBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TabBarBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TabbedContainerBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TabsBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TextBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TextInputBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TextListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ThumbnailsBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.TitleBarBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ToDoListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VelbeDexVideoBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.UnimplementedBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VerticalSizerBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VideoBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VideoEmbeddedBlock;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.BitmapUtil;
import com.veldato.oxygen.oxygenlive.util.ScalingBackgroundBitmapDrawable;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Most Block View Controllers extend this class.
 * 
 * Each subclass must override the following methods: getBlockClass() getViewLayout() refreshView()
 * 
 * 
 */
public abstract class BlockViewController implements QueryDelegate {

    /**
     * Tag used in log output from this class.
     */
    private final static String CLASS_TAG = BlockViewController.class.getSimpleName();
    
	protected Block block;

	// Each Query Manager contains a query results object. It's possible
	// we use the same query results for each query manager, but for
	// this initial iteration we are doing one QueryResults instance
	// per QueryManager
	protected HashMap<QueryMgr, QueryResults> mQueryResultsByQueryMgr;

	// For spinner and error msg
	private static final int ERROR_DOWNLOADING = 5132;
	/**
	 * These two views stay null unless the block shows a data-loading indicator, since only
	 * setBusyView creates them.
	 */
	protected View mBusyView;
	protected TextView mErrorMsgView;
	protected boolean mIsViewLoaded;
	protected Activity mContext;
	private Handler mHandler;

	/**
	 * This hashmap maintains the relationship between Block classes and the ViewController classes responsible for
	 * creating views for those Blocks. This association is how Blocks know which Views to generate. In general this is
	 * not something which should be changed--if we need to changed the view that a block generates we should create a
	 * new class of Block, and a new clas of VC which extends the same base classes owned by the previous block/vc pair.
	 */
	static HashMap<Class, Class> controllerClassesByBlockClass = new HashMap<Class, Class>();
	static {
		// Lookup is by the block's exact runtime class, so a subclass of a listed Block needs its
		// own entry or no controller is found.
		controllerClassesByBlockClass.put(AdMarvelAdBlock.class, AdMarvelAdController.class);
		controllerClassesByBlockClass.put(ButtonRowBlock.class, ButtonRowController.class);
		controllerClassesByBlockClass.put(CarouselBlock.class, CarouselController.class);
		controllerClassesByBlockClass.put(CategoryListBlock.class, CategoryListController.class);
		controllerClassesByBlockClass.put(ChatCommentBlock.class, ChatCommentController.class);
		controllerClassesByBlockClass.put(ChatDisplayBlock.class, ChatDisplayController.class);
		controllerClassesByBlockClass.put(DateBarBlock.class, DateBarController.class);
		controllerClassesByBlockClass.put(DatabaseImageBlock.class, DatabaseImageController.class);
		controllerClassesByBlockClass.put(EmbeddedBrowserBlock.class, EmbeddedBrowserController.class);
		controllerClassesByBlockClass.put(EmptyBlock.class, EmptyController.class);
		controllerClassesByBlockClass.put(FavoriteListBlock.class, FavoritesListController.class);
		controllerClassesByBlockClass.put(FavoriteListBlockOld.class, FavoritesListControllerOld.class);
		controllerClassesByBlockClass.put(FormattedListBlock.class, FormattedListController.class);
		controllerClassesByBlockClass.put(GoogleAdBlock.class, GoogleAdController.class);
		controllerClassesByBlockClass.put(HeadlineListBlock.class, HeadlineListController.class);
		controllerClassesByBlockClass.put(HorizontalPanelBlock.class, HorizontalPanelController.class);
		controllerClassesByBlockClass.put(HtmlBlock.class, HtmlController.class);
		controllerClassesByBlockClass.put(ImageBlock.class, ImageController.class);
		controllerClassesByBlockClass.put(ImageGalleryBlock.class, ImageGalleryController.class);
		controllerClassesByBlockClass.put(JumptapAdBlock.class, JumptapAdController.class);
		controllerClassesByBlockClass.put(ListBlock.class, ListController.class);
		controllerClassesByBlockClass.put(LocationsListBlock.class, LocationsListController.class);
		controllerClassesByBlockClass.put(MapBlock.class, ESMapController.class);
		controllerClassesByBlockClass.put(NBCChatCommentBlock.class, NBCChatCommentController.class);
		controllerClassesByBlockClass.put(NBCLoginBlock.class, NBCLoginController.class);
		controllerClassesByBlockClass.put(PickerBlock.class, PickerController.class);
		controllerClassesByBlockClass.put(RhythmAdBlock.class, RhythmAdController.class);
		controllerClassesByBlockClass.put(SearchBarBlock.class, SearchBarController.class);
		controllerClassesByBlockClass.put(SlotMachineBlock.class, SlotMachineController.class);
		controllerClassesByBlockClass.put(TabBarBlock.class, TabBarController.class);
		controllerClassesByBlockClass.put(TabbedContainerBlock.class, TabbedContainerController.class);
		controllerClassesByBlockClass.put(TabsBlock.class, TabsController.class);
		controllerClassesByBlockClass.put(TextBlock.class, TextController.class);
		controllerClassesByBlockClass.put(TextInputBlock.class, TextInputController.class);
		controllerClassesByBlockClass.put(TextListBlock.class, TextListController.class);
		controllerClassesByBlockClass.put(ThumbnailsBlock.class, ThumbnailsController.class);
		controllerClassesByBlockClass.put(TitleBarBlock.class, TitleBarController.class);
		controllerClassesByBlockClass.put(ToDoListBlock.class, ToDoListController.class);
		controllerClassesByBlockClass.put(UnimplementedBlock.class, UnimplementedController.class);
		controllerClassesByBlockClass.put(VelbeDexVideoBlock.class, VelbeDexVideoController.class);
		controllerClassesByBlockClass.put(VerticalSizerBlock.class, VerticalSizerController.class);
		controllerClassesByBlockClass.put(VideoBlock.class, VideoController.class);
		// VideoEmbeddedBlock shares VideoController with VideoBlock.
		controllerClassesByBlockClass.put(VideoEmbeddedBlock.class, VideoController.class);
	}
	

	// Constructor
	BlockViewController(Block block) {
		this.block = block;
		this.mQueryResultsByQueryMgr = new HashMap<QueryMgr, QueryResults>();
	}

    public Block getBlock() {
        return block;
    }

    public void onPause() { }

    public void onResume() { }

    public void onDestroy() { }
	
	/**
	 * Returns the default Typeface to use on headline titles. Provided as a convenience method so that child classes
	 * need not already have access to a Context.
	 * @return
	 */
	public static Typeface getDefaultHeadlineListTypefont() {
		return Typeface.DEFAULT;
	}

	/**
	 * Given a Block, this method will instantiate and return the proper BlockViewController
	 * 
	 * @param block
	 * @return
	 */
	public static BlockViewController getControllerWithBlock(Block block) {
		
		// Returns null for a null block, for a block class with no entry, or when the reflective
		// constructor call fails.
		BlockViewController viewController = null;
		
		// The block cannot be null
		if (block != null) {
			
			// Initialize the class and the constructor
			Class controllerClass = null;
			
			// Special case. Image Gallery blocks of type "Interstitial" need a different VC than regular
			// image gallery blocks
			if (
			    block.getType().equals("imageGallery") &&
			    ((ImageGalleryBlock)block).showsInterstitialAds()) {
				// This case wins over the map lookup. The cast above assumes every block of type
				// "imageGallery" is an ImageGalleryBlock; a ClassCastException there is outside
				// the try and is not caught.
				controllerClass = ImageGalleryRhythmController.class;
			} else {
				
				// Other blocks just stash away their controller so we can re use it
				controllerClass = controllerClassesByBlockClass.get(block.getClass());
			}
			
			if (controllerClass != null) {
				
				// And the constructor for it
				Constructor<BlockViewController> constructor;
				try {
					
					// getConstructor finds only a public constructor whose single parameter is
					// exactly Block. A controller without one ends up logged here, and null is
					// returned.
					constructor = controllerClass.getConstructor(new Class[] { Block.class });
					
					// Invoke the constructor
					viewController = constructor.newInstance(new Object[] { block });
					
				} catch (Exception e) {
				    LogMgr.error(BlockViewController.class.getSimpleName(), e);
					e.printStackTrace();
				}
			}
		} else {
		    LogMgr.info(BlockViewController.class.getSimpleName(), "Null block");
		}
		
		return viewController;
	}
	
	public abstract Class getBlockClass();

	public void refreshQueryMgr(QueryMgr queryMgr) {
		
	}
	
	// Override for Blocks that contain child blocks
	public ArrayList<BlockViewController> getSubBlockControllers() { return null; }
	
	/**
	 * Called when the data on the block needs to be repainted with the latest data.
	 */
	public void refresh() {

		// Before getView has produced a view this does nothing, so there are no query managers to
		// swap yet.
		if (mIsViewLoaded) {

			// Detach this controller from the current query managers before re-adding them.
			Iterator iterator = mQueryResultsByQueryMgr.keySet().iterator();
			QueryMgr queryMgr;
			while (iterator.hasNext()) {
				queryMgr = (QueryMgr) iterator.next();
				queryMgr.removeDelegate(BlockViewController.this);
			}

			// Old results are dropped so hasAllQueryResults waits on the managers re-added below,
			// not on stale data.
			mQueryResultsByQueryMgr.clear();

			for (QueryMgr mgr : getQueryMgrs()) {
				addQueryMgr(mgr);
			}

			// See if all the querymgrs already have query results
			if (hasAllQueryResults()) {
				showBusyView(false); // make it completely disappear
				refreshView();
			}
		}
	}

	/**
	 * A null value marks a manager whose results have not arrived. An empty map counts as
	 * complete, so a block with no data sources refreshes at once.
	 */
	public boolean hasAllQueryResults() {

		boolean hasAllQueryResults = true;
		for (QueryResults qrs : mQueryResultsByQueryMgr.values()) {
			if (qrs == null) {
				hasAllQueryResults = false;
				break;
			}
		}
		return hasAllQueryResults;
	}

	public void setQueryResults(QueryMgr queryMgr, QueryResults queryResults) {
		mQueryResultsByQueryMgr.put(queryMgr, queryResults);
	}

	public QueryResults getQueryResultsForQueryMgr(QueryMgr queryMgr) {
		return mQueryResultsByQueryMgr.get(queryMgr);
	}

	public void addQueryMgr(QueryMgr queryMgr) {
		refreshQueryMgr(queryMgr);
		// refreshQueryMgr runs before registration. Whatever addDelegate returns is stored as-is;
		// null keeps the block waiting until didFinishUpdateWithResults fills the entry in.
		setQueryResults(queryMgr, queryMgr.addDelegate(this));
	}

	// *** QueryDelegate Callback Methods

	public void queryMgrDidBeginUpdate(QueryMgr queryMgr) {
		// With no indicator there is no busy view, and showBusyView would do nothing anyway.
		if (block.showsDataLoadingIndicator()) {
			showBusyView(true);
		}

		return;
	}

	public void queryMgrDidBeginAppend(QueryMgr queryMgr) {
		// Append not implemented
	}

	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
		// Append not implemented
	}

	public void didFailAppendWithError(QueryMgr queryMgr, String errorMessage) {
		// Append not implemented
	}

	public void didFinishUpdateWithResults(QueryMgr queryMgr, QueryResults queryResults) {

		// The map is written on the calling thread, but the view work is posted to the UI thread.
		// mContext is only set in getView, so this callback must not arrive before getView has
		// run.
		setQueryResults(queryMgr, queryResults);
		if (this.hasAllQueryResults()) {

			mContext.runOnUiThread(new Runnable() {
				public void run() {
					showBusyView(false);
					refreshView();
				}
			});
		}
	}

	public void didFailUpdateWithError(QueryMgr queryMgr, Exception error) {
		LogMgr.error(CLASS_TAG, "Remote data retrieval failed: " + error);
		// The handler exists only after setBusyView, i.e. for blocks that show the loading
		// indicator; for others a failure is only logged.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ERROR_DOWNLOADING);
		}
	}

	/**
	 * Return the block Id
	 */
	public int getDelegateId() {
		// Integer.parseInt throws NumberFormatException if the block ID is null or not a decimal
		// integer.
		return Integer.parseInt(getBlock().getBlockID());
	}

	// End of QueryDelegate methods

	public View getView(AppViewControllerActivity context) {

		// Stored first so that getViewLayout and later query callbacks can use the activity.
		this.mContext = context;

		View view = getViewLayout(context);

		if (view != null) {

			// From here on refresh() is active, and it re-attaches the query managers.
			mIsViewLoaded = true;

			// Wrap the view in a relative layout and add the spinner to it. This
			// makes the spinner center
			// over the view
			if (block.showsDataLoadingIndicator()) {

				RelativeLayout rl = null;
				// Exact class match: a subclass of RelativeLayout is wrapped rather than reused.
				// Either way the busy view and error text are added as later children, so they
				// draw over the content.
				if (view.getClass().equals(RelativeLayout.class)) {
					rl = (RelativeLayout) view;
				} else {

					rl = new RelativeLayout(context);
					rl.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					        android.view.ViewGroup.LayoutParams.FILL_PARENT));
					rl.addView(view);
					view = rl;
				}
				setBusyView(context, rl);
			}

			// Managers are attached only once the view exists, so refreshView always has a view to
			// fill. If every manager already returns results, refreshView runs below without
			// waiting for a callback.
			Iterator<QueryMgr> it = getQueryMgrs().iterator();
			QueryMgr queryMgr;
			while (it.hasNext()) {
				queryMgr = it.next();
				addQueryMgr(queryMgr);
			}

			// See if all the querymgrs already have query results
			if (hasAllQueryResults()) {
				showBusyView(false); // make it completely disappear
				refreshView();
			}
		}

		return view;
	}

	/** Subclasses CAN and should override this method to refresh the view when the data has been obtained. However, if
	 * a call is made to #refresh, that method will call this one as well. In other words, if your block uses its view
	 * only for displaying block data, be sure to override this method, and this method alone.
	 */
	public abstract void refreshView();

	/**
	 * @return The current ESImageView displayed by the BVC (assuming there is one)
	 */

	public ESImageView getCurrentImage() {
		return null;
	}

	public static int getDefaultHeight() {
		// 44 is a base size; the returned value depends on AppResource's scaling.
		int size = 44;
		int scaledSize = AppResource.getInstance().getScaledDimension(size);
		return scaledSize;
	}

	public static int getDefaultTextBoxHeight() {
		int size = 38;
		int scaledSize = AppResource.getInstance().getScaledDimension(size);
		return scaledSize;
	}

	public static int getDefaultTextBoxTextHeight() {
		// Two pixels less than the scaled box height; if the box scales to 57, this gives 55.
		int scaledSize = getDefaultTextBoxHeight() - 2;
		return scaledSize;
	}

	public static int getMaxButtonWidth() {
		int size = 200;
		int scaledSize = AppResource.getInstance().getScaledDimension(size);
		return scaledSize;
	}

	/**
	 * Sets the block's fill color and/or background image as the background of the given layout.
	 *
	 * @param context
	 * @param layout
	 * @param block
	 * @return
	 */
	public boolean setLayoutBackground(AppViewControllerActivity context, View layout, Block block) {

		boolean returnBool = false;
		Drawable backgroundDrawable = null;
		Drawable fillDrawable = null;

		// Need to know if we have a fill color and a background image
		// They can draw on top of each other
		Integer fillColor = null;
		// A fill color of 0 counts as "no fill", so fully transparent black cannot be used as a
		// fill.
		if (block.getFillColor() != 0) {
			fillColor = block.getFillColor();
		}

		// Null, empty and whitespace-only paths leave the block without a background image.
		if (block.getBackgroundImage() != null && !"".equals(block.getBackgroundImage().trim())) {
			String imgPath = block.getBackgroundImage();
			if (!TextUtils.isEmpty(imgPath)) {

				// A path containing ':' is loaded as an animation; any other path is loaded as a
				// single bitmap.
				if (imgPath.lastIndexOf(":") != -1) {
					backgroundDrawable = BitmapUtil.getAnimationDrawableFromPath(imgPath);
				} else {

					Bitmap bgBMP = AppImage.getImageWithPath(block.getBackgroundImage());

					if (bgBMP != null) {
						backgroundDrawable = new ScalingBackgroundBitmapDrawable(layout, bgBMP,
						        block.getBackgroundImageCrop(), block.getBackgroundImageGravity(), false);

						// Handed to the activity, which keeps a list of these drawables for
						// recycling.
						context.addScalingBackgroundDrawableToRecycleList(backgroundDrawable);
					}

				}
			}
		}

		// Create the layers if we have both a fill and background
		if (backgroundDrawable != null) {
			if (fillColor != null) {
				// Layer order matters: the color is at the bottom and the image is drawn over it,
				// so transparent parts of the image show the fill.
				Drawable[] layers = { new ColorDrawable(block.getFillColor()), backgroundDrawable };

				LayerDrawable layer = new LayerDrawable(layers);
				fillDrawable = layer;
			} else {
				fillDrawable = backgroundDrawable;
			}
		}

		if (fillDrawable != null) {
			layout.setBackgroundDrawable(fillDrawable);
			returnBool = true;
		} else {
			if (fillColor != null) {
				layout.setBackgroundColor(block.getFillColor());
				returnBool = true;
			} else {
				// No background.
			}
		}

		// True when a background was applied. On false the layout's existing background is left
		// untouched.
		return returnBool;
	}

	protected void showDialog(Activity context, int id, Dialog dialog) {
		Util.showDialog(context, id, dialog);
	}

	/**
	 * View that contains the ProgressBar and Error msg
	 * 
	 * @param context
	 * @param rl
	 */
	private void setBusyView(Context context, RelativeLayout rl) {

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root, so the XML root's layout params are not applied; the
		// centering params are set explicitly below.
		mBusyView = inflater.inflate(R.layout.loading_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBusyView.setLayoutParams(params);
		rl.addView(mBusyView);

		mErrorMsgView = new TextView(context);
		mErrorMsgView.setTextAppearance(context, R.style.Theme_TitleBarSubTitleTextAppearance);
		// Starts hidden; only the ERROR_DOWNLOADING message shows it, and showBusyView(true) hides
		// it again.
		mErrorMsgView.setVisibility(View.GONE);
		mErrorMsgView.setPadding(5, 10, 5, 5);
		mErrorMsgView.setText(R.string.rds_error_msg);
		rl.addView(mErrorMsgView);

		//need this so we can send msg to the UI thread
		if (mHandler == null) {

			// Use this thread's Looper, or the main Looper if this thread has none.
			Looper looper = Looper.myLooper();
			// The handler binds to the chosen Looper, so error messages are handled on the thread
			// that built the view, or on the main thread when that thread has no Looper.
			if (looper == null) {
				looper = Looper.getMainLooper();
			}

			mHandler = new Handler(looper) {

				@Override
				public void handleMessage(Message msg) {

					// Only this private message code is handled; any other message is ignored.
					if (msg.what == ERROR_DOWNLOADING) {
						showBusyView(false);
						mErrorMsgView.setVisibility(View.VISIBLE);
					}
				}
			};
		}
	}

	/**
	 * Shows/hides the progress and the 'Problem loading data' msg
	 */
	protected void showBusyView(boolean show) {
		// No-op when the block has no loading indicator. Hiding leaves the error text as it is;
		// showing always hides it.
		if (mBusyView != null) {
			if (show) {
				mBusyView.setVisibility(View.VISIBLE);
				mErrorMsgView.setVisibility(View.GONE);
			} else {
				mBusyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called to have the implementing subclass layout a view in the given context. 
	 */
	protected abstract View getViewLayout(AppViewControllerActivity context);

	/**
	 * @return A list of QueryMgrs identified by the data source paths
	 */
	private ArrayList<QueryMgr> getQueryMgrs() {

		ArrayList<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
		QueryMgr qm;

		// Paths with no registered manager are dropped. The order of the block's paths is kept.
		for (String path : block.getDataSourcePaths()) {
			qm = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(path));
			if (qm != null) {
				queryMgrs.add(qm);
			}
		}

		return queryMgrs;
	}
}
