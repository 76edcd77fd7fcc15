/*
 * Robolectric tests of the data layer: parsing boarding passes and registration responses from
 * JSON, passing a BPRecord through a Parcel, and saving, replacing and deleting records with
 * DatabaseHelper. Each test object comes from the JSON that ServedApp.pass returns and goes
 * through the same parser the app uses, so the getters are checked against the parser and not
 * against setters. The database test depends on the order of its saves and deletes.
 */
package aero.developer.androidsample.app.data;

import static aero.developer.androidsample.app.ServedApp.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * The email and the third argument of pass are fixed, so two calls with the same id and seat
     * give passes that the later asserts expect to be equal.
     */
    private static BoardingPassData passData(int id, String seat) {
        return BoardingPassData.populateSingleFromJsonObject(pass(id, "alice@example.com", "101", seat));
    }

    /**
     * The record and its pass share one id, so record(101, "12A") built twice is expected to equal
     * itself, which the parcel and database asserts depend on.
     */
    private static BPRecord record(int id, String seat) {
        BPRecord bpRecord = new BPRecord();
        bpRecord.setId(id);
        bpRecord.setBoardingPassData(passData(id, seat));
        return bpRecord;
    }

    @Test
    public void boardingPassJsonRoundTripsAndAPassWithoutARequiredKeyIsSkipped() throws Exception {
        BoardingPassData bpData = passData(101, "12A");
        assertEquals(bpData, bpData.clone());
        // A clone must hash like the original as well as equal it, so a set of the two keeps one
        // entry.
        assertEquals(1, new HashSet<BoardingPassData>(Arrays.asList(bpData, bpData.clone())).size());
        assertEquals("GVA", bpData.getDeptAirportCode());
        // The getter gives an empty string here, not null.
        assertEquals("", bpData.getGate());

        JSONObject noInfantName = new JSONObject(pass(102, "alice@example.com", "102", "1A"));
        noInfantName.getJSONObject("BoardingPassData").remove("InfantName");
        // A pass without deptAirportCode is expected to be dropped from a list, unlike one without
        // InfantName.
        JSONObject noDeparture = new JSONObject(pass(103, "alice@example.com", "103", "1A"));
        noDeparture.getJSONObject("BoardingPassData").remove("deptAirportCode");
        // resources are found by type, whatever their order and case
        JSONObject resourcesReordered = new JSONObject(pass(104, "alice@example.com", "104", "1A"));
        resourcesReordered.put("Resources", new JSONArray("[{\"type\":\"applepassbook\",\"url\":\"p\"},{\"type\":\"MOBILE_WEBPAGE\",\"url\":\"w\"}]"));
        List<BoardingPassData> passes = BoardingPassData.populateListFromJsonString(
                "[" + pass(101, "a@b.c", "101", "2B") + "," + noInfantName + "," + noDeparture + "," + resourcesReordered + "]");
        // Four passes go in and the one without deptAirportCode is skipped, so three remain in
        // input order: index 1 is the pass without InfantName and index 2 is the reordered one.
        assertEquals(3, passes.size());
        assertEquals(101, passes.get(0).getId());
        // a traveller with no infant has no InfantName, and the pass is kept
        assertEquals("", passes.get(1).getInfantName());
        assertEquals("w", passes.get(2).getMobileWebPageUrl());
        assertEquals("p", passes.get(2).getPassbookUrl());
        // A JSON object where an array is expected gives an empty list rather than an error, and
        // an array where an object is expected gives null.
        assertTrue(BoardingPassData.populateListFromJsonString("{}").isEmpty());
        assertNull(BoardingPassData.populateSingleFromJsonObject("[]"));
    }

    @Test
    public void registrationResponseDropsBlankEmailsAndIsNullForANonObject() {
        RegistrationResponse response = RegistrationResponse.populateFromJsonString(
                "{\"RegistrationID\":\"r1\",\"Emails\":[\"a@b.c\",\"\",\" \"]}");
        assertEquals("r1", response.getRegistrationId());
        // A missing PhoneNumber reads as an empty string.
        assertEquals("", response.getPhoneNumber());
        // The two blank emails, "" and " ", are dropped, leaving one.
        assertEquals(Arrays.asList("a@b.c"), response.getEmails());
        // A missing Emails key gives null, not an empty list.
        assertNull(RegistrationResponse.populateFromJsonString("{\"RegistrationID\":\"r1\"}").getEmails());
        assertNull(RegistrationResponse.populateFromJsonString("[]"));
        // The list parser skips the element 3 because it is not an object, so one registration
        // remains.
        assertEquals(1, RegistrationResponse.populateListFromJsonString("[{\"RegistrationID\":\"r1\"},3]").size());
    }

    @Test
    public void bpRecordKeepsItsIdAndPassThroughAParcelAndANullPassStaysNull() {
        // The second record has no pass, so it checks that a null pass stays null after the round
        // trip.
        for (BPRecord bpRecord : Arrays.asList(record(101, "12A"), new BPRecord())) {
            Parcel parcel = Parcel.obtain();
            bpRecord.writeToParcel(parcel, 0);
            // Reading starts at the current position, which sits at the end of the written data,
            // so the position is rewound before the record is read back.
            parcel.setDataPosition(0);
            assertEquals(bpRecord, BPRecord.CREATOR.createFromParcel(parcel));
        }
    }

    @Test
    public void databaseReplacesAndDeletesByIdAndListsTheHighestIdFirst() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper.saveBoardingPass(context, record(101, "12A"));
        DatabaseHelper.saveBoardingPass(context, record(102, "14C"));
        // Saving id 101 again replaces the stored pass, so the list ends with seat 1A, and 102
        // comes first because the list is ordered by highest id.
        DatabaseHelper.saveBoardingPass(context, record(101, "1A"));
        assertEquals(Arrays.asList(record(102, "14C"), record(101, "1A")), DatabaseHelper.getBoardingPasses(context));
        DatabaseHelper.deleteBoardingPass(context, record(102, "14C"));
        // Records are deleted by id, and deleting an id that was never saved leaves the list
        // unchanged.
        DatabaseHelper.deleteBoardingPass(context, record(999, "1A"));
        assertEquals(Arrays.asList(record(101, "1A")), DatabaseHelper.getBoardingPasses(context));
    }
}
