package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The one provider of the SDK's resources for the game: avatars (through
 * {@code UserProfileAvatarResourcesProvider}), gender names (through
 * {@code UserProfileGenderResourcesProvider}), buddy state names and icons, and countries.
 * <p>
 * Buddy state images have to be provided in drawable resources and named after the patterns
 * {@code smarty_buddy_state_<size>_<state>}, where {@code <state>} is one of {@code offline},
 * {@code available}, {@code busy}, {@code playing}, and {@code smarty_buddy_state_avatar_<size>_mask}
 * / {@code ..._mask_alpha}.
 */
public class ResourcesProvider {

    // *********************************************************************************************
    // * STATIC FIELDS
    // *********************************************************************************************

    private static final String BUDDY_STATE_IMAGE_NAME_FORMAT = "smarty_buddy_state_%s_%s";
    private static final String BUDDY_STATE_AVATAR_IMAGE_NAME_FORMAT = "smarty_buddy_state_avatar_%s_%s";

    private static final String BUDDY_STATE_OFFLINE = "offline";


    // *********************************************************************************************
    // * FIELDS
    // *********************************************************************************************

    private Context context;
    private UserProfileAvatarResourcesProvider avatarResourcesProvider;
    private UserProfileGenderResourcesProvider genderResourcesProvider;

    /**
     * ISO 3166 codes ordered by their names in the default locale. An index into this list is the
     * index into the list of names, so both must keep the same order.
     */
    private List<String> countriesCodes;


    // *********************************************************************************************
    // * CONSTRUCTORS
    // *********************************************************************************************

    public ResourcesProvider(Context context) {
        this.context = context;
        avatarResourcesProvider = new UserProfileAvatarResourcesProvider(context);
        genderResourcesProvider = new UserProfileGenderResourcesProvider(context);

        countriesCodes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        // Each name is looked up once, not at every comparison.
        final Map<String, String> names = new HashMap<>();
        for (String code : countriesCodes) {
            names.put(code, getCountryName(code));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countriesCodes, new Comparator<String>() {
            @Override
            public int compare(String code1, String code2) {
                return collator.compare(names.get(code1), names.get(code2));
            }
        });
    }


    // *********************************************************************************************
    // * AVATARS
    // *********************************************************************************************

    public Resource getAvatarResource(UserProfile userProfile, ResourceSize requestSize) {
        return avatarResourcesProvider.getAvatarResource(userProfile, requestSize);
    }

    public Resource getAvatarForOfflineUsageResource(ResourceSize requestSize) {
        return avatarResourcesProvider.getAvatarForOfflineUsageResource(requestSize);
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize requestSize) {
        return avatarResourcesProvider.getAvatarForAIPlayerResource(requestSize);
    }

    public Resource getLocalAvatarResource(String userProfileAvatar, ResourceSize requestSize) {
        return avatarResourcesProvider.getLocalAvatarResource(userProfileAvatar, requestSize);
    }

    public int getAvatarDominantColor(UserProfile userProfile) {
        return avatarResourcesProvider.getAvatarDominantColor(userProfile);
    }

    public int getAvatarForOfflineUsageDominantColor() {
        return avatarResourcesProvider.getAvatarForOfflineUsageDominantColor();
    }

    public int getAvatarForAIPlayerDominantColor() {
        return avatarResourcesProvider.getAvatarForAIPlayerDominantColor();
    }

    public List<Integer> getNUniqueAvatarDominantColors(int count) {
        return avatarResourcesProvider.getNUniqueAvatarDominantColors(count);
    }

    public int getAvatarMaskResId(ResourceSize resourceSize) {
        return avatarResourcesProvider.getAvatarMaskResId(resourceSize);
    }

    public Drawable getAvatarMaskDrawable(ResourceSize resourceSize) {
        return avatarResourcesProvider.getAvatarMaskDrawable(resourceSize);
    }

    public int getAvatarAlphaMaskResId(ResourceSize resourceSize) {
        return avatarResourcesProvider.getAvatarAlphaMaskResId(resourceSize);
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize resourceSize) {
        return avatarResourcesProvider.getAvatarAlphaMaskDrawable(resourceSize);
    }


    // *********************************************************************************************
    // * GENDER
    // *********************************************************************************************

    public String getGenderName(Integer gender) {
        return genderResourcesProvider.getGenderName(gender);
    }


    // *********************************************************************************************
    // * BUDDY STATE
    // *********************************************************************************************

    /**
     * Returns "Offline" for a buddy who is not online, else the name of the buddy's state. A buddy
     * who is online but never set a state counts as available.
     */
    public String getBuddyStateName(boolean online, UserState state) {
        int nameResId;
        if (!online) {
            nameResId = R.string.smarty__buddy_state__offline;
        } else if (state == UserState.BUSY) {
            nameResId = R.string.smarty__buddy_state__busy;
        } else if (state == UserState.PLAYING) {
            nameResId = R.string.smarty__buddy_state__playing;
        } else {
            nameResId = R.string.smarty__buddy_state__available;
        }
        return context.getString(nameResId);
    }

    public int getBuddyStateResId(boolean online, UserState state, ResourceSize resourceSize) {
        // E.g. "smarty_buddy_state_small_busy"
        return getDrawableResId(BUDDY_STATE_IMAGE_NAME_FORMAT, resourceSize, getBuddyStateImageSuffix(online, state));
    }

    public Drawable getBuddyStateDrawable(boolean online, UserState state, ResourceSize resourceSize) {
        return AndroidUtils.getDrawable(context, getBuddyStateResId(online, state, resourceSize), context.getTheme());
    }

    public int getBuddyStateAvatarMaskResId(ResourceSize resourceSize) {
        return getDrawableResId(BUDDY_STATE_AVATAR_IMAGE_NAME_FORMAT, resourceSize, "mask");
    }

    public Drawable getBuddyStateAvatarMaskDrawable(ResourceSize resourceSize) {
        return AndroidUtils.getDrawable(context, getBuddyStateAvatarMaskResId(resourceSize), context.getTheme());
    }

    public int getBuddyStateAvatarAlphaMaskResId(ResourceSize resourceSize) {
        return getDrawableResId(BUDDY_STATE_AVATAR_IMAGE_NAME_FORMAT, resourceSize, "mask_alpha");
    }

    public Drawable getBuddyStateAvatarAlphaMaskDrawable(ResourceSize resourceSize) {
        return AndroidUtils.getDrawable(context, getBuddyStateAvatarAlphaMaskResId(resourceSize), context.getTheme());
    }

    // Same rule as getBuddyStateName: no state while online means available
    private String getBuddyStateImageSuffix(boolean online, UserState state) {
        if (!online) {
            return BUDDY_STATE_OFFLINE;
        }
        return (state != null ? state : UserState.AVAILABLE).name().toLowerCase(Locale.US);
    }

    // A missing drawable gives id 0
    private int getDrawableResId(String imageNameFormat, ResourceSize resourceSize, String lastPart) {
        String imageName = String.format(Locale.US, imageNameFormat, resourceSize.getName(), lastPart);
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }


    // *********************************************************************************************
    // * COUNTRIES
    // *********************************************************************************************

    /**
     * Names of all countries in the default locale, sorted. The index of a name is the index
     * getCountryCodeByIdx takes.
     */
    public List<String> getCountriesNames() {
        List<String> names = new ArrayList<>();
        for (String code : countriesCodes) {
            names.add(getCountryName(code));
        }
        return names;
    }

    /**
     * Returns null for a null index or one out of the list.
     */
    public String getCountryCodeByIdx(Integer idx) {
        if (idx == null || idx < 0 || idx >= countriesCodes.size()) {
            return null;
        }
        return countriesCodes.get(idx);
    }

    /**
     * Returns null for an unknown code.
     */
    public Integer getCountryIdxByCountryCode(String code) {
        int idx = countriesCodes.indexOf(code);
        return (idx >= 0) ? idx : null;
    }

    /**
     * Returns the name in the default locale, or null for a null code (a profile without a
     * country).
     */
    public String getCountryName(String code) {
        if (code == null) {
            return null;
        }
        return new Locale("", code).getDisplayCountry();
    }

}
