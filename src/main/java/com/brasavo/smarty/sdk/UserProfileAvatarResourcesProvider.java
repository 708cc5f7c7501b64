package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class which provides {@code UserProfile} avatar related resources like chosen avatar,
 * default avatar and avatars dominant color.
 * <p>
 * Note that needed avatar images have to be already provided in drawable resources and named
 * after the pattern {@code smarty_avatar_<size>_<name>}, where {@code <name>} is one of
 * {@code 01}, {@code 02}, {@code 03}, {@code 04}, {@code 05}, {@code 06}, {@code 07}, {@code 08},
 * {@code ai}, {@code none}.
 */
class UserProfileAvatarResourcesProvider {

    // *********************************************************************************************
    // * STATIC FIELDS
    // *********************************************************************************************

    private static final String AVATAR_IMAGE_NAME_FORMAT = "smarty_avatar_%s_%s";

    private static final Map<String, String> AVATARS_IMAGE_NAME_FORMATS = new HashMap<>();

    private static final Map<String, Integer> AVATARS_DOMINANT_COLORS;

    private static final Logger logger = LoggerFactory.getLogger(UserProfileAvatarResourcesProvider.class);

    static {
        // Player-list indexes 0..7 map to suffixes 01..08. AVATARS_DOMINANT_COLORS below uses the
        // same indexes, so both tables follow the order of UserProfile's list.
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(0), "smarty_avatar_%s_01");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(1), "smarty_avatar_%s_02");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(2), "smarty_avatar_%s_03");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(3), "smarty_avatar_%s_04");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(4), "smarty_avatar_%s_05");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(5), "smarty_avatar_%s_06");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(6), "smarty_avatar_%s_07");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(7), "smarty_avatar_%s_08");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForAIPlayer(), "smarty_avatar_%s_ai");
        AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForOfflineUsage(), "smarty_avatar_%s_none");

        // Every avatar in the format table also has a colour here. The offline entry must stay
        // present because several getters unbox its lookup directly.
        AVATARS_DOMINANT_COLORS = new HashMap<>();
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(0), -331776);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(1), -24064);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(2), -11754191);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(3), -1826015);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(4), -2596430);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(5), -8585064);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(6), -16762999);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(7), -9228539);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForAIPlayer(), -14764807);
        AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForOfflineUsage(), -10624829);
    }


    // *********************************************************************************************
    // * FIELDS
    // *********************************************************************************************

    private Context context;


    // *********************************************************************************************
    // * CONSTRUCTORS
    // *********************************************************************************************

    public UserProfileAvatarResourcesProvider(Context context) {
        this.context = context;
    }


    // *********************************************************************************************
    // * PUBLIC METHODS
    // *********************************************************************************************

    public int getAvatarResId(String userProfileAvatar, ResourceSize size) {
        // A null or unknown avatar name falls back to the "none" image format instead of failing.
        String avatarImageNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(userProfileAvatar);
        if (avatarImageNameFormat == null) {
            avatarImageNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(UserProfile.getAvatarForOfflineUsage());
        }

        // Locale.US keeps formatting independent of the device locale. Example:
        // "avatars/default_03.png" with a size named "small" gives "smarty_avatar_small_03".
        String avatarImageName = String.format(Locale.US, avatarImageNameFormat, size.getName());
        // getIdentifier returns 0 when no drawable has that name, so a missing image yields 0
        // rather than an exception.
        return context.getResources().getIdentifier(avatarImageName, "drawable", context.getPackageName());
    }

    /**
     * Returns avatar {@code Resource} related to {@code userProfile}. If avatar name equals
     * {@code fb://}, it is remote avatar and remote resource will be returned. Otherwise it is
     * local avatar and local resource will be returned.
     *
     * @param userProfile Profile of the user to whom avatar should belong.
     * @param requestSize Requested size of avatar image.
     * @return If avatar name from user profile equals {@code fb://}, remote avatar {@code Resource}
     * will be returned, and its fallback resource points to the {@code no avatar} version
     * of avatar. If no facebook id is found, this method returns local resource
     * with {@code no avatar} version of avatar. Otherwise, local avatar {@code Resource} will
     * be returned.
     */
    public Resource getAvatarResource(UserProfile userProfile, ResourceSize requestSize) {
        String userAvatar = userProfile.getAvatar();
        if (userAvatar != null) {
            if (userAvatar.equals("fb://")) {
                String facebookId = userProfile.getFacebookId();
                if (facebookId != null) {
                    // Requests the picture at requestSize's pixel dimensions so the downloaded
                    // image fits the same slot as local avatars.
                    String remoteAvatarUrl = "https://graph.facebook.com/" + FacebookUtils.API_VERSION + "/" + facebookId
                            + "/picture?width=" + requestSize.getWidthInPx() + "&height=" + requestSize.getHeightInPx();
                    int fallbackAvatarResId = getAvatarResId(UserProfile.getAvatarForOfflineUsage(), requestSize);
                    return Resource.remoteResource(requestSize, remoteAvatarUrl, fallbackAvatarResId);
                } else {
                    if (logger.isWarnEnabled())
                        logger.warn("Failed to get facebook avatar url, because facebook account is not connected. Falling back to offline avatar. userProfile: {}", userProfile);
                    return Resource.localResource(requestSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), requestSize));

                }
            } else {
                return Resource.localResource(requestSize, getAvatarResId(userAvatar, requestSize));
            }
        } else {
            return Resource.localResource(requestSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), requestSize));
        }
    }

    public Resource getAvatarForOfflineUsageResource(ResourceSize requestSize) {
        return Resource.localResource(requestSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), requestSize));
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize requestSize) {
        return Resource.localResource(requestSize, getAvatarResId(UserProfile.getAvatarForAIPlayer(), requestSize));
    }

    public Resource getLocalAvatarResource(String userProfileAvatar, ResourceSize requestSize) {
        return Resource.localResource(requestSize, getAvatarResId(userProfileAvatar, requestSize));
    }

    /**
     * Gets a dominant color for the {@code userProfile}. It is a backup color for the case
     * there is no possibility to show avatar image. Dominant color is not related to
     * chosen size.
     *
     * @param userProfile Profile of the user to whom dominant color should belong.
     * @return Dominant color related to avatar from {@code userProfile}.
     */
    public int getAvatarDominantColor(UserProfile userProfile) {
        return getAvatarDominantColorInternal(userProfile.getAvatar());
    }

    private int getAvatarDominantColorInternal(String userProfileAvatar) {
        // A null or unknown avatar logs a warning and uses the offline avatar's colour.
        Integer colorAvatarObj = AVATARS_DOMINANT_COLORS.get(userProfileAvatar);
        if (colorAvatarObj == null) {
            if (logger.isWarnEnabled())
                logger.warn("Unknown avatar name. Using fallback avatar color. avatar: {}", userProfileAvatar);
            colorAvatarObj = AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
        }
        return colorAvatarObj;
    }

    public int getAvatarForOfflineUsageDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
    }

    public int getAvatarForAIPlayerDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForAIPlayer());
    }

    /**
     * count must be between 0 and the number of player avatars (8); subList throws otherwise. The
     * colours come from distinct avatars, and the shuffle gives a new random order on every call.
     * The result is a view of a fresh list.
     */
    public List<Integer> getNUniqueAvatarDominantColors(int count) {
        List<Integer> colors = new ArrayList<>();
        for (String avatarName : UserProfile.getAvatarsForPlayers()) {
            colors.add(getAvatarDominantColorInternal(avatarName));
        }

        Collections.shuffle(colors);

        return colors.subList(0, count);
    }

    public int getAvatarMaskResId(ResourceSize resourceSize) {
        // Same naming pattern as the avatars, with "mask" as the last part, e.g.
        // "smarty_avatar_small_mask".
        String avatarMaskName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, resourceSize.getName(), "mask");
        return context.getResources().getIdentifier(avatarMaskName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarMaskDrawable(ResourceSize resourceSize) {
        return AndroidUtils.getDrawable(context, getAvatarMaskResId(resourceSize), context.getTheme());
    }

    public int getAvatarAlphaMaskResId(ResourceSize resourceSize) {
        // Same pattern with "mask_alpha" as the last part. A missing drawable gives id 0.
        String avatarMaskName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, resourceSize.getName(), "mask_alpha");
        return context.getResources().getIdentifier(avatarMaskName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize resourceSize) {
        return AndroidUtils.getDrawable(context, getAvatarAlphaMaskResId(resourceSize), context.getTheme());
    }

}
