/*
 * A relay activity that turns an incoming create-lobby or join-lobby intent into a
 * MatchMakingActivity launch and reports a started game to Unity. Callers build the launch intent
 * with one of the two static factories. onCreate reads the intent's action and extras back out,
 * rebuilds the matching MatchMakingActivity intent and starts it for a result. onActivityResult
 * then sends the game room id to Unity on RESULT_OK and closes the proxy. The extra keys written
 * by the factories must match the keys read in onCreate.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchMakingActivityProxy extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivityProxy.class);

    /**
     * These request codes tie each launch to its result; onActivityResult handles only these two
     * values.
     */
    public static final int REQUEST_CODE_CREATE_AND_JOIN_LOBBY = 100;
    public static final int REQUEST_CODE_JOIN_LOBBY = 101;

    public static Intent intentForCreateAndJoinLobbyAction(@NonNull Context context, @Nullable GameSettings gameSettings, @Nullable List<Integer> inviteesIds) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_CREATE);

        // onCreate reads this back with getSerializableExtra and casts it to GameSettings, so this
        // overload must be the Serializable one.
        intent.putExtra("GameSettings", gameSettings);
        if (inviteesIds != null) {
            // putIntegerArrayListExtra accepts only an ArrayList, so any List is copied. When
            // inviteesIds is null, no extra is written and onCreate reads null.
            intent.putIntegerArrayListExtra("InviteesIds", new ArrayList<>(inviteesIds));
        }

        return intent;
    }

    public static Intent intentForJoinLobbyAction(@NonNull Context context, int roomId, @Nullable String password) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_JOIN);

        intent.putExtra("LobbyRoomId", roomId);
        // A null password is stored as a null extra, and getStringExtra returns null for it in
        // onCreate.
        intent.putExtra("LobbyRoomPassword", password);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent incomingIntent = getIntent();
        String action = incomingIntent.getAction();

        Intent intentToMatchMakingActivity = null;

        // Stays -1 only when neither branch matches, and in that case no activity is started.
        int requestCode = -1;

        if (action.equals(MatchMakingActivity.ACTION_CREATE)) {
            intentToMatchMakingActivity = MatchMakingActivity.intentForCreateAndJoinLobbyAction(
                    this,
                    (GameSettings) incomingIntent.getSerializableExtra("GameSettings"),
                    incomingIntent.getIntegerArrayListExtra("InviteesIds"));

            requestCode = REQUEST_CODE_CREATE_AND_JOIN_LOBBY;
        } else if (action.equals(MatchMakingActivity.ACTION_JOIN)) {
            intentToMatchMakingActivity = MatchMakingActivity.intentForJoinLobbyAction(
                    this,
                    incomingIntent.getIntExtra("LobbyRoomId", -1),
                    incomingIntent.getStringExtra("LobbyRoomPassword"));

            requestCode = REQUEST_CODE_JOIN_LOBBY;
        }

        // Open MatchMakingActivity
        if (intentToMatchMakingActivity != null) {
            startActivityForResult(intentToMatchMakingActivity, requestCode);
        } else {
            // An action that matches neither constant ends the proxy at once, and nothing is sent
            // to Unity.
            logger.error("Unknown action: {}", action);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("onActivityResult. requestCode: {}, resultCode: {}, data: {}", requestCode, resultCode, data);

        // Results for any other request code are ignored and the proxy stays open.
        if (requestCode == REQUEST_CODE_CREATE_AND_JOIN_LOBBY || requestCode == REQUEST_CODE_JOIN_LOBBY) {
            if (resultCode == RESULT_OK) {
                // Falls back to -1 when the result has no gameRoomId, so Unity would receive "-1".
                int gameRoomId = data.getIntExtra("gameRoomId", -1);

                logger.debug("Game started. gameRoomId: {}", gameRoomId);
                // Unity's message API takes a string, so the id is sent as text to the GameStarted
                // method on the SmartySDKUnityPlugin object.
                UnityUtils.sendMessage("SmartySDKUnityPlugin", "GameStarted", Integer.toString(gameRoomId));
            }

            // The proxy closes after either of its own request codes returns, whether the result
            // was OK or not.
            finish();
        }
    }
}
