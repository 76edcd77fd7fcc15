/*
 * Talks to the boarding-pass API through HttpURLConnection in two ways: a JSON POST that registers
 * a push id for a set of emails, and a GET of those emails' passes that is merged into the local
 * database. Both build their connection with open, read the reply with readBody, and turn every
 * outcome into a message instead of throwing, with "" meaning success or nothing to report. The
 * refresh keeps state between calls in SharedPreferences: the Last-Modified reply header and the
 * email list it was read for. Together these decide whether the next request is conditional.
 */
package aero.developer.androidsample.app.util;

import aero.developer.androidsample.app.MainActivity;
import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.BoardingPassData;
import aero.developer.androidsample.app.data.DatabaseHelper;
import aero.developer.androidsample.app.data.RegistrationResponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the boarding-pass web API (BPAPI) at Configuration.getApiURL().
 */
public class ApiCaller {
    /**
     * Used for both connect and read timeouts, so a stalled API makes getResponseCode throw after
     * 15 s, and that throw ends up in the catch block's message.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * The emails that the saved Last-Modified value was read for; it is only sent for the same ones.
     */
    private static final String PROPERTY_LAST_MODIFIED_EMAILS = MainActivity.PROPERTY_BOARDING_PASS_LIST_LAST_MODIFIED + "Emails";

    /**
     * Registers the push registration id for these emails.
     *
     * @return "" when the BPAPI holds this registration id for these emails, else an error message.
     */
    public static String registerForPushNotifications(String regId, String mobileNumber, String fqtvCarrierAndNumber, List<String> emails) {
        HttpURLConnection connection = null;
        try {
            JSONObject registration = new JSONObject();
            registration.put("RegistrationID", regId);
            // putOpt skips null values, so a missing phone or frequent-flyer number leaves its key
            // out of the JSON instead of sending null.
            registration.putOpt("PhoneNumber", mobileNumber);
            registration.putOpt("FFCarrierAndNumber", fqtvCarrierAndNumber);
            registration.put("Emails", new JSONArray(emails));

            connection = open("register");
            // Writing to the output stream with doOutput set turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(registration.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // The body is read for error statuses too, so a refusal message carries the API's own
            // explanation.
            String body = readBody(connection, status);
            if (status != HttpURLConnection.HTTP_OK) {
                return "BPAPI refused the registration: HTTP " + status + " " + body;
            }
            RegistrationResponse response = RegistrationResponse.populateFromJsonString(body);
            // The API must echo the same id and list every email sent; it may hold more. compare
            // treats null as a value, so a null regId matches only a null echoed id.
            if (response == null || !MiscUtility.compare(regId, response.getRegistrationId())
                    || response.getEmails() == null || !response.getEmails().containsAll(emails)) {
                return "BPAPI did not confirm the registration";
            }
            return "";
        } catch (Exception e) {
            Log.e("BPAPI", "registerForPushNotifications", e);
            // Any failure lands here, from a network failure to a JSON parse error; a null
            // exception message reads as "null".
            return "Cant reach BPAPI: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the boarding passes of these emails from the BPAPI into the database, unless they have
     * not changed since the saved Last-Modified value.
     *
     * @return what changed or why the refresh failed; "" when there is nothing to tell.
     */
    public static String refreshBoardingPassData(Context context, SharedPreferences prefs, List<String> emails) {
        HttpURLConnection connection = null;
        try {
            // The emails are joined in list order, so the same emails in a different order count
            // as a different list for the Last-Modified check below.
            String emailsCSVStr = MiscUtility.convertListToCSVStr(emails);
            connection = open("boardingpasses?emails=" + URLEncoder.encode(emailsCSVStr, "UTF-8"));
            String lastModified = prefs.getString(MainActivity.PROPERTY_BOARDING_PASS_LIST_LAST_MODIFIED, "");
            // The header is sent only when the saved value is not blank and was saved for exactly
            // this email string. After an account is added, the full list is fetched even if the
            // data has not changed.
            if (!MiscUtility.isEmpty(lastModified) && emailsCSVStr.equals(prefs.getString(PROPERTY_LAST_MODIFIED_EMAILS, ""))) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // A 304 returns before the body is read, so the database and the saved header stay
                // as they were.
                return "";
            }
            String body = readBody(connection, status);
            if (status != HttpURLConnection.HTTP_OK) {
                return "Boarding pass refresh failed: HTTP " + status + " " + body;
            }

            // Stored records are keyed by id. Each served id is removed from the map, so whatever
            // is left afterwards is what the API no longer serves.
            Map<Integer, BPRecord> storedById = new HashMap<Integer, BPRecord>();
            List<BPRecord> stored = DatabaseHelper.getBoardingPasses(context);
            if (stored != null) {
                for (BPRecord bpRecord : stored) {
                    storedById.put(bpRecord.getId(), bpRecord);
                }
            }
            int added = 0;
            int updated = 0;
            for (BoardingPassData bpData : BoardingPassData.populateListFromJsonString(body)) {
                BPRecord bpRecord = new BPRecord();
                bpRecord.setId(bpData.getId());
                bpRecord.setBoardingPassData(bpData);
                // If a response repeats an id, the second copy finds nothing left in the map and
                // counts as added again.
                BPRecord storedRecord = storedById.remove(bpRecord.getId());
                if (storedRecord == null) {
                    added++;
                } else if (!storedRecord.equals(bpRecord)) {
                    updated++;
                } else {
                    continue;
                }
                DatabaseHelper.saveBoardingPass(context, bpRecord);
            }
            // What is left was stored before and is no longer served.
            for (BPRecord bpRecord : storedById.values()) {
                DatabaseHelper.deleteBoardingPass(context, bpRecord);
            }
            // This is saved only after the database is updated, so a failure earlier leaves the
            // old header and the next call repeats the full fetch. A missing header saves "",
            // which isEmpty then treats as no header.
            prefs.edit().putString(MainActivity.PROPERTY_BOARDING_PASS_LIST_LAST_MODIFIED, MiscUtility.notNull(connection.getHeaderField("Last-Modified")))
                    .putString(PROPERTY_LAST_MODIFIED_EMAILS, emailsCSVStr).commit();

            StringBuffer sb = new StringBuffer();
            appendCount(sb, added, "added");
            appendCount(sb, updated, "updated");
            appendCount(sb, storedById.size(), "removed");
            // For example, 0 added, 1 updated and 1 removed give "Boarding passes 1 updated, 1
            // removed"; all zero give "".
            return sb.length() == 0 ? "" : "Boarding passes " + sb.toString();
        } catch (Exception e) {
            Log.e("BPAPI", "refreshBoardingPassData", e);
            return "Boarding pass refresh failed: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void appendCount(StringBuffer sb, int count, String what) {
        if (count > 0) {
            // The comma goes in only once something has already been appended.
            sb.append(sb.length() > 0 ? ", " : "").append(count).append(" ").append(what);
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        // getApiURL always ends in "/", so the path is appended without one.
        HttpURLConnection connection = (HttpURLConnection) new URL(Configuration.getApiURL() + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String readBody(HttpURLConnection connection, int status) throws IOException {
        // For statuses of 400 and above, getInputStream throws, and the body is on the error
        // stream. That stream can be null when there is no body, which gives "".
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The body is decoded as UTF-8 whatever the Content-Type says.
        return out.toString("UTF-8");
    }
}
