/*
 * Carries a numeric error code and a text label, set either from a server JSON error object or
 * from the kind of exception wrapped, and turns the code into a user-facing string resource.
 */
package com.torbetor.harakat.exception;

import android.content.Context;

import com.torbetor.harakat.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DuduException extends Exception {

    /**
     * Local codes used when no server code exists; only IO_EXCEPTION gets its own message.
     */
    private static final int GENERAL_EXCEPTION = 77700;
    private static final int IO_EXCEPTION = 77701;
    private static final int JSON_EXCEPTION = 77702;

    private int errorCode;
    private String errorText;

    public DuduException(JSONObject jsonObject) {
        // Missing keys give code 0 and an empty text, which map to the generic sorry message.
        this.errorCode = jsonObject.optInt("code");
        this.errorText = jsonObject.optString("message");
    }

    public DuduException(JSONException e) {
        this.errorCode = JSON_EXCEPTION;
        this.errorText = "JSON_EXCEPTION";
    }

    public DuduException(Exception e) {

        // Any IOException subclass counts as IO and so later shows the no-connection message.
        if (e instanceof IOException) {
            this.errorCode = IO_EXCEPTION;
            this.errorText = "IO_EXCEPTION";
        } else if (e instanceof JSONException) {
            this.errorCode = JSON_EXCEPTION;
            this.errorText = "JSON_EXCEPTION";
        } else {
            this.errorCode = GENERAL_EXCEPTION;
            this.errorText = "GENERAL_EXCEPTION";
        }
    }

    public DuduException() {
        this.errorCode = GENERAL_EXCEPTION;
        this.errorText = "GENERAL_EXCEPTION";
    }

    @Override
    public String getMessage() {
        // No message reaches the superclass, so the text ends in null; for example an IO case
        // reads errorCode = 77701, errorText = IO_EXCEPTION, then null on its own line.
        return "\nerrorCode = " + errorCode + "\n" +
                "errorText = " + errorText + "\n" +
                super.getMessage();
    }

    public String getErrorMessage(Context context) {
        return context.getResources().getString(getStringResourceByErrorCode(errorCode));
    }

    private int getStringResourceByErrorCode(int code) {
        switch (code) {
            case IO_EXCEPTION:
                return R.string.error_no_internet_connection;
            default:
                return R.string.error_sorry;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
