/*
 * Base for the app tests. The superclass @Before runs first, so the application, the inline
 * AsyncTask executor, one account and an empty data file exist before a subclass serves the file
 * and launches. The server, the data file and the bpapi.url property are shared with subclasses,
 * and stopServer undoes the property after each test. Helpers read the status line and list rows
 * and run the queued service, because Robolectric only records service starts.
 */
package aero.developer.androidsample.app;

import static org.robolectric.Shadows.shadowOf;

import aero.developer.androidsample.app.data.BoardingPassData;
import aero.developer.androidsample.app.gcm.LocalService;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bpapi.BoardingPassApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a device with an email account, the BPAPI replacement on loopback with the app
 * pointed at it, AsyncTasks run in line and started services run on demand.
 */
public abstract class ServedApp {
    protected Application app;
    protected BoardingPassApiServer server;
    protected File dataFile;
    /**
     * Starts an hour back and gains a minute on each write. The first write stamps the file at now
     * minus 3,540,000 ms, so later writes stay in the past and strictly increase.
     */
    private long modified = System.currentTimeMillis() - 3600000;

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread as soon as they are executed, so their results are
        // in place when a test checks.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        addAccount("alice@example.com");
        dataFile = File.createTempFile("passes", ".json");
        dataFile.deleteOnExit();
        // Until a subclass writes passes, the file holds the empty array "[]".
        writePasses();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Without this, the next test's getApiURL would still point at a stopped server instead of
        // the loopback default.
        System.clearProperty("bpapi.url");
    }

    protected void serve(File data) throws IOException {
        server = new BoardingPassApiServer(data, 0).start();
        // getApiURL reads the property on every call, so the app sees the server's address from
        // now on.
        System.setProperty("bpapi.url", server.getURL());
    }

    protected void addAccount(String email) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
    }

    /** Writes these passes as the served data, a minute newer than the last. */
    protected void writePasses(String... passes) throws IOException {
        // With no passes, this writes "[]".
        Files.write(dataFile.toPath(), ("[" + String.join(",", passes) + "]").getBytes("UTF-8"));
        dataFile.setLastModified(modified += 60000);
    }

    public static String pass(int id, String email, String flight, String seat) {
        BoardingPassData bpData = new BoardingPassData();
        bpData.setId(id);
        bpData.setPaxEmail(email);
        bpData.setPaxName("Pax " + id);
        bpData.setCarrier("XS");
        bpData.setFlightNumber(flight);
        bpData.setDeptAirportCode("GVA");
        bpData.setArrAirportCode("LHR");
        bpData.setSeatNumber(seat);
        bpData.setSeqNumber("0" + id);
        bpData.setDepDDMMM("20Dec");
        bpData.setInfantName("");
        bpData.setBarcodeData("M1PAX/" + id + " XS" + flight);
        bpData.setMobileWebPageUrl("https://passes.example/web/" + id);
        bpData.setPassbookUrl("https://passes.example/pkpass/" + id);
        return bpData.toJSONString();
    }

    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the work that the launch posted to the main looper before a test inspects the
        // screen.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next service that the app started, as the system would, and what it broadcasts. */
    protected Intent runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work synchronously; idle then delivers what the service
        // posted back to the main thread.
        Robolectric.buildIntentService(LocalService.class, intent).create().handleIntent();
        idle();
        return intent;
    }

    protected static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.showemails)).getText().toString();
    }

    /** Each row that the list shows, as "flight|detail|date". */
    protected static List<String> rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // A missing adapter gives an empty list. Each row is inflated fresh from the adapter, so
        // the text is what it binds.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.fltNumber)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.fltDetail)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.fltDate)).getText());
        }
        return rows;
    }
}
