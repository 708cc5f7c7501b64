/*
 * Checks that ErrorPrinter turns an Error into the text of its string resource. It fills {{...}}
 * placeholders from the error's own params or from app-wide values. It prints the internal-error
 * resource when a placeholder has no value, the id is unknown, the Error is invalid, or the Error
 * is null. setUp builds the printer on the Robolectric application context and reads the fallback
 * text that the tests compare against.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorPrinterTest {

    private Context context;
    private ErrorPrinter printer;
    private String internalError;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        printer = new ErrorPrinter(context);
        // Expected result for every failing case in the second test.
        internalError = context.getString(R.string.smarty__error_msg__internal_error);
    }

    @Test
    public void placeholdersAreFilledFromGlobalAndErrorParams() {
        // The expected text is built from the resource itself: with min = 3 from the error,
        // "{{min}}" becomes "3".
        assertEquals(context.getString(R.string.smarty__error_msg__validation_error_value_too_short).replace("{{min}}", "3"),
                printer.print(Error.createValueTooShortError(3, "password")));
        // Code 0 maps to the obsolete-API-version error; its {{appName}} comes from the app_name
        // resource, not from the error's params.
        assertEquals(context.getString(R.string.smarty__error_msg__authentication_error_api_version_obsolete)
                        .replace("{{appName}}", context.getString(R.string.app_name)),
                printer.print(Error.createAuthenticationError((short) 0)));
    }

    @Test
    public void missingParamUnknownIdAndNullErrorGiveTheInternalError() {
        // A known id whose params lack min leaves the placeholder unfilled, which is expected to
        // give the fallback.
        assertEquals(internalError, printer.print(new Error(Error.VALIDATION_ERROR_VALUE_TOO_SHORT, new SFSObject(), null)));
        assertEquals(internalError, printer.print(new Error("no.such.error", null, null)));
        // An Error built from a null received object is invalid; the plain null case follows.
        assertEquals(internalError, printer.print(new Error(null)));
        assertEquals(internalError, printer.print(null));
        // the fallback text is shown as it is, so it must not hold placeholders
        assertFalse(internalError.contains("{{"));
    }
}
