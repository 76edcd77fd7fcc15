/*
 * Holds one registration read from JSON: the RegistrationID, FFCarrierAndNumber and PhoneNumber
 * strings plus an Emails list. A single JSON object string goes through populateFromJsonString and
 * a JSON array string through populateListFromJsonString, and both hand each object to
 * populateFromJsonObject. Every parse catches and logs its errors instead of throwing: the single
 * form returns null, the list form returns what it read before the error.
 */
package aero.developer.androidsample.app.data;

import aero.developer.androidsample.app.util.MiscUtility;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistrationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public RegistrationResponse() {
    }

    /**
     * Stays null when the JSON has no Emails array; otherwise holds only the non-empty entries.
     */
    private List<String> emails;
    private String registrationId;
    private String ffCarrierAndNumber;
    private String phoneNumber;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getFfCarrierAndNumber() {
        return ffCarrierAndNumber;
    }

    public void setFfCarrierAndNumber(String ffCarrierAndNumber) {
        this.ffCarrierAndNumber = ffCarrierAndNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    //Parses a JSON array of registrations; on error the entries read so far are returned.
    public static List<RegistrationResponse> populateListFromJsonString(String jsonData) {
        List<RegistrationResponse> result = new ArrayList<RegistrationResponse>();
        try {
            // A top-level JSON object instead of an array fails this cast, which is caught and
            // yields an empty list.
            JSONArray jsonArrayObject = (JSONArray) new JSONTokener(jsonData).nextValue();
            if(jsonArrayObject != null) {
                for (int i = 0; i < jsonArrayObject.length(); i++) {
                    // A non-object element throws here and ends the loop, so for [obj, obj, "x",
                    // obj] the list holds the first two records only.
                    RegistrationResponse registrationResponse = populateFromJsonObject((JSONObject) jsonArrayObject.get(i));
                    if(registrationResponse != null)
                        result.add(registrationResponse);
                }
            }
        } catch (Throwable t) {
            Log.e("BPAPI", "populateFromJsonString", t);
        }
        return result;
    }

    public static RegistrationResponse populateFromJsonString(String jsonData) {
        RegistrationResponse result = null;
        try {
            // An array at the top level fails this cast, so the method returns null.
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonData).nextValue();
            result = populateFromJsonObject(jsonObject);

        } catch (Throwable t) {
            Log.e("BPAPI", "populateFromJsonString", t);
            result = null;
        }
        return result;
    }

    public static RegistrationResponse populateFromJsonObject(JSONObject jsonObject) {
        RegistrationResponse result = null;
        try {
            RegistrationResponse registrationResponse = new RegistrationResponse();

            // optString returns an empty string rather than throwing when a key is missing, so
            // absent fields do not abort the parse.
            registrationResponse.setRegistrationId(MiscUtility.notNull(jsonObject.optString("RegistrationID")));
            registrationResponse.setFfCarrierAndNumber(MiscUtility.notNull(jsonObject.optString("FFCarrierAndNumber")));
            registrationResponse.setPhoneNumber(MiscUtility.notNull(jsonObject.optString("PhoneNumber")));

            JSONArray emailsJsonArray = jsonObject.optJSONArray("Emails");
            if(emailsJsonArray != null) {
                List<String> emails = new ArrayList<String>();
                // The list is attached before it is filled, so the entries added below are the
                // ones the record holds.
                registrationResponse.setEmails(emails);
                for(int i = 0;i < emailsJsonArray.length();i++) {
                    String email = emailsJsonArray.optString(i);
                    // Empty entries are dropped, so ["a", "", "b"] gives two emails.
                    if(!MiscUtility.isEmpty(email))
                        emails.add(email);
                }
            }
            result = registrationResponse;

        } catch (Throwable t) {
            Log.e("BPAPI", "populateFromJsonObject", t);
        }
        return result;
    }


}
