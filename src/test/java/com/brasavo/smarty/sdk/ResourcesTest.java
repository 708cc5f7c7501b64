/*
 * Checks ResourcesProvider through its synchronous wrappers. Avatar resources are loaded with
 * Picasso and their centre pixel is compared with the provider's dominant colours. Gender, country
 * and buddy-state lookups are compared with fixed strings and drawable ids. Two Unity show calls
 * are followed into real activities whose views are read. setProfile blocks until the server
 * answers, so later reads and views see the new value. Private fields of Resource are read by
 * reflection for the remote URL and fallback.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.squareup.picasso.Target;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The resources a game asks ResourcesProvider for, and the profile and players screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Gives each test its own server and clears the stored account, so each new Smarty registers a
     * new guest.
     */
    @Rule
    public ServerFixture fixture = new ServerFixture();

    /**
     * Rebuilt before each test from the application context.
     */
    private ResourcesProvider provider;

    @Before
    public void setUp() {
        // Robolectric does not create the manifest's providers; Picasso needs its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        provider = new ResourcesProvider(ServerFixture.context());
    }

    /**
     * Sets a string variable on the user's own profile, waits for the pending result and fails on
     * an error. It returns that same profile object so callers can pass it straight to the avatar
     * lookups.
     */
    private static UserProfile setProfile(Smarty smarty, String name, String value) {
        UserProfile profile = smarty.getMySelf().getProfile();
        PendingResult<String> result = UserProfileSync.setStringVariable(profile, name, value);
        await(result::isDone);
        assertNull(result.getError());
        return profile;
    }

    /**
     * Loads the resource with Picasso and returns the colour of its centre: each avatar is a disc in
     * its dominant colour.
     */
    private static int loadCenterColor(Resource resource, ResourceSize size) {
        // A one-element array lets the anonymous Target hand the bitmap back, since an inner class
        // may only capture effectively final locals.
        Bitmap[] loaded = new Bitmap[1];
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loaded[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Picasso reports on the main thread, so this throws while await turns the looper
                // and fails the test at once.
                throw new AssertionError(e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        resource.load(ServerFixture.context()).into(target);
        // The bitmap is delivered only when the looper runs, which await keeps doing until the
        // array is filled.
        await(() -> loaded[0] != null);
        // The width check proves the resource was sized for the requested ResourceSize; the
        // sampled pixel is the middle, e.g. (50, 50) for a 100 by 100 bitmap.
        assertEquals(size.getWidthInPx(), loaded[0].getWidth());
        return loaded[0].getPixel(size.getWidthInPx() / 2, size.getHeightInPx() / 2);
    }

    /**
     * getDeclaredField finds only fields declared on Resource itself, not ones inherited from a
     * superclass.
     */
    private static Object field(Resource resource, String name) throws Exception {
        Field field = Resource.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(resource);
    }

    @Test
    public void avatarOfProfileLoadsItsImage() {
        UserProfile profile = setProfile(fixture.newLoggedInSmarty(), "Avatar", "avatars/default_03.png");
        Resource avatar = ResourcesProviderSync.getAvatarResource(provider, profile, ResourceSize.SMALL);
        // The colour the provider reports for this avatar must match the centre of the bitmap that
        // actually loads.
        int color = ResourcesProviderSync.getAvatarDominantColor(provider, profile);
        assertEquals(color, loadCenterColor(avatar, ResourceSize.SMALL));
    }

    @Test
    public void unknownAvatarFallsBackToNone() {
        // The offline avatar's colour is the reference: an unknown local path must load that same
        // image, checked at LARGE, and the offline resource itself at SMALL.
        int none = ResourcesProviderSync.getAvatarForOfflineUsageDominantColor(provider);
        assertEquals(none, loadCenterColor(ResourcesProviderSync.getLocalAvatarResource(provider, "avatars/unknown.png", ResourceSize.LARGE), ResourceSize.LARGE));
        assertEquals(none, loadCenterColor(ResourcesProviderSync.getAvatarForOfflineUsageResource(provider, ResourceSize.SMALL), ResourceSize.SMALL));
        // The AI player's avatar is compared with its own dominant colour, not the offline one.
        assertEquals(ResourcesProviderSync.getAvatarForAIPlayerDominantColor(provider),
                loadCenterColor(ResourcesProviderSync.getAvatarForAIPlayerResource(provider, ResourceSize.SMALL), ResourceSize.SMALL));
    }

    @Test
    public void facebookAvatarIsRemoteWithNoneFallback() throws Exception {
        Smarty smarty = fixture.newLoggedInSmarty();
        UserProfile profile = setProfile(smarty, "Avatar", "fb://");
        assertEquals(ResourcesProviderSync.getAvatarForOfflineUsageDominantColor(provider),
                loadCenterColor(ResourcesProviderSync.getAvatarResource(provider, profile, ResourceSize.SMALL), ResourceSize.SMALL));

        setProfile(smarty, "FacebookId", "1234");
        Resource avatar = ResourcesProviderSync.getAvatarResource(provider, profile, ResourceSize.LARGE);
        // With an id set, the LARGE resource holds a remote URL built from
        // FacebookUtils.API_VERSION and the id, sized 128 by 128 in its query. Its fallback is the
        // large none drawable.
        assertEquals("https://graph.facebook.com/" + FacebookUtils.API_VERSION + "/1234/picture?width=128&height=128", field(avatar, "url"));
        assertEquals(R.drawable.smarty_avatar_large_none, field(avatar, "fallbackResId"));
    }

    @Test
    public void dominantColorsGenderAndCountries() {
        // A HashSet collapses duplicates, so a size of 3 proves the three returned colours are all
        // different.
        List<Integer> colors = ResourcesProviderSync.getNUniqueAvatarDominantColors(provider, 3);
        assertEquals(3, new HashSet<>(colors).size());

        // Known gender codes map to names; an unknown code such as 7, and null, both yield an
        // empty name instead of failing.
        assertEquals(Arrays.asList("Male", "Female", "Other", "", ""), Arrays.asList(
                ResourcesProviderSync.getGenderName(provider, UserProfile.VARIABLE_GENDER_MALE),
                ResourcesProviderSync.getGenderName(provider, UserProfile.VARIABLE_GENDER_FEMALE),
                ResourcesProviderSync.getGenderName(provider, UserProfile.VARIABLE_GENDER_OTHER),
                ResourcesProviderSync.getGenderName(provider, 7),
                ResourcesProviderSync.getGenderName(provider, null)));

        assertEquals("Germany", ResourcesProviderSync.getCountryName(provider, "DE"));
        // Country lookups round-trip: code to index, index back to code, and the same index into
        // the names list. An unknown code or a negative index gives null.
        Integer idx = ResourcesProviderSync.getCountryIdxByCountryCode(provider, "DE");
        assertEquals("DE", ResourcesProviderSync.getCountryCodeByIdx(provider, idx));
        assertEquals("Germany", ResourcesProviderSync.getCountriesNames(provider).get(idx));
        assertNull(ResourcesProviderSync.getCountryIdxByCountryCode(provider, "XX"));
        assertNull(ResourcesProviderSync.getCountryCodeByIdx(provider, -1));
    }

    @Test
    public void buddyStateNamesAndIcons() {
        // Offline overrides any state: BUSY while offline reads Offline with the offline icon, and
        // online with a null state counts as Available.
        assertEquals("Offline", ResourcesProviderSync.getBuddyStateName(provider, false, UserState.BUSY));
        assertEquals(R.drawable.smarty_buddy_state_small_offline, ResourcesProviderSync.getBuddyStateResId(provider, false, UserState.BUSY, ResourceSize.SMALL));
        assertEquals("Available", ResourcesProviderSync.getBuddyStateName(provider, true, null));
        assertEquals(R.drawable.smarty_buddy_state_large_available, ResourcesProviderSync.getBuddyStateResId(provider, true, null, ResourceSize.LARGE));
        // Both arrays are indexed by ordinal, so the loop expects UserState's constants in the
        // order available, busy, playing; more than three would index past their ends.
        int[] icons = {R.drawable.smarty_buddy_state_small_available, R.drawable.smarty_buddy_state_small_busy, R.drawable.smarty_buddy_state_small_playing};
        String[] names = {"Available", "Busy", "Playing"};
        for (UserState state : UserState.values()) {
            assertEquals(names[state.ordinal()], ResourcesProviderSync.getBuddyStateName(provider, true, state));
            assertEquals(icons[state.ordinal()], ResourcesProviderSync.getBuddyStateResId(provider, true, state, ResourceSize.SMALL));
            assertNotNull(ResourcesProviderSync.getBuddyStateDrawable(provider, true, state, ResourceSize.SMALL));
        }
        // Mask drawables for the avatar and buddy-state overlays are chosen by size alone.
        assertEquals(R.drawable.smarty_buddy_state_avatar_small_mask, ResourcesProviderSync.getBuddyStateAvatarMaskResId(provider, ResourceSize.SMALL));
        assertEquals(R.drawable.smarty_buddy_state_avatar_large_mask_alpha, ResourcesProviderSync.getBuddyStateAvatarAlphaMaskResId(provider, ResourceSize.LARGE));
        assertEquals(R.drawable.smarty_avatar_small_mask, ResourcesProviderSync.getAvatarMaskResId(provider, ResourceSize.SMALL));
        assertNotNull(ResourcesProviderSync.getAvatarAlphaMaskDrawable(provider, ResourceSize.LARGE));
    }

    /**
     * Starts the Unity provider over a plain activity, as a game does, and builds the screen its
     * show call started.
     */
    private <T extends Activity> T showScreen(Class<T> screen, boolean profile) {
        // The show call starts its screen from UnityPlayer.currentActivity, so the intent is read
        // from that activity's shadow and its class checked. Robolectric then builds the screen
        // from it, and setup takes it through its lifecycle to visible.
        SmartyUnityProvider provider = GamesTest.initializeUnity();
        if (profile) {
            SmartyUnityProviderSync.showUserProfile(provider);
        } else {
            SmartyUnityProviderSync.showPlayers(provider);
        }
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void profileScreenShowsMeAndOpensLogin() {
        UserProfileActivity screen = showScreen(UserProfileActivity.class, true);
        // The screen shows the provider's own Smarty, so profile changes made on that instance
        // appear in its views.
        Smarty smarty = SmartyUnityProvider.getInstance().getSmarty();
        TextView name = screen.findViewById(R.id.smarty__activity_user_profile__text_display_name);
        assertEquals("Name: " + smarty.getMySelf().getName(), name.getText().toString());

        // No extra idling is needed before the check, because the await inside setProfile already
        // turned the looper.
        setProfile(smarty, "DisplayName", "Zoe");
        assertEquals("Name: Zoe", name.getText().toString());

        screen.findViewById(R.id.smarty__activity_user_profile__button_login).performClick();
        // The login button adds a LoginDialogFragment under the tag login, found once the fragment
        // transaction has run on the looper.
        await(() -> screen.getFragmentManager().findFragmentByTag("login") instanceof LoginDialogFragment);
    }

    @Test
    public void playersScreenListsMyBuddiesWithTheirStates() {
        // The provider's own Smarty has no buddies yet, so the list starts empty.
        PlayersActivity screen = showScreen(PlayersActivity.class, false);
        ListView list = screen.findViewById(R.id.smarty__activity_players__list);
        assertEquals(0, list.getCount());

        BuddyManager b = fixture.newLoggedInSmarty().getBuddyManager();
        // Waits for b's buddy manager to reach INITIALIZED before reading its name and changing
        // its state.
        await(() -> b.getState() == BuddyManager.State.INITIALIZED);
        String bName = b.getMySelf().getName();
        SmartyUnityProvider.getInstance().getSmarty().getBuddyManager().addBuddy(bName);
        // Rows read as the name plus the state in parentheses and follow b's changes: Available,
        // then Busy after setState, then Offline after setOnline(false).
        await(() -> list.getCount() == 1 && list.getItemAtPosition(0).equals(bName + " (Available)"));
        b.getMySelf().setState(UserState.BUSY);
        await(() -> list.getItemAtPosition(0).equals(bName + " (Busy)"));
        b.getMySelf().setOnline(false);
        await(() -> list.getItemAtPosition(0).equals(bName + " (Offline)"));
    }
}
