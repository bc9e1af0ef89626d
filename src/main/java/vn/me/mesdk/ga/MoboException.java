/*
 * Exception that carries an ErrorCode alongside its message; the one-argument constructor uses an
 * empty message.
 */
package vn.me.mesdk.ga;

public class MoboException extends Exception {
    private static final long serialVersionUID = 1L;
    private ErrorCode errorCode;
    public MoboException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MoboException(ErrorCode errorCode) {
        this(errorCode, "");
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
