/*
 * Exercises the buddy list against a live test server, with user A holding user B as a buddy.
 * twoUsers logs in two Smarty instances, keeps their buddy managers and B's name, and waits until
 * both managers are INITIALIZED. addB then asks A's manager to add B and returns the Buddy object
 * handed to A's add callback. Each test after the first calls twoUsers before addB, because addB
 * reads the fields twoUsers fills. Server answers arrive asynchronously, so every check on a
 * change waits with await, or turns the looper with idle, before it asserts.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.ServerFixture.await;
import static com.brasavo.smarty.sdk.ServerFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Two users, A and B, each logged in through his own Smarty; A keeps B in his buddy list.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddiesTest {

    /**
     * Gives each test its server and the logged-in Smarty instances that twoUsers asks for.
     */
    @Rule
    public ServerFixture fixture = new ServerFixture();

    /**
     * A's and B's managers, and B's own user name, which the tests use to add, remove and look him
     * up on A's side.
     */
    private BuddyManager a;
    private BuddyManager b;
    private String bName;

    private void twoUsers() {
        Smarty smartyA = fixture.newLoggedInSmarty();
        Smarty smartyB = fixture.newLoggedInSmarty();
        a = SmartySync.getBuddyManager(smartyA);
        b = SmartySync.getBuddyManager(smartyB);
        bName = smartyB.getMySelf().getName();
        // Both managers must be INITIALIZED before any buddy request is sent, so one condition
        // waits for the pair.
        await(() -> a.getState() == BuddyManager.State.INITIALIZED && b.getState() == BuddyManager.State.INITIALIZED);
    }

    /**
     * The listener is registered before the add request so that the single onBuddyAdd callback
     * cannot be missed. It stays on A's manager for the rest of the test and ignores removals.
     */
    private Buddy addB() {
        List<Buddy> added = new ArrayList<>();
        BuddyManagerSync.addBuddyListener(a, new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager manager, Buddy buddy) {
                added.add(buddy);
            }

            @Override
            public void onBuddyRemove(BuddyManager manager, Buddy buddy) {
            }
        });
        BuddyManagerSync.addBuddy(a, bName);
        await(() -> added.size() == 1);
        // The returned Buddy is A's view of B, not the Buddy B holds for himself.
        return added.get(0);
    }

    @Test
    public void stateListenerSeesInitializedAfterLogin() {
        // This Smarty is built by hand rather than by the fixture, so the state listener sees its
        // manager's own start-up.
        ServerFixture.clearStoredAccount();
        Smarty smarty = new Smarty(ServerFixture.context(), "key", 1, "secret", 10, "1.0");
        List<Object> entered = new ArrayList<>();
        BuddyManagerSync.addStateListener(smarty.getBuddyManager(),
                new BuddyManagerStateListenerOnStateEnterUnity(1, (manager, state) -> entered.add(state)));
        await(() -> entered.contains(BuddyManager.State.INITIALIZED));
        // The exact list also rules out a repeated state or any state between INITIALIZING and
        // INITIALIZED.
        assertEquals(Arrays.asList(BuddyManager.State.INITIALIZING, BuddyManager.State.INITIALIZED), entered);
        assertTrue(BuddyManagerSync.getMySelf(smarty.getBuddyManager()).isItMe());
    }

    @Test
    public void addBuddySeesHimAndFindsHimByNameAndId() throws Exception {
        twoUsers();
        Buddy buddy = addB();
        assertEquals(bName, BuddySync.getName(buddy));
        // Copying into an ArrayList makes the comparison plain list equality, whatever collection
        // type getMyBuddies returns.
        assertEquals(Arrays.asList(buddy), new ArrayList<>(BuddyManagerSync.getMyBuddies(a)));
        assertEquals(buddy, BuddyManagerSync.getBuddyByName(a, bName));
        assertEquals(buddy, BuddyManagerSync.getBuddyById(a, BuddySync.getId(buddy)));
        assertTrue(BuddySync.isOnline(buddy));
        assertFalse(BuddySync.isBlocked(buddy));
        assertEquals(BuddySync.getProfile(buddy).getDisplayName(), bName);
        // Hands the buddy and the Sync wrappers' notify and notifyAll calls to the shared helper
        // in SmartyTest.
        SmartyTest.assertWakeWaiters(buddy, () -> BuddySync.notify(buddy), () -> BuddySync.notifyAll(buddy));
    }

    @Test
    public void buddyGoesOffline() {
        twoUsers();
        Buddy buddy = addB();
        List<Boolean> seen = new ArrayList<>();
        BuddySync.addOnlineStateListener(buddy, new BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(1,
                arg -> seen.add(BuddySync.isOnline((Buddy) arg))));
        // B's own Buddy on B's manager; the change is made on it and must reach the other object,
        // A's buddy.
        Buddy bMySelf = BuddyManagerSync.getMySelf(b);

        // The listener reads isOnline inside the callback, so seen records the value A sees at
        // that moment, expected to be false.
        BuddySync.setOnline(bMySelf, false);
        await(() -> seen.size() == 1);
        assertEquals(Arrays.asList(false), seen);
        assertFalse(BuddySync.isOnline(bMySelf));
    }

    @Test
    public void buddyStateChangeReachesHisBuddies() {
        twoUsers();
        Buddy buddy = addB();
        // A freshly added buddy has no user state until its owner sets one.
        assertNull(BuddySync.getState(buddy));
        List<Object> seen = new ArrayList<>();
        BuddySync.addDataUpdateListener(buddy, new BuddyDataUpdateListenerOnBuddyDataUpdateUnity(1, seen::add));

        // B sets BUSY on himself; one data update on A's copy is expected, after which both A's
        // copy and B's own Buddy report BUSY.
        BuddySync.setState(BuddyManagerSync.getMySelf(b), UserState.BUSY);
        await(() -> seen.size() == 1);
        assertEquals(UserState.BUSY, BuddySync.getState(buddy));
        assertEquals(UserState.BUSY, BuddySync.getState(BuddyManagerSync.getMySelf(b)));
    }

    @Test
    public void blockAndRemove() {
        twoUsers();
        Buddy buddy = addB();
        List<Boolean> seen = new ArrayList<>();
        BuddySync.addBlockStateListener(buddy, new BuddyBlockStateListenerOnBuddyBlockStateChangedUnity(1,
                arg -> seen.add(BuddySync.isBlocked((Buddy) arg))));
        // A blocks B on A's side; the callback records isBlocked at that time, so seen must read
        // [true].
        BuddySync.setBlocked(buddy, true);
        await(() -> seen.size() == 1);
        assertEquals(Arrays.asList(true), seen);

        List<Buddy> removed = new ArrayList<>();
        // A second listener, for removals only; the one added by addB is still registered but does
        // nothing on remove.
        BuddyManagerSync.addBuddyListener(a, new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager manager, Buddy buddy) {
            }

            @Override
            public void onBuddyRemove(BuddyManager manager, Buddy buddy) {
                removed.add(buddy);
            }
        });
        BuddyManagerSync.removeBuddy(a, bName);
        await(() -> removed.size() == 1);
        assertEquals(buddy, removed.get(0));
        assertTrue(BuddyManagerSync.getMyBuddies(a).isEmpty());
        // After removal both the list and the name lookup lose B.
        assertNull(BuddyManagerSync.getBuddyByName(a, bName));
    }

    @Test
    public void addBlockedBuddyAddsAndBlocks() {
        twoUsers();
        BuddyManagerSync.addBlockedBuddy(a, bName);
        // The null check comes first in the condition, so polling before the buddy exists does not
        // call isBlocked on null.
        await(() -> a.getBuddyByName(bName) != null && a.getBuddyByName(bName).isBlocked());
    }

    /**
     * Failed buddy requests end in an error toast and change nothing.
     */
    @Test
    public void buddyRequestErrorsAreReported() {
        twoUsers();
        // Clears earlier toasts so the await below can only be satisfied by the answer to this
        // request.
        ShadowToast.reset();
        BuddyManagerSync.addBuddy(a, "nobody-here");
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // Turns the looper a little more so a late add would show up before the list is checked
        // for emptiness.
        idle(100);
        assertTrue(BuddyManagerSync.getMyBuddies(a).isEmpty());

        // Only my own state and online state can be set
        addB();
        // A's Buddy for B, not B's own Buddy.
        Buddy buddy = a.getBuddyByName(bName);
        BuddySync.setState(buddy, UserState.PLAYING);
        BuddySync.setOnline(buddy, false);
        // After idling, B's state is still null and he is still online, so neither setter changed
        // A's copy.
        idle(200);
        assertNull(BuddySync.getState(buddy));
        assertTrue(BuddySync.isOnline(buddy));
    }
}
