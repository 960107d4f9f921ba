/*
 * Singleton that logs the user in to Facebook and publishes link stories to their wall, either
 * through the stream.publish dialog or silently as a Graph API POST on a background thread. The
 * dialog flows are asynchronous and tied together by mPendingAction and mPendingStory: authorize
 * calls LoginDialogListener.onComplete, which calls requestUserInfo to fetch name and picture;
 * that then either opens the publish dialog, whose StreamDialogListener reports the outcome, or
 * finishes a login. finishWithSuccess and finishWithFailure reset the pending action to None and
 * raise a named view event through AppResource, so a new login or dialog publish is refused while
 * one is in progress.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESPrivateData;
import com.veldato.oxygen.oxygenlive.reporting.ReportingMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FacebookMgr {

    private static final String CLASS_TAG = FacebookMgr.class.getSimpleName();
    private static final String NAME = "name";
    private static final String PICTURE = "picture";
    private static final String FIELDS = "fields";
    /**
     * Comma-joined "name,picture", sent as the fields parameter of the user info request; NAME and
     * PICTURE are also the keys read back from its response.
     */
    private static final String FIELDS_VALUES = NAME + "," + PICTURE;

    /**
     * Requested on every authorize call, for both login and publish.
     */
    private static final String[] PERMISSIONS =
            new String[] {"publish_stream", "read_stream", "offline_access"};

    public static final int REQUEST_CODE_FB_STORY_POST = 888;
    private static FacebookMgr mInstance;
    private Facebook mFacebook = new Facebook();
    private String mUserName;
    private String mUserPictureUrl;
    /**
     * Only one dialog-based flow runs at a time. It leaves None only in login or
     * publishStoryWithPrompt, and returns to None only in finishWithSuccess or finishWithFailure.
     */
    private FacebookMgrAction mPendingAction = FacebookMgrAction.None;
    /**
     * Story held across the asynchronous login so showPublishDialog and StreamDialogListener can
     * use it later; cleared when a publish finishes either way.
     */
    private FacebookStory mPendingStory;

    /**
     * The API key is checked on every call, so a missing key shows a warning and returns null even
     * if an instance already exists; callers must handle null.
     */
    public static FacebookMgr getInstance(Activity context) {
        if (Util.getESPrivateString(ESPrivateData.ESFacebookApiKey) == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle("Warning");
            alertBuilder.setMessage("A Facebook Applicaton ID must be specified");
            alertBuilder.create().show();
            return null;
        }

        if (mInstance == null)
            mInstance = new FacebookMgr();
        return mInstance;
    }

    private FacebookMgr() {
    }

    /**
     * Log in to Facebook if needed and show the stream.publish dialog for the story.
     * When isSilent is set, the story is posted directly without a dialog.
     *
     * @param context        Activity used for the login and publish dialogs
     * @param prompt         The message of the story
     * @param linkText       The label of the click-through link
     * @param linkUrl        URL the story links to
     * @param imageUrl       URL of the thumbnail to feature on the post
     * @param description    A description of the post
     * @param isSilent       Post without showing a dialog
     * @param reportingValue Value passed to share tracking
     */
    public void publishStoryWithPrompt(Activity context,
                                       String prompt,
                                       String linkText,
                                       String linkUrl,
                                       String imageUrl,
                                       String description,
                                       boolean isSilent, String reportingValue) {
        // The silent path never reads or sets mPendingAction, so it can run alongside a pending
        // login or publish.
        if (isSilent) {
            publishSilentStoryWithPrompt(
                    prompt, linkText, linkUrl, imageUrl, description, reportingValue);
            return;
        }


        // The running flow is left untouched; only this request is reported as a status update
        // failure.
        if (mPendingAction != FacebookMgrAction.None) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
            AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");
            return;
        }

        mPendingAction = FacebookMgrAction.Publish;
        mPendingStory = new FacebookStory();
        mPendingStory.mPrompt = prompt;
        mPendingStory.mLinkText = linkText;
        mPendingStory.mLinkUrl = linkUrl;
        mPendingStory.mImageUrl = imageUrl;
        mPendingStory.mDescription = description;
        mPendingStory.mReportingValue = reportingValue;

        // With a known user and a valid session the dialog opens at once. Otherwise authorize
        // runs, and because mPendingAction is already Publish, requestUserInfo opens the dialog
        // after login.
        if (mUserName != null && mFacebook.isSessionValid()) {
            showPublishDialog(context);
        }
        else {
            mFacebook.authorize(context, Util.getESPrivateString(ESPrivateData.ESFacebookApiKey), PERMISSIONS,
                    new LoginDialogListener(context));
        }
    }

    public void login(Activity context) {
        if (mPendingAction != FacebookMgrAction.None) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
            AppResource.getInstance().handleViewEventUsingHandler("facebookLoginFailure");
            return;
        }

        // Already logged in: success is reported without setting a pending action, so
        // finishWithSuccess is not involved.
        if (mUserName != null && mFacebook.isSessionValid())
            AppResource.getInstance().handleViewEventUsingHandler("facebookLoginSuccess");

        else {
            // Set before authorize so the listener callbacks route to the login events rather than
            // the publish ones.
            mPendingAction = FacebookMgrAction.Login;
            mFacebook.authorize(context, Util.getESPrivateString(ESPrivateData.ESFacebookApiKey), PERMISSIONS,
                    new LoginDialogListener(context));
        }
    }

    /**
     * Post the story to the signed in user's Facebook wall on a background thread, without
     * showing a dialog. Does nothing unless the Facebook session is valid.
     */
    public void publishSilentStoryWithPrompt(final String prompt,
                                             final String linkText,
                                             final String linkUrl,
                                             final String imageUrl,
                                             final String description, final String reportingValue) {
        // Without a valid session no login is attempted, nothing is posted and no share is logged.
        if (!mFacebook.isSessionValid()) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Facebook Silent not valid session/logged in yet");
            return;
        }

        // request performs a blocking network call, so it runs off the caller's thread; any
        // exception is only logged, and the caller gets no result.
        new Thread() {
            public void run() {
                FacebookStory story = new FacebookStory();
                story.mPrompt = prompt;
                story.mLinkText = linkText;
                story.mLinkUrl = linkUrl;
                story.mImageUrl = imageUrl;
                story.mDescription = description;

                try {
                    if (LogMgr.isLoggable(Log.INFO))
                        LogMgr.info(CLASS_TAG, "Facebook Silent Post");
                    mFacebook.request("me/feed", story.getGraphAPIBundle(), "POST");
                }
                catch (Exception e) {
                    LogMgr.warn(CLASS_TAG, e);
                }

            }
        }.start();
        // Logged straight after the thread starts, with an Unknown result, because the post's
        // outcome is never awaited; it is logged even if the post later fails.
        TrackingMgr.getInstance().logShare("facebook", reportingValue, ReportingMgr.ReportingLogResult.Unknown);

    }

    /**
     * Carries one story's fields and renders them in two shapes: a Graph API parameter bundle for
     * silent posts and an attachment JSON for the stream.publish dialog.
     */
    private class FacebookStory {
        private String mPrompt;
        private String mDescription;
        private String mLinkUrl;
        private String mImageUrl;
        private String mLinkText;
        private String mReportingValue;

        /**
         * Only non-empty fields are added. Link text and reporting value are not part of the Graph
         * bundle.
         */
        public Bundle getGraphAPIBundle() {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(mPrompt))
                bundle.putString("message", mPrompt);
            if (!TextUtils.isEmpty(mLinkUrl))
                bundle.putString("link", mLinkUrl);
            if (!TextUtils.isEmpty(mDescription))
                bundle.putString("description", mDescription);
            if (!TextUtils.isEmpty(mImageUrl))
                bundle.putString("picture", mImageUrl);
            return bundle;
        }

        public String getAttachment() {
            JSONStringer attachment = null;
            try {
                if (!TextUtils.isEmpty(mLinkUrl)) {
                    attachment = new JSONStringer();
                    attachment.object();
                    String linkText = (TextUtils.isEmpty(mLinkText)) ? mLinkUrl : mLinkText;
                    attachment.key("name")
                            .value(linkText)
                            .key("href")
                            .value(mLinkUrl);
                }

                if (!TextUtils.isEmpty(mDescription)) {
                    // The outer object is opened lazily by whichever section first has data, so it
                    // is begun exactly once however many fields are present.
                    if (attachment == null) {
                        attachment = new JSONStringer();
                        attachment.object();
                    }
                    attachment.key("description")
                            .value(mDescription);
                }

                if (!TextUtils.isEmpty(mImageUrl)) {
                    if (attachment == null) {
                        attachment = new JSONStringer();
                        attachment.object();
                    }

                    // The image clicks through to the story link when there is one, otherwise to
                    // the image itself.
                    String mediaLink = (TextUtils.isEmpty(mLinkUrl)) ? mImageUrl : mLinkUrl;
                    attachment.key("media")
                            .array()
                            .object()
                            .key("type")
                            .value("image")
                            .key("src")
                            .value(mImageUrl)
                            .key("href")
                            .value(mediaLink)
                            .endObject()
                            .endArray();
                }

                // Closed only if it was opened; with no link, description or image nothing was
                // begun.
                if (attachment != null)
                    attachment.endObject();
            } catch (JSONException e) {
                LogMgr.error(FacebookStory.class.getSimpleName(), e);
            }

            // no link, description or image means there is no attachment
            return attachment != null ? attachment.toString() : null;
        }
    }

    static private enum FacebookMgrAction {
        None,
        Login,
        Publish
    }

    /**
     * Receives the result of authorize and keeps the activity so later steps can show dialogs on
     * it.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {

        private Activity context;

        public LoginDialogListener(Activity context) {
            this.context = context;
        }

        @Override
        public void onComplete(Bundle values) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Logged In");

            // Login only yields a session; the user's name and picture are fetched next, and that
            // step decides whether to publish or finish.
            requestUserInfo(context);
        }

        @Override
        public void onFacebookError(FacebookError error) {
            // Error details are shown only in ad hoc builds. Every error path ends in
            // finishWithFailure so the pending action is cleared.
            if (AppResource.getInstance().isAdHocBuild()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle("Facebook Error");
                alertBuilder.setMessage("Error: " + error.getLocalizedMessage());
                alertBuilder.create().show();
            }
            finishWithFailure();
        }

        @Override
        public void onError(DialogError error) {
            if (AppResource.getInstance().isAdHocBuild()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle("Error");
                alertBuilder.setMessage("Error: " + error.getLocalizedMessage());
                alertBuilder.create().show();
            }
            finishWithFailure();
        }

        @Override
        public void onCancel() {
            finishWithFailure();
        }
    }


    /**
     * Requests "me" with fields=name,picture and stores both values. A missing key or bad response
     * throws and is turned into a failure of the pending action.
     */
    private void requestUserInfo(Activity context) {

        try {
            Bundle params = new Bundle();
            params.putString(FacebookMgr.FIELDS, FIELDS_VALUES);

            String response = mFacebook.request("me", params);
            JSONObject jsonResponse = new JSONObject(response);
            mUserName = jsonResponse.getString(NAME);
            mUserPictureUrl = jsonResponse.getString(PICTURE);

            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, String.format("got username %s picture %s", mUserName, mUserPictureUrl));

            // For a publish the pending action stays set until StreamDialogListener finishes it;
            // any other pending action finishes here as a login success.
            if (mPendingAction == FacebookMgrAction.Publish)
                showPublishDialog(context);
            else
                finishWithSuccess();

        } catch (Exception e) {
            LogMgr.warn(CLASS_TAG, e);
            finishWithFailure();
        }
    }

    /**
     * Requires mPendingStory to be set. The attachment may be null when the story has no link,
     * description or image.
     */
    private void showPublishDialog(Activity context) {
        Bundle bundle = new Bundle();
        bundle.putString("message", mPendingStory.mPrompt);
        bundle.putString("attachment", mPendingStory.getAttachment());
        mFacebook.dialog(context, "stream.publish", bundle, new StreamDialogListener());
    }

    private final class StreamDialogListener implements Facebook.DialogListener {

        private static final String POST_ID = "post_id";

        @Override
        public void onComplete(Bundle values) {
            // A null or empty bundle counts as a cancel, a non-empty post_id as success, and any
            // other bundle as failure; each is logged to share tracking before finishing.
            if (values == null) {
                if (LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "Publish Cancelled");
                TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, ReportingMgr.ReportingLogResult.Cancel);
                finishWithFailure();
            } else if (values.isEmpty()) {
                if (LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "Publish Cancelled");
                TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, ReportingMgr.ReportingLogResult.Cancel);
                finishWithFailure();
            } else if (!TextUtils.isEmpty(values.getString(POST_ID))) {
                if (LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "story published");
                TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, ReportingMgr.ReportingLogResult.Success);
                finishWithSuccess();
            } else {
                if (LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "story failed to publish");
                TrackingMgr.getInstance().logShare("facebook", mPendingStory.mReportingValue, ReportingMgr.ReportingLogResult.Failure);
                finishWithFailure();
            }
        }

        /**
         * Unlike onComplete, errors and onCancel finish with failure without logging a share
         * result.
         */
        @Override
        public void onFacebookError(FacebookError e) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "StreamDialogListener onFacebookError: " + e.getLocalizedMessage());
            finishWithFailure();
        }

        @Override
        public void onError(DialogError e) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "StreamDialogListener onError: " + e.getLocalizedMessage());
            finishWithFailure();
        }

        @Override
        public void onCancel() {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Publish Cancelled");
            finishWithFailure();
        }
    }

    /**
     * A publish reports a status update success and drops the story; any other pending action
     * reports a login success. Both reset the pending action to None.
     */
    private void finishWithSuccess() {
        if (mPendingAction == FacebookMgrAction.Publish) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Publish Succeeded");

            mPendingAction = FacebookMgrAction.None;
            mPendingStory = null;

            AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateSuccess");
        }
        else {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Login Succeeded");
            mPendingAction = FacebookMgrAction.None;
            AppResource.getInstance().handleViewEventUsingHandler("facebookLoginSuccess");
        }
    }

    /**
     * Mirrors finishWithSuccess with the failure events, so every ended flow clears
     * mPendingAction.
     */
    private void finishWithFailure() {
        if (mPendingAction == FacebookMgrAction.Publish) {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Publish Failed");

            mPendingAction = FacebookMgrAction.None;
            mPendingStory = null;

            AppResource.getInstance().handleViewEventUsingHandler("facebookStatusUpdateFailure");
        }
        else {
            if (LogMgr.isLoggable(Log.INFO))
                LogMgr.info(CLASS_TAG, "Login Failed");
            mPendingAction = FacebookMgrAction.None;
            AppResource.getInstance().handleViewEventUsingHandler("facebookLoginFailure");
        }
    }

    /**
     * Null until requestUserInfo has succeeded once.
     */
    public String getUserName() {
        return mUserName;
    }

    public String getUserPictureUrl() {
        return mUserPictureUrl;
    }
}
