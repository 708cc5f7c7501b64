package com.brasavo.smarty.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Invites users to the current lobby and shows the invitations of others as notifications. An
 * accepted invitation opens the match making screen on the inviter's lobby.
 */
public class InvitationManager {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String REQUEST_NAME_SEND_INVITATION = "game.invitation.send";
    private static final String REQUEST_NAME_REJECT_INVITATION = "game.invitation.reject";
    private static final String EVENT_NAME_INVITATION = "game.invitation";

    private static final String NOTIFICATION_CHANNEL_ID = "SmartySDK.NotificationChannel.GameInvitation";

    private static final long COUNTDOWN_INTERVAL_MS = 1000;

    private static final Logger logger = LoggerFactory.getLogger(InvitationManager.class);

    /**
     * A shown invitation. It is forgotten once it is answered or timed out.
     */
    private static class Invitation {
        int id;
        int room;
        String password;
        String inviter;
        InvitationNotification notification;
        Runnable countdown;
    }


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;
    private Context context;
    private Map<Integer, Invitation> invitations;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    InvitationManager(Smarty smarty) {
        this.smarty = smarty;
        // The application context outlives the activity Smarty may have been created with.
        context = smarty.getContext().getApplicationContext();
        invitations = new HashMap<>();

        InvitationLocalNotificationBroadcastReceiver receiver = new InvitationLocalNotificationBroadcastReceiver();
        receiver.setListener(createNotificationListener());
        context.registerReceiver(receiver, InvitationLocalNotificationBroadcastReceiver.intentFilter());

        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }


    // ****************************************************************
    // * INVITATION METHODS
    // ****************************************************************

    /**
     * Invites the users to the lobby the GameManager is in.
     */
    public void invite(List<Integer> userIds) {
        logger.debug("Invite. userIds: {}, smarty: {}", userIds, smarty);
        LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();

        ISFSObject params = new SFSObject();
        // Without a lobby the server answers with its invalid params error.
        if (lobbyRoom != null) {
            params.putInt("room", lobbyRoom.getId());
        }
        params.putIntArray("users", userIds);

        smarty.getRequestSender().send(new Request(REQUEST_NAME_SEND_INVITATION, params));
    }

    private void onInvitation(ISFSObject params) {
        final Invitation invitation = new Invitation();
        invitation.id = params.getInt("id");
        invitation.room = params.getInt("room");
        invitation.password = params.getUtfString("password");
        invitation.inviter = params.getUtfString("inviter");
        final int timeoutSec = params.getInt("timeout");

        // The inviter may share no room with this user, so the profile comes with the invitation.
        UserProfile inviterProfile = new UserProfile(null, params.getSFSArray("profile"), false, smarty);
        // A buddy is not offered the block button.
        boolean inviterIsBuddy = smarty.getBuddyManager().getBuddyByName(invitation.inviter) != null;

        createNotificationChannel();
        invitation.notification = new InvitationNotification(
                context,
                invitation.id,
                NOTIFICATION_CHANNEL_ID,
                R.drawable.smarty_ic_notification,
                new UserProfileAvatarResourcesProvider(context).getAvatarResource(inviterProfile, ResourceSize.SMALL),
                context.getString(context.getApplicationInfo().labelRes),
                inviterProfile.getDisplayName(),
                R.raw.smarty_invitation_sound,
                inviterIsBuddy);
        invitations.put(invitation.id, invitation);
        invitation.notification.show();

        // Counts the remaining seconds down on the notification. The server drops the invitation
        // itself once it timed out.
        invitation.countdown = new Runnable() {
            private int remainingSec = timeoutSec;

            @Override
            public void run() {
                remainingSec--;
                if (remainingSec > 0) {
                    invitation.notification.update(timeoutSec, remainingSec);
                    smarty.getHandler().postEventDelayed(this, COUNTDOWN_INTERVAL_MS);
                } else {
                    removeInvitation(invitation.id);
                }
            }
        };
        smarty.getHandler().postEventDelayed(invitation.countdown, COUNTDOWN_INTERVAL_MS);
    }

    /**
     * Stops the countdown and cancels the notification. Returns null for an invitation that is no
     * longer shown, e.g. one that timed out before it was answered.
     */
    private Invitation removeInvitation(int invitationId) {
        Invitation invitation = invitations.remove(invitationId);
        if (invitation != null) {
            smarty.getHandler().removeEvent(invitation.countdown);
            invitation.notification.cancel();
        } else {
            logger.warn("Unknown invitation. id: {}", invitationId);
        }
        return invitation;
    }

    private void rejectInvitation(int invitationId) {
        ISFSObject params = new SFSObject();
        params.putInt("id", invitationId);
        smarty.getRequestSender().send(new Request(REQUEST_NAME_REJECT_INVITATION, params));
    }

    /**
     * From Android O a notification is posted to a channel. Creating it again changes nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.smarty__notification__channel_name), NotificationManager.IMPORTANCE_HIGH);
            // The channel's sound replaces the notification's own on these versions.
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + '/' + R.raw.smarty_invitation_sound),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }


    // ****************************************************************
    // * LISTENERS
    // ****************************************************************

    private InvitationLocalNotificationBroadcastReceiver.Listener createNotificationListener() {
        return new InvitationLocalNotificationBroadcastReceiver.Listener() {
            @Override
            public void onInvitationNotificationAccept(int invitationId) {
                Invitation invitation = removeInvitation(invitationId);
                if (invitation != null) {
                    // Through the proxy, so the started game reaches Unity as "GameStarted".
                    Intent intent = MatchMakingActivityProxy.intentForJoinLobbyAction(context, invitation.room, invitation.password);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onInvitationNotificationBlock(int invitationId) {
                Invitation invitation = removeInvitation(invitationId);
                if (invitation != null) {
                    smarty.getBuddyManager().addBlockedBuddy(invitation.inviter);
                    rejectInvitation(invitationId);
                }
            }

            @Override
            public void onInvitationNotificationReject(int invitationId) {
                if (removeInvitation(invitationId) != null) {
                    rejectInvitation(invitationId);
                }
            }
        };
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent smartFoxEvent) throws SFSException {
                if (smartFoxEvent.getType().equals("extensionResponse")
                        && EVENT_NAME_INVITATION.equals(smartFoxEvent.getArguments().get("cmd"))) {
                    onInvitation((ISFSObject) smartFoxEvent.getArguments().get("params"));
                }
            }
        };
    }
}
