package com.brasavo.smarty.sdk.pendingresult;

/**
 * A pending result that finishes when its source does, with the source's result converted and
 * the source's error passed on. Cancelling it cancels the source.
 */
public class PendingResultConverter<A, B> extends PendingResult<B> {

    public interface Converter<A, B> {
        /**
         * Also called when the source failed, with its result (usually null).
         */
        B convert(A result);
    }

    private final PendingResult<A> source;

    public PendingResultConverter(PendingResult<A> source, final Converter<A, B> converter) {
        this.source = source;

        source.setOnFinishListener(new OnFinishListener<A>() {
            @Override
            public void onFinish(A result, com.brasavo.smarty.sdk.Error error) {
                finish(converter.convert(result), error);
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        source.cancel();
    }
}
