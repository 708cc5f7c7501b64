/*
 * Hosts a game locally for a fixed list of players. It sends each player the current state and
 * collects one state per player per round. Incoming states are queued through
 * onGamePlayerStateChange and handled in arrival order. When every player who has not quit has
 * reported, the batch goes to game.processPlayersGameStates, the slots are cleared, and the new
 * state is broadcast. The broadcasting flag makes a state sent during a broadcast wait in the
 * queue. The finish listener fires once the game is finished and every player has quit.
 */
package com.brasavo.smarty.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameLocalHost implements GameHost, GamePlayer.Listener {
    private static final Logger logger = LoggerFactory.getLogger(GameLocalHost.class);

    private Game game;
    private List<GamePlayer> gamePlayers;
    /**
     * One slot per player, at the same index as in gamePlayers. A null slot means that player has
     * not reported this round.
     */
    private List<GameState> receivedStates;
    /**
     * FIFO queue of received states. Entries are taken from the head with remove(0).
     */
    private List<GameStateInfo> receivedGameStates;
    private boolean broadcasting;
    private GameHost.OnFinishListener onFinishListener;

    public GameLocalHost(Game game, List<GamePlayer> gamePlayers) {
        this.game = game;
        this.gamePlayers = gamePlayers;
        receivedGameStates = new LinkedList<>();
        receivedStates = new ArrayList<>();

        // A null is added for each player, so set(index) later hits an existing slot.
        for (GamePlayer gamePlayer : gamePlayers) {
            receivedStates.add(null);
        }

        for (GamePlayer gamePlayer : gamePlayers) {
            gamePlayer.setListener(this);
        }
    }

    @Override
    public GameState getGameState() {
        return game.getGameState();
    }

    public List<GamePlayer> getGamePlayers() {
        return gamePlayers;
    }

    @Override
    public void start() {
        logger.info("Game start. gamePlayers: {}", gamePlayers);
        logger.debug("Game state: {}", game.getGameState());

        // The initial state is broadcast first. Then any states that players sent during that
        // broadcast are drained.
        broadcastGameState(game.getGameState());
        handleReceivedGameStates();
    }

    @Override
    public OnFinishListener getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    private void broadcastGameState(GameState gameState) {
        logger.debug("Sending game state. gameState: {}, gamePlayers: {}", gameState, gamePlayers);
        // prevent recursive call when a player sends another game state during gamePlayer.processGameState().
        broadcasting = true;
        for (GamePlayer gamePlayer : gamePlayers) {
            // Each player gets the result of its own copy() call and not the shared state object.
            gamePlayer.processGameState(gameState.copy());
        }
        broadcasting = false;
    }

    private void handleReceivedGameStates() {
        // This is a loop because handling one state can broadcast, and the replies to that
        // broadcast are queued again.
        while (!receivedGameStates.isEmpty()) {
            GameStateInfo gameStateInfo = receivedGameStates.remove(0);
            handleReceivedGameState(gameStateInfo.sender, gameStateInfo.gameState);
        }

        // A finished game alone does not fire the listener. For example, with two players the
        // listener fires only after the second one has also quit.
        if (game.isFinished()) {
            boolean allPlayersQuit = true;
            for (GamePlayer gamePlayer : gamePlayers) {
                allPlayersQuit &= game.getGameState().hasPlayerQuit(gamePlayer.getId());
            }

            if (allPlayersQuit) {
                onFinish();
            }
        }
    }

    private void handleReceivedGameState(GamePlayer sender, GameState gameState) {
        // A quit is recognised from the sender's own state marking its id as quit.
        if (gameState.hasPlayerQuit(sender.getId())) {
            handlePlayerQuit(sender);
        } else {
            handlePlayerGameState(sender, gameState);
        }
    }

    private void handlePlayerQuit(GamePlayer gamePlayer) {
        // A repeated quit from the same player is logged and ignored.
        if (!game.getGameState().hasPlayerQuit(gamePlayer.getId())) {
            logger.info("Player quits the game. gamePlayer: {}", gamePlayer);

            // This is read before playerQuit, so a quit that ends the game still broadcasts the
            // final state.
            boolean finished = game.isFinished();
            game.playerQuit(gamePlayer.getId());

            // The others may all have reported already, so the round is processed now.
            if (!game.isFinished() && isRoundReported()) {
                game.processPlayersGameStates(receivedStates);
                Collections.fill(receivedStates, null);
            }

            // Broadcast only if the game was still running before this player quit
            if (!finished) {
                broadcastGameState(game.getGameState());
            }
        } else {
            logger.error("Player has already quit. gamePlayer: {}", gamePlayer);
        }
    }

    private void handlePlayerGameState(GamePlayer gamePlayer, GameState gameState) {
        // States that arrive after the finish are dropped, not queued.
        if (game.isFinished()) {
            // Do ignore game states received after game finished. It can happen when player
            // quits the game and sends game state to the host at the same time.
            logger.warn("Player send state after game finished. It can happen when player leaves the game" +
                    " and another player sends game state to the host at the same time. gamePlayer: {}", gamePlayer);
            return;
        }

        int gamePlayerIndex = gamePlayers.indexOf(gamePlayer);
        if (gamePlayerIndex == -1) {
            logger.error("Unknown game player. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }
        // Only the first state per player per round is kept, and a second one is ignored.
        if (receivedStates.get(gamePlayerIndex) != null) {
            logger.error("Game player already reported state. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }
        receivedStates.set(gamePlayerIndex, gameState);

        if (isRoundReported()) {
            logger.debug("Process gameStates. receivedGameStates: {}", receivedStates);
            game.processPlayersGameStates(receivedStates);
            // The slots are cleared before the broadcast. Replies sent during the broadcast are
            // drained afterwards and must find empty slots, otherwise they would be rejected as
            // duplicates.
            Collections.fill(receivedStates, null);

            broadcastGameState(game.getGameState());
        }
    }

    /**
     * Whether every player has reported this round. A player who has quit reports no more states,
     * so his empty slot counts as reported.
     */
    private boolean isRoundReported() {
        // Example: with slots [stateA, null, null] where only the third player has quit, the
        // second slot still blocks the round, so the result is false.
        boolean allPlayersReported = true;
        for (int i = 0; i < receivedStates.size(); i++) {
            allPlayersReported &= receivedStates.get(i) != null || game.getGameState().hasPlayerQuit(gamePlayers.get(i).getId());
        }
        return allPlayersReported;
    }

    // GamePlayer.Listener implementation

    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState) {
        logger.debug("Received game state. gamePlayer: {}, gameState: {}", gamePlayer, gameState);
        GameStateInfo gameStateInfo = new GameStateInfo();
        gameStateInfo.sender = gamePlayer;
        gameStateInfo.gameState = gameState;
        receivedGameStates.add(gameStateInfo);

        // During a broadcast the state only waits in the queue. The drain loop that is already
        // running picks it up.
        if (!broadcasting) {
            handleReceivedGameStates();
        }
    }

    private void onFinish() {
        logger.debug("Game finished.");
        // Without a listener, finishing has no effect beyond the log line.
        if (onFinishListener != null) {
            onFinishListener.onFinish(this);
        }
    }

    /**
     * Pairs a received state with its sender while it waits in the queue.
     */
    private class GameStateInfo {
        GamePlayer sender;
        GameState gameState;
    }
}
