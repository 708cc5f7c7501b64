/*
 * Keeps the list of buddy lines current while the activity is started. onCreate builds the adapter
 * and the four listeners once, onStart registers the manager listeners and fills the list, and
 * each event (buddy added or removed, state entered, online state or data changed) rebuilds all
 * lines through showBuddies. The per-buddy listeners are attached inside showBuddies, so a buddy
 * added later is followed from its first rebuild. onStop takes every listener off again, so a
 * stopped screen gets no callbacks.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows my buddies, one line per buddy: name and state ("Offline" when not online). While
 * started, it follows the buddy list and each buddy's online state and state.
 */
public class PlayersActivity extends AppCompatActivity {

    private BuddyManager buddyManager;
    private ResourcesProvider resourcesProvider;

    /**
     * Backs the ListView; clear and add on it update the shown lines.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Kept in fields so that the very instances added are the ones removed.
     */
    private BuddyManager.StateListener stateListener;
    private BuddyManager.BuddyListener buddyListener;
    private Buddy.OnlineStateListener onlineStateListener;
    private Buddy.DataUpdateListener dataUpdateListener;

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, PlayersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_activity_players);

        buddyManager = SmartyProvider.getInstance().getSmarty().getBuddyManager();
        resourcesProvider = new ResourcesProvider(this);

        ListView listView = findViewById(R.id.smarty__activity_players__list);
        // The empty text is shown while the adapter has no lines.
        listView.setEmptyView(findViewById(R.id.smarty__activity_players__text_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        stateListener = new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager manager, BuddyManager.State state) {
                // Entering INITIALIZED brings new buddies, entering DISCONNECTED none
                showBuddies();
            }

            @Override
            public void onStateExit(BuddyManager manager, BuddyManager.State state) {
            }
        };
        buddyListener = new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager manager, Buddy buddy) {
                showBuddies();
            }

            @Override
            public void onBuddyRemove(BuddyManager manager, Buddy buddy) {
                // onStop reaches only buddies still returned by getMyBuddies, so a removed buddy's
                // listeners are taken off here.
                buddy.removeOnlineStateListener(onlineStateListener);
                buddy.removeDataUpdateListener(dataUpdateListener);
                showBuddies();
            }
        };
        onlineStateListener = new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                showBuddies();
            }
        };
        dataUpdateListener = new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                showBuddies();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        buddyManager.addStateListener(stateListener);
        buddyManager.addBuddyListener(buddyListener);
        // Rebuilds at once, because events while the screen was stopped were not received.
        showBuddies();
    }

    @Override
    protected void onStop() {
        buddyManager.removeStateListener(stateListener);
        buddyManager.removeBuddyListener(buddyListener);
        // Mirrors showBuddies adding both listeners to each buddy; the next onStart adds them
        // again through showBuddies.
        for (Buddy buddy : buddyManager.getMyBuddies()) {
            buddy.removeOnlineStateListener(onlineStateListener);
            buddy.removeDataUpdateListener(dataUpdateListener);
        }
        super.onStop();
    }

    /**
     * Rebuilds the lines, and follows the buddies not followed yet.
     */
    private void showBuddies() {
        adapter.clear();
        for (Buddy buddy : buddyManager.getMyBuddies()) {
            // Checking only the online listener is enough, since the two listeners are always
            // added and removed together.
            if (!buddy.containsOnlineStateListener(onlineStateListener)) {
                buddy.addOnlineStateListener(onlineStateListener);
                buddy.addDataUpdateListener(dataUpdateListener);
            }
            adapter.add(getString(R.string.smarty__players__text_player, buddy.getName(),
                    resourcesProvider.getBuddyStateName(buddy.isOnline(), buddy.getState())));
        }
    }
}
