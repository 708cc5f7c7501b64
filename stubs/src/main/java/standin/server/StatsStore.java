// Stands in for the leaderboard, match-history and statistics data of the game server's SDK extension (part of the in-process server stand-in).
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory leaderboards (best score per user), match histories and the statistics computed from
 * them. Answers in the params format of the protocol; the server wires the commands to it.
 * Statistics: played and won are ints, coins a long.
 */
public class StatsStore {

    /** Best score first; equal scores by user name, so the ranks are stable. */
    private static final Comparator<Map.Entry<String, Long>> BY_SCORE = new Comparator<Map.Entry<String, Long>>() {
        @Override
        public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
            int c = Long.compare(b.getValue(), a.getValue());
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        }
    };

    /** Leaderboard id -> user name -> best score. */
    private final Map<String, Map<String, Long>> leaderboards = new HashMap<>();
    /** User name -> reported matches, oldest first. */
    private final Map<String, List<Match>> matches = new HashMap<>();

    public synchronized void addLeaderboard(String id) {
        leaderboards.put(id, new HashMap<String, Long>());
    }

    /** @return false for an unknown leaderboard id. */
    public synchronized boolean submitScore(String leaderboardId, String userName, long score) {
        Map<String, Long> scores = leaderboards.get(leaderboardId);
        if (scores == null) {
            return false;
        }
        Long best = scores.get(userName);
        if (best == null || score > best) {
            scores.put(userName, score);
        }
        return true;
    }

    /**
     * @param rankedUsers null ranks all players, else only these names.
     * @return the entries {rank, user, score} around userName, or null for an unknown leaderboard id.
     */
    public synchronized ISFSArray getSummary(String leaderboardId, int futureLength, int pastLength,
                                             Collection<String> rankedUsers, String userName) {
        Map<String, Long> scores = leaderboards.get(leaderboardId);
        if (scores == null) {
            return null;
        }

        List<Map.Entry<String, Long>> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : scores.entrySet()) {
            if (rankedUsers == null || rankedUsers.contains(entry.getKey())) {
                ranked.add(entry);
            }
        }
        Collections.sort(ranked, BY_SCORE);

        int own = -1;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(userName)) {
                own = i;
            }
        }

        // Without a score of his own, the user gets the top of the list
        int from = own < 0 ? 0 : Math.max(0, own - futureLength);
        int to = own < 0 ? Math.min(ranked.size(), futureLength + pastLength + 1)
                : Math.min(ranked.size(), own + pastLength + 1);

        ISFSArray entries = new SFSArray();
        for (int i = from; i < to; i++) {
            ISFSObject entry = new SFSObject();
            entry.putInt("rank", i + 1);
            entry.putUtfString("user", ranked.get(i).getKey());
            entry.putLong("score", ranked.get(i).getValue());
            entries.addSFSObject(entry);
        }
        return entries;
    }

    public synchronized void reportMatch(String userName, boolean won, long score, int coins) {
        List<Match> history = matches.get(userName);
        if (history == null) {
            history = new ArrayList<>();
            matches.put(userName, history);
        }
        history.add(new Match(System.currentTimeMillis(), won, score, coins));
    }

    /** A renamed user's best scores and matches go with the account to its new name. */
    public synchronized void renameUser(String oldName, String newName) {
        for (Map<String, Long> scores : leaderboards.values()) {
            if (scores.containsKey(oldName)) {
                scores.put(newName, scores.remove(oldName));
            }
        }
        if (matches.containsKey(oldName)) {
            matches.put(newName, matches.remove(oldName));
        }
    }

    /** @return {records: [{date, won, score}] newest first, total}. */
    public synchronized ISFSObject getMatchHistory(String userName, int offset, int limit) {
        List<Match> history = historyOf(userName);

        ISFSArray records = new SFSArray();
        for (int i = offset; i < offset + limit && i < history.size(); i++) {
            Match match = history.get(history.size() - 1 - i);
            ISFSObject record = new SFSObject();
            record.putLong("date", match.date);
            record.putBool("won", match.won);
            record.putLong("score", match.score);
            records.addSFSObject(record);
        }

        ISFSObject result = new SFSObject();
        result.putSFSArray("records", records);
        result.putInt("total", history.size());
        return result;
    }

    /** @return {played (int), won (int), coins (long)}. */
    public synchronized ISFSObject getStatistics(String userName) {
        int won = 0;
        long coins = 0;
        List<Match> history = historyOf(userName);
        for (Match match : history) {
            if (match.won) {
                won++;
            }
            coins += match.coins;
        }

        ISFSObject result = new SFSObject();
        result.putInt("played", history.size());
        result.putInt("won", won);
        result.putLong("coins", coins);
        return result;
    }

    private List<Match> historyOf(String userName) {
        List<Match> history = matches.get(userName);
        return history != null ? history : Collections.<Match>emptyList();
    }

    private static class Match {
        final long date;
        final boolean won;
        final long score;
        final int coins;

        Match(long date, boolean won, long score, int coins) {
            this.date = date;
            this.won = won;
            this.score = score;
            this.coins = coins;
        }
    }
}
