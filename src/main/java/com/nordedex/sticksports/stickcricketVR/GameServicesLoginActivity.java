package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * This class handles Game Services SignIn
 *
 */
public class GameServicesLoginActivity extends Activity implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener
{
	/* Client used to interact with Google APIs */
	public GoogleApiClient mGoogleApiClientForGameServices;
	public static GameServicesLoginActivity sharedInstance = null;
	public static GoogleApiClient mGoogleStaticApiClient ;
	/**
	 * Sign-in states: STATE_SIGN_IN lets a failed connection launch its resolution,
	 * STATE_IN_PROGRESS marks that the resolution UI is showing, and STATE_DEFAULT makes a failure
	 * reconnect.
	 */
	public final int STATE_DEFAULT = 0, STATE_SIGN_IN = 1, STATE_IN_PROGRESS = 2;

	public int mSignInProgress;
    public final int RC_SIGN_IN = 0;
	public PendingIntent mSignInIntent;
	public int mSignInError;
	private String TAG = "GameServicesLoginActivity";

	public static GameServicesLoginActivity getInstance()
	{
		return GameServicesLoginActivity.sharedInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// Each onCreate overwrites the static reference, so getInstance returns the most recently
		// created activity, and null before the first one.
		GameServicesLoginActivity.sharedInstance = this;
		if (mGoogleApiClientForGameServices == null)
			mGoogleApiClientForGameServices = buildGoogleApiClientForGameServices();
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Not while a resolution is showing: onActivityResult goes on from its result.
        if (mSignInProgress != STATE_IN_PROGRESS)
            initiateGameServicesSignIn();
    }

	@Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void finish()
	{
		super.finish();
	}

	private GoogleApiClient buildGoogleApiClientForGameServices()
	{
		// Context and popup view come from AppActivity.StickCricketInstance, not this activity, so
		// that instance must exist before this activity is created.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(AppActivity.StickCricketInstance)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API, Games.GamesOptions.builder().build())
		.addScope(Games.SCOPE_GAMES)
		.setViewForPopups(AppActivity.StickCricketInstance.findViewById(android.R.id.content));
		return builder.build();
	}

	/**
	 * This function is called if there is an Error in Sign In.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
	    // Result is marked cancelled first so every finish in this method reports failure; only
	    // onConnected sets RESULT_OK.
	    setResult(RESULT_CANCELED);
		Log.v(TAG, "onConnectionFailed");
		Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        Log.i(TAG, "onConnectionFailed: ConnectionResult.toString() = " + result.toString());
		// API_UNAVAILABLE cannot be resolved by the user, so the activity ends; a failure while a
		// resolution is in progress also ends it.
		if(result.getErrorCode() == ConnectionResult.API_UNAVAILABLE)
		{
            Log.w(TAG, "API Unavailable.");
			finish();
		}
		else if(mSignInProgress != STATE_IN_PROGRESS)
		{
			// The resolution may be null; resolveSignInError then finishes the activity.
			mSignInIntent = result.getResolution();
			mSignInError = result.getErrorCode();
			if(mSignInProgress == STATE_SIGN_IN)
			{
				resolveSignInError();
			}
		    else if(mSignInProgress == STATE_DEFAULT)
			{
				mGoogleApiClientForGameServices.connect();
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
    	// Published statically so the connected client stays reachable after this activity
    	// finishes.
    	mGoogleStaticApiClient = mGoogleApiClientForGameServices;
    	setResult(RESULT_OK);
    	finish();
	}

    /**
     * This function is called  if the connection suspended.
     */
	@Override
	public void onConnectionSuspended(int cause)
	{
		mGoogleApiClientForGameServices.connect();
        Log.v(TAG, "onConnectionSuspended called");
	}

	  /**
	   * Starting the activity for login flows.
	   */
    private void initiateGameServicesSignIn()
    {
    	// Set before connect so the first failure launches its resolution instead of reconnecting.
    	mSignInProgress = STATE_SIGN_IN;
    	mGoogleApiClientForGameServices.registerConnectionCallbacks(this);
        mGoogleApiClientForGameServices.registerConnectionFailedListener(this);
    	mGoogleApiClientForGameServices.connect();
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
            // After RESULT_OK, reconnect in STATE_SIGN_IN so a further failure is resolved again.
            // Any other result while not connecting retries with the state still
            // STATE_IN_PROGRESS, so a second failure finishes the activity.
            case RC_SIGN_IN:
                if(resultCode == RESULT_OK)
                {
                    mSignInProgress = STATE_SIGN_IN;
                    mGoogleStaticApiClient = mGoogleApiClientForGameServices;
                    mGoogleApiClientForGameServices.connect();
                }
                else if(!mGoogleApiClientForGameServices.isConnecting())
                {
                    mGoogleApiClientForGameServices.connect();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    finish();
                }
                else
                {
                    mSignInProgress = STATE_DEFAULT;
                    finish();
                }
                break;

            // Unknown request codes end the activity.
            default:
                finish();
        }
    }

    /* Starts an appropriate intent or dialog for user interaction to resolve
     * the current error preventing the user from being signed in. */
	  private void resolveSignInError() {
	        if (mSignInIntent != null) {
	            // We have an intent which will allow our user to sign in or
	            // resolve an error.  For example if the user needs to
	            // select an account to sign in with, or if they need to consent
	            // to the permissions your app is requesting.

	            try {
	                // Set before launching so failures reported while the resolution UI is up
	                // finish rather than start a second resolution.
	                mSignInProgress = STATE_IN_PROGRESS;
	                startIntentSenderForResult(mSignInIntent.getIntentSender(),
	                        RC_SIGN_IN, null, 0, 0, 0);
	            } catch (IntentSender.SendIntentException e) {
	                // The intent was canceled before it was sent.  Return to the default
	                // state and attempt to connect to get an updated ConnectionResult.
	                Log.i(TAG, "Sign in intent could not be sent: "
	                        + e.getLocalizedMessage());
	                // Back to STATE_SIGN_IN so the fresh result from connect gets resolved again.
	                mSignInProgress = STATE_SIGN_IN;
	                mGoogleApiClientForGameServices.connect();
	            }
	        } else {
	            finish();
	        }
	    }
}
