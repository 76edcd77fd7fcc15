package aero.developer.androidsample.app.util;

import aero.developer.androidsample.app.data.BPRecord;

import java.util.List;

/**
 * A status message published by a background task; getDbRecords stays null for a message alone.
 */
public class MyBackgroundProgress {
    private boolean error;
    private String message;
    private List<BPRecord> dbRecords;

    public MyBackgroundProgress(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<BPRecord> getDbRecords() {
        return dbRecords;
    }
}
