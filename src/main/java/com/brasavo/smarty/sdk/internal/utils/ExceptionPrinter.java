package com.brasavo.smarty.sdk.internal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Prints an exception with its stack trace when logged as a "{}" argument.
 */
public class ExceptionPrinter {

    private final Throwable throwable;

    public ExceptionPrinter(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
