// Stand-in for Fast Android Networking's ANError, written from the app's callers: why a request
// failed (HTTP code 0 when no response came).
package com.androidnetworking.error;

public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the code has a getter here; the library's ANError also offers getErrorDetail and
     * getErrorBody.
     */
    private final int errorCode;

    public ANError(String detail, int errorCode, Throwable cause) {
        super(detail, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
