/*
 * Shows a live chat feed for a block by polling a chat server for comments as XML and listing them
 * in a ListView. onResume starts a Timer that calls refreshTimerFired every five seconds, and that
 * method starts a URLRequest built by getChatUrl unless one is already pending. finishWithData,
 * finishWithFile and failedWithError each clear mRequest so the next tick can poll again. New
 * comments are parsed from the XML and added on the UI thread through ChatDisplayAdapter, which
 * keeps at most mMaxComments rows. The adapter is backed by mComments, so the last item there
 * supplies the after= ID for the next poll, and both sides lock on that list; onPause stops the
 * timer and cancels any request.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ChatDisplayBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;
import com.veldato.oxygen.oxygenlive.util.ChatComment;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatDisplayController extends BlockViewController implements URLRequestDelegate {

    private static final String CLASS_TAG = ChatDisplayController.class.getSimpleName();

    private Activity mContext;
    private ListView mListView;
    /**
     * Created in onResume and discarded in onPause, because a cancelled Timer cannot schedule
     * tasks again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Non-null while a poll is in flight; refreshTimerFired checks it so that requests do not
     * overlap.
     */
    private URLRequest mRequest;
    /**
     * Backing list of the adapter, ordered oldest to newest, so the last entry is the newest
     * comment shown.
     */
    private ArrayList<ChatComment> mComments = new ArrayList<ChatComment>();
    /**
     * Read once when the controller is built; used both as the max= query parameter and as the
     * adapter's row cap.
     */
    private int mMaxComments = getBlock().getMaximumComments();

    public ChatDisplayController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return ChatDisplayBlock.class;
    }

    @Override
    public ChatDisplayBlock getBlock() {
        return (ChatDisplayBlock)block;
    }

    @Override
    public void onResume() {

        if(mTimer == null) mTimer = new Timer();

        if(mTimerTask == null) {

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    refreshTimerFired();
                }
            };

            // The first tick comes after five seconds and then one every five seconds, on the
            // Timer's own background thread.
            mTimer.schedule(mTimerTask, 5000, 5000);

            // Polls at once instead of waiting for the first tick, but only when a new task was
            // just created and hasAllQueryResults returns true.
            if(hasAllQueryResults()) {
                requestComments();
            }
        }
    }

    @Override
    public void onPause() {

        // Setting the task and timer to null lets the next onResume build fresh ones.
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Cancels any in-flight poll so no result is handled while paused.
        if(mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        // start listening for this view
        context.addCallbackController(this);

        // Kept so that finishWithData can post to the UI thread with runOnUiThread and setFontSpec
        // can apply the default text style.
        mContext = context;

        // inflate the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.chat_display, null);
        setLayoutBackground(context, layout, block);

        // find the list view
        mListView = (ListView)layout.findViewById(R.id.chatDisplayList);

        // setup the list view
        ChatDisplayAdapter adapter = new ChatDisplayAdapter(context, R.layout.chat_display_row, mComments);
        // The adapter wraps mComments directly, so its add and remove calls change that same list.
        mListView.setAdapter(adapter);

        // UI tweak. If there is no background image, use the fill color as the list's cache color hint
        if(block.getBackgroundImage() == null)
            mListView.setCacheColorHint(block.getFillColor());

        return layout;
    }

    @Override
    public void refreshView() {
        // nothing to do here
    }

    private String getChatUrl() {

        // determine which chat server to use
        String host = "chat.vendor.example";
        // Ad hoc builds use the staging host. A oxygenlive.chat.url system property replaces
        // either host, including the scheme.
        if(AppResource.getInstance().isAdHocBuild()) {
            host = "chat.staging.vendor.example";
        }

        // cache locals
        ChatDisplayBlock block = getBlock();

        // get the url
        String url = String.format("%s/comments/show/%s/%s/%s.xml?max=%d", System.getProperty("oxygenlive.chat.url", "http://" + host), AppResource.getInstance().getAppID(),
                block.getEventCode(), block.getChatType().toLowerCase(), mMaxComments);

        // add in the last comment ID
        synchronized (mComments) {
            // When comments exist, after= carries the newest comment's item ID; the first poll,
            // with an empty list, leaves it out.
            if(mComments.size() > 0) {
                ChatComment comment = mComments.get(mComments.size() - 1);
                url = url.concat(String.format("&after=%s", comment.getItemID()));
            }
        }

        // log if necessary
        if(LogMgr.isLoggable(Log.INFO))
            LogMgr.info(CLASS_TAG, "URL = " + url);

        // The result has the form base/comments/show/appID/eventCode/chattype.xml?max=N,
        // optionally followed by &after=ID, with the chat type lowercased.
        return url;
    }

    /**
     * Runs on the Timer thread. A tick is skipped while mRequest is non-null, so at most one poll
     * is outstanding.
     */
    protected void refreshTimerFired() {
        // kick off the request
        if(mRequest == null) {
            requestComments();
        }
    }

    private void requestComments() {
        // mRequest is assigned before start, and each completion callback sets it back to null.
        mRequest = new URLRequest(getChatUrl());
        mRequest.start(this);
    }

    @Override
    public void failedWithError(String error) {
        // An error only clears the pending request; the next tick retries with a URL built the
        // same way.
        mRequest = null;
    }

    @Override
    public void finishWithData(final StringBuilder data) {

        // Cleared first so that the next tick can poll even when this response adds nothing.
        mRequest = null;

        final XmlDocument document = new XmlDocument(data.toString());
        if(document != null) {

            // XPath count of comment elements. When it is zero, the response is ignored and the
            // list stays unchanged.
            final int count = document.getIntForXPath("count(/event_stream/comment)");

            if(count != 0) {

                // get the server's 'now' reference time
                final long refInterval = Util.zeroLongIfNotValid(document.getStringForXPath("/event_stream/@now"));

                // this happens on the UI thread
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Locks the list so getChatUrl, running on the Timer thread, never reads
                        // it in the middle of an update.
                        synchronized (mComments) {
                        // prepare the existing comments with the new time values
                        for (ChatComment comment : mComments) {
                            // Moves each comment onto the new server time: its interval grows by
                            // how far "now" moved since its last reference. For example, an
                            // interval of 30 with reference 1000 and a new now of 1010 becomes 40,
                            // with reference 1010.
                            comment.setTimeIntervalInSeconds(comment.getTimeIntervalInSeconds() + refInterval - comment.getReferenceTimeIntervalInSeconds());
                            comment.setReferenceTimeIntervalInSeconds(refInterval);
                        }

                        // cache locals
                        ChatDisplayAdapter adapter = (ChatDisplayAdapter)mListView.getAdapter();
                        String commentPath;

                        // add the contents into the query results
                        for (int i = 1; i <= count; i++) {

                            // build the path to the comment results
                            commentPath = String.format("/event_stream/comment[%d]", i);

                            // XPath positions start at 1, so i runs from 1 to count; comments are
                            // appended in document order, each built with the server's now.
                            ChatComment comment = new ChatComment(document, commentPath, refInterval);
                            adapter.add(comment);
                        }

                        // update list and set to bottom
                        adapter.notifyDataSetChanged();
                        // Selecting at getCount(), one past the last index, scrolls the list to
                        // its newest row.
                        mListView.setSelection(mListView.getCount());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void finishWithFile(String filename) {
        // Only clears the pending request; a file result adds no comments here.
        mRequest = null;
    }

    /**
     * Row adapter for chat comments. It caches the block's image width and font specs at
     * construction so getView does not look them up for each row.
     */
    protected class ChatDisplayAdapter extends ArrayAdapter<ChatComment> {

        private LayoutInflater mInflater;
        private FontSpec mTitleFontSpec;
        private FontSpec mCommentFontSpec;
        private int mImageWidth;

        protected class ViewHolder {
            ESImageView imageView;
            TextView titleText;
            TextView commentText;
        }

        public ChatDisplayAdapter(Context context, int textViewResourceId, ArrayList<ChatComment> comments) {
            super(context, textViewResourceId, comments);
            mInflater = LayoutInflater.from(context);

            // cache locals
            ChatDisplayBlock block = getBlock();

            mImageWidth = block.getImageWidth();
            mTitleFontSpec = block.getTitleFontSpec();
            mCommentFontSpec = block.getCommentFontSpec();
        }

        @Override
        public void add(ChatComment object) {
            // Adds the comment, then drops the oldest row when over the cap. For example, with a
            // cap of 50, adding the 51st comment removes item 0 and keeps 50.
            super.add(object);

            // check to see if we should remove an item
            if(getCount() > mMaxComments) {
                remove(getItem(0));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Builds and styles a row only when no recycled view is given. Recycled rows keep
            // their image size and fonts, find their child views through the ViewHolder in their
            // tag, and only get new content below.
            if(convertView == null) {

                convertView = mInflater.inflate(R.layout.chat_display_row, null);

                holder = new ViewHolder();
                holder.imageView = (ESImageView)convertView.findViewById(R.id.chat_display_row_imageview);
                holder.titleText = (TextView)convertView.findViewById(R.id.chat_display_row_title);
                holder.commentText = (TextView)convertView.findViewById(R.id.chat_display_row_comment);

                // configure the image view
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // The avatar is drawn square, with mImageWidth on each side.
                params.width = mImageWidth;
                params.height = mImageWidth;

                holder.imageView.setCustomWidth(mImageWidth);
                holder.imageView.setCustomHeight(mImageWidth);

                // configure the font specs
                setFontSpec(mTitleFontSpec, holder.titleText);
                setFontSpec(mCommentFontSpec, holder.commentText);

                // set the holder into the convertview
                convertView.setTag(holder);

            } else {
                // otherwise get the held views
                holder = (ViewHolder)convertView.getTag();
            }

            // get the view object and update
            ChatComment chatComment = getItem(position);
            holder.titleText.setText(chatComment.getAuthor());
            holder.commentText.setText(chatComment.getText());

            // show the image
            final String avatar = chatComment.getAvatar();
            // An empty avatar path sets the image view to level 2 instead of loading an image.
            if(avatar.length() > 0) {
                holder.imageView.setImagePathAndDisplay(avatar, "scale", null);
            } else {
                holder.imageView.setLevel(2);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected or clicked, so the list only displays comments.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Applies size, typeface, style and color from the spec, where a color of 0 means white;
         * without a spec, it falls back to the default list text style.
         */
        private void setFontSpec(FontSpec fontSpec, TextView label) {

            if(fontSpec != null) {
                label.setTextSize(fontSpec.getPointSize());
                label.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
                label.setTextColor((fontSpec.getColor() == 0) ? Color.WHITE : fontSpec.getColor());
            }
            else {
                label.setTextAppearance(mContext, R.style.Theme_ListBlockDefault);
            }
        }
    }
}
