/*
 * Robolectric tests of the pass detail screen, opened with an intent carrying a BPRecord for pass
 * 101 built from the shared test JSON. They decode the shown barcode back with the Aztec reader,
 * check the field texts, and check the intents that the two buttons start. Native graphics mode
 * makes the ImageView's bitmap hold real pixels, which the decoding needs.
 */
package aero.developer.androidsample.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.BoardingPassData;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;

/**
 * NATIVE graphics draws real pixels, without which the barcode could not be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardingPassDetailScreenActivityTest {
    /**
     * Package of the pass-wallet app. It is used both in the expected store link and as the
     * package of the launcher that the last test registers.
     */
    private static final String PASSWALLET = "com.attidomobile.passwallet";
    private BoardingPassDetailScreenActivity activity;

    @Before
    public void openPass() {
        BPRecord bpRecord = new BPRecord();
        bpRecord.setId(101);
        // The pass goes through its JSON form and back. The record travels as an extra keyed by
        // the BPRecord class name, the key the screen is expected to read.
        bpRecord.setBoardingPassData(BoardingPassData.populateSingleFromJsonObject(ServedApp.pass(101, "alice@example.com", "101", "12A")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardingPassDetailScreenActivity.class)
                .putExtra(BPRecord.class.getName(), bpRecord);
        // setup takes the activity through create, start and resume, so the views are filled
        // before each test.
        activity = Robolectric.buildActivity(BoardingPassDetailScreenActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void passScreenShowsTheAztecBarcodeOfThePassAndItsFields() throws Exception {
        Bitmap barcode = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bar_code)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // HybridBinarizer thresholds the luminance into black and white modules. Decoding succeeds
        // only if the image encodes the pass's barcode data, "M1PAX/" plus the id, then "XS" plus
        // the flight.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("M1PAX/101 XS101", new AztecReader().decode(image).getText());

        assertEquals("Pax 101", activity.getActionBar().getTitle().toString());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("XS101", text(R.id.flightNumber));
        assertEquals("12A", text(R.id.seatNumber));
        // The pass holds "20Dec"; the test expects the upper-cased form.
        assertEquals("20DEC", text(R.id.depDDMMM));
        // The sequence is "0" plus the id, so pass 101 shows "0101".
        assertEquals("Sequence: 0101", text(R.id.UnderBarcodeMsg));
    }

    @Test
    public void viewInWebOpensThePassesMobileWebPage() {
        activity.findViewById(R.id.viewInWeb).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://passes.example/web/101", opened.getDataString());
    }

    @Test
    public void saveToPassWalletOpensItsStorePageUntilItIsInstalledThenPassWalletWithThePass() throws Exception {
        // With no launcher for the wallet package yet, the click opens its store page, with the
        // pass file URL URL-encoded as the referrer. The intent is started from the application
        // context, which is why the application's shadow is read.
        activity.findViewById(R.id.saveToPassWallet).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + PASSWALLET + "&referrer="
                + URLEncoder.encode("https://passes.example/pkpass/101", "UTF-8"), opened.getDataString());

        ComponentName launcher = new ComponentName(PASSWALLET, PASSWALLET + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity makes the package look installed. The second click then opens
        // its ticket activity with the pass URL and the pass MIME type.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        activity.findViewById(R.id.saveToPassWallet).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PASSWALLET + ".activity.TicketDetailActivity", opened.getComponent().getClassName());
        assertEquals("https://passes.example/pkpass/101", opened.getDataString());
        assertEquals("application/vnd.apple.pkpass", opened.getType());
    }
}
