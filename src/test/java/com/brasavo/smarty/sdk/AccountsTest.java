/*
 * Robolectric tests that run a Smarty client against the test server held by ServerFixture. They
 * cover user name and password changes through UserAccountManager, the login dialog, login with
 * the stored account on the next start, and profile variables. Requests finish later on the main
 * looper, so each test waits on a condition with await. Outcome records the result of either kind
 * of change. The dialog tests first create a guest and log it out, then log in as that guest from
 * a second Smarty.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.ServerFixture.await;
import static com.brasavo.smarty.sdk.ServerFixture.context;
import static com.brasavo.smarty.sdk.ServerFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.Session;
import standin.server.StandInServer;

/**
 * Name and password changes, the login dialog, the stored account and the profile variables.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule
    public ServerFixture fixture = new ServerFixture();

    /**
     * Turns an Error into its user-facing text, which the tests compare with string resources.
     */
    private final ErrorPrinter printer = new ErrorPrinter(context());

    /**
     * Filled by providerBesideALoggedOutGuest and typed into the login dialog.
     */
    private String guestName;
    private String guestPassword;

    /**
     * The outcome of a name or password change.
     */
    private static class Outcome implements UserNameChangeRequest.OnUserNameChangeListener, ChangePasswordRequest.OnPasswordChangeListener {
        /**
         * Each callback sets done after storing name or error, so once await returns, those fields
         * are filled.
         */
        boolean done;
        String name;
        Error error;

        public void onUserNameChangeSuccess(String name) {
            this.name = name;
            done = true;
        }

        public void onUserNameChangeFailed(Error error) {
            this.error = error;
            done = true;
        }

        public void onPasswordChangeSuccess() {
            done = true;
        }

        public void onPasswordChangeFailed(Error error) {
            this.error = error;
            done = true;
        }

        /**
         * Returns this so a call can read the outcome directly, as in rename.await().name.
         */
        Outcome await() {
            ServerFixture.await(() -> done);
            return this;
        }
    }

    @Test
    public void aGuestRenamesItselfAndChangesItsPassword() {
        Smarty smarty = fixture.newLoggedInSmarty();
        UserAccountManager accounts = smarty.getUserAccountManager();
        // A new guest starts with a generated password. After a successful change getPassword
        // returns null and isPasswordOpen is false, as asserted below.
        String generated = accounts.getPassword();
        assertNotNull(generated);

        Outcome rename = new Outcome();
        accounts.changeUserName("Alice", null, rename);
        assertEquals("Alice", rename.await().name);

        Outcome tooShort = new Outcome();
        accounts.changePassword(generated, "abc", tooShort);
        // The expected text is the too-short template with {{min}} replaced by 4, so "abc", with
        // three characters, fails validation.
        assertEquals(context().getString(R.string.smarty__error_msg__validation_error_value_too_short).replace("{{min}}", "4"),
                printer.print(tooShort.await().error));
        Outcome wrongOld = new Outcome();
        // A wrong old password fails with its own error id, and the password stays open.
        accounts.changePassword("wrong", "secret", wrongOld);
        assertEquals(Error.USER_OLD_PASSWORD_IS_INVALID, wrongOld.await().error.getId());
        assertEquals(context().getString(R.string.smarty__error_msg__user_old_password_is_invalid), printer.print(wrongOld.error));
        assertTrue(accounts.isPasswordOpen());

        Outcome change = new Outcome();
        accounts.changePassword(generated, "secret", change);
        assertNull(change.await().error);
        assertFalse(accounts.isPasswordOpen());
        assertNull(accounts.getPassword());

        // The next start logs in with the new name and password
        SmartySync.disconnect(smarty);
        // The new Smarty logs in without any login call, from the stored account, which must now
        // carry the changed name.
        Smarty next = new Smarty(context(), "key", 1, "secret", 10, "1.0");
        await(() -> next.isAuthenticated());
        assertEquals("Alice", next.getMySelf().getName());
    }

    @Test
    public void aListenerThatThrowsLeavesLaterRequestsWorking() {
        UserAccountManager accounts = fixture.newLoggedInSmarty().getUserAccountManager();
        // This listener sets done and then throws from the success callback.
        Outcome failing = new Outcome() {
            @Override
            public void onUserNameChangeSuccess(String name) {
                done = true;
                throw new IllegalStateException("listener failed");
            }
        };
        accounts.changeUserName("Alice", null, failing);
        // The exception may surface from the looper inside await, so it is caught here; either way
        // the listener must have run.
        try {
            failing.await();
        } catch (IllegalStateException expected) {
            // the main looper passes the listener's exception on
        }
        assertTrue(failing.done);

        // A later request still completes, so the exception did not leave the account manager
        // stuck.
        Outcome next = new Outcome();
        accounts.changeUserName("Bob", null, next);
        assertEquals("Bob", next.await().name);
    }

    @Test
    public void theLoginDialogLogsInWithNameAndPassword() throws Exception {
        Smarty smarty = providerBesideALoggedOutGuest();
        String name = guestName;
        // With a wrong password a toast shows the incorrect-credentials message, the dialog stays
        // open, the Smarty is not authenticated and an authentication error is set.
        AlertDialog dialog = loginDialog(Robolectric.buildActivity(Activity.class).setup().get(), name, "wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String incorrect = context().getString(R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
        await(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(smarty.isAuthenticated());
        assertNotNull(SmartySync.getAuthenticationError(smarty));

        ((EditText) dialog.findViewById(R.id.smarty__dialog_login__input_password)).setText(guestPassword);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing() && smarty.isAuthenticated());
        assertEquals(name, smarty.getMySelf().getName());
        // The server-side login params contain no facebookToken key, so the dialog logs in with
        // name and password only.
        assertFalse(loginParams(name).containsKey("facebookToken"));
        assertTrue(smarty.isAutologinEnabled());

        // The stored account is the one that logged in last
        SmartySync.disconnect(smarty);
        // The next start logs in as the first guest, whom the dialog logged in last, not as the
        // second guest.
        Smarty next = new Smarty(context(), "key", 1, "secret", 10, "1.0");
        await(() -> next.isAuthenticated());
        assertEquals(name, next.getMySelf().getName());
    }

    @Test
    public void theLoginDialogStoppedBeforeTheAnswersStillLogsIn() {
        Smarty smarty = providerBesideALoggedOutGuest();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The activity is paused, stopped and saves its state right after the click, before the
        // server answers; the login must still complete on the provider's Smarty.
        loginDialog(controller.get(), guestName, guestPassword).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.pause().stop().saveInstanceState(new Bundle());
        await(() -> smarty.isAuthenticated() && guestName.equals(smarty.getMySelf().getName()));
    }

    /**
     * A guest logs in and out again, keeping guestName and guestPassword; a second guest's Smarty
     * becomes the provider's.
     */
    private Smarty providerBesideALoggedOutGuest() {
        // The first guest's name and generated password are read before it disconnects. The second
        // guest's Smarty goes to SmartyProvider, and the tests then check that this Smarty ends up
        // logged in as the first guest.
        Smarty first = fixture.newLoggedInSmarty();
        guestName = first.getMySelf().getName();
        guestPassword = first.getUserAccountManager().getPassword();
        SmartySync.disconnect(first);
        Smarty smarty = fixture.newLoggedInSmarty();
        new SmartyProvider(smarty);
        return smarty;
    }

    private static AlertDialog loginDialog(Activity activity, String name, String password) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.show(activity.getFragmentManager(), "login");
        // Runs the main looper so the fragment has created its dialog before getDialog is read.
        idle(100);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.smarty__dialog_login__input_user_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.smarty__dialog_login__input_password)).setText(password);
        return dialog;
    }

    /**
     * The login params the server keeps with the session of that user.
     */
    private ISFSObject loginParams(String userName) throws Exception {
        // Reads private server fields by reflection: the session list, each session's account, the
        // account's name and the session's login params. Sessions without an account are skipped,
        // and an AssertionError is thrown when no session matches the name.
        Field sessions = StandInServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        Field account = Session.class.getDeclaredField("account");
        account.setAccessible(true);
        Field name = account.getType().getDeclaredField("name");
        name.setAccessible(true);
        Field params = Session.class.getDeclaredField("loginParams");
        params.setAccessible(true);
        for (Session session : new ArrayList<>((List<Session>) sessions.get(fixture.server))) {
            Object sessionAccount = account.get(session);
            if (sessionAccount != null && userName.equals(name.get(sessionAccount))) {
                return (ISFSObject) params.get(session);
            }
        }
        throw new AssertionError("no session of " + userName);
    }

    @Test
    public void theProfileTakesCityAndGender() {
        Smarty smarty = fixture.newLoggedInSmarty();
        UserProfile profile = UserSync.getProfile(SmartySync.getMySelf(smarty));
        final List<Object> updates = new ArrayList<>();
        // The listener records each updated object; the first update must be the profile itself.
        UserProfileSync.addUpdateListener(profile, new UserProfileUpdateListenerOnUpdateUnity(1, updates::add));

        // Both requests are sent before waiting, so the test waits for both to be done.
        PendingResult<String> city = UserProfileSync.setStringVariable(profile, "City", "Lisbon");
        PendingResult<Integer> gender = UserProfileSync.setIntVariable(profile, "Gender", UserProfile.VARIABLE_GENDER_FEMALE);
        await(() -> city.isDone() && gender.isDone());
        assertNull(city.getError());
        assertEquals("Lisbon", city.getResult());
        assertEquals("Lisbon", UserProfileSync.getCity(profile));
        assertEquals(Integer.valueOf(UserProfile.VARIABLE_GENDER_FEMALE), UserProfileSync.getGender(profile));
        assertFalse(updates.isEmpty());
        assertSame(profile, updates.get(0));

        // An unknown variable and an int value for the string variable City each fail with their
        // own error id and a message naming the variable, and City keeps "Lisbon".
        PendingResult<String> unknown = UserProfileSync.setStringVariable(profile, "ShoeSize", "44");
        PendingResult<Integer> wrongType = UserProfileSync.setIntVariable(profile, "City", 5);
        await(() -> unknown.isDone() && wrongType.isDone());
        assertEquals(Error.USER_PROFILE_VARIABLE_UNKNOWN, unknown.getError().getId());
        assertTrue(printer.print(unknown.getError()).contains("ShoeSize"));
        assertEquals(Error.USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE, wrongType.getError().getId());
        assertTrue(printer.print(wrongType.getError()).contains("City"));
        assertEquals("Lisbon", UserProfileSync.getCity(profile));
    }
}
