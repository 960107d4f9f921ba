package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.NBCLoginBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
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

/**
 * Controller that manages a login block.
 */
public class NBCLoginController extends BlockViewController
{
    // Class constants------------------------------------------------------------

    /** Login API URL. */
    private final String LoginUrl = System.getProperty("oxygenlive.broadcaster.url", "https://www.broadcaster.example") + "/app/api/sn/account/";

    /** Login API response status XML path. */
    private static final String LoginStatusPath = "/Nbcu_Api_Sn_Account_Login/login/status";

    /** Login API response message XML path. */
    private static final String LoginMsgPath = "/Nbcu_Api_Sn_Account_Login/login/msg";

    /** Login API response token XML path. */
    private static final String LoginTokenPath = "/Nbcu_Api_Sn_Account_Login/login/uuid";

    /** Login network error message. */
    private static final String LoginNetworkErrorMsg = 
        "Login failed.  Please check your nework connection and try again.";

    /** Unknown error message. */
    private static final String LoginUnknownErrorMsg = "An unknown error occurred.";

    /** Class name for logging. */
    private static final String CLASS_TAG = NBCLoginController.class.getSimpleName();

    // Instance member variables--------------------------------------------------

    /** Delegate for handling the login URL response. */
    protected LoginDelegate loginRequestDelegate;

    /** Activity hosting this controller. */
    private AppViewControllerActivity mContext;

    /** View for the scrim layer when busy. */
    private View mBusyView;

    /** Email text box. */
    private EditText mEmail;

    /** Login request. */
    private URLRequest mRequest;

    /** Password text box. */
    private EditText mPwd;

    /** Key listener for the login text boxes. */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View textBox, int keyCode, KeyEvent event)
        {
            boolean handled;
            // The key is consumed only when login actually starts a request. With a blank field
            // the key is passed on.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                handled = login();
            }
            else
            {
                handled = false;
            }
            return handled;
        }
    };

    /** Editor action listener for the login text boxes. */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event)
        {
            boolean handled;
            // Only the IME "go" action triggers a login. Other actions are left to the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_GO)
            {
                handled = login();
            }
            else
            {
                handled = false;
            }
            return handled;
        }
    };

    /**
     * Font for the prompts.
     */
    private FontSpec mPromptFontSpec;

    // Instance creation and destruction------------------------------------------

    /**
     * Creates an {@code NBCLoginController} with the given block.
     *
     * @param block the block to use
     */
    public NBCLoginController(Block block)
    {
        super(block);
        // The constructor argument is cast directly, so it must be an NBCLoginBlock.
        mPromptFontSpec = ((NBCLoginBlock)block).getPromptFontSpec();
    }

    /**
     * @see BlockViewController#getBlockClass()
     */
    @Override
    public Class getBlockClass()
    {
        return NBCLoginBlock.class;
    }

    /**
     * @see BlockViewController#getBlock()
     */
    @Override
    public NBCLoginBlock getBlock()
    {
        return (NBCLoginBlock) block;
    }

    /**
     * @see BlockViewController#getViewLayout(AppViewControllerActivity)
     */
    @Override
    public View getViewLayout(AppViewControllerActivity context)
    {
        // mContext must be set before setFont runs, because the fallback text appearance uses it.
        mContext = context;

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.nbc_login, null);
        setLayoutBackground(context, layout, block);
        setFont((TextView)layout.findViewById(R.id.TextView01));
        setFont((TextView)layout.findViewById(R.id.TextView02));
        mEmail = (EditText) layout.findViewById(R.id.EditText01);
        setListeners(mEmail);
        mPwd = (EditText) layout.findViewById(R.id.EditText02);
        setListeners(mPwd);
        mBusyView = layout.findViewById(R.id.loading_layer);
        return layout;
    }

    /**
     * @see BlockViewController#refreshView()
     */
    @Override
    public void refreshView() { }

    // Instance methods-----------------------------------------------------------

    /**
     * Shows the busy layer.
     */
    private void showBusy()
    {
        mBusyView.setVisibility(View.VISIBLE);
        mEmail.setEnabled(false);
        mPwd.setEnabled(false);
        mEmail.setFocusable(false);
        mPwd.setFocusable(false);
    }

    /**
     * Hides the busy layer.
     */
    private void hideBusy()
    {
        mBusyView.setVisibility(View.GONE);
        mEmail.setEnabled(true);
        mPwd.setEnabled(true);
        mEmail.setFocusableInTouchMode(true);
        mPwd.setFocusableInTouchMode(true);        
    }

    /**
     * Initiates a login request.
     *
     * @return true if a login request was initiated, false if the fields were blank
     */
    private boolean login()
    {
        // Both keyboards are dismissed even when a field is blank and no request is made.
        Util.dismissKeyboard(mEmail);
        Util.dismissKeyboard(mPwd);
        String email = mEmail.getText().toString();
        String pwd = mPwd.getText().toString();
        // Both fields must be non-empty. Otherwise nothing is sent and false is returned.
        if (email.length() != 0 && pwd.length() != 0)
        {
            showBusy();
            HttpPost postMethod = new HttpPost(LoginUrl);
            // The capacity matches the four pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("method", "login"));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", pwd));
            nameValuePairs.add(new BasicNameValuePair("remember", "0"));
            try
            {
                // Encoded in UTF-8, as the comments are, so any typed character is sent as it is.
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // The request is kept in a field. The thread reads mRequest when it runs, and both
                // delegate callbacks set it back to null.
                mRequest = new URLRequest(postMethod);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        if (loginRequestDelegate == null)
                        {
                            loginRequestDelegate = new LoginDelegate();
                        }
                        mRequest.start(loginRequestDelegate);
                    }
                }.start();
            }
            catch (UnsupportedEncodingException e)
            {
                LogMgr.warn(CLASS_TAG, e);
            }
            // True is returned whenever both fields were filled, whatever the outcome of building
            // the entity.
            return true;
        }
        return false;
    }

    /**
     * Registers the specified text box's event listeners.
     */
    private void setListeners(EditText textBox)
    {
        textBox.setOnKeyListener(onKeyListener);
        textBox.setOnEditorActionListener(onEditorActionListener);
    }
    
    /**
     * Sets the specified text box's font.
     *
     * @param textView the text box 
     */
    private void setFont(TextView textView)
    {
        if (mPromptFontSpec != null)
        {
            // Set text attributes
            textView.setTextSize(mPromptFontSpec.getPointSize());
            textView.setTypeface(mPromptFontSpec.getTypeface(), mPromptFontSpec.getStyle());
            // A colour of 0 is taken to mean no colour was given, and white is used instead.
            textView.setTextColor(mPromptFontSpec.getColor() == 0 ? 
                    Color.WHITE : mPromptFontSpec.getColor());
        }	        
        else
        {
            // Use default theme text appearance
            textView.setTextAppearance(mContext, R.style.Theme_TitleBarTitleTextAppearance);
        }
    }

    // Other classes--------------------------------------------------------------

    /**
     * Implementation of {@link URLRequestDelegate} methods for login requests.
     */
    protected class LoginDelegate implements URLRequestDelegate
    {
        // URLRequestDelegate methods-------------------------------------------------

        /**
         * @see URLRequestDelegate#failedWithError(String)
         */
        @Override
        public void failedWithError(String error)
        {
            // The request reference is cleared on both outcomes.
            mRequest = null;
            mContext.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideBusy();
                    Util.showDialog(mContext, 1000, 
                            new AlertDialog.Builder(mContext)
                    .setMessage(LoginNetworkErrorMsg).create());
                }
            });
        }

        /**
         * If negative response, shows the response's error message.
         * Otherwise sets the login token and calls this block's event handler.
         * 
         * @see URLRequestDelegate#finishWithData(StringBuilder)
         */
        @Override
        public void finishWithData(StringBuilder data)
        {
            mRequest = null;
            XmlDocument document = new XmlDocument(data.toString());
            final String loginToken = getLoginTokenFromDocument(document);
            // A null token means the status was not "1", so the server's message is shown instead.
            if (loginToken == null)
            {
                final String msg = document.getStringForXPath(LoginMsgPath);
                mContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideBusy();
                        Util.showDialog(mContext, 1000,
                                new AlertDialog.Builder(mContext)
                                .setPositiveButton(R.string.alert_dialog_ok, null)
                                .setMessage(msg.length() > 0 ? msg : LoginUnknownErrorMsg)
                                .create());
                    }
                });
            }
            else
            {
                // The token is stored before the "done" event is posted, so the event's handling
                // can read it from the dictionary.
                DictMgr.getInstance().setDictValue(getBlock().getTokenKey(), loginToken);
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
        }

        @Override
        public void finishWithFile(String path)
        {
            // Not used.
        }

        // LoginDelegate methods---------------------------------------------

        /**
         * Returns the specified document's login token, or {@code null}
         * if the login failed.
         *
         * @return the login token or null
         */
        private String getLoginTokenFromDocument(XmlDocument document)
        {
            // The token is read only when the status text is exactly "1". Any other status gives
            // null, which the caller treats as a failed login.
            boolean success = "1".equals(document.getStringForXPath(LoginStatusPath));
            return success ? document.getStringForXPath(LoginTokenPath) : null;
        }
    }
}
