package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * A JUnit rule for the tests that run the SDK against the in-process game server: starts the
 * stand-in on the port of the settings, creates logged-in Smarty instances (each a new guest) and
 * turns the paused main looper while a test waits.
 */
public class ServerFixture extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        // Each test starts with no provider, no stored account and no messages sent to Unity
        Field instance = SmartyProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        clearStoredAccount();
        UnityPlayer.messages.clear();
        server = new StandInServer(context().getResources().getInteger(R.integer.smarty_server_port));
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        idle(100);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A Smarty that has registered and logged in a new guest.
     */
    public Smarty newLoggedInSmarty() {
        clearStoredAccount();
        final Smarty smarty = new Smarty(context(), "key", 1, "secret", 10, "1.0");
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return smarty.isAuthenticated();
            }
        });
        return smarty;
    }

    /**
     * Several instances share the one DataStore; clearing it makes the next one register anew.
     */
    public static void clearStoredAccount() {
        context().getSharedPreferences("smarty", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Runs the main looper for the given time of its clock, while the server's and SmartFox's
     * threads run for real.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
