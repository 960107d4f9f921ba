package com.veldato.oxygen.oxygenlive.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ScriptTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The "Facebook" button's login, refused by the sign-in service, ends in the view's
 * facebookLoginFailure steps: the alert, and the "logging in" layer hidden again.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest {

    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<block id='31003' type='text' text='Facebook'><event name='tap' method='blockDialog29085Tap0'/></block>"
            + "<view id='4994'><segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4979'><event name='facebookLoginFailure' method='view4979FacebookLoginFailure'/>"
            + "<event name='facebookStatusUpdateFailure' method='view4979FacebookLoginFailure'/>"
            + "<segment anchor='top'/><segment anchor='middle'><block id='31003'/></segment>"
            + "<segment anchor='bottom'/></view></app>";

    @Test
    public void refusedLoginRunsTheFailureSteps() throws Exception {
        AppViewControllerActivity activity = AppRunner.openView(APP_XML, "4979");
        ViewGroup layers = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        AppResource.getInstance().getApp().getBlockByBlockID("31003").handleEvent(activity, "tap");
        View loggingIn = layers.getChildAt(1);
        assertEquals(View.VISIBLE, loggingIn.getVisibility());
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, loggingIn.getVisibility());
        assertEquals("Facebook login unsuccessful.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A post that is not silent asks for the login first; refused, it ends in the view's facebookStatusUpdateFailure steps. */
    @Test
    public void postWithoutSessionRunsTheStatusUpdateFailureSteps() throws Exception {
        AppViewControllerActivity activity = AppRunner.openView(APP_XML, "4979");

        assertTrue(ScriptTest.run(activity, "action", "facebook_post", "prompt", "Share", "linkUrl", "http://localhost:8000/"));
        ShadowLooper.idleMainLooper();

        assertEquals("Facebook login unsuccessful.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
