package com.brasavo.smarty.sdk.internal.utils;

/**
 * Prints a stack trace when logged as a "{}" argument, so the trace is formatted only if the line
 * is written.
 */
class StackTracePrinter {

    private final StackTraceElement[] stackTrace;
    private final int skip;

    /**
     * skip leaves out the first frames, e.g. those of getStackTrace and of the logging code.
     */
    StackTracePrinter(StackTraceElement[] stackTrace, int skip) {
        this.stackTrace = stackTrace;
        this.skip = skip;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = skip; i < stackTrace.length; i++) {
            builder.append("\tat ").append(stackTrace[i]).append('\n');
        }
        return builder.toString();
    }
}
