/*
 * Tests GameLocalHost, which passes game states between a Game and its GamePlayers. TestGame
 * records each processed round and each quit, and counts itself finished when fewer than two
 * players remain. TestPlayer keeps every state the host sends it and reports states through the
 * listener the host gives it. A player quits by reporting a copy of the last state it received,
 * with its own id marked as quit.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class GameLocalHostTest {

    private TestGame game;
    private TestPlayer player1;
    private TestPlayer player2;
    private GameLocalHost host;
    private int finishCount;

    @Before
    public void setUp() {
        // Start sends each of the two players an initial state; finishCount counts the host's
        // onFinish calls.
        game = new TestGame(2);
        player1 = new TestPlayer(1);
        player2 = new TestPlayer(2);
        host = new GameLocalHost(game, Arrays.<GamePlayer>asList(player1, player2));
        host.setOnFinishListener(new GameHost.OnFinishListener() {
            @Override
            public void onFinish(GameHost gameHost) {
                finishCount++;
            }
        });
        host.start();
    }

    @Test
    public void roundIsProcessedOnlyWhenEveryPlayerReported() {
        assertEquals(1, player1.received.size());
        // The two players receive different objects, so one player's changes to its state cannot
        // reach the other.
        assertNotSame(player1.received.get(0), player2.received.get(0));

        TestState first = new TestState();
        player1.report(first);
        // a second state in the same round is ignored
        player1.report(new TestState());
        // No round yet, because player 2 has not reported. Once it does, the round holds player
        // 1's first state and player 2's state in player order, and each player receives a second
        // state.
        assertEquals(0, game.rounds.size());

        TestState second = new TestState();
        player2.report(second);
        assertEquals(1, game.rounds.size());
        assertSame(first, game.rounds.get(0).get(0));
        assertSame(second, game.rounds.get(0).get(1));
        assertEquals(2, player1.received.size());
        assertEquals(2, player2.received.size());
    }

    @Test
    public void quitIsBroadcastAndGameFinishesOnceAllPlayersQuit() {
        // After this quit TestGame already counts itself finished (2 - 1 < 2), yet onFinish is not
        // called: the host finishes only when every player has quit. Player 2 is told of the quit
        // by a second state.
        player1.quit();
        assertEquals(1, game.quitCalls);
        assertEquals(2, player2.received.size());
        assertEquals(0, finishCount);

        // states after the game finished are ignored, and the last quit is not broadcast
        player2.report(new TestState());
        player2.quit();
        assertEquals(0, game.rounds.size());
        // The last quit still reaches the game, but player 2 receives no new state, and onFinish
        // fires exactly once.
        assertEquals(2, game.quitCalls);
        assertEquals(2, player2.received.size());
        assertEquals(1, finishCount);
    }

    @Test
    public void roundsGoOnWithoutPlayersWhoQuit() {
        TestGame fourPlayerGame = new TestGame(4);
        List<TestPlayer> players = Arrays.asList(new TestPlayer(1), new TestPlayer(2), new TestPlayer(3), new TestPlayer(4));
        new GameLocalHost(fourPlayerGame, new ArrayList<GamePlayer>(players)).start();

        // 4 quits before the others report
        players.get(3).quit();
        for (int i = 0; i < 3; i++) {
            players.get(i).report(new TestState());
        }
        // A round completes when the three players left have reported. Player 4's slot at index 3
        // is null, so the list keeps one position per player.
        assertEquals(1, fourPlayerGame.rounds.size());
        assertNull(fourPlayerGame.rounds.get(0).get(3));

        // 3 quits after the others reported
        players.get(0).report(new TestState());
        players.get(1).report(new TestState());
        players.get(2).quit();
        // Player 3's quit completes the second round after players 1 and 2 have reported, without
        // waiting for a state from player 3.
        assertEquals(2, fourPlayerGame.rounds.size());
    }

    private static class TestState implements GameState {
        final Set<Integer> quitPlayers = new HashSet<>();

        @Override
        public boolean hasPlayerQuit(int playerId) {
            return quitPlayers.contains(playerId);
        }

        @Override
        public GameState copy() {
            TestState copy = new TestState();
            // The copy gets its own quit set, so marking a quit on it leaves the received state
            // unchanged.
            copy.quitPlayers.addAll(quitPlayers);
            return copy;
        }
    }

    /** Finishes when fewer than two players are left. */
    private static class TestGame implements Game {
        final TestState state = new TestState();
        final int players;
        final List<List<GameState>> rounds = new ArrayList<>();
        int quitCalls;

        TestGame(int players) {
            this.players = players;
        }

        @Override
        public GameState getGameState() {
            return state;
        }

        @Override
        public boolean isFinished() {
            // Example: four players with two quits leaves 2, not finished; three quits leaves 1,
            // finished.
            return players - state.quitPlayers.size() < 2;
        }

        @Override
        public void playerQuit(int playerId) {
            quitCalls++;
            state.quitPlayers.add(playerId);
        }

        @Override
        public void processPlayersGameStates(List<GameState> gameStates) {
            // The list is copied, so later changes the host makes to its list do not alter the
            // recorded rounds.
            rounds.add(new ArrayList<>(gameStates));
        }
    }

    private static class TestPlayer implements GamePlayer {
        final int id;
        final List<GameState> received = new ArrayList<>();
        Listener listener;

        TestPlayer(int id) {
            this.id = id;
        }

        void report(GameState state) {
            listener.onGamePlayerStateChange(this, state);
        }

        void quit() {
            // Needs at least one received state, which start provides; copying the latest state
            // keeps the quits already marked in it.
            TestState state = (TestState) received.get(received.size() - 1).copy();
            state.quitPlayers.add(id);
            report(state);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void processGameState(GameState gameState) {
            received.add(gameState);
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
}
