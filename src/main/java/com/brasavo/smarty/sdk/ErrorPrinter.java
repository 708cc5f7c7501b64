/*
 * Turns an Error into a localized message for the user: the error's id selects an Android string
 * resource, and {{name}} placeholders in that text are filled first from app-wide params and then
 * from the error's own params. A null or invalid error, an id with no message, or a placeholder
 * that cannot be filled each makes the method log the problem and return the internal-error text
 * instead. The Context is kept for resource lookups, and appName is the only app-wide param.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class ErrorPrinter {

    /**
     * Maps error ids to string resources; both wrong-credential ids share one message, and the
     * generic AUTHENTICATION_ERROR maps to the disconnected text.
     */
    private static final Map<String, Integer> ERROR_MESSAGES_IDS;

    static {
        Map<String, Integer> map = new HashMap<>();
        map.put(Error.SERVER_ERROR, R.string.smarty__error_msg__server_error);
        map.put(Error.INVALID_REQUEST_DATA, R.string.smarty__error_msg__invalid_request_data);
        map.put(Error.VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED, R.string.smarty__error_msg__validation_error_empty_value_not_allowed);
        map.put(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH, R.string.smarty__error_msg__validation_error_value_wrong_length);
        map.put(Error.VALIDATION_ERROR_INVALID_EMAIL_FORMAT, R.string.smarty__error_msg__validation_error_invalid_email_format);
        map.put(Error.VALIDATION_ERROR_VALUE_OUT_OF_SET, R.string.smarty__error_msg__validation_error_value_out_of_set);
        map.put(Error.VALIDATION_ERROR_VALUE_TOO_SHORT, R.string.smarty__error_msg__validation_error_value_too_short);
        map.put(Error.USER_PROFILE_VARIABLE_UNKNOWN, R.string.smarty__error_msg__user_profile_variable_unknown);
        map.put(Error.USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE, R.string.smarty__error_msg__user_profile_variable_wrong_value_type);
        map.put(Error.USER_NAME_ALREADY_TAKEN, R.string.smarty__error_msg__user_name_already_taken);
        map.put(Error.USER_EMAIL_ALREADY_IN_USE, R.string.smarty__error_msg__user_email_already_in_use);
        map.put(Error.USER_OLD_PASSWORD_IS_INVALID, R.string.smarty__error_msg__user_old_password_is_invalid);
        map.put(Error.USER_NAME_WRONG_FORMAT, R.string.smarty__error_msg__user_name_wrong_format);
        map.put(Error.FACEBOOK_ACCOUNT_ALREADY_CONNECTED, R.string.smarty__error_msg__facebook_account_already_connected);
        map.put(Error.LEADERBOARD_UNKNOWN, R.string.smarty__error_msg__leaderboard_unknown);
        map.put(Error.SMARTFOX_ERROR, R.string.smarty__error_msg__smartfox_error);
        map.put(Error.INTERNAL_ERROR, R.string.smarty__error_msg__internal_error);
        map.put(Error.CONNECTION_ERROR, R.string.smarty__error_msg__connection_error);
        map.put(Error.AUTHENTICATION_ERROR, R.string.smarty__error_msg__disconnected);
        map.put(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, R.string.smarty__error_msg__authentication_error_api_version_obsolete);
        map.put(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
        map.put(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
        ERROR_MESSAGES_IDS = map;
    }

    /**
     * The lazy group makes "{{a}} and {{b}}" yield two matches, a and b, rather than one match
     * that spans "a}} and {{b".
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{\\{(.*?)\\}\\}");
    private static final Logger logger = LoggerFactory.getLogger(ErrorPrinter.class);
    private Context context;
    /**
     * Checked before the error's params, so an error param named appName is never used.
     */
    private SFSObject globalParams;

    public ErrorPrinter(Context context) {
        this.context = context;
        globalParams = new SFSObject();
        // Reads the app label once, at construction, for the {{appName}} placeholder.
        globalParams.putUtfString("appName", context.getString(context.getApplicationInfo().labelRes));
    }

    /**
     * Every path returns a string from resources; a valid error with a mapped id is the only case
     * that can produce its own message.
     */
    public String print(Error error) {
        String errorMsg;

        if (error != null && error.isValid()) {
            // see if we have message for error.getId()
            String errorId = error.getId();
            Integer msgId = ERROR_MESSAGES_IDS.get(errorId);
            if (msgId != null) {
                // formatMessage returns null when any placeholder is left unfilled, and the whole
                // message is then swapped for the internal-error text.
                errorMsg = formatMessage(context.getString(msgId), error.getParams());
                if (errorMsg == null)
                    errorMsg = context.getString(ERROR_MESSAGES_IDS.get(Error.INTERNAL_ERROR));
            } else {
                // The id is valid but no message is mapped to it, so the internal-error text is
                // used.
                logger.error("Message text for error id {} doesn't exist.", errorId);
                errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
            }
        } else if (error != null) {
            logger.error("Invalid error object. error: {}", error);
            errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
        } else {
            logger.error("Missing error object.");
            errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
        }

        return errorMsg;
    }

    /**
     * Copies the literal text between matches and replaces each match with its value. For example,
     * "At least {{min}} chars" with params {min: 6} becomes "At least 6 chars"; with min missing,
     * "??" is written, validError becomes false and the method returns null.
     */
    private String formatMessage(String message, ISFSObject errorParams) {
        Matcher m = PLACEHOLDER_PATTERN.matcher(message);
        StringBuilder builder = new StringBuilder();
        int i = 0;
        boolean validError = true;

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            builder.append(message.substring(i, start));
            String name = m.group(1);
            // A key present with a null value counts as missing, so the lookup falls through to
            // the error's params.
            if (globalParams.containsKey(name) && !globalParams.isNull(name)) {
                Object value = globalParams.get(name).getObject();
                builder.append(value.toString());
            } else if (errorParams.containsKey(name) && !errorParams.isNull(name)) {
                Object value = errorParams.get(name).getObject();
                builder.append(value.toString());
            } else {
                logger.error("Error object is missing '{}' param.", name);
                builder.append("??");
                validError = false;
            }

            // Moves the copy position past the closing braces, so the next literal slice starts
            // right after this placeholder.
            i = end;
        }

        // Appends the text after the last placeholder, or the whole message when it has none.
        if (i < message.length())
            builder.append(message.substring(i, message.length()));

        if (validError)
            return builder.toString();
        else
            return null;
    }
}
