/*
 * Puts single platform constructors and calls behind static methods, so callers reach the
 * API-26-only calls through one place instead of in their own bodies. None of the methods checks
 * the SDK level, so callers must do that before using the first three.
 */
package com.galrovel.carmaintenance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Static helpers that each forward straight to one platform constructor or call.
 */
public final class PlatformApiHelpers {
    /**
     * Builder bound to a notification channel id. This constructor exists from API 26.
     */
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        // On a device below API 26 this constructor does not exist, so the call must be guarded by
        // the caller.
        return new Notification.Builder(context, channelId);
    }

    /**
     * Arguments are channel id, user-visible name and importance. Requires API 26.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The flags overload of registerReceiver, from API 26. Returns the first matching sticky
     * intent or null.
     */
    public static Intent registerReceiver(MainActivity mainActivity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // The receiver stays registered until the caller unregisters it on the same MainActivity.
        return mainActivity.registerReceiver(receiver, filter, flags);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void doNothing() {
    }
}
