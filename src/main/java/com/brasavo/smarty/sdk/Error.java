/*
 * Wraps an error as an SFSObject holding an id string, a nullable fieldName and a params object,
 * and decides once, when it is built, whether that shape is well formed. The static factories
 * build the SDK's own errors through the id/params/fieldName constructor, while objects received
 * from elsewhere go through the single-object constructor. Both paths end in init, which stores
 * the object and sets the valid flag. getId returns INTERNAL_ERROR for a malformed object, and the
 * id strings are also the keys ErrorPrinter uses to pick a message.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public ids can be compared by callers against getId(); the package-private ids and param keys
 * are produced and read only inside this package.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Error {

    // common
    public static final String SERVER_ERROR = "request.internal_error";
    public static final String INVALID_REQUEST_DATA = "request.invalid_params";
    public static final String VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED = "validation.empty_value_not_allowed";
    public static final String VALIDATION_ERROR_VALUE_WRONG_LENGTH = "validation.value_has_wrong_length";
    public static final String VALIDATION_ERROR_INVALID_EMAIL_FORMAT = "validation.invalid_email_format";
    public static final String VALIDATION_ERROR_VALUE_OUT_OF_SET = "validation.value_out_of_set";
    public static final String VALIDATION_ERROR_VALUE_TOO_SHORT = "validation.value_too_short";
    public static final String USER_PROFILE_VARIABLE_UNKNOWN = "user_profile.variable.unknown";
    public static final String USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE = "user_profile.variable.invalid_type";
    // user
    public static final String USER_NAME_ALREADY_TAKEN = "user.name.already_taken";
    public static final String USER_EMAIL_ALREADY_IN_USE = "user_profile.email.already_in_use";
    public static final String USER_OLD_PASSWORD_IS_INVALID = "auth.old_password_is_invalid";
    public static final String USER_NAME_WRONG_FORMAT = "user.name.invalid_format";
    public static final String FACEBOOK_ACCOUNT_ALREADY_CONNECTED = "user_profile.facebook.account_already_connected";
    // leaderboard
    public static final String LEADERBOARD_UNKNOWN = "leaderboard.identifier.unknown";
    // smartfox
    static final String SMARTFOX_ERROR = "smartfox.error";
    // Param keys inside params for a SMARTFOX_ERROR: the code is stored as a short and the message
    // as a UTF string.
    static final String SMARTFOX_ERROR_PARAM_ERROR_CODE = "errorCode";
    static final String SMARTFOX_ERROR_PARAM_ERROR_MSG = "msg";
    // authentication
    static final String AUTHENTICATION_ERROR = "auth.error";
    // Specific authentication ids, chosen by createAuthenticationError(short) from a numeric code.
    static final String AUTHENTICATION_ERROR_API_VERSION_OBSOLETE = "auth.api_version_obsolete";
    static final String AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED = "auth.user_name_not_recognized";
    static final String AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER = "auth.wrong_password_for_user";
    // internal
    public static final String INTERNAL_ERROR = "smarty.error";
    static final String CONNECTION_ERROR = "connection.error";

    // Top-level keys of the wrapped object; isValidError checks id and params, but not fieldName.
    private static final String KEY_ID = "id";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_FIELD_NAME = "fieldName";
    private static final Logger logger = LoggerFactory.getLogger(Error.class);
    // Can be null when built through Error(ISFSObject); toString and getId handle that, but
    // getParams, getShortParam, getIntParam, getFieldName and getDump dereference it directly.
    private ISFSObject error;
    // Computed once in init and never recomputed afterwards.
    private boolean valid;

    static Error createConnectionError() {
        return new Error(CONNECTION_ERROR, new SFSObject(), null);
    }

    static Error createAuthenticationError() {
        return new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
    }

    // Maps the code to an id: 0 gives api_version_obsolete, 2 gives user_name_not_recognized, 3
    // gives wrong_password_for_user, and any other value, including 1, gives the generic
    // AUTHENTICATION_ERROR.
    static Error createAuthenticationError(short errorCode) {
        String errorId;

        switch (errorCode) {
            case 0:
                errorId = AUTHENTICATION_ERROR_API_VERSION_OBSOLETE;
                break;
            case 2:
                errorId = AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED;
                break;
            case 3:
                errorId = AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER;
                break;
            default:
                errorId = AUTHENTICATION_ERROR;
        }

        return new Error(errorId, new SFSObject(), null);
    }

    static Error createInternalError() {
        return new Error(INTERNAL_ERROR, new SFSObject(), null);
    }

    // For example, min 6 and key "password" give params {min: 6} and fieldName "password", so a
    // message template can fill in {{min}}.
    static Error createValueTooShortError(int min, String key) {
        ISFSObject params = new SFSObject();
        params.putInt("min", min);

        return new Error(VALIDATION_ERROR_VALUE_TOO_SHORT, params, key);
    }

    static Error createSmartFoxError(Short errorCode, String msg) {
        ISFSObject params = new SFSObject();
        params.putShort(SMARTFOX_ERROR_PARAM_ERROR_CODE, errorCode);
        params.putUtfString(SMARTFOX_ERROR_PARAM_ERROR_MSG, msg);
        return new Error(SMARTFOX_ERROR, params, null);
    }

    // Keeps the given object as is; init decides whether it is valid.
    Error(ISFSObject error) {
        init(error);
    }

    // fieldName is written as an explicit null entry when absent, so the key is always present,
    // and a null params is replaced by an empty object, so an error built here always passes the
    // params checks in isValidError.
    Error(String id, ISFSObject params, String fieldName) {
        ISFSObject error = new SFSObject();
        error.putUtfString(KEY_ID, id);
        if (fieldName != null) {
            error.putUtfString(KEY_FIELD_NAME, fieldName);
        } else {
            error.putNull(KEY_FIELD_NAME);
        }
        if (params == null) {
            error.putSFSObject(KEY_PARAMS, new SFSObject());
        } else {
            error.putSFSObject(KEY_PARAMS, params);
        }
        init(error);
    }

    // Shared by both constructors, so valid always matches the object stored in error.
    private void init(ISFSObject error) {
        this.error = error;
        valid = isValidError(error);
    }

    @Override
    public String toString() {
        // Gives, for example, "{Error error: <dump>}", or "{Error error: null}" when no object is
        // wrapped.
        return String.format(Locale.US, "{%s error: %s}",
                getClass().getSimpleName(),
                error != null ? error.getDump(false) : error
        );
    }

    // A valid object has a non-null UTF string id, so this never returns null; an invalid one is
    // logged with a formatted dump and reported as INTERNAL_ERROR.
    public String getId() {
        if (valid) {
            return error.getUtfString(KEY_ID);
        } else {
            if (logger.isErrorEnabled())
                logger.error("Invalid error object. error: {}", error != null ? error.getDump(true) : error);

            return Error.INTERNAL_ERROR;
        }
    }

    ISFSObject getParams() {
        return error.getSFSObject(KEY_PARAMS);
    }

    Short getShortParam(String key) {
        return error.getSFSObject(KEY_PARAMS).getShort(key);
    }

    Integer getIntParam(String key) {
        return error.getSFSObject(KEY_PARAMS).getInt(key);
    }

    String getFieldName() {
        return error.getUtfString(KEY_FIELD_NAME);
    }

    boolean isValid() {
        return valid;
    }

    String getDump(boolean formatted) {
        return error.getDump(formatted);
    }

    // Valid means the object is non-null, its id key exists, is typed UTF_STRING and is not null,
    // and its params key exists and is typed SFS_OBJECT.
    private boolean isValidError(ISFSObject error) {
        return !(error == null ||
                !error.containsKey(KEY_ID) ||
                error.get(KEY_ID).getTypeId() != SFSDataType.UTF_STRING ||
                error.isNull(KEY_ID) ||
                !error.containsKey(KEY_PARAMS) ||
                error.get(KEY_PARAMS).getTypeId() != SFSDataType.SFS_OBJECT);
    }
}
