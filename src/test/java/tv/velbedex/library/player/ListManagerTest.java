/*
 * Runs the list manager built by Factory against a PlayerServiceStandIn started on a free port
 * from its default data directory. PlayerService is pointed at that service's base URL. The tests
 * check that the featured live list and the mobile recorded list come back in the service's order
 * with its fields, and that a failed call gives null. The base URL is reset to null and the
 * service is stopped after each test.
 */
package tv.velbedex.library.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.velbedex.library.player.data.ChannelList;
import tv.velbedex.library.player.data.ListType;
import tv.velbedex.library.player.data.LiveChannel;
import tv.velbedex.library.player.data.RecordedChannel;
import tv.velbedex.library.player.impl.PlayerService;
import tv.velbedex.service.PlayerServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class ListManagerTest {

    private PlayerServiceStandIn service;

    @Before
    public void startService() throws Exception {
        // start(0) lets the system pick a free port, and getBaseUrl then gives the address
        // actually in use.
        service = new PlayerServiceStandIn(new File(PlayerServiceStandIn.DEFAULT_DIR)).start(0);
        PlayerService.setBaseUrl(service.getBaseUrl());
    }

    @After
    public void stopService() {
        // Reset before stopping, so no later test reaches the stopped service by accident.
        PlayerService.setBaseUrl(null);
        service.stop();
    }

    @Test
    public void liveListReturnsTheServicesChannelsInOrder() {
        ChannelList list = Factory.createListManager().getLiveList(0, 10, ListType.Featured, "news");

        // Two live channels are expected, with ids 101 then 102 in the service's order.
        assertEquals(2, list.size());
        LiveChannel first = (LiveChannel) list.get(0);
        assertEquals(Integer.valueOf(101), first.getId());
        assertEquals("Harbour Cam", first.getTitle());
        assertEquals("Port Radio", first.getBroadcasterName());
        assertEquals("42", first.getViewerNumber());
        assertEquals("2024-05-01 18:00", first.getStartDate());
        assertEquals(Integer.valueOf(102), list.get(1).getId());
    }

    @Test
    public void recordedListCarriesTheRecordingDate() {
        ChannelList list = Factory.createListManager().getRecordedList(0, 10, ListType.Mobile, null);

        assertEquals(1, list.size());
        RecordedChannel replay = (RecordedChannel) list.get(0);
        assertEquals(Integer.valueOf(202), replay.getId());
        // The recorded date is compared as a double with zero tolerance, so it must match exactly.
        assertEquals(1714636800000d, replay.getRecordedDate(), 0);
    }

    @Test
    public void failedCallReturnsNull() {
        // Makes the next single request fail, so the getLiveList call below receives the failure.
        service.failNext(1);

        // Uses the two-argument getLiveList; a failed call must give null, not an empty list.
        assertNull(Factory.createListManager().getLiveList(0, 10));
    }
}
