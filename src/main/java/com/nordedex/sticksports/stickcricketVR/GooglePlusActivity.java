package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

/**
 * Signs the user in to Google+, loads visible people, passes name, email, ID and the people IDs to
 * AppActivity.googlePlusCallBackReceived, then finishes.
 */
public class GooglePlusActivity extends Activity implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	ResultCallback<People.LoadPeopleResult>
{
	/* Client used to interact with Google APIs */
	public GoogleApiClient mGoogleApiClientForGPlus;
	/**
	 * STATE_SIGNED_IN_SUCCESSFUL is set once connected, so finish() no longer disconnects the
	 * client; onDestroy does.
	 */
	final public int STATE_DEFAULT = 0, STATE_SIGN_IN = 1, STATE_IN_PROGRESS = 2, STATE_SIGNED_IN_SUCCESSFUL = 3;
	public int mSignInProgress;

	/* Stores the PendingIntent used to request a sign-in */
	public PendingIntent mSignInIntent;

	/* Error code of the last failed connection attempt. */
	public int mSignInError;

	/* Request code used to invoke sign in user interactions. */
	public final int RC_SIGN_IN = 0;

	/* Key name for the sign-in progress state */
	private final String SAVED_PROGRESS = "sign_in_progress";

	private String TAG = "GooglePlusActivity";
    ArrayList<String> mCirclesList = null;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCirclesList = new ArrayList<String>();
		if(mGoogleApiClientForGPlus == null)
        {
			mGoogleApiClientForGPlus = buildGoogleApiClientForGPlus();
        }
		// Sign-in starts from onCreate, so it runs once per activity instance, not on every return
		// to the foreground.
		initiateGPlusSignIn();
	}

	/**
	 * Capturing the Activity OnResume event
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void finish()
	{
		// Disconnects only in STATE_SIGN_IN, that is, a connect was started but neither succeeded
		// nor launched a resolution.
		super.finish();
        /*  If sign-in is still pending, disconnect from the google server. */
	    if (mSignInProgress == STATE_SIGN_IN)
        {
            mGoogleApiClientForGPlus.disconnect();
        }
	}

	@Override
	protected void onDestroy()
	{
		mGoogleApiClientForGPlus.disconnect();
		super.onDestroy();
	}

	/**
	 * @Returns a google api client object
	 */
	private GoogleApiClient buildGoogleApiClientForGPlus()
	{
		 //build new GoogleApiClient builder
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN);
		//return the client object to caller
		return builder.build();
	}


	/**
	 * This function is called if there is an Error in Sign In.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.v(TAG, "onConnectionFailed");
		Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

		//If the API is not available, exit the google plus activity
		if(result.getErrorCode() == ConnectionResult.API_UNAVAILABLE)
		{
			// Api is unavailable.
			Log.w(TAG, "API Unavailable.");
			finish();
		}

		// In case of an Intermediate signIn, do not process any result
		else if(mSignInProgress != STATE_IN_PROGRESS)
		{

			/* Save the PendingIntent returned from Result.getResolution()
			 * in a local field. This will be used in StartIntentSenderForResult if
			 * the user tries to Sign in.
			*/

			mSignInIntent = result.getResolution();
			mSignInError = result.getErrorCode();

			// In STATE_DEFAULT a failure ends the activity rather than reconnecting.
			if(mSignInProgress == STATE_SIGN_IN)
			{
				resolveSignInError();
			}
			else if (mSignInProgress == STATE_DEFAULT)
            {
                finish();
            }
		}
		else
			finish();
	}

	/**
	 * This function is called if there the Sign In is successful.
	 */
    @Override
	public void onConnected(Bundle connectionHint)
	{
    	 Log.v(TAG, "onConnected");
    	// Set before loading people so a finish() from here on keeps the connection.
    	mSignInProgress =STATE_SIGNED_IN_SUCCESSFUL ;
	    // A null page token requests the first page only; no further pages are loaded. The result
	    // arrives in onResult.
	    Plus.PeopleApi.loadVisible(mGoogleApiClientForGPlus, null).setResultCallback(this);
    }

    /**
     * This function is called  if the connection suspended.
     */
	@Override
	public void onConnectionSuspended(int cause)
	{
		mGoogleApiClientForGPlus.connect();
	}


    /**
     * Collects the IDs of the visible people, then reports the user's info.
     */
    @Override
    public void onResult(People.LoadPeopleResult peopleData)
    {
        // On failure the status is logged and the user is reported with no people IDs.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
        {
            // Cleared so a repeated result does not duplicate IDs.
            mCirclesList.clear();
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            int count = 0;
            try
            {
                count = personBuffer.getCount();
                for (int i = 0; i < count; i++)
                {
                    mCirclesList.add(personBuffer.get(i).getId());
                    Log.v(TAG, "Person Added to list " + personBuffer.get(i).getId() + " for personName " + personBuffer.get(i).getDisplayName());
                }
            } finally
            {
                // Closed in finally so the buffer is released even if reading throws; IDs are
                // copied out as strings beforehand so nothing reads the buffer after close.
                personBuffer.close();
            }
        } else
        {
            Log.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
        }
        sendUserInfoToAppActivityAndFinish();
    }

    /**
     * This is the callback function that is called to process the signIn result.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            /* If the error resolution was not successful we should not resolve further.*/
            case RC_SIGN_IN:
                // After RESULT_OK, reconnect in STATE_SIGN_IN so another failure is resolved
                // again. Otherwise, if the client is not connecting and the shell flag is set,
                // retry with the state still STATE_IN_PROGRESS, so a second failure finishes.
                // Anything else resets to STATE_DEFAULT and finishes without disconnecting.
                if(resultCode == RESULT_OK)
                {
                    mSignInProgress = STATE_SIGN_IN;
                    mGoogleApiClientForGPlus.connect();
                }
                else if(!mGoogleApiClientForGPlus.isConnecting()
                        && AppActivity.isGPlusCalledFromShell)
                {
                    mGoogleApiClientForGPlus.connect();
                }
                else
                {
                    mSignInProgress = STATE_DEFAULT;
                    finish();
                }
                break;

            // Other request codes are ignored and the activity stays open.
            default:
                break;
        }
    }


    /**
     * Beginning the Login Flow.
	 * This function will take care of the credentials check,
	 * if valid credentials are present, then UI appears no user inputs,
	 * otherwise a dialog will pop up to take user inputs.
     */
	private void initiateGPlusSignIn()
	{
        if(mGoogleApiClientForGPlus == null)
        {
            return;
        }
        // Set here and cleared just before the callback, so AppActivity is called back at most
        // once per sign-in.
        AppActivity.isGPlusCalledFromShell = true;
        // When already connected, people are not loaded, so the callback receives the empty list
        // created in onCreate.
        if(!mGoogleApiClientForGPlus.isConnected())
        {
            mSignInProgress = STATE_SIGN_IN;
            mGoogleApiClientForGPlus.connect();
        }
        else
        {
            sendUserInfoToAppActivityAndFinish();
        }
	}
	
	/**
	 * Send the user's info to AppActivity and end this activity
	 */
	private void sendUserInfoToAppActivityAndFinish()
	{
		// Needs a connected client; both callers reach here only after a connection.
		Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClientForGPlus);
		if (currentUser == null)
		{
			// No profile to report: the sign-in fails and the activity ends.
			finish();
			return;
		}
        String email = Plus.AccountApi.getAccountName(mGoogleApiClientForGPlus);
	    String userID = currentUser.getId();
        String displayName = currentUser.getDisplayName();

        Log.i(TAG, "user googlePlus email = " + email);
        Log.i(TAG, "user googlePlus id = " + userID);
        Log.i(TAG, "user googlePlus DisplayName" + displayName);
        Log.i(TAG, "user Friends List " + mCirclesList.toString());

        // When the flag is already cleared, neither the callback nor finish() runs.
        if(AppActivity.isGPlusCalledFromShell)
        {
            AppActivity.isGPlusCalledFromShell = false;
            AppActivity.googlePlusCallBackReceived(displayName, email, userID, mCirclesList);
            finish();
        }

	}
	

	 /* Starts an appropriate intent or dialog for user interaction to resolve
     * the current error preventing the user from being signed in. */
	  private void resolveSignInError()
	  {
	        if (mSignInIntent != null)
	        {
	        	/* We have an intent which will allow our user to sign in or
	             * resolve an error.  For example if the user needs to
	             * select an account to sign in with, or if they need to consent
	             * to the permissions your app is requesting.
	             */
	            try
	            {
	               // send the error resolution intent, and  isResolving an error
	                mSignInProgress = STATE_IN_PROGRESS;
	                // State is set to STATE_IN_PROGRESS before launching so failures arriving
	                // while the resolution UI is up finish instead of starting another resolution.
	                startIntentSenderForResult(mSignInIntent.getIntentSender(),RC_SIGN_IN, null, 0, 0, 0);
	            }
	            catch (IntentSender.SendIntentException e)
	            {
	                /*the intent was canceled before it was sent.  return to the default
	                state and attempt to connect to get an updated ConnectionResult.
	                */
	            	Log.i(TAG, "Sign in intent could not be sent: " + e.getLocalizedMessage());
	                // Back to STATE_SIGN_IN so the next failure from connect is resolved again.
	                mSignInProgress = STATE_SIGN_IN;
	                mGoogleApiClientForGPlus.connect();
	            }
	        }
	        else
	        {
	            // No resolution: the sign-in fails and the activity ends.
	            finish();
	        }
	    }

}
