/*
 * Posts a user's chat comment to a remote commenting API and reports the outcome on the hosting
 * screen. getViewLayout inflates the layout and wires the text box so that a send action, Enter or
 * D-pad center calls sendComment. sendComment builds a UTF-8 form POST from the typed text and the
 * block's asset, show and user ids, and runs it on a new thread. ChatRequestDelegate gets the
 * reply on that thread, reads the status from the XML, and moves to the UI thread to hide the busy
 * layer and then either fire the block's "done" event or show an error dialog. getViewLayout must
 * run before refreshView, sendComment or any callback, because it sets mContext and mEditText.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.NBCChatCommentBlock;
import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Controller for a display layer for commenting inside a chat viewer.
 */
public class NBCChatCommentController extends BlockViewController
{
    // Class constants------------------------------------------------------------

    /** The commenting API URL. */
    private final String CommentUrl = System.getProperty("oxygenlive.broadcaster.url", "https://www.broadcaster.example") + "/app/api/sn/comment/";

    /** The XML template for the sign in user tag. */
    private static final String TagXmlFormat = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
    "<systemTag><person><personUUID>%s</personUUID></person><tags><tag><classifier>siteId</classifier>" +
    "<tagText>%s</tagText><type>SYSTEM</type></tag></tags></systemTag>";

    /** The commenting API response status XML path. */
    private static final String CommentStatusPath = "/Nbcu_Api_Sn_Comment_AddComment/addComment/status";

    /** The commenting API response message XML path. */
    private static final String CommentMsgPath = "/Nbcu_Api_Sn_Comment_AddComment/addComment/msg";

    /** Comment network error message. */
    private static final String CommentNetworkErrorMsg = 
        "Post comment failed.  Please check your nework connection and try again.";

    /** Unknown error message. */
    private static final String CommentUnknownErrorMsg = "An unknown error occurred.";

    /** Class name for logging. */
    private static final String CLASS_TAG = NBCChatCommentController.class.getSimpleName();

    // Instance member variables--------------------------------------------------

    /** Delegate for handling the comment URL response. */
    protected ChatRequestDelegate chatRequestDelegate;

    /** Activity hosting this controller. */
    private Activity mContext;

    /** Comment edit text. */
    private EditText mEditText;

    // Instance creation and destruction------------------------------------------

    /**
     * Creates an {@code NBCChatCommentController} with the given block.
     *
     * @param block the block to use
     */
    public NBCChatCommentController(Block block)
    {
        super(block);
    }

    /**
     * @see BlockViewController#getBlockClass()
     */
    @Override
    public Class getBlockClass()
    {
        return NBCChatCommentBlock.class;
    }

    /**
     * @see BlockViewController#getBlock()
     */
    @Override
    public NBCChatCommentBlock getBlock()
    {
        return (NBCChatCommentBlock) block;
    }

    /**
     * @see BlockViewController#getViewLayout(AppViewControllerActivity)
     */
    @Override
    public View getViewLayout(AppViewControllerActivity context)
    {
        // Kept so that the request delegate can post UI work back to this activity from its worker
        // thread.
        mContext = context;

        View layout = LayoutInflater.from(context).inflate(R.layout.nbc_chat_comment, null);
        setLayoutBackground(context, layout, block);
        // The busy layer found here is shown by showBusy while a request is pending and hidden
        // again by hideBusy on every delegate outcome.
        mBusyView = layout.findViewById(R.id.loading_layer);
        mEditText = (EditText) layout.findViewById(R.id.chatCommentEditText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event)
            {
                // Only the soft keyboard's send action posts; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View textBox, int keyCode, KeyEvent event)
            {
                boolean result = false;
                // Hardware Enter and D-pad center also post, and returning true consumes the key
                // so it is not inserted as text.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                {
                    sendComment();
                    result = true;
                }
                return result;
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View textBox, boolean hasFocus)
            {
                // The soft keyboard is hidden whenever the box loses focus.
                if (!hasFocus)
                {
                    Util.dismissKeyboard(textBox);
                }
            }
        });
        return layout;
    }

    @Override
    public void refreshView()
    {
        // The keyboard is forced up only when the block asks for it and the device has no physical
        // keyboard, which makes the on-screen one unnecessary.
        if (getBlock().showsKeyboard() && !AppResource.getInstance().hasPhysicalKeyboard())
        {
            mEditText.requestFocus();
            mEditText.requestFocusFromTouch();
            Util.showKeyboard(mEditText);
        }
    }

    // Instance methods-----------------------------------------------------------

    /**
     * Execute the comment request.
     */
    private void sendComment()
    {
        String comment = mEditText.getText().toString();
        // An empty box posts nothing and leaves the busy layer hidden.
        if (comment.length() != 0)
        {
            showBusy();
            NBCChatCommentBlock block = getBlock();
            // The comment type is upper-cased first, so a type of "video" with asset id "42" gives
            // a unique key of "VIDEO-42" and a content type of "SS_VIDEO".
            String commentType = block.getCommentType().toUpperCase();
            String showId = block.getShowID();
            // The endpoint's base comes from the system property read in CommentUrl, so it can be
            // changed without editing this code.
            HttpPost postMethod = new HttpPost(CommentUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
            nameValuePairs.add(new BasicNameValuePair("method", "addComment"));
            nameValuePairs.add(new BasicNameValuePair("contentSSUniqueKey", 
                    String.format("%s-%s", commentType, block.getAssetID())));
            nameValuePairs.add(new BasicNameValuePair("contentID", ""));
            nameValuePairs.add(new BasicNameValuePair("contentURL", ""));
            nameValuePairs.add(new BasicNameValuePair("contentType", 
                    String.format("SS_%s", commentType.toUpperCase())));
            nameValuePairs.add(new BasicNameValuePair("commentText", comment));
            nameValuePairs.add(new BasicNameValuePair("siteId", showId));
            // The XML template's two placeholders take the user id as the person id and then the
            // show id as the siteId tag, in that order.
            nameValuePairs.add(new BasicNameValuePair("tagXml", 
                    String.format(TagXmlFormat, block.getUserID(), showId)));
            nameValuePairs.add(new BasicNameValuePair("siteName", "broadcaster.example"));
            nameValuePairs.add(new BasicNameValuePair("siteDomainName", "my.broadcaster.example"));
            try
            {
                // Form values are encoded as UTF-8, so any character typed in the comment is sent
                // as it is.
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                final URLRequest request = new URLRequest(postMethod);
                // The request runs on its own thread so the network call does not block the UI;
                // its results come back to the delegate on that same thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // The delegate is created on the first send and reused by every later one.
                        if (chatRequestDelegate == null)
                        {
                            chatRequestDelegate = new ChatRequestDelegate();
                        }
                        request.start(chatRequestDelegate);
                    }
                }.start();
            }
            catch (UnsupportedEncodingException e)
            {
                // If the encoding is refused, the failure is only logged and no request is
                // started.
                LogMgr.warn(CLASS_TAG, e);
            }
        }
    }

    /**
     * Shows the busy layer.
     */
    private void showBusy()
    {
        // Disabling the box and making it unfocusable stops a second comment from being sent while
        // the first is pending.
        mBusyView.setVisibility(View.VISIBLE);
        mEditText.setEnabled(false);
        mEditText.setFocusable(false);
    }

    /**
     * Hides the busy layer.
     */
    private void hideBusy()
    {
        // setFocusableInTouchMode(true) makes the box focusable again, undoing showBusy's
        // setFocusable(false).
        mBusyView.setVisibility(View.GONE);
        mEditText.setEnabled(true);
        mEditText.setFocusableInTouchMode(true);
    }

    /**
     * Logs the details of a failed comment.
     */
    private void writeErrorLog()
    {
        // Logs the block's ids instead of the comment text, so a failure can be matched to its
        // asset, user and show.
        NBCChatCommentBlock block = getBlock();
        LogMgr.warn(CLASS_TAG, String.format(
                "Failed to comment: [Asset Id: %s] [Comment Type: %s] [UserId: %s] [ShowID: %s]", 
                block.getAssetID(), block.getCommentType(), block.getUserID(), block.getShowID()));
    }

    // Other classes--------------------------------------------------------------

    /**
     * Implementation of {@link URLRequestDelegate} methods for chat requests.
     */
    protected class ChatRequestDelegate implements URLRequestDelegate
    {
        // URLRequestDelegate methods-------------------------------------------------

        /**
         * @see URLRequestDelegate#failedWithError(String)
         */
        @Override
        public void failedWithError(final String error)
        {
            // Runs on the request thread: logging happens here, and every view change is moved to
            // the UI thread with runOnUiThread, because Android views may only be touched on that
            // thread.
            writeErrorLog();
            mContext.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideBusy();
                    // The network-failure dialog is built without buttons, unlike the dialog for
                    // an error that the server reports.
                    Util.showDialog(mContext, 1000, 
                            new AlertDialog.Builder(mContext)
                    .setMessage(CommentNetworkErrorMsg).create());
                }
            });
        }

        /**
         * On success, fires this block's done event. Otherwise logs the
         * failure and shows the response's error message.
         * 
         * @see URLRequestDelegate#finishWithData(StringBuilder)
         */
        @Override
        public void finishWithData(StringBuilder data)
        {
            // Parsing happens on the request thread, and only the resulting message is captured by
            // the UI runnables.
            XmlDocument document = new XmlDocument(data.toString());
            final String errorMsg = getErrorMsgFromDocument(document);
            // A null message means the status was "1"; the busy layer is then hidden and the
            // block's "done" event fires on the UI thread.
            if (errorMsg == null)
            {
                mContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideBusy();
                        block.handleEvent(mContext, "done");
                    }
                });
            }
            else
            {
                writeErrorLog();
                mContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideBusy();
                        // A failed status with the message "Comment too long" shows that text,
                        // while an empty message shows the generic unknown-error text instead.
                        Util.showDialog(mContext, 1000,
                                new AlertDialog.Builder(mContext)
                                .setPositiveButton(R.string.alert_dialog_ok, null)
                                .setMessage(errorMsg.length() > 0 ? errorMsg : CommentUnknownErrorMsg)
                                .create());
                    }
                });
            }
        }

        /**
         * Only text responses are handled, so a file result is ignored and leaves the busy layer
         * as it is.
         */
        @Override
        public void finishWithFile(String path)
        {
            // Not used.
        }

        // ChatRequestDelegate methods---------------------------------------------

        /**
         * Returns the specified document's error message, or {@code null}
         * if the comment was posted successfully.
         *
         * @return the error message or null
         */
        private String getErrorMsgFromDocument(XmlDocument document)
        {
            // Success means exactly the status string "1"; any other value counts as failure, and
            // only then is the message path read.
            boolean success = "1".equals(document.getStringForXPath(CommentStatusPath));
            return success ? null : document.getStringForXPath(CommentMsgPath);
        }
    }
}
