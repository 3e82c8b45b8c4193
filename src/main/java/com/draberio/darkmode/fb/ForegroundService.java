/*
 * Runs as a foreground service whose only visible work is an ongoing notification; tapping it
 * opens GlobalDarkModeMain with a disable extra set to true. Each start command builds the
 * notification, first creating a low-importance channel on Android O and later, then calls
 * startForeground. It returns START_STICKY and offers no binding.
 */
package com.draberio.darkmode.fb;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    @Override
    public void onCreate() {
        System.out.println("from service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Decoded on every start, then scaled to 128x128 for the large icon.
        Bitmap mNotificationAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ig);
        String channel;
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = createChannel();
        } else {
            // Versions before O have no channels, so the builder ignores the empty id.
            channel = "";
        }
        Intent notificationIntent = new Intent(this, GlobalDarkModeMain.class);
        notificationIntent.putExtra("disable", true);
        // With request code 0 and flags 0, an existing matching pending intent is reused with the
        // extras it already has.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // The notification is ongoing and is posted under a fixed id, so repeated starts replace
        // the same notification instead of adding new ones.
        Notification n = new NotificationCompat.Builder(this, channel)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setTicker(getApplicationContext().getString(R.string.app_name))
                .setContentText("Click here to disable dark mode.")
                .setSmallIcon(R.drawable.icon_ig)
                .setLargeIcon(Bitmap.createScaledBitmap(mNotificationAvatar, 128, 128, false))
                .setContentIntent(notificationPendingIntent)
                .setOngoing(true).build();
        // Move into the foreground.
        startForeground(1001, n);

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method does not read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private synchronized String createChannel() {
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start.
        String channelId = "snap map channel";
        String channelName = "snap map fake location ";
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a notification manager the service stops itself, yet the id is still
            // returned to the caller.
            stopSelf();
        }
        return channelId;
    }

    @Override
    public void onDestroy() {
        System.out.println("Service stopped");
    }
}
