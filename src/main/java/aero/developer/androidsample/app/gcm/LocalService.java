/*
 * Background work for two kinds of intents: incoming cloud messaging pushes and MainActivity's
 * request to refresh boarding passes. Both paths end in queryAPIForBoardingPasses, which stores
 * the read time in shared preferences, has ApiCaller refresh the data, then sends local broadcasts
 * telling the UI to update and, when there is a message, to show it as a toast. A push carrying
 * both a title and a message also posts a notification that opens MainActivity. IntentService runs
 * each intent in turn off the main thread.
 */
package aero.developer.androidsample.app.gcm;

import aero.developer.androidsample.app.MainActivity;
import aero.developer.androidsample.app.R;
import aero.developer.androidsample.app.util.ApiCaller;
import aero.developer.androidsample.app.util.MiscUtility;

import android.accounts.AccountManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class LocalService extends IntentService {


    public LocalService() {
        super("LocalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String intentAction = intent.getAction();
        try {
            // This is the action string carried by cloud messaging receive intents.
            if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(intentAction)) {
                ProcessGoogleCloudMessagingMessage(intent);
            } else if (MainActivity.QUERY_API_ACTION.equalsIgnoreCase(intentAction)) {
                queryAPIForBoardingPasses();
            } else {
                Log.e("BPAPI", "LocalService::onHandleIntent unknown action" + intentAction);
            }
        } catch(Throwable t) {
            Log.e("BPAPI", "LocalService::onHandleIntent error", t);
        }
        // Placed after the try, so it runs even when handling throws or the action is unknown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void queryAPIForBoardingPasses() {
        Context context = getApplicationContext();
        // The preferences file is named by MainActivity's simple class name.
        SharedPreferences savedValues = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        List<String> emails = MiscUtility.getUniqueEmailsFromAccounts(AccountManager.get(context).getAccounts());

        //Remember when the API was last read.
        savedValues.edit().putLong(MainActivity.PROPERTY_LASTREAD_BPASSFROMSERVER_TIME, System.currentTimeMillis()).commit();
        // The returned message may be empty; it only decides whether a toast is requested below.
        String message = ApiCaller.refreshBoardingPassData(context, savedValues, emails);

        //Broadcast that the UI should be updated.
        Intent updateUIIntent = new Intent(MainActivity.UPDATE_UI_ACTION);
        // The UI update broadcast is sent whatever the refresh returned.
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateUIIntent);

        //Broadcast the message to be shown as a toast.
        if (!MiscUtility.isEmpty(message)) {
            Intent toastIntent = new Intent(MainActivity.SHOW_TOAST_ACTION);
            toastIntent.putExtra("data", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(toastIntent);
        }

    }

    /**
     * One fixed id means each new push notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    private void ProcessGoogleCloudMessagingMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // A notification needs both a non-empty title and message; the refresh below runs for
            // every data message either way.
            if (!extras.isEmpty()) {
                String titleMsg = extras.getString("title");
                if(!MiscUtility.isEmpty(titleMsg)) {
                    String notificationMsg = extras.getString("message");
                    if (!MiscUtility.isEmpty(notificationMsg)) {
                        sendNotification(titleMsg, notificationMsg);
                    }
                }
            }
            queryAPIForBoardingPasses();
        }
    }

    /** Creates a notification used for GCM pushes. */
    private void sendNotification(String titleMsg, String notificationMsg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens MainActivity; request code and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        // Auto-cancel removes the notification when tapped, and the big text style shows the full
        // message when expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.xsicon)
                .setContentTitle(titleMsg).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                .setContentText(notificationMsg);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
