package com.alvolor.sharedlibs.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvolor.sharedlibs.core.TimestampUpdatedEvent;
import com.alvolor.sharedlibs.utils.networkutil.EventNetworkStateChanged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EagerEventDispatcherTest {

    @Test
    public void listenerGetsOnlyTheEventsOfItsStringIdOnceUntilRemoved() {
        List<Boolean> received = new ArrayList<>();
        EventListener<EventNetworkStateChanged> listener = event -> received.add(event.isConnected());
        // The app registers with its own R id, the library event answers with the library R id.
        int appId = com.alvolor.solitaireandroid.R.string.event_network_state_changed;

        EagerEventDispatcher.addListener(appId, listener);
        EagerEventDispatcher.addUniqueListener(appId, listener);
        EagerEventDispatcher.dispatch(new TimestampUpdatedEvent());
        EagerEventDispatcher.dispatch(new EventNetworkStateChanged(this, true));
        EagerEventDispatcher.removeListener(appId, listener);
        EagerEventDispatcher.dispatch(new EventNetworkStateChanged(this, false));

        assertEquals(Collections.singletonList(true), received);
    }
}
