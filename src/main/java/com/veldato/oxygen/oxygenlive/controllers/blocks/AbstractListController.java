/*
 * Base for list blocks. getViewLayout builds and returns an empty container, and refreshView later
 * fills it with an empty-results TextView or a ListView, each created once and added on first use.
 * refreshView asks the subclass to refresh its results first, then picks between the two views
 * with isEmptyList. On the first non-empty refresh the list gets optional bottom anchoring, an
 * optional more-item image and its adapter; later refreshes hand the existing adapter to
 * refreshAdapter and return to the top. getViewLayout must run before refreshView, because
 * refreshView uses the mContext and mLayout it sets.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;

public abstract class AbstractListController extends BlockViewController
{
    protected ListView mListView;
    protected TextView mEmptyTextView;
    protected AppViewControllerActivity mContext;
    protected ViewGroup mLayout;


    AbstractListController(Block block)
    {
        super(block);
    }

    protected abstract boolean isEmptyList();
    protected abstract void refreshResults();
    protected abstract ListAdapter getListAdapter();
    protected abstract void refreshAdapter(ListAdapter adapter);
    protected abstract String getEmptyResultText();
    protected abstract FontSpec getEmptyResultFontSpec();

    @Override
    public View getViewLayout(AppViewControllerActivity context)
    {
        mContext = context;
        // Registers this controller with the activity for callbacks before the view is returned.
        context.addCallbackController(this);


        // A RelativeLayout is needed when views must be positioned by rules: the loading
        // indicator, a bottom-anchored list, or the more-item image. The anchor check uses the
        // exact class and the more-item check uses instanceof, matching the checks below.
        if (block.showsDataLoadingIndicator() ||
            (  block.getClass().equals(ListBlock.class) &&
               ((ListBlock)block).isAnchorToBottom() ) ||
            (  block instanceof ListBlock &&
               ((ListBlock)block).getMoreItemImage() != null) ) {

            mLayout = new RelativeLayout(context);
        } else {
            mLayout = new FrameLayout(context);
        }
     
        
        // Makes the container fill its parent in both directions.
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setLayoutBackground(context, mLayout, block);

        return mLayout;
    }

    @Override
    public void refreshView()
    {
        refreshResults();

        if (isEmptyList())
        {
            // Built only on the first empty refresh; later empty refreshes reuse it and only
            // change visibility.
            if (mEmptyTextView == null)
            {
                mEmptyTextView = getEmptyResultsView(mContext, block, getEmptyResultFontSpec(), getEmptyResultText());
                mLayout.addView(mEmptyTextView);
            }
            showEmptyView(mEmptyTextView, mListView, true);
        }
        else
        {
            // Created once; a null adapter below marks a list that has not yet been added to the
            // layout.
            if (mListView == null) {
                mListView = getListView();
            }



            ListAdapter adapter = mListView.getAdapter();

            if (adapter == null)
            {
                // Bottom anchoring needs the RelativeLayout, which getViewLayout chose by this
                // same exact-class check.
                if ( block.getClass().equals(ListBlock.class) &&
                        ((ListBlock)block).isAnchorToBottom()) {

                      RelativeLayout.LayoutParams mParams =  new RelativeLayout.LayoutParams(
                       RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                         mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                         mListView.setLayoutParams(mParams);
                }

                mLayout.addView(mListView);

                if (block  instanceof ListBlock  &&
                        ((ListBlock)block).getMoreItemImage() != null)  {
                    ImageView moreImageView = getMoreItemImageView();
                    // The default getMoreItemImageView returns null, so no image is added unless a
                    // subclass overrides it.
                    if (moreImageView != null) {

                        @SuppressWarnings("ResourceType")
                        RelativeLayout.LayoutParams mParams =  new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        mParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        mLayout.addView(moreImageView, mParams);

                    }
                 }

                // Setting the adapter marks the list as set up, so this branch runs only on the
                // first non-empty refresh.
                mListView.setAdapter(getListAdapter());
            }
            else
            {
                refreshAdapter(adapter);
                // Returns the list to its first item after any header once the refreshed data is
                // in place.
                mListView.setSelectionAfterHeaderView();
            }

            setTopBottomItemControllers();

            // Hides the empty view, if one exists, and shows the list.
            showEmptyView(mEmptyTextView, mListView, false);
        }
    }

    protected ImageView getMoreItemImageView() {
        return  null;
    }
    protected void setMoreItemImageVisibility(int visibility) {

    }

    protected void setTopBottomItemControllers() {

    }

    protected ListView getListView()
    {
        ListView listView = new ListView(mContext);
        // An opaque fill with no background image uses the fill color as the cache hint. A
        // background image or alpha fill uses a transparent hint, so scrolling does not paint a
        // solid color over the background.
        if (block.getBackgroundImage() == null && !block.hasAlphaFillColor())
        {
            listView.setCacheColorHint(block.getFillColor());
        }
        else
        {
            listView.setCacheColorHint(Color.TRANSPARENT);
        }
        return listView;
    }

    protected TextView getEmptyResultsView(AppViewControllerActivity context, Block block, FontSpec fontSpec, String emptyResultsText)
    {
        TextView textView = new TextView(context);
        setLayoutBackground(context, textView, block);
        if (emptyResultsText != null)
        {
            textView.setText(emptyResultsText);
        }
        if (fontSpec != null)
        {
            textView.setTextSize(fontSpec.getPointSize());
            textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
            // A font color of 0 is replaced with white.
            textView.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
        }
        else
        {
            // if there's no font defined, just use the defaults
            textView.setTextAppearance(context, R.style.Theme_ListBlockDefault);
        }

        return textView;
    }

    @Override
    protected void showBusyView(boolean show)
    {
        // While busy, both the empty view and the list are hidden; hiding the busy view does not
        // show them again, which is left to the next refreshView.
        if (show)
        {
            if (mEmptyTextView != null)
            {
                mEmptyTextView.setVisibility(View.GONE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
        super.showBusyView(show);
    }

    protected void showEmptyView(TextView emptyView, ListView list, boolean show)
    {
        // show true makes the empty view VISIBLE and the list GONE, and false does the reverse;
        // null views are skipped.
        int emptyVisibility = View.VISIBLE;
        int listVisibility = View.GONE;
        if (!show)
        {
            emptyVisibility = View.GONE;
            listVisibility = View.VISIBLE;
        }
        if (emptyView != null)
        {
            emptyView.setVisibility(emptyVisibility);
        }
        if (list != null) {
            list.setVisibility(listVisibility);
        }
    }
}
