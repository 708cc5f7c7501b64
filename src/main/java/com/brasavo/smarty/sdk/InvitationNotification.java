/*
 * Shows a high-priority notification for a game invitation, fetches its large icon first, and
 * counts down the remaining time while the notification is visible. A small state machine drives
 * it. show moves from IDLE to LOADING, which starts the icon load with this object as the Picasso
 * target. The load callbacks come back as events that move to SHOWING, which posts the
 * notification. cancel returns to IDLE from either state, which cancels the pending load or
 * removes the posted notification. Tapping the notification, pressing its buttons and dismissing
 * it all send broadcasts to InvitationLocalNotificationBroadcastReceiver that carry the invitation
 * id.
 */
package com.brasavo.smarty.sdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class InvitationNotification implements Target {

    /**
     * Posting and cancelling both use this tag together with id. Invitations with different ids
     * therefore get separate notifications, and a re-post for one id replaces only its own entry.
     */
    private static final String NOTIFICATION_TAG_GAME_INVITATION = "SmartySDK.Notification.GameInvitation";

    private enum State {
        IDLE,
        LOADING,
        SHOWING
    }

    private enum EventType {
        SHOW,
        UPDATE,
        CANCEL,
        LARGE_ICON_LOADED,
        LARGE_ICON_LOADING_FAILED
    }

    private Context context;
    private Resource largeIconResource;

    /**
     * Created in the constructor and started in IDLE. Every public call and every Picasso callback
     * is turned into an event on it.
     */
    private StateMachine<State, EventType> stateMachine;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * Serves both as the notification id and as the request code of every PendingIntent built
     * here.
     */
    private int id;

    public InvitationNotification(Context context, int id, String notificationChannelId, int smallIcon, Resource largeIcon,
                                  String title, String text, int sound, boolean hideBlockButton) {
        this.context = context;
        this.id = id;
        this.largeIconResource = largeIcon;

        notificationManager = NotificationManagerCompat.from(context);

        // From Android O the builder needs a channel id for the notification to be shown. Older
        // versions use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentTitle(title);
        // The given text is not shown verbatim; it is formatted into a string resource.
        notificationBuilder.setContentText(context.getString(R.string.smarty__notification__content_game_invitation, text));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        // Sound and vibration play only on the first post. Later re-posts from UPDATE replace the
        // notification quietly.
        notificationBuilder.setOnlyAlertOnce(true);

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + '/' + sound);
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        // All PendingIntents here share the request code id, but their intent actions differ, so
        // the system keeps them apart. The content intent and the accept button carry the same
        // action and therefore resolve to the same PendingIntent. FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing match.
        PendingIntent acceptActionIntent = PendingIntent.getBroadcast(
                context,
                id,
                InvitationLocalNotificationBroadcastReceiver.acceptIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(acceptActionIntent);

        PendingIntent acceptButtonIntent = PendingIntent.getBroadcast(
                context,
                id,
                InvitationLocalNotificationBroadcastReceiver.acceptIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.addAction(R.drawable.ic_done_32dp, context.getString(R.string.smarty__notification__action_accept), acceptButtonIntent);

        // When the block button is hidden, accept is the only button. Reject can still be reached
        // by dismissing the notification.
        if (!hideBlockButton) {
            PendingIntent blockButtonIntent = PendingIntent.getBroadcast(
                    context,
                    id,
                    InvitationLocalNotificationBroadcastReceiver.blockIntent(context, id),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationBuilder.addAction(R.drawable.ic_block_32dp, context.getString(R.string.smarty__notification__action_block), blockButtonIntent);
        }

        PendingIntent rejectIntent = PendingIntent.getBroadcast(
                context,
                id,
                InvitationLocalNotificationBroadcastReceiver.rejectIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Swiping the notification away sends the reject broadcast, so a dismissal counts as
        // rejecting the invitation.
        notificationBuilder.setDeleteIntent(rejectIntent);

        // Receives this instance as owner. start enters IDLE, whose enter event is a no-op.
        stateMachine = new StateMachine<>(this, createEventHandler());
        stateMachine.start(State.IDLE);
    }

    public void show() {
        stateMachine.handleEvent(Event.createEvent(EventType.SHOW, this, null));
    }

    public void update(long totalTimeSec, long remainingTimeSec) {
        // Both times travel as one long array. SHOWING reads index 0 as the total and index 1 as
        // the remaining time.
        stateMachine.handleEvent(Event.createEvent(EventType.UPDATE, this, new long[] {totalTimeSec, remainingTimeSec}));
    }

    public void cancel() {
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    @NonNull
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            @SuppressWarnings("unchecked")
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                switch (state) {
                    case IDLE: {
                        // In IDLE only SHOW is accepted. An UPDATE or CANCEL that arrives before
                        // show is handed to unexpectedEvent.
                        if (event.isEnter() || event.isExit()) {
                            return Command.noop();
                        } else if (event.getType() == EventType.SHOW) {
                            return Command.switchState(State.LOADING, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    }
                    case LOADING: {
                        if (event.isEnter()) {
                            // Starts an asynchronous load. Its result comes back through
                            // onBitmapLoaded or onBitmapFailed as a LARGE_ICON_* event.
                            largeIconResource
                                    .load(context)
                                    .into(InvitationNotification.this);
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Stops the icon request when leaving LOADING, so a cancel during
                            // loading leaves no pending callback behind.
                            Picasso
                                    .get()
                                    .cancelRequest(InvitationNotification.this);
                            return Command.noop();
                        } else if (event.getType() == EventType.LARGE_ICON_LOADED) {
                            Bitmap icon = (Bitmap) event.getData();
                            notificationBuilder.setLargeIcon(icon);
                            return Command.switchState(State.SHOWING, null);
                        } else if (event.getType() == EventType.LARGE_ICON_LOADING_FAILED) {
                            // A failed icon load still shows the notification, only without a
                            // large icon.
                            return Command.switchState(State.SHOWING, null);
                        } else if (event.getType() == EventType.UPDATE) {
                            // Countdown updates that arrive before the notification is visible are
                            // ignored.
                            return Command.noop();
                        } else if (event.getType() == EventType.CANCEL) {
                            return Command.switchState(State.IDLE, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    }
                    case SHOWING: {
                        if (event.isEnter()) {
                            // Posts with the builder state gathered so far, including the large
                            // icon if it loaded.
                            notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Only CANCEL leaves SHOWING, and leaving removes the posted
                            // notification.
                            notificationManager.cancel(NOTIFICATION_TAG_GAME_INVITATION, id);
                            return Command.noop();
                        } else if (event.getType() == EventType.UPDATE) {
                            // The cast relies on update() having packed exactly two values.
                            long[] times = (long[]) event.getData();
                            long totalTimeSec = times[0];
                            long remainingTimeSec = times[1];

                            // Clearing the sound and the defaults keeps each countdown re-post
                            // silent. The change stays on the builder for all later posts.
                            notificationBuilder.setSound(null);
                            notificationBuilder.setDefaults(0);

                            // From Android N the sub text is shown in the header and content info
                            // is no longer displayed, so the remaining seconds go to whichever
                            // field the running version shows.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                notificationBuilder.setSubText(context.getString(R.string.smarty__common__text_abbreviation_second_short, remainingTimeSec));
                            } else {
                                notificationBuilder.setContentInfo(context.getString(R.string.smarty__common__text_abbreviation_second_short, remainingTimeSec));
                            }

                            // re-post only once more than 10 seconds have passed
                            if (remainingTimeSec < (totalTimeSec - 10)) {
                                // Example with a total of 30: a remaining time of 25 or 20 only
                                // updates the builder, since 25 < 20 and 20 < 20 are both false.
                                // From 19 on, each update re-posts. Earlier builder changes are
                                // carried into the next post.
                                notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            }
                            return Command.noop();
                        } else if (event.getType() == EventType.CANCEL) {
                            return Command.switchState(State.IDLE, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    }
                    default: {
                        return Command.unexpectedState(state);
                    }
                }
            }
        };
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Picasso callbacks become events. A bitmap that arrives outside LOADING is therefore
        // handled by the state machine like any other unexpected event.
        stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADED, this, bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADING_FAILED, this, null));
    }

    /**
     * Nothing is needed here; the notification is not posted until the load ends.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

}
