/*
 * End-to-end Robolectric tests of the main screen against the local API server that ServedApp
 * runs. The server holds two passes for the first email and one for a second email, and only the
 * first email's account is on the device at the start. The tests cover the status line, push
 * registration and re-registration, refreshes with their toasts, push messages, list rows and
 * taps, and the create-pass menu item. Started services never run by themselves, so each test
 * calls runStartedService to run the queued one.
 */
package aero.developer.androidsample.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.DatabaseHelper;
import aero.developer.androidsample.app.util.Configuration;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServedApp {
    /**
     * The broadcast action that the app's push receiver handles.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Before
    public void serveAlicesAndBobsPasses() throws IOException {
        // Passes 101 and 102 belong to the device's first account; 201 shows up only once the
        // second account is added.
        writePasses(pass(101, "alice@example.com", "101", "12A"), pass(102, "alice@example.com", "102", "14C"),
                pass(201, "bob@example.com", "205", "3F"));
        serve(dataFile);
    }

    private SharedPreferences prefs() {
        // Reads the same preference file the app writes its registration and refresh state to.
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void startScreenShowsPartitionEnvironmentPushStatusAndEmails() {
        assertEquals("Partition: XS, " + server.getURL() + "\nPushRegistrationStatus: Registered\nEmails: alice@example.com\n",
                status(launch()));
    }

    @Test
    public void withoutAnEmailAccountTheApiRefusesTheRegistrationAndTheScreenSaysWhy() {
        // With no accounts, the email list is empty, so the API answers 400 to the registration,
        // and the app adds its own line about the missing account.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        String status = status(launch());
        assertTrue(status, status.contains("PushRegistrationStatus: Registration error\nError: BPAPI refused the registration: HTTP 400"));
        assertTrue(status, status.endsWith("\nError: Demo app requires an email account on device"));
    }

    @Test
    public void startRegistersForPushWithTheAppVersionAndAgainWhenTheEmailsChange() {
        launch();
        String regId = prefs().getString("registration_id", "");
        // The test expects the registration id to begin with the sender id and a colon; it is
        // saved with app version 1 and the emails as CSV.
        assertTrue(regId, regId.startsWith(Configuration.getGcmSenderId() + ":"));
        assertEquals(1, prefs().getInt("appVersion", 0));
        assertEquals("alice@example.com", prefs().getString("savedEmails", ""));

        addAccount("bob@example.com");
        // A changed email list triggers a new registration that keeps the same id, because the app
        // version is unchanged.
        assertTrue(status(launch()).contains("Registered\nEmails: alice@example.com,bob@example.com\n"));
        assertEquals(regId, prefs().getString("registration_id", ""));
        assertEquals("alice@example.com,bob@example.com", prefs().getString("savedEmails", ""));

        // a new app version registers with GCM anew; an API that is down leaves it unconfirmed
        prefs().edit().putInt("appVersion", 0).commit();
        // With the server down, the POST fails to connect, so the status shows ApiCaller's "Cant
        // reach BPAPI" text, yet a new id has still been obtained.
        server.stop();
        String status = status(launch());
        assertTrue(status, status.contains("Registration error\nEmails: alice@example.com,bob@example.com\nError: Cant reach BPAPI"));
        assertTrue(!regId.equals(prefs().getString("registration_id", "")));
    }

    @Test
    public void refreshStoresTheEmailsPassesReloadsTheListAndToastsWhatChanged() throws IOException {
        MainActivity activity = launch();
        // A first launch has no recent read time, so it starts the refresh service.
        assertEquals(MainActivity.QUERY_API_ACTION, runStartedService().getAction());
        // Three rows: the header and the first account's two passes.
        assertEquals(3, rows(activity).size());
        assertEquals("Boarding passes 2 added", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.refreshbutton).isEnabled());

        activity.findViewById(R.id.refreshbutton).performClick();
        // The data is unchanged, so the request carries If-Modified-Since, gets a 304, and returns
        // "". No second toast appears.
        runStartedService();
        assertEquals(3, rows(activity).size());
        assertEquals("nothing changed: no toast", 1, ShadowToast.shownToastCount());

        // The file is rewritten a minute newer. Pass 101's seat changes, so it is updated; 102 is
        // gone, so it is removed; 201 still belongs to the absent account.
        writePasses(pass(101, "alice@example.com", "101", "1A"), pass(201, "bob@example.com", "205", "3F"));
        activity.findViewById(R.id.refreshbutton).performClick();
        runStartedService();
        assertEquals(Arrays.asList("Flight|Route|Date", "XS101|GVA \u2192 LHR, 1A\nPax 101|20DEC"), rows(activity));
        assertEquals("Boarding passes 1 updated, 1 removed", ShadowToast.getTextOfLatestToast());

        // The email CSV changes, so no conditional header is sent, and the unchanged file still
        // yields 201 as added.
        addAccount("bob@example.com");
        activity.findViewById(R.id.refreshbutton).performClick();
        runStartedService();
        assertEquals("new emails, same data: their passes too", "Boarding passes 1 added", ShadowToast.getTextOfLatestToast());

        launch();
        assertNull("refreshed within the hour", shadowOf(app).getNextStartedService());
        // 3,700,000 ms is about 61.7 minutes, past the one hour (3,600,000 ms) within which a
        // launch skips the refresh.
        prefs().edit().putLong(MainActivity.PROPERTY_LASTREAD_BPASSFROMSERVER_TIME, System.currentTimeMillis() - 3700000).commit();
        launch();
        assertEquals(MainActivity.QUERY_API_ACTION, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void aRefusedOrFailedRefreshIsToastedAndChangesNothing() {
        MainActivity activity = launch();
        runStartedService();
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        activity.findViewById(R.id.refreshbutton).performClick();
        runStartedService();
        // An empty email parameter is refused with HTTP 400, and the API's body is appended to
        // ApiCaller's message.
        assertEquals("Boarding pass refresh failed: HTTP 400 Ask with emails=", ShadowToast.getTextOfLatestToast());
        server.stop();
        activity.findViewById(R.id.refreshbutton).performClick();
        runStartedService();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Boarding pass refresh failed: "));
        // A failed refresh touches neither the database nor the list.
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void pushMessageNotifiesWithItsTitleAndMessageThenRefreshes() throws IOException {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(RECEIVE).putExtra("title", "Gate change").putExtra("message", "XS101 boards at A7"));
        // idle delivers the broadcast to the receiver, which queues the service under a wake lock;
        // runStartedService then runs it.
        idle();
        runStartedService();
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Gate change", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("XS101 boards at A7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, DatabaseHelper.getBoardingPasses(app).size());

        notificationManager.cancelAll();
        writePasses(pass(101, "alice@example.com", "101", "12A"));
        // A message without a title posts no notification, but the refresh still runs, leaving
        // only pass 101 stored.
        app.sendBroadcast(new Intent(RECEIVE).putExtra("message", "no title"));
        idle();
        runStartedService();
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
        assertEquals(1, DatabaseHelper.getBoardingPasses(app).size());
    }

    @Test
    public void passListShowsAHeaderThenARowAPassAndTappingARowOpensThatPass() {
        MainActivity activity = launch();
        runStartedService();
        List<String> rows = rows(activity);
        assertEquals(Arrays.asList("Flight|Route|Date", "XS102|GVA \u2192 LHR, 14C\nPax 102|20DEC",
                "XS101|GVA \u2192 LHR, 12A\nPax 101|20DEC"), rows);

        ListView list = (ListView) activity.findViewById(R.id.list);
        // Position 0 is the header row, which starts nothing; position 2 is pass 101, which opens
        // the detail screen with its record.
        list.performItemClick(null, 0, 0);
        assertNull("the header opens nothing", shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoardingPassDetailScreenActivity.class.getName(), opened.getComponent().getClassName());
        BPRecord bpRecord = opened.getParcelableExtra(BPRecord.class.getName());
        assertEquals(101, bpRecord.getId());
    }

    @Test
    public void createPassMenuItemOpensTheCreatePassPage() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.createPass);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getURL() + "createpass", opened.getDataString());
    }
}
