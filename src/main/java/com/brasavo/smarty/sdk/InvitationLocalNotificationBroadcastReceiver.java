/*
 * Builds the broadcast intents behind an invitation notification's accept, block and reject
 * actions, and turns those broadcasts back into calls on one Listener. The static factories tag
 * each intent with one of three action strings and the invitation id. intentFilter matches those
 * same three actions, so a registered instance receives what the factories send. onReceive reads
 * the action and the id and forwards them to the listener that was last set, and does nothing
 * further when none is set.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationLocalNotificationBroadcastReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(InvitationLocalNotificationBroadcastReceiver.class);

    /**
     * Used when registering an instance. It must list every action string the factories produce,
     * or those broadcasts would not reach onReceive.
     */
    public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(InvitationLocalNotificationBroadcastReceiver.ACTION_ACCEPT);
        filter.addAction(InvitationLocalNotificationBroadcastReceiver.ACTION_BLOCK);
        filter.addAction(InvitationLocalNotificationBroadcastReceiver.ACTION_REJECT);
        return filter;
    }

    public static Intent acceptIntent(Context context, int invitationId) {
        return actionIntent(context, ACTION_ACCEPT, invitationId);
    }

    public static Intent blockIntent(Context context, int invitationId) {
        return actionIntent(context, ACTION_BLOCK, invitationId);
    }

    public static Intent rejectIntent(Context context, int invitationId) {
        return actionIntent(context, ACTION_REJECT, invitationId);
    }

    /**
     * Kept to this app's package, so the broadcast reaches only the receiver registered here.
     */
    private static Intent actionIntent(Context context, String action, int invitationId) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_INVITATION_ID, invitationId);
        return intent;
    }

    private static final String EXTRA_INVITATION_ID = "InvitationId";

    private static final String ACTION_ACCEPT = "com.brasavo.smarty.sdk.ActionNotificationAccept";

    private static final String ACTION_BLOCK = "com.brasavo.smarty.sdk.ActionNotificationBlock";

    private static final String ACTION_REJECT = "com.brasavo.smarty.sdk.ActionNotificationReject";

    /**
     * Set from outside. When it is null, a received action is only logged by onReceive and then
     * dropped.
     */
    private Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Received intent: {}", intent);
        String action = intent.getAction();
        if (action.equals(ACTION_ACCEPT)) {
            // Falls back to -1 when the intent carries no id extra, and the listener receives that
            // value unchanged.
            int invitationId = intent.getIntExtra(EXTRA_INVITATION_ID, -1);
            // Closes open system dialogs such as the notification shade, so the user is not left
            // looking at the pulled-down shade after accepting. Only accept does this; block and
            // reject leave the shade as it is.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            if (listener != null) {
                listener.onInvitationNotificationAccept(invitationId);
            }
        } else if (action.equals(ACTION_BLOCK)) {
            int invitationId = intent.getIntExtra(EXTRA_INVITATION_ID, -1);
            if (listener != null) {
                listener.onInvitationNotificationBlock(invitationId);
            }
        } else if (action.equals(ACTION_REJECT)) {
            int invitationId = intent.getIntExtra(EXTRA_INVITATION_ID, -1);
            if (listener != null) {
                listener.onInvitationNotificationReject(invitationId);
            }
        }
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each method receives the invitation id taken from the intent, or -1 if the intent had none.
     */
    public interface Listener {
        void onInvitationNotificationAccept(int invitationId);
        void onInvitationNotificationBlock(int invitationId);
        void onInvitationNotificationReject(int invitationId);
    }

}
