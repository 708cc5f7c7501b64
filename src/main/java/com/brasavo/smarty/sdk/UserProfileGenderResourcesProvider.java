/*
 * Turns the integer gender code kept in a user profile into a localized display name. A static
 * table, filled once when the class loads, links each of the three codes to a string resource id.
 * getGenderName looks the code up and resolves the id through the Context given to the
 * constructor, or returns an empty string when the code is unknown.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.util.SparseIntArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class which provides {@code UserProfile} gender related resources like gender name.
 * <p>
 * Note that needed gender names have to be already provided in resources.
 */
class UserProfileGenderResourcesProvider {

    // *********************************************************************************************
    // * STATIC FIELDS
    // *********************************************************************************************

    private static final SparseIntArray GENDER_NAME_RES_ID_BY_GENDER_ID = new SparseIntArray();

    private static final Logger logger = LoggerFactory.getLogger(UserProfileGenderResourcesProvider.class);

    static {
        // Keys are the profile codes 0, 1 and 2, so each Gender value read from a profile indexes
        // this table directly.
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_MALE, R.string.smarty__user_profile__text_gender_male);
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_FEMALE, R.string.smarty__user_profile__text_gender_female);
        GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_OTHER, R.string.smarty__user_profile__text_gender_other);
    }


    // *********************************************************************************************
    // * FIELDS
    // *********************************************************************************************

    private Context context;


    // *********************************************************************************************
    // * CONSTRUCTORS
    // *********************************************************************************************

    public UserProfileGenderResourcesProvider(Context context) {
        this.context = context;
    }


    // *********************************************************************************************
    // * PUBLIC METHODS
    // *********************************************************************************************

    public String getGenderName(Integer gender) {
        String genderName;

        // The null test must come first, since unboxing null for indexOfKey would throw.
        // indexOfKey is needed because SparseIntArray.get returns 0 for an absent key rather than
        // failing; for example, code 3 gives a negative index and takes the else branch.
        if (gender != null && GENDER_NAME_RES_ID_BY_GENDER_ID.indexOfKey(gender) >= 0) {
            int genderNameResId = GENDER_NAME_RES_ID_BY_GENDER_ID.get(gender);
            genderName = context.getString(genderNameResId);
        } else {
            if (logger.isWarnEnabled()) logger.warn("Unknown gender id. genderId: {}", gender);

            // Null or unknown codes give an empty string rather than null, so callers can show the
            // result without a check.
            genderName = "";
        }

        return genderName;
    }

}
