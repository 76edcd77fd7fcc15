/*
 * Holds one boarding pass as a bean of mostly String and Boolean fields, and converts it to and
 * from a JSON document. That document nests the pass fields under "BoardingPassData", beside the
 * id, wallet id, travel date, event timestamp and a "Resources" array of three typed URLs.
 * toJSONString is the hub: equals, hashCode, toString and clone all go through it, so only the
 * fields it writes count toward equality and survive a copy. The static readers parse text into
 * one pass or a list and hand each object to populateFromJsonObject. They log and swallow every
 * error, returning null or a shorter list instead. Ordering uses the event timestamp alone.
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

/**
 * Java serialization covers every non-transient field, including the lowercase flags that the JSON
 * form leaves out, so the two forms can hold different data for the same object.
 */
public class BoardingPassData implements Serializable, Comparable<BoardingPassData> {
	/**
	 * Explicit serialization version, so the stream format is tied to this value rather than to a
	 * hash computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Written and read as the top-level "id" key; populateFromJsonObject reads it with getInt, so
	 * a JSON object without it yields no pass.
	 */
	private int id;
	/**
	 * Stored as the top-level "EventTimeStamp" key and is the only value compareTo looks at;
	 * parsing reads it with getLong, so it is required.
	 */
	private long timestamp;
	/**
	 * Written only when non-null, and read back with optString, so a missing key does not fail the
	 * parse.
	 */
	private String samsungWalletId;				// Wallet Id

	/**
	 * The departure and arrival codes are the only pass fields read with getString, so a
	 * BoardingPassData object lacking either one is rejected as a whole.
	 */
	private String deptAirportCode;
	private String arrAirportCode;

	private String deptAirportName;
	private String arrAirportName;

	private String paxName;

	private String carrier;
	private String issuingCarrier;
	private String flightNumber;
	private String bookingClassCode;
	private String cabinClassCode;
	private String cabinClassName;
	private String depDDMMM;
	private String depHHMM;
	private String boardingHHMM;
	private String gate;

	private String seqNumber;
	private String seatNumber;
	private String ticketNumber;

	private String arrHHMM;
	private String bookingRef;
	/**
	 * The four frequent-flyer fields start as empty strings instead of null, so a new pass writes
	 * their keys before any setter runs, while the other String fields have no key until set.
	 */
	private String ffNumber = "";
	private String ffAirline = "";
	private String ffTier = "";
	private String ffMiles = "";

	private String paxEmail;
	private String paxMobile;
	private String barcodeData;

	private String message;
	private String freeBaggageAllowance;

	private String mobileWebPageUrl;
	private String barcodeUrl;
	private String passbookUrl;

	/**
	 * Lives on the outer JSON object as "DateOfTravel", not inside BoardingPassData.
	 */
	private String dateOfTravel;

	private String paxLastName;
	private String paxGivenName;

	/**
	 * These fields use capitalised JSON keys such as "CabinName", unlike the camel-case keys
	 * above; the writer and the reader must keep the same spelling.
	 */
	private String cabinName;
	private String departTerminal;
	private String arriveTerminal;
	private String infantName;
	/**
	 * On a fresh pass these Boolean objects are null, and putOpt then leaves them out of the JSON.
	 */
	private Boolean withInfant;
	private Boolean firstClass;
	private Boolean businessClass;
	private Boolean economyClass;
	private Boolean staffTravel;
	private Boolean standBy;
	/**
	 * The flags first, business, economy, staff and standby are neither written by toJSONString
	 * nor set by populateFromJsonObject. They therefore play no part in equals or hashCode, and
	 * they come back null from clone.
	 */
	private Boolean first;
	private Boolean business;
	private Boolean economy;
	private Boolean staff;
	private Boolean standby;
	private Boolean docOK;
	private Boolean smoker;
	private Boolean VIP;
	private Boolean WHCR;
	private Boolean UMNR;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getSamsungWalletId() {
		return samsungWalletId;
	}

	public void setDateOfTravel(String dateOfTravel) {
		this.dateOfTravel = dateOfTravel;
	}

	public String getDateOfTravel() {
		return dateOfTravel;
	}

	public void setSamsungWalletId(String samsungWalletId) {
		this.samsungWalletId = samsungWalletId;
	}

	public String getDeptAirportCode() {
		return deptAirportCode;
	}

	public String getPaxEmail() {
		return paxEmail;
	}

	public void setPaxEmail(String paxEmail) {
		this.paxEmail = paxEmail;
	}

	public String getPaxMobile() {
		return paxMobile;
	}

	public void setPaxMobile(String paxMobile) {
		this.paxMobile = paxMobile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFreeBaggageAllowance() {
		return freeBaggageAllowance;
	}

	public void setFreeBaggageAllowance(String freeBaggageAllowance) {
		this.freeBaggageAllowance = freeBaggageAllowance;
	}

	public String getPaxLastName() {
		return paxLastName;
	}

	public void setPaxLastName(String paxLastName) {
		this.paxLastName = paxLastName;
	}

	public String getPaxGivenName() {
		return paxGivenName;
	}

	public void setPaxGivenName(String paxGivenName) {
		this.paxGivenName = paxGivenName;
	}

	public Boolean getFirstClass() {
		return firstClass;
	}

	public void setFirstClass(Boolean firstClass) {
		this.firstClass = firstClass;
	}

	public Boolean getBusinessClass() {
		return businessClass;
	}

	public void setBusinessClass(Boolean businessClass) {
		this.businessClass = businessClass;
	}

	public Boolean getEconomyClass() {
		return economyClass;
	}

	public void setEconomyClass(Boolean economyClass) {
		this.economyClass = economyClass;
	}

	public Boolean getStaffTravel() {
		return staffTravel;
	}

	public void setStaffTravel(Boolean staffTravel) {
		this.staffTravel = staffTravel;
	}

	public Boolean getStandBy() {
		return standBy;
	}

	public void setStandBy(Boolean standBy) {
		this.standBy = standBy;
	}

	public void setDeptAirportCode(String deptAirportCode) {
		this.deptAirportCode = deptAirportCode;
	}

	public String getArrAirportCode() {
		return arrAirportCode;
	}

	public void setArrAirportCode(String arrAirportCode) {
		this.arrAirportCode = arrAirportCode;
	}

	public String getDeptAirportName() {
		return deptAirportName;
	}

	public void setDeptAirportName(String deptAirportName) {
		this.deptAirportName = deptAirportName;
	}

	public String getArrAirportName() {
		return arrAirportName;
	}

	public void setArrAirportName(String arrAirportName) {
		this.arrAirportName = arrAirportName;
	}

	public String getPaxName() {
		return paxName;
	}

	public void setPaxName(String paxName) {
		this.paxName = paxName;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getIssuingCarrier() {
		return issuingCarrier;
	}

	public void setIssuingCarrier(String issuingCarrier) {
		this.issuingCarrier = issuingCarrier;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getBookingClassCode() {
		return bookingClassCode;
	}

	public void setBookingClassCode(String bookingClassCode) {
		this.bookingClassCode = bookingClassCode;
	}

	public String getCabinClassCode() {
		return cabinClassCode;
	}

	public void setCabinClassCode(String cabinClassCode) {
		this.cabinClassCode = cabinClassCode;
	}

	public String getCabinClassName() {
		return cabinClassName;
	}

	public void setCabinClassName(String cabinClassName) {
		this.cabinClassName = cabinClassName;
	}

	public String getDepDDMMM() {
		return depDDMMM;
	}

	public void setDepDDMMM(String depDDMMM) {
		this.depDDMMM = depDDMMM;
	}

	public String getDepHHMM() {
		return depHHMM;
	}

	public void setDepHHMM(String depHHMM) {
		this.depHHMM = depHHMM;
	}

	public String getBoardingHHMM() {
		return boardingHHMM;
	}

	public void setBoardingHHMM(String boardingHHMM) {
		this.boardingHHMM = boardingHHMM;
	}

	public String getGate() {
		return gate;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(String seqNumber) {
		this.seqNumber = seqNumber;
	}

	public String getSeatNumber() {
		return seatNumber;
	}

	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}

	public String getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public String getArrHHMM() {
		return arrHHMM;
	}

	public void setArrHHMM(String arrHHMM) {
		this.arrHHMM = arrHHMM;
	}

	public String getBookingRef() {
		return bookingRef;
	}

	public void setBookingRef(String bookingRef) {
		this.bookingRef = bookingRef;
	}

	public String getFfNumber() {
		return ffNumber;
	}

	public void setFfNumber(String ffNumber) {
		this.ffNumber = ffNumber;
	}

	public String getFfTier() {
		return ffTier;
	}

	public void setFfTier(String ffTier) {
		this.ffTier = ffTier;
	}

	public String getFfMiles() {
		return ffMiles;
	}

	public void setFfMiles(String ffMiles) {
		this.ffMiles = ffMiles;
	}

	public String getFfAirline() {
		return ffAirline;
	}

	public void setFfAirline(String ffAirline) {
		this.ffAirline = ffAirline;
	}

	public String getBarcodeData() {
		return barcodeData;
	}

	public void setBarcodeData(String barcodeData) {
		this.barcodeData = barcodeData;
	}

	public String getCabinName() {
		return cabinName;
	}

	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}

	public String getDepartTerminal() {
		return departTerminal;
	}

	public void setDepartTerminal(String departTerminal) {
		this.departTerminal = departTerminal;
	}

	public String getArriveTerminal() {
		return arriveTerminal;
	}

	public void setArriveTerminal(String arriveTerminal) {
		this.arriveTerminal = arriveTerminal;
	}

	public String getInfantName() {
		return infantName;
	}

	public void setInfantName(String infantName) {
		this.infantName = infantName;
	}

	public Boolean getWithInfant() {
		return withInfant;
	}

	public void setWithInfant(Boolean withInfant) {
		this.withInfant = withInfant;
	}

	public Boolean getFirst() {
		return first;
	}

	public void setFirst(Boolean first) {
		this.first = first;
	}

	public Boolean getBusiness() {
		return business;
	}

	public void setBusiness(Boolean business) {
		this.business = business;
	}

	public Boolean getEconomy() {
		return economy;
	}

	public void setEconomy(Boolean economy) {
		this.economy = economy;
	}

	public Boolean getStaff() {
		return staff;
	}

	public void setStaff(Boolean staff) {
		this.staff = staff;
	}

	public Boolean getStandby() {
		return standby;
	}

	public void setStandby(Boolean standby) {
		this.standby = standby;
	}

	public Boolean getVIP() {
		return VIP;
	}

	public void setVIP(Boolean VIP) {
		this.VIP = VIP;
	}

	public Boolean getWHCR() {
		return WHCR;
	}

	public void setWHCR(Boolean WHCR) {
		this.WHCR = WHCR;
	}

	public Boolean getUMNR() {
		return UMNR;
	}

	public void setUMNR(Boolean UMNR) {
		this.UMNR = UMNR;
	}

	public Boolean getDocOK() {
		return docOK;
	}

	public void setDocOK(Boolean docOK) {
		this.docOK = docOK;
	}

	public Boolean getSmoker() {
		return smoker;
	}

	public void setSmoker(Boolean smoker) {
		this.smoker = smoker;
	}

	public String getBarcodeUrl() {
		return barcodeUrl;
	}

	public void setBarcodeUrl(String barcodeUrl) {
		this.barcodeUrl = barcodeUrl;
	}

	public String getMobileWebPageUrl() {
		return mobileWebPageUrl;
	}

	public void setMobileWebPageUrl(String mobileWebPageUrl) {
		this.mobileWebPageUrl = mobileWebPageUrl;
	}
	public String getPassbookUrl() {
		return passbookUrl;
	}

	public void setPassbookUrl(String passbookUrl) {
		this.passbookUrl = passbookUrl;
	}

	/**
	 * Two passes are equal when their JSON strings match, so any field toJSONString omits is
	 * ignored. Each call serializes both objects in full.
	 */
	@Override
	public boolean equals(Object aThat) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(aThat instanceof BoardingPassData))
			return false;
		BoardingPassData that = (BoardingPassData) aThat;
		return MiscUtility.compare(this.toJSONString(), that.toJSONString());
	}

	/**
	 * Hashes the same string that equals compares, which keeps equal passes at equal hash codes;
	 * changing a field after adding the pass to a hash-based collection changes its hash.
	 */
	@Override
	public int hashCode() {
		return toJSONString().hashCode();
	}

	/**
	 * A deep copy made by a JSON round trip, so it carries every rule of populateFromJsonObject. A
	 * null Boolean comes back as false, and a null String comes back from optString as "". If
	 * deptAirportCode or arrAirportCode is null, the key is not written, the read fails and this
	 * returns null.
	 */
	@Override
	public BoardingPassData clone() {
		return populateSingleFromJsonObject(toJSONString());
	}

	/**
	 * Returns the same JSON text as toJSONString, or the empty string if serialization failed.
	 */
	@Override
	public String toString() {
		return toJSONString();
	}

	/**
	 * Builds the nested JSON document. putOpt skips null values, so unset Strings and Booleans
	 * have no key, while id and EventTimeStamp are primitives and are always written. Any
	 * Throwable is logged under tag BPAPI, and the method then returns the empty string.
	 */
	public String toJSONString() {
		String result = "";
		try {
			JSONObject boardingPassDataObject = new JSONObject();
			// Key names here must match the ones populateFromJsonObject reads, including case; a
			// mismatch would be lost silently, because the reader's optString falls back to a
			// default for a missing key.
			boardingPassDataObject.putOpt("deptAirportCode", getDeptAirportCode());
			boardingPassDataObject.putOpt("arrAirportCode", getArrAirportCode());
			boardingPassDataObject.putOpt("deptAirportName", getDeptAirportName());
			boardingPassDataObject.putOpt("arrAirportName", getArrAirportName());
			boardingPassDataObject.putOpt("paxName", getPaxName());
			boardingPassDataObject.putOpt("carrier", getCarrier());
			boardingPassDataObject.putOpt("issuingCarrier", getIssuingCarrier());
			boardingPassDataObject.putOpt("flightNumber", getFlightNumber());
			boardingPassDataObject.putOpt("bookingClassCode", getBookingClassCode());
			boardingPassDataObject.putOpt("cabinClassCode", getCabinClassCode());
			boardingPassDataObject.putOpt("cabinClassName", getCabinClassName());
			boardingPassDataObject.putOpt("depDDMMM", getDepDDMMM());
			boardingPassDataObject.putOpt("depHHMM", getDepHHMM());
			boardingPassDataObject.putOpt("boardingHHMM", getBoardingHHMM());
			boardingPassDataObject.putOpt("gate", getGate());
			boardingPassDataObject.putOpt("seqNumber", getSeqNumber());
			boardingPassDataObject.putOpt("seatNumber", getSeatNumber());
			boardingPassDataObject.putOpt("ticketNumber", getTicketNumber());
			boardingPassDataObject.putOpt("arrHHMM", getArrHHMM());
			boardingPassDataObject.putOpt("bookingRef", getBookingRef());
			boardingPassDataObject.putOpt("ffNumber", getFfNumber());
			boardingPassDataObject.putOpt("ffAirline", getFfAirline());
			boardingPassDataObject.putOpt("ffTier", getFfTier());
			boardingPassDataObject.putOpt("ffMiles", getFfMiles());
			boardingPassDataObject.putOpt("paxEmail", getPaxEmail());
			boardingPassDataObject.putOpt("paxMobile", getPaxMobile());
			boardingPassDataObject.putOpt("barcodeData", getBarcodeData());
			boardingPassDataObject.putOpt("message", getMessage());
			boardingPassDataObject.putOpt("freeBaggageAllowance", getFreeBaggageAllowance());
			boardingPassDataObject.putOpt("paxLastName", getPaxLastName());
			boardingPassDataObject.putOpt("paxGivenName", getPaxGivenName());
			boardingPassDataObject.putOpt("CabinName", getCabinName());
			boardingPassDataObject.putOpt("DepartTerminal", getDepartTerminal());
			boardingPassDataObject.putOpt("ArriveTerminal", getArriveTerminal());
			boardingPassDataObject.putOpt("InfantName", getInfantName());
			boardingPassDataObject.putOpt("WithInfant", getWithInfant());
			boardingPassDataObject.putOpt("FirstClass", getFirstClass());
			boardingPassDataObject.putOpt("BusinessClass", getBusinessClass());
			boardingPassDataObject.putOpt("EconomyClass", getEconomyClass());
			boardingPassDataObject.putOpt("StaffTravel", getStaffTravel());
			boardingPassDataObject.putOpt("StandBy", getStandBy());
			boardingPassDataObject.putOpt("DocOK", getDocOK());
			boardingPassDataObject.putOpt("Smoker", getSmoker());
			boardingPassDataObject.putOpt("VIP", getVIP());
			boardingPassDataObject.putOpt("WHCR", getWHCR());
			boardingPassDataObject.putOpt("UMNR", getUMNR());
			// The pass fields sit one level down; id, wallet id, travel date and timestamp go on
			// this outer object, where the reader looks for them.
			JSONObject parentObject = new JSONObject();
			parentObject.put("id", getId());
			parentObject.putOpt("SamsungWalletId", getSamsungWalletId());
			parentObject.putOpt("DateOfTravel", getDateOfTravel());
			parentObject.put("EventTimeStamp", getTimestamp());
			// The inner object is never null here, so this output always carries
			// "BoardingPassData", and the reader always enters its pass-field branch for it.
			parentObject.putOpt("BoardingPassData", boardingPassDataObject);

			// Resources always gets three entries at fixed positions 0, 1 and 2, each with its
			// type; a null URL leaves only the type key. The reader matches entries by type, not
			// by position.
			JSONArray resources = new JSONArray();

			JSONObject tmp = new JSONObject();
			tmp.putOpt("type", "MOBILE_WEBPAGE");
			tmp.putOpt("url", mobileWebPageUrl);
			resources.put(0, tmp);

			tmp = new JSONObject();
			tmp.putOpt("type", "MOBILE_BARCODE_IMAGE");
			tmp.putOpt("url", barcodeUrl);
			resources.put(1, tmp);

			tmp = new JSONObject();
			tmp.putOpt("type", "APPLEPASSBOOK");
			tmp.putOpt("url", passbookUrl);
			resources.put(2, tmp);

			parentObject.put("Resources", resources);

			// With a null wallet id, travel date and URLs, the output holds only the keys id,
			// EventTimeStamp, BoardingPassData and Resources, and each Resources entry holds only
			// its type.
			result = parentObject.toString();
		} catch (Throwable t) {
			Log.e("BPAPI", "toJSONString", t);
		}
		return result;
	}

	/**
	 * Parses a JSON array of pass objects, skipping entries that populateFromJsonObject rejects,
	 * so [good, bad, good] gives two passes. If the text is not an array or an element is not an
	 * object, the error is logged and the list built so far is returned. That list may be empty
	 * but is never null.
	 */
	public static List<BoardingPassData> populateListFromJsonString(String json) {
		List<BoardingPassData> result = new ArrayList<BoardingPassData>();
		try {
			JSONTokener tokener = new JSONTokener(json);
			// The cast throws ClassCastException when the top-level value is an object or a
			// scalar, and the catch then returns the empty list.
			JSONArray passes = (JSONArray) tokener.nextValue();
			if (passes != null) {
				for (int i = 0; i < passes.length(); i++) {
					// A non-object element makes this cast throw, which ends the loop and drops
					// that element and every later one.
					BoardingPassData bpData = populateFromJsonObject((JSONObject) passes.get(i));
					if (bpData != null) {
						result.add(bpData);
					}
				}
			}
		} catch (Throwable t) {
			Log.e("BPAPI", "populateFromJsonString", t);
		}
		return result;
	}

	/**
	 * Takes JSON text, parses one object from it and hands that object to populateFromJsonObject.
	 * It returns null if the text is not a JSON object or the object fails to map, which is how
	 * clone can end up with null.
	 */
	public static BoardingPassData populateSingleFromJsonObject(String json) {
		BoardingPassData result = null;
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject bpas = (JSONObject) tokener.nextValue();
			result = BoardingPassData.populateFromJsonObject(bpas);
		} catch (Throwable t) {
			Log.e("BPAPI", "populateFromJsonString", t);
		}
		return result;
	}

	/**
	 * Maps one outer object into a new pass. id and EventTimeStamp are always required; when
	 * "BoardingPassData" is present, deptAirportCode, arrAirportCode and Resources are required
	 * too. Any missing required key, or any other error, is logged and null is returned, never a
	 * half-filled pass.
	 */
	public static BoardingPassData populateFromJsonObject(JSONObject object) {
		BoardingPassData result = null;
		try {
			BoardingPassData bpData = new BoardingPassData();
			bpData.setId(object.getInt("id"));

			// Optional top-level strings: optString supplies a default for a missing key before
			// notNull is applied.
			bpData.setSamsungWalletId(MiscUtility.notNull(object.optString("SamsungWalletId")));
			bpData.setDateOfTravel(MiscUtility.notNull(object.optString("DateOfTravel")));
			bpData.setTimestamp(object.getLong("EventTimeStamp"));
			// Without a "BoardingPassData" object, the pass keeps only id, wallet id, travel date
			// and timestamp. Its other Strings stay null, except the frequent-flyer ones, which
			// keep their empty defaults. Resources is not read at all.
			JSONObject boardingPassDataObject = object.optJSONObject("BoardingPassData");
			if (boardingPassDataObject != null) {
				// getString throws on a missing key, so these two codes decide whether the whole
				// object is accepted.
				bpData.setDeptAirportCode(MiscUtility.notNull(boardingPassDataObject.getString("deptAirportCode")));
				bpData.setArrAirportCode(MiscUtility.notNull(boardingPassDataObject.getString("arrAirportCode")));
				// The remaining strings are optional: a missing key gives optString's default
				// instead of failing.
				bpData.setDeptAirportName(MiscUtility.notNull(boardingPassDataObject.optString("deptAirportName")));
				bpData.setArrAirportName(MiscUtility.notNull(boardingPassDataObject.optString("arrAirportName")));
				bpData.setPaxName(MiscUtility.notNull(boardingPassDataObject.optString("paxName")));
				bpData.setCarrier(MiscUtility.notNull(boardingPassDataObject.optString("carrier")));
				bpData.setIssuingCarrier(MiscUtility.notNull(boardingPassDataObject.optString("issuingCarrier")));
				bpData.setFlightNumber(MiscUtility.notNull(boardingPassDataObject.optString("flightNumber")));
				bpData.setBookingClassCode(MiscUtility.notNull(boardingPassDataObject.optString("bookingClassCode")));
				bpData.setCabinClassCode(MiscUtility.notNull(boardingPassDataObject.optString("cabinClassCode")));
				bpData.setCabinClassName(MiscUtility.notNull(boardingPassDataObject.optString("cabinClassName")));
				bpData.setDepDDMMM(MiscUtility.notNull(boardingPassDataObject.optString("depDDMMM")));
				bpData.setDepHHMM(MiscUtility.notNull(boardingPassDataObject.optString("depHHMM")));
				bpData.setBoardingHHMM(MiscUtility.notNull(boardingPassDataObject.optString("boardingHHMM")));
				bpData.setGate(MiscUtility.notNull(boardingPassDataObject.optString("gate")));
				bpData.setSeqNumber(MiscUtility.notNull(boardingPassDataObject.optString("seqNumber")));
				bpData.setSeatNumber(MiscUtility.notNull(boardingPassDataObject.optString("seatNumber")));
				bpData.setTicketNumber(MiscUtility.notNull(boardingPassDataObject.optString("ticketNumber")));
				bpData.setArrHHMM(MiscUtility.notNull(boardingPassDataObject.optString("arrHHMM")));
				bpData.setBookingRef(MiscUtility.notNull(boardingPassDataObject.optString("bookingRef")));
				bpData.setFfNumber(MiscUtility.notNull(boardingPassDataObject.optString("ffNumber")));
				bpData.setFfAirline(MiscUtility.notNull(boardingPassDataObject.optString("ffAirline")));
				bpData.setFfTier(MiscUtility.notNull(boardingPassDataObject.optString("ffTier")));
				bpData.setFfMiles(MiscUtility.notNull(boardingPassDataObject.optString("ffMiles")));
				bpData.setPaxEmail(MiscUtility.notNull(boardingPassDataObject.optString("paxEmail")));
				bpData.setPaxMobile(MiscUtility.notNull(boardingPassDataObject.optString("paxMobile")));
				bpData.setBarcodeData(MiscUtility.notNull(boardingPassDataObject.optString("barcodeData")));
				bpData.setMessage(MiscUtility.notNull(boardingPassDataObject.optString("message")));
				bpData.setFreeBaggageAllowance(MiscUtility.notNull(boardingPassDataObject.optString("freeBaggageAllowance")));
				bpData.setPaxLastName(MiscUtility.notNull(boardingPassDataObject.optString("paxLastName")));
				bpData.setPaxGivenName(MiscUtility.notNull(boardingPassDataObject.optString("paxGivenName")));
				bpData.setCabinName(MiscUtility.notNull(boardingPassDataObject.optString("CabinName")));
				bpData.setDepartTerminal(MiscUtility.notNull(boardingPassDataObject.optString("DepartTerminal")));
				bpData.setArriveTerminal(MiscUtility.notNull(boardingPassDataObject.optString("ArriveTerminal")));
				bpData.setInfantName(MiscUtility.notNull(boardingPassDataObject.optString("InfantName")));
				// optBoolean returns false for a missing key, so every flag read here is non-null
				// after parsing.
				bpData.setWithInfant(boardingPassDataObject.optBoolean("WithInfant"));
				bpData.setFirstClass(boardingPassDataObject.optBoolean("FirstClass"));
				bpData.setBusinessClass(boardingPassDataObject.optBoolean("BusinessClass"));
				bpData.setEconomyClass(boardingPassDataObject.optBoolean("EconomyClass"));
				bpData.setStaffTravel(boardingPassDataObject.optBoolean("StaffTravel"));
				bpData.setStandBy(boardingPassDataObject.optBoolean("StandBy"));
				bpData.setDocOK(boardingPassDataObject.optBoolean("DocOK"));
				bpData.setSmoker(boardingPassDataObject.optBoolean("Smoker"));
				bpData.setVIP(boardingPassDataObject.optBoolean("VIP"));
				bpData.setWHCR(boardingPassDataObject.optBoolean("WHCR"));
				bpData.setUMNR(boardingPassDataObject.optBoolean("UMNR"));

				// Resources is on the outer object but is read only inside this branch;
				// getJSONArray makes it required here, so an object with pass data but no
				// Resources array is rejected.
				JSONArray resources = object.getJSONArray("Resources");
				for (int i = 0; i < resources.length(); i++) {
					// A non-object entry makes getJSONObject throw, which rejects the whole pass.
					JSONObject resource = resources.getJSONObject(i);
					// Types match case-insensitively and unknown types are ignored; if a type
					// appears twice, the later entry's URL wins. The URLs are assigned to the
					// fields directly rather than through the setters.
					if ("MOBILE_WEBPAGE".equalsIgnoreCase(resource.optString("type"))) {
						bpData.mobileWebPageUrl = MiscUtility.notNull(resource.optString("url"));
					}
					if ("MOBILE_BARCODE_IMAGE".equalsIgnoreCase(resource.optString("type"))) {
						bpData.barcodeUrl = MiscUtility.notNull(resource.optString("url"));
					}
					if ("APPLEPASSBOOK".equalsIgnoreCase(resource.optString("type"))) {
						bpData.passbookUrl = MiscUtility.notNull(resource.optString("url"));
					}
				}
			}

			// Reached only after every required read has succeeded, so the caller sees either a
			// complete pass or null.
			result = bpData;
		} catch (Throwable t) {
			Log.e("BPAPI", "populateFromJsonObject", t);
		}
		return result;
	}
	/**
	 * Orders by timestamp, ascending: a pass at 100 compared with one at 250 gives a negative
	 * result, so sorting puts it first. A null argument gives 1, ranking this pass after null.
	 * Equal timestamps give 0 even when equals is false.
	 */
	@Override
	public int compareTo(BoardingPassData bpData) {
		return (bpData == null) ? 1 : new Long(this.timestamp).compareTo(new Long(bpData.timestamp));
	}

}
