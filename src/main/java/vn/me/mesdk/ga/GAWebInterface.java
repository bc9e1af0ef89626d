/*
 * Bridges page script to the Transaction cache: getTransactionCode creates and caches a
 * transaction and returns its code, and validate consumes a cache entry and reports the outcome
 * both to the listener and back to the page.
 */
package vn.me.mesdk.ga;

import android.app.Activity;
import android.os.Bundle;

import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.WebAppInterface;

public class GAWebInterface extends WebAppInterface {
    private OnCompleteListener completeListener;

    public GAWebInterface(Activity activity, OnCompleteListener completeListener) {
        super(activity);
        this.completeListener = completeListener;
    }

    /**
     * Returns the code wrapped as a JSON object with a single result field; the code holds only
     * letters and digits, so nothing needs escaping.
     */
    @SuppressWarnings("unused")
    public String getTransactionCode(String items, String type) {
        String transactionCode = Transaction.getTransactionCode(items, type);
        return "{ \"result\" : \"" + transactionCode + "\" }";
    }

    @SuppressWarnings("unused")
    public String validate(String transactionCode) {
        Transaction transaction = Transaction.getTransaction(transactionCode);
        ErrorCode result = Transaction.validate(transactionCode);

        switch (result) {
        case NONE:
            if (completeListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("items", transaction.items);
                completeListener.onComplete(bundle, null);
            }
            break;
        case ERROR:
            if (completeListener != null) {
                completeListener.onComplete(null, new MoboException(result, "Invalid transaction. Error code " +result));
            }
            break;
        }
        // The page receives the numeric value, 0 or 1, not the enum name used in the error
        // message.
        return "{ \"result\" : \"" + result.value + "\" }";
    }
}
