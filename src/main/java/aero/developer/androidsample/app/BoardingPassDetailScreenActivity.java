/*
 * Shows one boarding pass full screen. It builds a scaled Aztec barcode from the pass data, fills
 * the detail text views, and wires two buttons: one opens the pass's mobile web page, and one
 * hands the pass URL to an external pass app. The BPRecord arrives as a Parcelable intent extra
 * keyed by its class name. The BoardingPassData taken from it is captured by both click listeners.
 * The window is kept awake so the barcode stays scannable.
 */
package aero.developer.androidsample.app;

import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.BoardingPassData;
import aero.developer.androidsample.app.util.MiscUtility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BoardingPassDetailScreenActivity extends Activity {	
	/**
	 * The package name is used both to detect the external pass app and to build its store-page
	 * URIs; the class name targets that app's detail screen directly.
	 */
	private static final String PASSWALLET_PACKAGE_NAME = "com.attidomobile.passwallet";
	private static final String PASSWALLET_CLASS_NAME = "com.attidomobile.passwallet.activity.TicketDetailActivity";
	private static final String PASSWALLET_MIMETYPE_PLAIN = "vnd.apple.pkpass";
	private static final String PASSWALLET_MARKET_URI_PREFIX = "market://details?id=";
	private static final String PASSWALLET_STANDALONE_URI_PREFIX = "http://play.google.com/store/apps/details?id=";

	private BPRecord bpRecord; 
	protected PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bpass_detail);
		
//Retrieve the Boarding Pass Data Object passed with the intent
		bpRecord = getIntent().getParcelableExtra(
				BPRecord.class.getName());
		// The starting intent must carry a BPRecord under BPRecord's class name. Everything below
		// reads from this object, so a missing extra stops the screen here.
		final BoardingPassData bpData = bpRecord.getBoardingPassData();
// BEGIN Barcode block		
		ImageView barCode = ((ImageView) findViewById(R.id.bar_code));
		DisplayMetrics dm = new DisplayMetrics();

	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float dpi = dm.xdpi; //dpi - screen resolution, (dots per inch)
	    int realDrawablePixels = dm.widthPixels;
	    
	    // Size the barcode against the shorter screen dimension
	    if (dm.heightPixels < realDrawablePixels) {
	    	dpi = dm.ydpi;
	    	realDrawablePixels = dm.heightPixels;	    	
	    }
	    double realDrawableInches = (double) realDrawablePixels / dpi;	   
	    // The barcode aims for 1.5 inches but never more than the shorter side. For example, 720
	    // px at 320 dpi is 2.25 in, giving 1.5 in × 320 = 480 px.
	    double desiredInches = Math.min(1.5, realDrawableInches);  // Tuneable
	    double desiredBarcodeWidth = desiredInches * dpi;  // in pixels

//Generate the Aztec barcode at a small base size, then scale it up by an integer factor
//that comes close to the desired size without exceeding the screen
	    AztecWriter awriter = new AztecWriter();	    
	    // AztecWriter returns a matrix at least as large as the symbol needs, so the 20×20 request
	    // only sets a minimum. Its real size drives the scale factor below.
	    BitMatrix bMatrix = awriter.encode(bpData.getBarcodeData(), BarcodeFormat.AZTEC, 20, 20);
	    int barcodeSizeInPixels = Math.max(bMatrix.getHeight(), bMatrix.getWidth());
	    // Integer scaling keeps every module a whole number of pixels, so the scaled code stays
	    // sharp. For example, a 23-module matrix with a 480 px target rounds 20.87 to 21, giving
	    // 483 px.
	    int factor = (int) Math.round(desiredBarcodeWidth/barcodeSizeInPixels);
	    // Rounding up can overshoot the screen when the target is close to the full side. For
	    // example, a 100 px side with a 40-module matrix gives round(2.5) = 3, which is 120 px >
	    // 100, so the factor drops to 2, which is 80 px.
	    if (factor > 1 && barcodeSizeInPixels*factor > realDrawablePixels) {
	    	factor -= 1;
	    }
	    Bitmap bprint = MiscUtility.toBitmap(bMatrix);
	    // Filtering is off so enlarged modules keep hard black-and-white edges instead of blurred
	    // ones.
	    bprint = Bitmap.createScaledBitmap(bprint, bMatrix.getWidth()*factor, bMatrix.getHeight()*factor, false);
		barCode.setImageBitmap(bprint);
		barCode.setPadding(0, 20, 0, 20);
// END Barcode block		
		
		TextView bTextUnder = ((TextView) findViewById(R.id.UnderBarcodeMsg));
		// The sequence number appears twice: under the barcode here and in the seqNumber field
		// further down.
		bTextUnder.setText("Sequence: "
				+ MiscUtility.notNull(bpData.getSeqNumber()));
		setTitle(bpData.getPaxName());
		// --------
		TextView textView = ((TextView) findViewById(R.id.flightNumber));
		textView.setText(MiscUtility.notNull(bpData.getCarrier())
				+ MiscUtility.notNull(bpData.getFlightNumber()));
		// --------
		textView = ((TextView) findViewById(R.id.depDDMMM));
		textView.setText(MiscUtility.notNull(bpData.getDepDDMMM()).toUpperCase());
		// --------
		textView = ((TextView) findViewById(R.id.depAirportName));
		textView.setText(MiscUtility.notNull(bpData.getDeptAirportName()));
		// --------
		textView = ((TextView) findViewById(R.id.arrAirportName));
		textView.setText(MiscUtility.notNull(bpData.getArrAirportName()));
		// --------
		textView = ((TextView) findViewById(R.id.depAirportCode));
		textView.setText(MiscUtility.notNull(bpData.getDeptAirportCode()));
		// --------
		textView = ((TextView) findViewById(R.id.arrAirportCode));
		textView.setText(MiscUtility.notNull(bpData.getArrAirportCode()));
		// --------
		textView = ((TextView) findViewById(R.id.boardingHHMM));
		textView.setText(MiscUtility.notNull(bpData.getBoardingHHMM()));
		// --------
		textView = ((TextView) findViewById(R.id.depHHMM));
		textView.setText(MiscUtility.notNull(bpData.getDepHHMM()));
		// --------
		textView = ((TextView) findViewById(R.id.arrHHMM));
		textView.setText(MiscUtility.notNull(bpData.getArrHHMM()));
		// --------
		textView = ((TextView) findViewById(R.id.arrTerminal));
		textView.setText(MiscUtility.notNull(bpData.getArriveTerminal()));
		// --------
		textView = ((TextView) findViewById(R.id.depTerminal));
		textView.setText(MiscUtility.notNull(bpData.getDepartTerminal()));
		// --------
		textView = ((TextView) findViewById(R.id.seatNumber));
		textView.setText(MiscUtility.notNull(bpData.getSeatNumber()));
		// --------
		textView = ((TextView) findViewById(R.id.gate));
		textView.setText(MiscUtility.notNull(bpData.getGate()));
		// --------
		textView = ((TextView) findViewById(R.id.seqNumber));
		textView.setText(MiscUtility.notNull(bpData.getSeqNumber()));
		// --------
		textView = ((TextView) findViewById(R.id.bookingRef));
		textView.setText(MiscUtility.notNull(bpData.getBookingRef()));
		// --------
		textView = ((TextView) findViewById(R.id.ticketNumber));
		textView.setText(MiscUtility.notNull(bpData.getTicketNumber()));
		// --------
		textView = ((TextView) findViewById(R.id.ffNumber));
		textView.setText(MiscUtility.notNull(bpData.getFfAirline())
				+ MiscUtility.notNull(bpData.getFfNumber()));


		Button viewInWebButton = (Button) findViewById(R.id.viewInWeb);
		viewInWebButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewInWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bpData
		                .getMobileWebPageUrl()));
				startActivity(viewInWebIntent);
			}
		});
		
		// The application context is captured so the listener does not hold the activity. Because
		// it is not an Activity, the launch method must add FLAG_ACTIVITY_NEW_TASK.
		final Context applicationContext= getApplicationContext();
		Button saveToPassWalletButton = (Button) findViewById(R.id.saveToPassWallet);
		saveToPassWalletButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The third argument is true, so if the pass app is absent the user is sent to its
				// store page instead.
				launchPassWallet(applicationContext, Uri.parse(bpData.getPassbookUrl()), true);
				
			}
		});
		
		
// Force the screen to stay on, rather than letting it dim and turn off
		// while the user is looking at the barcode.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * This method launches the PassWallet application with specified pass URL
	 * 
	 * @param uriPass - a valid pass Uri; Uri.parse("http://passes.example/tbb/pass-id");
	 * @param bInApp - (boolean) True to open the Google Play page of PassWallet when it is not installed
	 * @return True if PassWallet was launched; False if it is not installed
	 */
	private static boolean launchPassWallet(final Context applicationContext, final Uri uriPass, final boolean bInApp) {
		if(null != applicationContext){
			final PackageManager packageManager = applicationContext.getPackageManager();	
			if(null != packageManager){
       
				final Intent intent = new Intent();
				// Starting an activity from an application context, as the caller does, needs this
				// flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setAction(Intent.ACTION_VIEW);

				// Returns null when the package is not installed or has no launcher activity. That
				// null is the only install check here.
				final Intent passWalletLaunchIntent = packageManager.getLaunchIntentForPackage(PASSWALLET_PACKAGE_NAME);

				if(null != passWalletLaunchIntent){ // start with custom 'component name/class name' and 'category browsable'

					// Produces "application/vnd.apple.pkpass", the MIME type the target detail
					// activity is opened with alongside the pass URI.
					final String PASS_MIME_TYPE = "application/" + PASSWALLET_MIMETYPE_PLAIN;
					intent.setClassName(PASSWALLET_PACKAGE_NAME, PASSWALLET_CLASS_NAME);
               
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
               
					intent.setDataAndType(uriPass, PASS_MIME_TYPE);
         
					applicationContext.startActivity(intent);
					return true;
				} else if(bInApp){
					String referrer = ""; 
					try {
						String urlEncoded = URLEncoder.encode(uriPass.toString(),"UTF-8");
						referrer = "&referrer=" +  urlEncoded; 
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
//this will work only if 'Google Play' app exists, otherwise fall back to the web store page
					try {
						// The market: scheme resolves only when a store app handles it. Otherwise
						// ActivityNotFoundException leads to the web store URL with the same
						// package and referrer.
						intent.setData(Uri.parse(PASSWALLET_MARKET_URI_PREFIX + PASSWALLET_PACKAGE_NAME + referrer));       

						applicationContext.startActivity(intent);
					} catch (ActivityNotFoundException e1) {
						intent.setData(Uri.parse(PASSWALLET_STANDALONE_URI_PREFIX + PASSWALLET_PACKAGE_NAME + referrer));
						applicationContext.startActivity(intent);
					}      
				}
			}
		}
		return false;
	}
}
