/*
 * Outcome codes for transaction checks, each carrying an integer value.
 */
package vn.me.mesdk.ga;

public enum ErrorCode {
    NONE(0), ERROR(1);

    int value;

    ErrorCode(int value) {
        this.value = value;
    }
}
