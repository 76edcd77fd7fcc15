/*
 * Robolectric tests of MiscUtility: collecting each email-like account name once, joining names as
 * comma-separated text, the null-safe string helpers, and drawing a zxing BitMatrix into a Bitmap.
 * Native graphics mode makes getPixel return the pixels that were actually drawn.
 */
package aero.developer.androidsample.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscUtilityTest {

    @Test
    public void emailsAreTheAccountNamesThatAreEmailAddressesEachOnce() {
        // The phone-number account is left out because it is not an email, and alice is listed
        // once even though two account types carry her name.
        Account[] accounts = {new Account("alice@example.com", "com.google"), new Account("+41791234567", "com.whatsapp"),
                new Account("alice@example.com", "com.android.exchange"), new Account("bob@example.com", "com.google")};
        assertEquals(Arrays.asList("alice@example.com", "bob@example.com"), MiscUtility.getUniqueEmailsFromAccounts(accounts));
        assertEquals("alice@example.com,bob@example.com", MiscUtility.convertListToCSVStr(MiscUtility.getUniqueEmailsFromAccounts(accounts)));
        // A null list gives an empty string rather than an error.
        assertEquals("", MiscUtility.convertListToCSVStr(null));
    }

    @Test
    public void blankIsEmptyNullIsEmptyAndCompareIsNullSafe() {
        assertTrue(MiscUtility.isEmpty(null));
        // Text made only of whitespace counts as empty.
        assertTrue(MiscUtility.isEmpty(" "));
        assertFalse(MiscUtility.isEmpty("a"));
        assertEquals("", MiscUtility.notNull(null));
        assertTrue(MiscUtility.compare(null, null));
        assertFalse(MiscUtility.compare(null, "a"));
        assertFalse(MiscUtility.compare("a", null));
        assertTrue(MiscUtility.compare("a", "a"));
    }

    @Test
    public void toBitmapDrawsEachModuleAsOneDarkPixelOnLight() {
        // The matrix is 3 wide and 2 high, and set takes x then y, so the one dark module is at
        // column 2, row 1.
        BitMatrix matrix = new BitMatrix(3, 2);
        matrix.set(2, 1);
        Bitmap bitmap = MiscUtility.toBitmap(matrix);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(2, 1));
        // An unset module such as (1, 0) comes out white.
        assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
    }
}
