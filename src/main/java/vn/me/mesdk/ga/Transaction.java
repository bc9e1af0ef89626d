/*
 * Creates four-digit transaction ids, stores each Transaction in a static cache keyed by that id,
 * and derives a 32-character scrambled code from the id; validate removes an entry, so each key
 * passes only once.
 */
package vn.me.mesdk.ga;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Transaction {
    private static final String PRIVATE_KEY = "PRIVATE_KEY";

    private static final HashMap<String, Transaction> codeCache = new HashMap<String, Transaction>();

    public String items, device_id, type;
    public String code = "";
    public String transaction_id = "";

    public Transaction(String items, String type){
        this.items = items;
        this.type = type;
		// Draws ids until one is non-empty and not already cached; generateTransactionID reseeds
		// from the clock on each call, so draws in the same millisecond repeat until the clock
		// advances.
		while ("".equals(transaction_id) || codeCache.containsKey(transaction_id))
            transaction_id = generateTransactionID();

        code = encrypt(transaction_id);
        codeCache.put(transaction_id, this);
    }

    public String encrypt(String transactionId){
		char[] chars = transactionId.toCharArray();
		char [] randomChar = randomize(32).toCharArray();

		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(1);
		list.add(3);
		list.add(5);
		list.add(7);
		list.add(8);
		int[] index = new int[4];
		Random random = new Random();
		// Picks four distinct slots from the list, removing each as it is used; the one left over
		// gets a random lowercase letter below.
		for (int i = 0; i<4; i++){
			int pointer = random.nextInt(list.size()-1);
			index[i] = list.get(pointer);
			System.out.println(index[i]);
			list.remove(pointer);
		}
		randomChar[list.get(0)] = (char) (random.nextInt(25) + 'a');
		System.out.println(randomChar);

		// even slots hold the (1-based) positions of the id digits
		for (int i = 0, j=0; i < index.length; i++, j+=2) {
			// Example: if index[0] is 5, slot 0 gets '6' and slot 5 gets the id's first digit.
			randomChar[j] = Character.forDigit (index[i]+1, 10);
			randomChar[index[i]] = chars[i];
		}
		return String.valueOf(randomChar);
	}

	public String randomize(int total){
		String str = "qwertyuiopasdfghjklzxcvbnm1234567890";
		String output = "";
		Random r = new Random();
		while (output.length() < total) {
			output += str.charAt(r.nextInt(str.length()-1));
		}
		return output;
	}

    public String generateTransactionID(){
        Random r = new Random(System.currentTimeMillis());
        // nextInt(9999) gives 0 to 9998; padding and keeping the last four characters turns 42
        // into "0042".
        int i = r.nextInt(9999);
        String tmp = "000" + i;
        return tmp.substring(tmp.length() - 4);
    }

    public static String getTransactionCode(String items, String type){
        Transaction transaction = new Transaction(items, type);
        return transaction.code;
    }

    public static Transaction getTransaction(String transactionCode) {
        return codeCache.get(transactionCode);
    }

    public static ErrorCode validate(String transactionID) {
        if (codeCache.containsKey(transactionID)) {
            codeCache.remove(transactionID);
            return ErrorCode.NONE;
        } else {
            return ErrorCode.ERROR;
        }
    }
}
