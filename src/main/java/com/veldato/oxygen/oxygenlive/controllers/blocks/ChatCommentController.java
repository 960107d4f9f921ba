/*
 * Shows a comment box that posts the typed text to a chat service and then runs the block's "done"
 * event. The IME send action and the Enter or D-pad centre keys all go through handleEvent. That
 * method ignores empty text, otherwise posts the comment on a background thread, stores it under
 * the block's comment key, clears the box and hides the keyboard. Focus changes show or hide the
 * soft keyboard, and refreshView can request focus when there is no physical keyboard.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ChatCommentBlock;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ChatCommentController extends BlockViewController {
	private static final String CLASS_TAG = ChatCommentController.class.getSimpleName();
	private EditText mEditText;
	private Activity mContext;

    public ChatCommentController(Block block){
		super(block);
	}

	public Class getBlockClass() {
		return ChatCommentBlock.class;
	}
	
	public ChatCommentBlock getBlock() {
		return (ChatCommentBlock) this.block;
	}
	
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		// The layout must contain chatCommentEditText; the other listeners and refreshView use it
		// through mEditText.
		FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.chat_comment, null);	
        setLayoutBackground(context,layout,block);
        mEditText = ((EditText) layout.findViewById(R.id.chatCommentEditText));
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
        		// Only the IME send action submits; other editor actions are left to the default
        		// handling.
        		if(actionId == EditorInfo.IME_ACTION_SEND)
        			return handleEvent(textBox);
        		else
        			return false;
        	}
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
	        	@Override
		        public boolean onKey(View textBox, int keyCode, KeyEvent keyEvent) {
			        // Keys other than Enter and D-pad centre pass through to normal editing.
			        if ((keyCode!=KeyEvent.KEYCODE_ENTER) && (keyCode!=KeyEvent.KEYCODE_DPAD_CENTER)) return false;
			        return handleEvent((TextView) textBox);
	        }
        });        
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	@Override
        	public void onFocusChange(View textBox, boolean hasFocus) {
        		// Losing focus hides the soft keyboard and gaining focus shows it.
        		if(!hasFocus) {
        			Util.dismissKeyboard(textBox);
        		}
        		else {
           			Util.showKeyboard(textBox);
        		}
        	}
        });
		return layout;
	}
	
	public void refreshView() {
		// Needs getViewLayout to have run first; taking focus fires the focus listener, which
		// shows the keyboard.
		if(getBlock().showsKeyboard() && !AppResource.getInstance().hasPhysicalKeyboard()){
			mEditText.requestFocus();
			mEditText.requestFocusFromTouch();
		}
	}
	
	/**
	 * Private methods.
	 */
    private void sendComment(String comment) {
    	// Sends the comment, the block's user name and its picture as a UTF-8 URL-encoded form
    	// post.
    	HttpPost postMethod = new HttpPost(getCommentUrl());
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("comment", comment));
        nameValuePairs.add(new BasicNameValuePair("author_name", getBlock().getUserName()));
        nameValuePairs.add(new BasicNameValuePair("avatar", getBlock().getPicture()));

        try {
        	postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        	final URLRequest request = new URLRequest(postMethod); 
        	// The request runs on a new thread so that the network call stays off the UI thread;
        	// its result is not used.
        	new Thread(){ 
        		public void run(){ 
        			request.start(null); 
        		}
        	}.start();
        }
        catch(UnsupportedEncodingException e) {
        	// If the encoding fails, the comment is only logged and never sent.
        	LogMgr.warn(CLASS_TAG, e);
        }
    }
    
    private String getCommentUrl() {
    	String host = "chat.vendor.example";
    	if (AppResource.getInstance().isAdHocBuild()) {
    		host = "chat.staging.vendor.example";
    	}  
    	
        StringBuilder builder = new StringBuilder();
        // A system property can replace the scheme and host. Example: with app ID "42" and event
        // code "live1", the path appended is "/comments/create/42/live1/guest.xml".
        builder.append(System.getProperty("oxygenlive.chat.url", "http://" + host));
        builder.append("/comments/create/");
        builder.append(AppResource.getInstance().getAppID()); // client
        builder.append("/");
        builder.append(getBlock().getEventCode());
        builder.append("/guest.xml");

        return builder.toString();
    }
    
    private boolean handleEvent(TextView textView) {
    	boolean consumeEvent = true;
		// Line breaks are stripped, so text made only of newlines counts as empty.
		String comment = textView.getText().toString().replace("\n", "");
		// Empty text does nothing and returns true; after a send the method returns false.
		if(comment.length() != 0) {
			consumeEvent = false;
			sendComment(comment);
			String key = getBlock().getCommentKey();
			// The comment is also stored in the dictionary under the block's key, unless that key
			// is empty.
			if(key.length() != 0) {
				DictMgr.getInstance().setDictValue(key, comment);
			}
			textView.setText("");
			Util.dismissKeyboard(textView);
	    	// Run block events
			mContext.runOnUiThread(
				new Runnable() {
					public void run() {
						getBlock().handleEvent(mContext, "done");
					}
				}
			);
		}
		return consumeEvent;
    }
  
}
