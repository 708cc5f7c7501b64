/*
 * Keeps a list of voters, each holding a boolean vote, and recomputes the AND of all votes
 * whenever a voter is added, removed or changes its vote. The result starts true, matching the
 * empty list. Listeners hear only of changes.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A vote that passes only when every voter votes for it. With no voters it passes.
 */
public class UnanimousVoting {
    private static final Logger logger = LoggerFactory.getLogger(UnanimousVoting.class);

    public interface ResultListener {
        /**
         * Called only when the result changes.
         */
        void onResultChange(UnanimousVoting voting, boolean result);
    }

    /**
     * A voter whose changed vote counts at once. Creating it does not add it to the voting.
     */
    public class ImpatientVoter {
        private boolean vote;

        /**
         * The class is inner, so setVote reaches this voting's updateResult; a voter not yet added
         * still triggers a recompute, which cannot change the result because its vote is not in
         * the list.
         */
        public ImpatientVoter(boolean vote) {
            this.vote = vote;
        }

        public void setVote(boolean vote) {
            this.vote = vote;
            updateResult();
        }
    }

    private final List<ImpatientVoter> voters;
    private final Listeners<ResultListener> listeners;
    private boolean result;

    public UnanimousVoting() {
        voters = new ArrayList<>();
        listeners = new Listeners<>(this);
        result = true;
    }

    public void addVoter(ImpatientVoter voter) {
        // The contains check keeps duplicates out, so a second add of the same voter does nothing.
        if (!voters.contains(voter)) {
            voters.add(voter);
            updateResult();
        }
    }

    public void removeVoter(ImpatientVoter voter) {
        if (voters.remove(voter)) {
            updateResult();
        }
    }

    public boolean getResult() {
        return result;
    }

    public void addListener(ResultListener listener) {
        listeners.addListener(listener);
    }

    private void updateResult() {
        boolean newResult = true;
        // Example: votes true and false give false; removing the false voter recomputes true and
        // notifies the listeners.
        for (ImpatientVoter voter : voters) {
            newResult &= voter.vote;
        }

        if (newResult != result) {
            // The field is set before notifying, so a listener that calls getResult sees the new
            // value.
            result = newResult;
            logger.debug("Voting result changed. voting: {}, result: {}", this, result);

            final boolean notifiedResult = newResult;
            listeners.notifyListeners(new Listeners.Notifier<ResultListener>() {
                @Override
                public void notify(ResultListener listener) {
                    listener.onResultChange(UnanimousVoting.this, notifiedResult);
                }
            });
        }
    }
}
