/*
 * Result of one request, handed from doInBackground to onPostExecute; one constructor fills the
 * reply fields, the other only the error.
 */
package com.evvalio.apps.tools.aslp;

/**
 * What an ASLP request gave back: the reply text and HTTP code, or the error that stopped it.
 */
public class AslpResponse {
    private String result;
    /**
     * -1 stays set for a response built from an error, where no HTTP code was received.
     */
    private int responseCode = -1;
    private AslpError exception;

    public AslpResponse(String result, int responseCode) {
        this.result = result;
        this.responseCode = responseCode;
    }

    public AslpResponse(AslpError exception) {
        this.exception = exception;
    }

    public String getResult() {
        return result;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public AslpError getException() {
        return exception;
    }
}
