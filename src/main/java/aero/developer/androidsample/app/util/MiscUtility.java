package aero.developer.androidsample.app.util;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Patterns;
import android.widget.Toast;

import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;

public class MiscUtility {

    /**
     * A null or blank string counts as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean compare(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Joins the list with commas in its own order; a null list gives "".
     */
    public static String convertListToCSVStr(List<String> values) {
        StringBuffer sb = new StringBuffer();
        if (values != null) {
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * The account names that are email addresses, each once, in the order of the accounts.
     */
    public static List<String> getUniqueEmailsFromAccounts(Account[] accounts) {
        List<String> result = new ArrayList<String>();
        if (accounts != null) {
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !result.contains(account.name)) {
                    result.add(account.name);
                }
            }
        }
        return result;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * One pixel a module: set modules black, the others white.
     */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
