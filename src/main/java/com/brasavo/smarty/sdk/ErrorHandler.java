package com.brasavo.smarty.sdk;

import android.content.Context;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports errors that no caller receives as a result: logs them and shows their text as a toast.
 */
class ErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(ErrorHandler.class);

    private Context context;
    private ErrorPrinter errorPrinter;

    ErrorHandler(Context context) {
        this.context = context;
        errorPrinter = new ErrorPrinter(context);
    }

    void handleError(Error error) {
        logger.error("Handle error. error: {}", error);

        Toast.makeText(context, errorPrinter.print(error), Toast.LENGTH_LONG).show();
    }
}
