package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.ErrorTask;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultConverter;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Instances of the class {@code UserProfile} represent user profiles and keep information about
 * Smarty users. Instances provide access to some specific and frequently used information about
 * the user such as his or her display name, avatar, gender, city etc.
 */
@SuppressWarnings("WeakerAccess")
public class UserProfile {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String EVENT_NAME_PROFILE_UPDATE = "user.profile.update";
    private static final String REQUEST_NAME_SET_PROFILE_VARIABLE = "user.profile.setProfileVariable";

    /**
     * Codes stored in the Gender variable. UserProfileGenderResourcesProvider keys its display
     * names by these codes.
     */
    public static final int VARIABLE_GENDER_MALE = 0;
    public static final int VARIABLE_GENDER_FEMALE = 1;
    public static final int VARIABLE_GENDER_OTHER = 2;

    /**
     * These paths are values of the Avatar variable. The avatar resources provider keys its image
     * and colour tables by them.
     */
    private static final String AVATAR_FOR_AI_PLAYER = "avatars/default_ai.png";
    private static final String AVATAR_FOR_OFFLINE_USAGE = "avatars/default_none.png";
    /**
     * Order matters. UserProfileAvatarResourcesProvider maps index 0..7 to image suffixes 01..08
     * and to its colour table, so reordering or inserting here changes which image and colour each
     * path gets.
     */
    private static final List<String> AVATARS_FOR_PLAYERS = Arrays.asList(
            "avatars/default_01.png",
            "avatars/default_02.png",
            "avatars/default_03.png",
            "avatars/default_04.png",
            "avatars/default_05.png",
            "avatars/default_06.png",
            "avatars/default_07.png",
            "avatars/default_08.png"
    );

    // Variables keys (tags) used in parameters maps
    static final String VARIABLE_KEY_NAME = "name";
    /**
     * Keys inside each variable object. isProfileVariableValid requires a string name, some value
     * and an int access.
     */
    static final String VARIABLE_KEY_VALUE = "value";
    static final String VARIABLE_KEY_ACCESS = "access";

    // Names of variables
    static final String VARIABLE_NAME_DISPLAY_NAME = "DisplayName";
    static final String VARIABLE_NAME_AVATAR = "Avatar";
    static final String VARIABLE_NAME_GENDER = "Gender";
    static final String VARIABLE_NAME_YEAR_OF_BIRTH = "YearOfBirth";
    static final String VARIABLE_NAME_CITY = "City";
    static final String VARIABLE_NAME_COUNTRY_CODE = "Country";
    static final String VARIABLE_NAME_EMAIL = "Email";
    static final String VARIABLE_NAME_FACEBOOK_ID = "FacebookId";

    // ****************************************************************
    // @ STATIC FIELDS
    // ****************************************************************

    private static final Logger logger = LoggerFactory.getLogger(UserProfile.class);


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private User owner;
    private Smarty smarty;
    /**
     * Keyed by variable name. onProfileUpdate replaces the whole map, so callers should not hold
     * on to it.
     */
    private Map<String, Data> profile;
    private Listeners<UpdateListener> updateListeners;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    /**
     * Constructs a new {@code UserProfile} instance.
     *
     * @param sfsProfile Profile from server in the SFS native format.
     * @param me         A boolean value indicating if this user profile is the one of the user who
     *                   carries out the login process.
     */
    UserProfile(User owner, ISFSArray sfsProfile, boolean me, Smarty smarty) {
        // Store profile's owner
        this.owner = owner;

        // Store smarty
        this.smarty = smarty;

        // Read profile
        profile = profileFromSFSProfile(sfsProfile);

        updateListeners = new Listeners<>(this);

        // Add listener if this is the profile of the user who carries out the login process
        if (me) {
            // Only the logging-in user's profile hears server update pushes. Other profiles change
            // only when onProfileUpdate is called on them directly.
            smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
        }
    }


    // ****************************************************************
// * STATIC METHODS
// ****************************************************************

    static List<String> getAvatarsForPlayers() {
        return AVATARS_FOR_PLAYERS;
    }

    // ****************************************************************
// * PROFILE OWNER
// ****************************************************************

    User getOwner() {
        return owner;
    }


    // ****************************************************************
// * PROFILE METHODS
// ****************************************************************

    /**
     * Returns user's display name. Variable type: {@code string}.
     *
     * @return User's display name.
     */
    public String getDisplayName() {
        return getStringVariable(VARIABLE_NAME_DISPLAY_NAME);
    }

    /**
     * Gets name of user's avatar image. Variable type: {@code string}.
     *
     * @return Name of user's avatar image.
     */
    public String getAvatar() {
        return getStringVariable(VARIABLE_NAME_AVATAR);
    }

    /**
     * Returns code indicating user's gender. Variable type: {@code int}.
     *
     * @return {@code 0} (male), {@code 1} (female), {@code 2} (other) or {@code null}.
     */
    public Integer getGender() {
        return getIntVariable(VARIABLE_NAME_GENDER);
    }

    /**
     * Returns year of user's birth. Variable type: {@code int}.
     *
     * @return Year of user's birth.
     */
    public Integer getYearOfBirth() {
        return getIntVariable(VARIABLE_NAME_YEAR_OF_BIRTH);
    }

    /**
     * Returns name of user's city. Variable type: {@code string}.
     *
     * @return Name of user's city.
     */
    public String getCity() {
        return getStringVariable(VARIABLE_NAME_CITY);
    }

    /**
     * Returns code of user's country. Variable type: {@code string}.
     *
     * @return User's country code.
     */
    public String getCountry() {
        return getStringVariable(VARIABLE_NAME_COUNTRY_CODE);
    }

    /**
     * Returns user's e-mail address. Variable type: {@code string}.
     *
     * @return User's e-mail address.
     */
    public String getEmail() {
        return getStringVariable(VARIABLE_NAME_EMAIL);
    }

    String getFacebookId() {
        return getStringVariable(VARIABLE_NAME_FACEBOOK_ID);
    }


    // ****************************************************************
// * PROFILE VARIABLE METHODS
// ****************************************************************

    /**
     * Finds complete profile variable specified by its name. Other methods for getting particular
     * profile variables provide access only to values of the variables.
     *
     * @param name Name of the profile variable to retrieve.
     * @return Variable specified by its name or {@code null} if variable with this name could not
     * be found.
     */
    private Data getVariable(String name) {
        // Returns null for unknown names. The typed getters below use the result without a null
        // check.
        return profile.get(name);
    }

    /**
     * Sets user's profile variable. If variable of the same name has already been set,
     * it will be replaced. Fails with an internal error if this profile does not belong to the
     * current user or the variable is invalid.
     *
     * @param var Variable to be set.
     * @return Pending result with the variable returned by the server.
     */
    private PendingResult<Data> setVariable(Data var) {
        // Only the logged-in user's own profile may be changed. For any other owner, no request is
        // sent and the pending result resolves with an internal error.
        if (owner.isItMe()) {
            // Validate variable
            if (isProfileVariableValid(var)) {
                // Parse variable to SFS object
                ISFSObject serializedVar = var.getSfsObject();

                // Create request parameters
                ISFSObject params = new SFSObject();
                // The converter below reads the response under the same "var" key, so both keys
                // must stay in step.
                params.putSFSObject("var", serializedVar);

                // Create request
                Request request = new Request(REQUEST_NAME_SET_PROFILE_VARIABLE, params);

                // Create SmartFox request task
                RequestTask<Data> setVariableTask = new RequestTask<>(request, smarty.getRequestSender(
                ), new RequestTask.ResultConverter<Data>() {
                    // Runs when the server answers. The returned variable replaces the stored one
                    // under the name the server sent. Update listeners fire before the pending
                    // result receives the variable, so they already see the new value.
                    @Override
                    public Data convert(ISFSObject content) {
                        // Parse variable from response
                        Data responseVar = new Data(content.getSFSObject("var"));

                        // Store variable in profile
                        profile.put(responseVar.getString(VARIABLE_KEY_NAME), responseVar);

                        // Notify update listeners
                        notifyUpdate();

                        return responseVar;
                    }
                });

                // Run set variable task
                return smarty.getTaskManager().runTask(setVariableTask);
            } else {
                // Log error message
                if (logger.isErrorEnabled()) {
                    logger.error("Tried to set invalid variable. var: {}", var.getDump(true));
                }

                // Prepare resolve task with internal error
                ErrorTask<Data> resolveTask = new ErrorTask<>(Error.createInternalError(),
                        smarty.getHandler());

                // Return the pending result from resolve task
                return smarty.getTaskManager().runTask(resolveTask);
            }
        } else {
            // Prepare resolve task with internal error
            ErrorTask<Data> resolveTask = new ErrorTask<>(Error.createInternalError(),
                    smarty.getHandler());

            // Return the pending result from resolve task
            return smarty.getTaskManager().runTask(resolveTask);
        }
    }

    boolean containsVariable(String varName) {
        return profile.containsKey(varName);
    }

    Boolean getBoolVariable(String varName) {
        // Precondition: the variable must exist, otherwise this throws NullPointerException. Check
        // containsVariable first.
        return getVariable(varName).getBool(VARIABLE_KEY_VALUE);
    }

    PendingResult<Boolean> setBoolVariable(String varName, Boolean value) {
        // Unknown names never reach the server. They resolve with "user_profile.variable.unknown",
        // and the name goes under "varname" in the details.
        Data var = getVariable(varName);
        if (var != null) {
            Data serializedVar = Data.createFromData(var);
            serializedVar.putBool(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pending = setVariable(serializedVar);

            // Takes the value out of the variable the server returned. A null variable gives a
            // null value.
            return new PendingResultConverter<>(pending, new PendingResultConverter.Converter<Data, Boolean>() {
                @Override
                public Boolean convert(Data var) {
                    return var == null ? null : var.getBool(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject details = new SFSObject();
            details.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, details, "var");

            ErrorTask<Boolean> resolveTask = new ErrorTask<>(error, smarty.getHandler());

            // Return the pending result from resolve task
            return smarty.getTaskManager().runTask(resolveTask);
        }
    }

    /**
     * Gets value of integer profile variable.
     *
     * @param varName Name of integer profile variable.
     * @return Value of integer profile variable.
     */
    Integer getIntVariable(String varName) {
        // Same precondition as getBoolVariable: an absent variable throws NullPointerException
        // instead of returning null.
        return getVariable(varName).getInt(VARIABLE_KEY_VALUE);
    }

    PendingResult<Integer> setIntVariable(String varName, Integer value) {
        Data var = getVariable(varName);
        if (var != null) {
            Data serializedVar = Data.createFromData(var);
            serializedVar.putInt(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pending = setVariable(serializedVar);

            return new PendingResultConverter<>(pending, new PendingResultConverter.Converter<Data, Integer>() {
                @Override
                public Integer convert(Data var) {
                    return var == null ? null : var.getInt(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject details = new SFSObject();
            details.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, details, "var");

            ErrorTask<Integer> resolveTask = new ErrorTask<>(error, smarty.getHandler());

            // Return the pending result from resolve task
            return smarty.getTaskManager().runTask(resolveTask);
        }
    }

    /**
     * Gets value of string profile variable.
     *
     * @param varName Name of string profile variable.
     * @return Value of string profile variable.
     */
    String getStringVariable(String varName) {
        // Same precondition: the named variable must already be in the profile.
        return getVariable(varName).getString(VARIABLE_KEY_VALUE);
    }

    PendingResult<String> setStringVariable(String varName, String value) {
        Data var = getVariable(varName);
        if (var != null) {
            Data serializedVar = Data.createFromData(var);
            serializedVar.putString(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pending = setVariable(serializedVar);

            return new PendingResultConverter<>(pending, new PendingResultConverter.Converter<Data, String>() {
                @Override
                public String convert(Data var) {
                    return var == null ? null : var.getString(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject details = new SFSObject();
            details.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, details, "var");

            ErrorTask<String> resolveTask = new ErrorTask<>(error, smarty.getHandler());

            // Return the pending result from resolve task
            return smarty.getTaskManager().runTask(resolveTask);
        }
    }

    /**
     * Returns current number of profile's variables.
     *
     * @return Number of profile's variables
     */
    int getSize() {
        return profile.size();
    }


    // ****************************************************************
    // * SMARTFOX EVENT LISTENER
    // ****************************************************************

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent smartFoxEvent) throws SFSException {
                // Test if the type of the event is "extensionResponse"
                if (smartFoxEvent.getType().equals("extensionResponse")) {
                    onSmartFoxExtensionResponse(smartFoxEvent);
                }
            }
        };
    }

    private void onSmartFoxExtensionResponse(BaseEvent smartFoxEvent) {
        // Get response's command
        String cmd = (String) smartFoxEvent.getArguments().get("cmd");

        if (cmd.equals(EVENT_NAME_PROFILE_UPDATE)) {
            // Get response parameters
            ISFSObject params = (ISFSObject) smartFoxEvent.getArguments().get("params");

            // Parse profile in the SFS native format from the event and user ID
            ISFSArray sfsProfile = params.getSFSArray("profile");
            // Update pushes can carry any user's profile. Only a push whose id matches this owner
            // may replace this profile.
            Integer userId = params.getInt("userId");

            // React only if the sent user id is equal to the one of this UserProfile
            if (owner.getId() == userId.intValue()) {
                onProfileUpdate(sfsProfile);
            }
        }
    }

    /**
     * Replaces the whole map rather than merging, so variables missing from the new array are
     * dropped. A null array leaves an empty profile. Listeners fire after the swap.
     */
    void onProfileUpdate(ISFSArray sfsProfile) {
        // Parse profile from server
        profile = profileFromSFSProfile(sfsProfile);

        // Log debug message
        if (logger.isDebugEnabled()) {
            logger.debug("User profile update. user: {}, smarty: {}", getOwner(), smarty);
        }

        // Notify update listeners
        notifyUpdate();
    }


    // ****************************************************************
    // * UPDATE LISTENERS MANAGEMENT
    // ****************************************************************

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.addListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.removeListener(listener);
    }

    public boolean containsUpdateListener(UpdateListener listener) {
        return updateListeners.containsListener(listener);
    }


    // ****************************************************************
    // PRIVATE METHODS
    // ****************************************************************

    DataArray toDataArray() {
        DataArray profileArray = new DataArray();
        // HashMap iteration, so the order of variables in the array is unspecified. toSFSProfile
        // has the same property.
        for (Map.Entry<String, Data> variable : profile.entrySet()) {
            profileArray.addData(variable.getValue());
        }
        return profileArray;
    }

    private void notifyUpdate() {
        updateListeners.notifyListeners(new Listeners.Notifier<UpdateListener>() {
            @Override
            public void notify(UpdateListener listener) {
                listener.onUpdate(UserProfile.this);
            }
        });
    }

    // Element type ids: 8 is a UTF string, 4 is an int
    private boolean isProfileVariableValid(Data var) {
        // For value, only its presence is checked and its element type is not. Any type passes.
        return var != null
                && var.containsKey(VARIABLE_KEY_NAME) && var.getElementType(VARIABLE_KEY_NAME) == 8 && var.getString(VARIABLE_KEY_NAME) != null
                && var.containsKey(VARIABLE_KEY_VALUE)
                && var.containsKey(VARIABLE_KEY_ACCESS) && var.getElementType(VARIABLE_KEY_ACCESS) == 4 && var.getInt(VARIABLE_KEY_ACCESS) != null;
    }

    /**
     * A null array yields an empty map. Entries are keyed by their name, so a repeated name keeps
     * the one that comes last in the array.
     */
    private Map<String, Data> profileFromSFSProfile(ISFSArray sfsProfile) {
        Map<String, Data> profile = new HashMap<>();

        if (sfsProfile != null) {
            for (int i = 0; i < sfsProfile.size(); i++) {
                Data variable = new Data(sfsProfile.getSFSObject(i));
                profile.put(variable.getString(VARIABLE_KEY_NAME), variable);
            }
        }

        return profile;
    }

    ISFSArray toSFSProfile() {
        ISFSArray sfsProfile = new SFSArray();
        for (Map.Entry<String, Data> variable : profile.entrySet()) {
            sfsProfile.addSFSObject(variable.getValue().getSfsObject());
        }
        return sfsProfile;
    }


    // ****************************************************************
    // ANDROID UTILS
    // ****************************************************************

    static String getAvatarForAIPlayer() {
        return AVATAR_FOR_AI_PLAYER;
    }

    static String getAvatarForOfflineUsage() {
        return AVATAR_FOR_OFFLINE_USAGE;
    }



    // ****************************************************************
// * INTERFACES
// ****************************************************************

    public interface UpdateListener {
        void onUpdate(UserProfile profile);
    }
}
