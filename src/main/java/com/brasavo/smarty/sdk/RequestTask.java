package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.Task;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Sends a request and finishes with the converted response, or with the error the request failed
 * with.
 */
class RequestTask<T> extends Task<T> {

    interface ResultConverter<T> {
        /**
         * Runs when the server answers, also when the pending result was cancelled meanwhile.
         */
        T convert(ISFSObject content);
    }

    /**
     * For a request whose success response carries nothing.
     */
    static final ResultConverter<Void> NO_RESULT = new ResultConverter<Void>() {
        @Override
        public Void convert(ISFSObject content) {
            return null;
        }
    };

    private final Request request;
    private final RequestSender requestSender;
    private final ResultConverter<T> converter;

    RequestTask(Request request, RequestSender requestSender, ResultConverter<T> converter) {
        this.request = request;
        this.requestSender = requestSender;
        this.converter = converter;
    }

    @Override
    public void run(final PendingResult<T> pendingResult) {
        requestSender.send(request, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseData) {
                pendingResult.finish(converter.convert(responseData), null);
            }

            @Override
            public void onRequestFailed(Error error) {
                pendingResult.finish(null, error);
            }
        });
    }
}
