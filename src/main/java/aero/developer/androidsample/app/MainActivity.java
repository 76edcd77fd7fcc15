package aero.developer.androidsample.app;

import aero.developer.androidsample.app.data.BPRecord;
import aero.developer.androidsample.app.data.DatabaseHelper;
import aero.developer.androidsample.app.gcm.LocalService;
import aero.developer.androidsample.app.util.ApiCaller;
import aero.developer.androidsample.app.util.Configuration;
import aero.developer.androidsample.app.util.MiscUtility;
import aero.developer.androidsample.app.util.MyBackgroundProgress;
import aero.developer.androidsample.app.util.PushRegistrationStatus;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
    /**
     * Action that shows a toast with the text in the "data" extra.
     */
    public static final String SHOW_TOAST_ACTION = "aero.developer.androidsample.app.SHOW_TOAST";
    private static final String EXTRA_MESSAGE = "message";
    public static final String QUERY_API_ACTION = "aero.developer.androidsample.app.QUERY_API"; 
	/**
	 * Where to save the last modified value of the bpass api.
	 */
	public static final String PROPERTY_BOARDING_PASS_LIST_LAST_MODIFIED="BpassListLastModified";
	private static final String PROPERTY_SAVED_EMAILS = "savedEmails";
    public static final String PROPERTY_LASTREAD_BPASSFROMSERVER_TIME = "apireadbyemailms";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String UPDATE_UI_ACTION = "aero.developer.androidsample.app.UPDATE_UI"; // Makes MainActivity reload the boarding passes from the database.
	 
	//instance variables. 
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private SharedPreferences prefs = null;
    GoogleCloudMessaging gcm;

    private List<String> emails;
    String regId = "";
    private Context mContext;

    private PushRegistrationStatus pushRegistrationStatus = PushRegistrationStatus.NOT_REGISTERED;
	/**
	 * Receiver that updates the boarding passes or shows a toast.
	 */
    private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			try
			{
				// Actions are matched ignoring case. Any other action is only logged.
				String intentAction = intent.getAction();
				if (UPDATE_UI_ACTION.equalsIgnoreCase(intentAction))
				{
					MainActivity.this.queryDatabaseForBoardingPasses();
				}
				else if (SHOW_TOAST_ACTION.equalsIgnoreCase(intentAction))
				{
					MiscUtility.showToast(context, intent.getStringExtra("data"));
				}
				else
				{
					//unknown intent.
					Log.e("BPAPI", "onReceive::onHandleIntent unknown action" + intentAction);
				}
			}
			catch (Throwable t)
			{
				// Every failure is caught so that a bad broadcast only produces a log entry.
				Log.e("BPAPI", "onReceive::onHandleIntent error", t);
			}
        }
    };	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
 		IntentFilter intentFilter = new IntentFilter(UPDATE_UI_ACTION);
		intentFilter.addAction(SHOW_TOAST_ACTION);		
        // Registered here and unregistered in onDestroy with the same application context, so the
        // receiver lives as long as the activity.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateUIReceiver,
                intentFilter);        

        setContentView(R.layout.activity_main);
    	checkPlayServices();
    }
    
    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateUIReceiver);
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled=false;
    	
    	switch(item.getItemId())
    	{
    		case R.id.createPass:
    		{
    			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getCreatePassURL()));
    			startActivity(myIntent);
    			handled=true;
    		}
    	}
    	// Items not handled by the switch fall through to the superclass.
    	if (!handled)
    	{
    		handled=super.onOptionsItemSelected(item);
    	}
    	return handled;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // prefs is loaded here, before the background task starts, because getRegistrationId and
        // the store methods read it.
        prefs = this.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final Button refreshButton = (Button)findViewById(R.id.refreshbutton);
        // The current orientation is saved before locking, so onPostExecute can put it back.
        screenOrientation = this.getRequestedOrientation();
    	refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				queryAPIForBoardingPasses();
			}
        });
    	
    	
    	emails = MiscUtility.getUniqueEmailsFromAccounts(AccountManager.get(mContext).getAccounts());    	

        updateInfoMessageWithCurrentStatus();
        // The button stays off and the orientation stays locked while the task runs. Both are
        // restored in onPostExecute.
        refreshButton.setEnabled(false);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        
        // A new task is created on every resume because an AsyncTask instance can only be executed
        // once.
        InitialReadBoardingPass backgroundTask = new InitialReadBoardingPass();        
    	backgroundTask.execute(emails);
    }
    
    private void updateInfoMessageWithCurrentStatus()
    {
    	updateInfoMessageWithCurrentStatus(false, null);
    } 

    private void updateInfoMessageWithCurrentStatus(boolean error, String message)
    {
        //now display the emails and registration status on the screen:
        final TextView showEmailsText = (TextView)findViewById(R.id.showemails);
        StringBuffer sb = new StringBuffer();
        sb.append("Partition: ").append(Configuration.getPartitionCode()).append(", ").append(Configuration.getApiEnvironment()).append("\n");
        sb.append("PushRegistrationStatus: ").append(PushRegistrationStatus.toString(pushRegistrationStatus)).append("\n");
        String emailsCSVStr = MiscUtility.convertListToCSVStr(emails);

        //display the emails
        if (emails != null && !emails.isEmpty())
    	{
    		sb.append("Emails: ").append(emailsCSVStr).append("\n");
    	}
        
        
        if (!MiscUtility.isEmpty(message))
        {
            // Only error messages get the "Error: " prefix.
            sb.append((error?"Error: ":"")).append(message).append("\n");
        }
        
    	//add an error message if we have no emails.
    	if (emails == null || emails.isEmpty())
    	{
    		// Added after any other message, so a missing account is still reported when a status
    		// message is shown.
    		sb.append("Error: Demo app requires an email account on device");
    	}        	
        
        //finally set the text in the TextView to be the info message and errors:
    	showEmailsText.setText(sb.toString());        
    }
    

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId()
    {
        //first grab the regId and check that is exists.
        //and also check that the apVersion has not changed.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    	// An empty string means "not registered". Both this branch and a version change return it.
    	if (registrationId.isEmpty()) {
            Log.i("BPAPI", "Registration not found.");
    		registrationId="";
        }
        else
        {
            // Check if the app has been upgraded, and
            // if this version is different from the one we registered with,
            // then we need to clear the registration ID.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
            	//we have upgraded.
                 Log.i("BPAPI", "App version changed.");
                 registrationId="";
            }
        }    	
        
    	return registrationId;
	}//end of method getRegistrationId.


/**
 * @return Application's version code from the {@code PackageManager}.
 */
private int getAppVersion()
{
     try {
         PackageInfo packageInfo = mContext.getPackageManager()
                 .getPackageInfo(mContext.getPackageName(), 0);
         // The versionCode is compared with the saved PROPERTY_APP_VERSION to spot upgrades.
         return packageInfo.versionCode;
     } catch (PackageManager.NameNotFoundException e) {
         // should never happen
         throw new RuntimeException("Could not get package name: " + e);
     }
}//end of method getAppVersion



    
/**
 * Check the device to make sure it has the Google Play Services APK. If
 * it doesn't, display a dialog that allows users to download the APK from
 * the Google Play Store or enable it in the device's system settings.
 */
private boolean checkPlayServices()
{
	boolean returnValue=false;
	try
	{
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
	    if (resultCode == ConnectionResult.SUCCESS) {
			returnValue=true;
	    } else {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            // The error dialog needs an activity, so this is passed rather than the
	            // application context.
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } 
	    }
	}
	catch (Throwable t)
	{
		Log.e("BPAPI", "checkPlayServices", t);
	}
	return returnValue;   
}//end of method checkPlayServices    

    
    
    
    
	
	private void queryDatabaseForBoardingPasses()
	{
    final Button refreshButton = (Button)findViewById(R.id.refreshbutton);
		refreshButton.setEnabled(false);
    	screenOrientation = this.getRequestedOrientation();						
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    	// A new task each time; an AsyncTask instance cannot be executed twice.
    	RefreshBoardingPassListFromDatabase backgroundTask = new RefreshBoardingPassListFromDatabase();        
    	backgroundTask.execute(emails);
	}

	/* Queue up a command to get the latest boarding passes from our GCM service. */
	private void queryAPIForBoardingPasses()
	{
		//disable the query button, it is already queued up. Will get re-enabled when the response is read.
		final Button refreshButton = (Button)findViewById(R.id.refreshbutton);
		// The button stays disabled until a database reload re-enables it in onPostExecute.
		refreshButton.setEnabled(false);				
		Intent serviceIntent = new Intent(mContext,LocalService.class);
		serviceIntent.setAction(QUERY_API_ACTION);
		startService(serviceIntent);
	}



	private void setUpBoardingPassListView(final List<BPRecord> dbRecords)
	{
    	//create an adapter to put the boarding passes in the view
        ListView lv1 = (ListView) findViewById(R.id.list);
        if (dbRecords == null || dbRecords.isEmpty())
        {
        	// An empty list still gets an adapter and a do-nothing listener. This replaces any
        	// earlier listener that still held the previous list.
        	lv1.setAdapter(new BoardingPassesArrayAdapter(mContext, new ArrayList<BPRecord>()));
        	lv1.setOnItemClickListener (new AdapterView.OnItemClickListener() { 
              public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                   //do nothing
              }});				        	
        }
        else
        {
            BPRecord firstRecord = dbRecords.get(0);
            // The first row is used as the column-name header, so a blank BPRecord is put in front
            // when the list starts with a stored record (id above 0). A list that already starts
            // with id 0 or less is taken as carrying its header and is left alone. This changes
            // the caller's list in place.
            if (firstRecord.getId()>0)
            {
                dbRecords.add(0,new BPRecord());
            }
        	lv1.setAdapter(new BoardingPassesArrayAdapter(mContext, dbRecords));
        	lv1.setOnItemClickListener (new AdapterView.OnItemClickListener() { 
              public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                   //position 0 is expected to be the column names.
                  if (position>0) {
                      // The adapter and this listener share dbRecords, header included, so the
                      // clicked position indexes the list directly. Position 0 is the header and
                      // is never opened.
                      BPRecord selectedDBRecord = dbRecords.get(position);
                      Intent intent = new Intent();
                      intent.setClass(MainActivity.this, BoardingPassDetailScreenActivity.class);
                      intent.putExtra(BPRecord.class.getName(), selectedDBRecord);
                      startActivity(intent);
                  }
              }});				
        	
        }    	
	}
	






	public class RefreshBoardingPassListFromDatabase extends AsyncTask<List<String>, Void, List<BPRecord>> {

		@Override
        protected List<BPRecord> doInBackground(List<String>... emailList) {
			return DatabaseHelper.getBoardingPasses(mContext);
        }


        @Override
        protected void onPostExecute(List<BPRecord> result) {
        	setUpBoardingPassListView(result);
        	setRequestedOrientation(screenOrientation);
    		findViewById(R.id.refreshbutton).setEnabled(true);
        }
		
	}
	
	


	/**
	 * Inner class that configures push notifications and gets the list of boarding passes for the first time into local storage.
	 */
	public class InitialReadBoardingPass extends AsyncTask<List<String>, MyBackgroundProgress, List<BPRecord>> {

        //this is how often we will make calls to the bpapi to refresh the bpass list.
        private final long MIN_TIME_BETWEEN_AUTOMATIC_REFRESH_OF_PASSES=1*60*60*1000; //in millis.

        
        /**
         * @return true if the current emails match the emails saved at the last registration.
         */
        private boolean emailAddressesHaveNotChanged() {
                String savedEmails = prefs.getString(PROPERTY_SAVED_EMAILS, "");
                String emailsCSVStr = MiscUtility.convertListToCSVStr(emails);
                return MiscUtility.compare(emailsCSVStr,savedEmails);
        }
        
        /**
         * Stores the registration ID and the app versionCode in the shared preferences.
         */
        private void storeRegistrationId() {
        	
            int appVersion = getAppVersion();
            Log.i("BPAPI", "Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // commit writes synchronously, which is acceptable here because this runs inside
            // doInBackground.
            editor.commit();
        }
        
        
        /**
         * Stores the emails that we have registered the push messages for to the shared preferences.
         */
        private void storeEmails() {
        	String emailsCSVStr = MiscUtility.convertListToCSVStr(emails);
            Log.i("BPAPI", "Saving emails " + emailsCSVStr);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_SAVED_EMAILS, emailsCSVStr);
            editor.commit();
        }


        @Override       
        protected List<BPRecord> doInBackground(List<String>... emailList) {
        	
        	if (checkPlayServices())
        	{
            	gcm = GoogleCloudMessaging.getInstance(mContext);        		
                regId = getRegistrationId();

                if (MiscUtility.isEmpty(regId)) {
                	//no stored gcm registration for this app version.
                	pushRegistrationStatus=PushRegistrationStatus.NOT_REGISTERED;
                	// An empty regId means nothing is stored for this app version, so the block
                	// below registers with GCM.
                	publishProgress(new MyBackgroundProgress(false,"Registering with GCM"));
                }
                else
                {
                	//we may have registered for gcm push notifications already.
                	pushRegistrationStatus=PushRegistrationStatus.REGISTERED_WITH_GCM;
                	publishProgress(new MyBackgroundProgress(false,"Registered with GCM"));
                	// When the saved emails differ, the status stays REGISTERED_WITH_GCM. The
                	// block below then registers the stored regId with the BPAPI again for the new
                	// email list.
                	if (emailAddressesHaveNotChanged()) {
                    	pushRegistrationStatus=PushRegistrationStatus.REGISTERED;
                    	publishProgress(new MyBackgroundProgress(false,""));                	
                	}	
                }
        	}
        	else
        	{
            	// REGISTRATION_ERROR skips both registration blocks. Saved passes are still loaded
            	// below.
            	pushRegistrationStatus=PushRegistrationStatus.REGISTRATION_ERROR;
            	publishProgress(new MyBackgroundProgress(true,"Cant register with GCM, Google Play Services not installed "));
        	}
        	        	
        	// gcm is assigned whenever this can be true. NOT_REGISTERED is only set in the branch
        	// where Play Services was found; the other branch sets REGISTRATION_ERROR.
        	if (pushRegistrationStatus == PushRegistrationStatus.NOT_REGISTERED) {
        		try {
					regId = gcm.register(Configuration.getGcmSenderId());
					pushRegistrationStatus=PushRegistrationStatus.REGISTERED_WITH_GCM;
					publishProgress(new MyBackgroundProgress(false,"Registered with GCM"));
					// The regId is saved only after a successful register call. On failure nothing
					// is stored, and the next onResume tries again.
					storeRegistrationId();
				} catch (Throwable t) {
	            	pushRegistrationStatus=PushRegistrationStatus.REGISTRATION_ERROR;
	            	publishProgress(new MyBackgroundProgress(true,"Cant register with GCM "+t.getMessage()));					
				}
        	}
        	

        	if (pushRegistrationStatus == PushRegistrationStatus.REGISTERED_WITH_GCM)
        	{
        		//we have a push/GCM registration.
        		//now register it with the api itself for this account.
        		publishProgress(new MyBackgroundProgress(false,"Registering with BPAPI"));
        		//we are not going to ask for a mobile number or fqtvNumber in this sample application.
        		
        		String mobileNumber = null;//in this app we don't ask this from the user
        		String fqtvCarrierAndNumber = null;//in this app we don't ask for this from the user        		
        		String errorMessage = ApiCaller.registerForPushNotifications(regId, mobileNumber, fqtvCarrierAndNumber, emails);
        		
        		// An empty error message from registerForPushNotifications is taken as success.
        		if (MiscUtility.isEmpty(errorMessage))
        		{
        			//still null, no exception, no nothing, registration successful
                	pushRegistrationStatus=PushRegistrationStatus.REGISTERED;
                	publishProgress(new MyBackgroundProgress(false,""));        			
                	// The emails are saved only after the BPAPI accepts the registration. A failed
                	// call leaves the old value, so registration is retried on the next resume.
                	storeEmails();
        		}
        		else
        		{
                	pushRegistrationStatus=PushRegistrationStatus.REGISTRATION_ERROR;
                	publishProgress(new MyBackgroundProgress(true,errorMessage));
        		}
        	}
        	
        	// The list returned here is what is already in the local database. Newer passes arrive
        	// through the UPDATE_UI_ACTION broadcast, which reloads the list.
        	List<BPRecord> result = DatabaseHelper.getBoardingPasses(mContext);            
            
            //read the list of boarding passes from the API
            long lastAPISearch = prefs.getLong(PROPERTY_LASTREAD_BPASSFROMSERVER_TIME, 0L);
            // The limit is 1*60*60*1000 = 3,600,000 ms, one hour. When nothing has been saved yet,
            // lastAPISearch is 0, so the first run always queues a refresh.
            if ((System.currentTimeMillis() - lastAPISearch) > MIN_TIME_BETWEEN_AUTOMATIC_REFRESH_OF_PASSES)
            {
            	//we havent called the API for awhile, time to refresh.
            	MainActivity.this.queryAPIForBoardingPasses();
            }
            
            return result;  // do inBackground calculates result of type List<BPRecord>
        }
        

        @Override
        protected void onProgressUpdate(MyBackgroundProgress... progresses) {
                //this runs on the UI thread.
                //update status message 
                //and/or update the list view of boarding passes.
        	MyBackgroundProgress progress = null;
        	// An empty progress array leaves progress null and is shown as "Internal error".
        	if (progresses.length>0)
        	{
        		progress = progresses[0];
        	}
        	
        	if (progress==null)
        	{
        		updateInfoMessageWithCurrentStatus(true,"Internal error");
        	}
        	else
        	{
	        	// An empty message shows the current status with no message.
	        	updateInfoMessageWithCurrentStatus(progress.isError(),progress.getMessage());
	        	if (progress.getDbRecords()!=null)
	        	{
	            	setUpBoardingPassListView(progress.getDbRecords());
	            	setRequestedOrientation(screenOrientation);
	        	}
        	}
        }
        
        
        @Override
        protected void onPostExecute(List<BPRecord> result) {
        	setUpBoardingPassListView(result);
        	setRequestedOrientation(screenOrientation);
    		findViewById(R.id.refreshbutton).setEnabled(true);
        }
		
	}//end of class InitialReadBoardingPass	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the menu.
        return true;
    }    
}
