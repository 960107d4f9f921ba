package com.veldato.oxygen.oxygenlive.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ScriptTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Facebook steps without a session: the stand-in refuses the login (see ScreenFlowTest for the button's login). */
@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest {

    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<view id='4979'><event name='facebookLoginFailure' method='view4979FacebookLoginFailure'/>"
            + "<event name='facebookStatusUpdateFailure' method='view4979FacebookLoginFailure'/>"
            + "<segment anchor='top'/><segment anchor='middle'/>"
            + "<segment anchor='bottom'/></view></app>";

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
