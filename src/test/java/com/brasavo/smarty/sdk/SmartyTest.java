/*
 * Follows a Smarty's life against the server. A start through the Unity wrappers registers a
 * guest, and a later start logs that stored account in. Other tests cover a failed connection and
 * its retries, a killed connection that reconnects next to a disconnect that stays down, and an
 * admin message reaching its listener. Two tests dispatch events on SmartFoxSyncedEventDispatcher
 * from extra threads and run the main looper by hand to see when each dispatch returns. The last
 * checks that every Sync notify wrapper wakes a thread waiting on the wrapped object.
 * ServerFixture.idle advances the looper clock, so retry delays of seconds pass in looper time.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.ServerFixture.await;
import static com.brasavo.smarty.sdk.ServerFixture.context;
import static com.brasavo.smarty.sdk.ServerFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.core.BaseEvent;
import standin.server.StandInServer;

/**
 * The start through the Unity wrappers, autologin, the connection's failures, losses and
 * reconnection, admin messages and the event dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartyTest {

    @Rule
    public ServerFixture fixture = new ServerFixture();

    /**
     * The preferences file that ServerFixture clears, where the autologin user name is read from.
     */
    private static SharedPreferences store() {
        return context().getSharedPreferences("smarty", Context.MODE_PRIVATE);
    }

    @Test
    public void unityStartRegistersAGuestAndTheNextStartLogsItIn() {
        // Gives the Unity wrappers an activity to run over, as a game would.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartyUnityProviderSync.initialize("key", 1, "secret", 10, "1.0");
        Smarty smarty = SmartyUnityProviderSync.getSmarty(SmartyUnityProviderSync.getInstance());
        final List<Object> connected = new ArrayList<>();
        // The listener adds each connected source to the list, so the test can count connection
        // events.
        SmartySync.addConnectionListener(smarty, new ConnectionListenerOnConnectionUnity(1, connected::add));

        await(() -> SmartySync.isAuthenticated(smarty));
        // Exactly one connection event, and it carries this same Smarty.
        assertEquals(1, connected.size());
        assertSame(smarty, connected.get(0));
        String name = UserSync.getName(SmartySync.getMySelf(smarty));
        // A new guest's display name equals its user name, that name is stored for autologin, and
        // isPasswordOpen is true.
        assertEquals(name, UserProfileSync.getDisplayName(UserSync.getProfile(SmartySync.getMySelf(smarty))));
        assertEquals(name, store().getString("autologin.userName", null));
        assertTrue(smarty.getUserAccountManager().isPasswordOpen());
        // A second initialize does nothing
        SmartyUnityProviderSync.initialize("key", 1, "secret", 10, "1.0");
        assertSame(smarty, SmartyUnityProviderSync.getSmarty(SmartyUnityProviderSync.getInstance()));

        // The next start of the game logs in with the stored account
        SmartySync.disconnect(smarty);
        // A new Smarty over the same preferences logs in as the stored user instead of registering
        // another guest.
        Smarty next = new Smarty(context(), "key", 1, "secret", 10, "1.0");
        await(() -> next.isAuthenticated());
        assertEquals(name, next.getMySelf().getName());
    }

    @Test
    public void withoutServerTheConnectionFailsAndIsRetried() {
        // With the server stopped before the Smarty exists, the first attempt fails and is
        // reported to the listener and as a toast.
        fixture.server.stop();
        Smarty smarty = new Smarty(context(), "key", 1, "secret", 10, "1.0");
        final List<Object> failed = new ArrayList<>();
        SmartySync.addConnectionListener(smarty, new ConnectionListenerOnConnectionFailedUnity(1, failed::add));
        await(() -> failed.size() == 1);
        assertEquals(new ErrorPrinter(context()).print(Error.createConnectionError()), ShadowToast.getTextOfLatestToast());
        assertFalse(SmartySync.isConnected(smarty));

        // Three seconds of looper time bring a second attempt, which fails as well.
        idle(3000);
        await(() -> failed.size() == 2);

        // The new server is stored in the fixture so that after() stops this one rather than the
        // dead one.
        fixture.server = new StandInServer(context().getResources().getInteger(R.integer.smarty_server_port));
        fixture.server.start();
        idle(3000);
        await(() -> SmartySync.isOnline(smarty));
    }

    @Test
    public void aKilledConnectionReconnectsAndADisconnectStays() {
        Smarty smarty = fixture.newLoggedInSmarty();
        String name = smarty.getMySelf().getName();
        final List<Object> lost = new ArrayList<>();
        SmartySync.addConnectionListener(smarty, new ConnectionListenerOnConnectionLostUnity(1, lost::add));

        // killConnection drops the link without a disconnect: the lost listener fires and
        // authentication is gone. After three seconds of looper time the Smarty logs in again as
        // the same user.
        SmartySync.killConnection(smarty);
        await(() -> lost.size() == 1);
        assertFalse(SmartySync.isAuthenticated(smarty));
        idle(3000);
        await(() -> SmartySync.isAuthenticated(smarty));
        assertEquals(name, smarty.getMySelf().getName());

        // A deliberate disconnect also reports a lost connection, but five seconds later it is
        // still down and MySelf is null.
        SmartySync.disconnect(smarty);
        await(() -> lost.size() == 2);
        idle(5000);
        assertFalse(SmartySync.isConnected(smarty));
        assertNull(SmartySync.getMySelf(smarty));

        // Enabling autoreconnect again ends the disconnect at once
        SmartySync.setAutoreconnectEnabled(smarty, true);
        await(() -> SmartySync.isOnline(smarty));
    }

    @Test
    public void anAdminMessageReachesTheListener() {
        Smarty smarty = fixture.newLoggedInSmarty();
        final List<String> messages = new ArrayList<>();
        SmartySync.addAdminMessageListener(smarty, new AdminMessageListener() {
            @Override
            public void onAdminMessage(Smarty source, String message) {
                messages.add(message);
            }
        });
        // The server pushes an admin message, which must reach the listener unchanged.
        fixture.server.sendAdminMessage("Maintenance at noon");
        await(() -> messages.size() == 1);
        assertEquals("Maintenance at noon", messages.get(0));
    }

    @Test
    public void aFailedCrossThreadDispatchIsNotRethrownLater() throws Exception {
        // The dispatcher runs its listeners through a handler on the main looper, so a dispatch
        // from another thread needs await to turn that looper before it can return.
        SmartFoxSyncedEventDispatcher dispatcher = new SmartFoxSyncedEventDispatcher(new EventLoop.Handler(Looper.getMainLooper()));
        final List<String> dispatched = new ArrayList<>();
        dispatcher.addListener(event -> {
            dispatched.add(event.getType());
            if (event.getType().equals("bad")) {
                throw new SFSException();
            }
        });

        final AtomicReference<Exception> thrown = new AtomicReference<>();
        Thread smartFoxThread = new Thread(() -> {
            try {
                dispatcher.dispatch(new BaseEvent("bad", new HashMap<String, Object>()));
            } catch (Exception e) {
                thrown.set(e);
            }
        });
        smartFoxThread.start();
        // await turns the looper, which runs the queued dispatch and lets the dispatching thread
        // finish.
        await(() -> !smartFoxThread.isAlive());
        // The listener's SFSException is rethrown on the thread that called dispatch.
        assertTrue(thrown.get() instanceof SFSException);

        // On the loop thread a good event dispatches without the earlier failure
        try {
            dispatcher.dispatch(new BaseEvent("good", new HashMap<String, Object>()));
        } catch (SFSException e) {
            fail("earlier failure rethrown: " + e);
        }
        // The good event reached the listener last, and no earlier failure was thrown with it.
        assertEquals("good", dispatched.get(dispatched.size() - 1));
    }

    @Test
    public void crossThreadDispatchesEachWaitForTheirOwnListeners() throws Exception {
        SmartFoxSyncedEventDispatcher dispatcher = new SmartFoxSyncedEventDispatcher(new EventLoop.Handler(Looper.getMainLooper()));
        final List<String> dispatched = new ArrayList<>();
        dispatcher.addListener(event -> dispatched.add(event.getType()));
        final List<String> seenOnReturn = new ArrayList<>();
        // Each thread dispatches one event and is waited on until it reaches WAITING, so both
        // tasks sit on the paused looper in the order event0, event1.
        Thread[] smartFoxThreads = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final String type = "event" + i;
            smartFoxThreads[i] = new Thread(() -> {
                try {
                    dispatcher.dispatch(new BaseEvent(type, new HashMap<String, Object>()));
                } catch (SFSException e) {
                    throw new RuntimeException(e);
                }
                synchronized (seenOnReturn) {
                    seenOnReturn.add(type + (dispatched.contains(type) ? " dispatched" : " not dispatched"));
                }
            });
            smartFoxThreads[i].start();
            while (smartFoxThreads[i].getState() != Thread.State.WAITING) {
                Thread.sleep(1);
            }
        }

        // The first task wakes its own thread only
        shadowOf(Looper.getMainLooper()).runOneTask();
        smartFoxThreads[0].join(5000);
        // The short join gives thread 1 a chance to return too early; idle then runs its task and
        // the final join waits for it.
        smartFoxThreads[1].join(200);
        idle(10);
        smartFoxThreads[1].join(5000);
        // Each thread must see its own event dispatched at the moment its dispatch returned.
        assertEquals(List.of("event0 dispatched", "event1 dispatched"), seenOnReturn);
    }

    @Test
    public void theNotifyWrappersWakeAWaitingThread() throws Exception {
        // Each object is passed with its Sync notify and notifyAll wrappers, which must wake a
        // thread waiting on that same object.
        Smarty smarty = fixture.newLoggedInSmarty();
        assertWakeWaiters(smarty, () -> SmartySync.notify(smarty), () -> SmartySync.notifyAll(smarty));
        BuddyManager buddyManager = smarty.getBuddyManager();
        assertWakeWaiters(buddyManager, () -> BuddyManagerSync.notify(buddyManager), () -> BuddyManagerSync.notifyAll(buddyManager));
        Error error = Error.createInternalError();
        assertWakeWaiters(error, () -> ErrorSync.notify(error), () -> ErrorSync.notifyAll(error));
        GameManager gameManager = smarty.getGameManager();
        assertWakeWaiters(gameManager, () -> GameManagerSync.notify(gameManager), () -> GameManagerSync.notifyAll(gameManager));
        MatchHistoryManager history = smarty.getMatchHistoryManager();
        assertWakeWaiters(history, () -> MatchHistoryManagerSync.notify(history), () -> MatchHistoryManagerSync.notifyAll(history));
        ResourcesProvider resources = new ResourcesProvider(context());
        assertWakeWaiters(resources, () -> ResourcesProviderSync.notify(resources), () -> ResourcesProviderSync.notifyAll(resources));
        StatisticsManager statistics = smarty.getStatisticsManager();
        assertWakeWaiters(statistics, () -> StatisticsManagerSync.notify(statistics), () -> StatisticsManagerSync.notifyAll(statistics));
        User me = smarty.getMySelf();
        assertWakeWaiters(me, () -> UserSync.notify(me), () -> UserSync.notifyAll(me));
        assertWakeWaiters(me.getProfile(), () -> UserProfileSync.notify(me.getProfile()), () -> UserProfileSync.notifyAll(me.getProfile()));
    }

    /**
     * Each call, made on the UI thread, must wake a thread that waits on the monitor.
     */
    static void assertWakeWaiters(Object monitor, Runnable... notifyCalls) throws InterruptedException {
        // Each call gets a new waiter thread that enters the monitor and waits on it.
        for (Runnable notifyCall : notifyCalls) {
            Thread waiter = new Thread(() -> {
                synchronized (monitor) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            waiter.start();
            // WAITING also means the waiter has released the monitor, so the notify cannot run
            // first and be lost.
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.sleep(1);
            }
            notifyCall.run();
            // A waiter still alive after five seconds means the call did not notify this monitor.
            waiter.join(5000);
            assertFalse(waiter.isAlive());
        }
    }
}
