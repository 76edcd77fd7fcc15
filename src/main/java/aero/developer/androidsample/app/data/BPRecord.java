/*
 * Holds a boarding pass record, made of an integer id and optional boarding pass data. It passes
 * through Android parcels by writing the id and the data's JSON text, and the parcel constructor
 * rebuilds both. Equality uses the id and the data, while ordering uses the id alone.
 */
package aero.developer.androidsample.app.data;

import aero.developer.androidsample.app.util.MiscUtility;

import android.os.Parcel;
import android.os.Parcelable;

public class BPRecord implements Comparable<BPRecord>, Parcelable{
    private static final long serialVersionUID = 1L;

    private int id;
    private BoardingPassData boardingPassData;

    public BPRecord() {
    }

    public BoardingPassData getBoardingPassData() {
        return boardingPassData;
    }

    public void setBoardingPassData(BoardingPassData boardingPassData) {
        this.boardingPassData = boardingPassData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object aThat) {
        boolean result = false;
        if (aThat instanceof BPRecord) {
            BPRecord that = (BPRecord) aThat;
            result = (this.id == that.id && MiscUtility.compare(this.boardingPassData, that.boardingPassData));
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the id with the data's hash, so an id of 2 with null data gives 62.
        return 31 * id + (boardingPassData == null ? 0 : boardingPassData.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor: the id first, then the
        // JSON string.
        dest.writeInt(this.id);
        if (this.boardingPassData == null) {
            // Null data is written as an empty string, so the reader can leave the field null.
            dest.writeString("");
        } else {
            dest.writeString(boardingPassData.toJSONString());
        }
    }

    public BPRecord(Parcel in){
        // The reads mirror the order in writeToParcel.
        this.id = in.readInt();
        String tmp = in.readString();
        if (!MiscUtility.isEmpty(tmp)) {
            this.boardingPassData = BoardingPassData.populateSingleFromJsonObject(tmp);
        }
    }

    public static final Parcelable.Creator<BPRecord> CREATOR = new Parcelable.Creator<BPRecord>() {
        public BPRecord createFromParcel(Parcel in) {
            return new BPRecord(in);
        }

        public BPRecord[] newArray(int size) {
            return new BPRecord[size];
        }
    };

    public int compareTo(BPRecord bpRecord) {
        // A null argument ranks below this record.
        if (bpRecord == null) {
            return 1;
        } else {
            // Only the ids are compared, so two records with equal ids but different data return 0
            // even though equals is false.
            return (Integer.valueOf(this.id).compareTo(Integer.valueOf(bpRecord.id)));
        }
    }
}
