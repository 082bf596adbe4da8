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
public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builder bound to a notification channel id. This constructor exists from API 26.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    /**
     * Arguments are channel id, user-visible name and importance. Requires API 26.
     */
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * The flags overload of registerReceiver, from API 26. Returns the first matching sticky
     * intent or null.
     */
    public static /* synthetic */ Intent m(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return mainActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }
}
