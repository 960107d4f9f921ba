package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.velbedex.library.player.impl.PlayerService;
import tv.velbedex.service.PlayerServiceStandIn;

/** The live player's control bar holds only the control that works: pause. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerControlsTest
{
    @Test
    public void liveChannelShowsOnlyItsPauseControl() throws Exception
    {
        PlayerServiceStandIn service = new PlayerServiceStandIn(new File(PlayerServiceStandIn.DEFAULT_DIR)).start(0);
        PlayerService.setBaseUrl(service.getBaseUrl());
        try {
            AppViewControllerActivity activity = AppRunner.openView("<app id='523' xv='1'><nav/>"
                    + "<block id='30001' type='velbeDexVideo' channelId='101'/>"
                    + "<view id='5001'><segment anchor='top'/><segment anchor='middle'><block id='30001'/></segment>"
                    + "<segment anchor='bottom'/></view></app>", "5001");

            List<ImageButton> controls = AppRunner.findAll(activity.findViewById(R.id.media_controller), ImageButton.class);
            assertEquals(1, controls.size());
            assertEquals(R.id.pause, controls.get(0).getId());
        } finally {
            PlayerService.setBaseUrl(null);
            service.stop();
        }
    }
}
