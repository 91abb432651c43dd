/*
 * Sends form-encoded HTTP POST requests to the server and turns the XML replies into typed
 * results. A call is described by a SyncApiCall subclass: getEncodedEntity builds the body from
 * the parent's authenticated pairs, the common fields and setRequestValues. runSyncApi then posts
 * it and, on a 200 reply, hands the response to parseOkResponse and the handler from
 * getXmlHandler. runInTask wraps the same path in an AsyncTask, running the ApiCall hooks
 * prepareApiCall and preProcessResultInBackground off the UI thread and notifyListener or onError
 * on it. Failures travel as returned Exception objects, not thrown ones, and the auth token lives
 * in the default shared preferences.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BaseListener;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.util.ExecutorTools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;

/**
 * Client to the PlattySoft API.
 */
public class BaseApiImpl {

    /**
     * Connection timeout of 15 s; the socket read timeout below is 10 s, and both are applied to a
     * fresh client on every runSyncApi call.
     */
    private static final int TIMEOUT_CONNECTION = 15000;
    private static final int TIMEOUT_SOCKET = 10000;

	/**
	 * 60 * 60 * 1000 = 3,600,000, used by subclasses to turn millisecond offsets into whole hours.
	 */
	protected static final int MILISECONDS_PER_HOUR = 60 * 60 * 1000;



    /* All remote calls are done through the instance of this class */
    PlattySoftComposedApi mParent;
    /**
     * Stays "unknown" if the package lookup in the constructor fails, and is sent with every
     * request as app_version.
     */
    private String mAppVersion = "unknown";

	/**
	 * Preference key under which getAuthToken and setAuthToken keep the token.
	 */
	private static final String AUTH_TOKEN = "pref.api.plattysoft,token,string";
    private static final String POTIONRACK_VERSION = "potionsRack_version";

	public static final String APP_VERSION = "app_version";

	public static final String CHALLENGE_STATUS = "status";
	public static final String STATUS_OPEN = "open";
	public static final String STATUS_RESOLVED = "resolved";   
	
	public static final String LOCAL_CODEMON_ID = "localCodemonId";


    /**
     * Reads the installed package's versionName once, so every request built by this instance
     * reports the same version.
     */
    public BaseApiImpl(PlattySoftComposedApi parent) {
        mParent = parent;
        Context context = parent.getContext();
        try {
            mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This should never happen
        }

    }



    /**
     *
     * The listener can be null. If it is null, the call is still made, but it has no callback.
     */
    protected <ReturnType> void runInTask(final String serverPath, final BaseListener listener, final ApiCall<ReturnType> apiCall) {

        // The task result is either the call's parsed value or an Exception; returning errors as
        // values lets onPostExecute on the UI thread choose between notifyListener and onError.
        AsyncTask<Void, Void, Object> at = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                
                // If preparation throws, no request is sent and the exception goes straight to
                // onPostExecute.
                try {
                   apiCall.prepareApiCall();
                } catch (Exception e) {
                    return e;
                }
                
                Object o = runSyncApi(serverPath, apiCall);
                // Post-processing runs on the background thread and only for successful results,
                // so it can do slow work such as storage updates before the listener sees the
                // data.
                if (!(o instanceof Exception)) {
                	apiCall.preProcessResultInBackground((ReturnType) o);
                }
                
                return o;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // With a null listener neither onError nor notifyListener runs, so the ApiCall
                // hooks that fire only here are skipped too.
                if (listener != null){
                    if (result instanceof Exception){
                    	apiCall.onError();
                        // The listener receives only the message; for network failures this is the
                        // localized network_error string set in runSyncApi.
                        listener.onError(((Exception)result).getMessage());
                    }
                    else {
                    	apiCall.notifyListener((ReturnType) result);
                    }
                }
            }

        };

		// From Honeycomb (API 11) on, the task is handed to ExecutorTools; older releases use the
		// plain execute call.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ExecutorTools.execute(at, (Void[])null);
		} else {
			at.execute();
		}
    }



    /**
     * This method makes the remote call and processes the result. 
     * 
     * @param syncApiCall The default parameter uses the normal parsing. 
     * You can provide a subclass of SyncApiCall to change the result processing.
     */
    @SuppressWarnings("unchecked")
	protected <ReturnType> Object runSyncApi(String serverPath, SyncApiCall<ReturnType> syncApiCall) {
        // Declared outside the try so the finally block can shut down its connection manager
        // whichever path is taken.
        HttpClient httpClient = null;
        try {
            HttpPost httppost = new HttpPost(PlattySoftComposedApi.sServerBaseUri + serverPath);

            // A failure while building the body is caught by the generic catch below and returned
            // as the result.
            HttpEntity encodedEntity = syncApiCall.getEncodedEntity();

            httppost.setEntity(encodedEntity);
            
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
            
            httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httppost);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
            	// The body is read here, inside the try, because the finally block shuts down the
            	// connection manager and the stream cannot be read after this method returns.
            	return syncApiCall.parseOkResponse(response);
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            	// A 401 signs the user out synchronously before the failure is returned, so the
            	// listener hears of it after the local logout.
            	mParent.logoutSync();
            	return new Exception(response.getStatusLine().getReasonPhrase());
            } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            	Log.e("400 from server:", response.getStatusLine().getReasonPhrase());
            	return new Exception(response.getStatusLine().getReasonPhrase());
            } else {
                // Any other status, such as 500, yields a generic message naming the path instead
                // of the server's reason phrase.
                return new Exception("Unknown error on " + serverPath);
            }

        } catch (IOException e) {

        	// Every IOException, timeouts included, is replaced by the localized network_error
        	// text, and the original exception is dropped.
        	Context c = mParent.getContext();
			return new Exception(c.getString(R.string.network_error));


        } catch (Exception e) {
            // Other failures, such as XML parse errors from parseOkResponse, are printed and
            // returned unchanged.
            e.printStackTrace();
            return e;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Extend this class to create a new call to the server.
     *
     * @param <ReturnType>
     */
    public abstract class ApiCall<ReturnType> extends SyncApiCall<ReturnType> {

        /**
         * Runs on the background thread before the request is built; throwing cancels the call and
         * reports the exception.
         */
        protected void prepareApiCall() throws Exception {}
        protected void preProcessResultInBackground(ReturnType result) {}
        
        
		/**
		 * Called on the UI thread just before listener.onError, and only when a listener was
		 * given.
		 */
		public void onError() {}
        
        /**
         * Receives the parsed result on the UI thread, and is only called when the listener is
         * non-null.
         */
        protected abstract void notifyListener(ReturnType o);

    }

    /**
     * Similar to {@link ApiCall}, but it is not tied to a listener.
     * Useful for calls that do not happen on the UI thread.
     */
    public class SyncApiCall<ReturnType>  {
    	
    	/**
    	 * Common fields come first: the authentication pairs from the parent, app_version and the
    	 * logged-in user's potions rack version. Subclasses then append their own fields through
    	 * setRequestValues, and everything is encoded as UTF-8 form data.
    	 */
    	public HttpEntity getEncodedEntity() throws UnsupportedEncodingException
        {
            List<NameValuePair> nameValuePairs = mParent.createAuthenticatedNameValuePair();

            addValues(nameValuePairs, APP_VERSION, mAppVersion);
            addValues(nameValuePairs, POTIONRACK_VERSION, ApiFactory.getInstance().getLoggedInUser().getPotionsRackVersion());
            
            // Add other custom values
            setRequestValues(nameValuePairs);

            return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        }
        
        /**
         * Hook for subclasses; the default adds nothing, so the request carries only the common
         * fields.
         */
        public void setRequestValues(List<NameValuePair> nameValuePairs){}
        
		
		@SuppressWarnings("unchecked")
		public ReturnType parseOkResponse(HttpResponse response) throws Exception
        {
            // Process the outcome
            ApiXmlHandler<ReturnType> handler = getXmlHandler();

            Object ret;

            // Process the XML
            if (handler == null){
                ret = null;
            } else {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace-aware parsing, so the handler receives namespace URIs and local names.
                factory.setNamespaceAware(true);
                InputStream is = response.getEntity().getContent();
                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(new InputSource(is), handler);
                ret = handler.getResult();
            }

            return (ReturnType)ret;
        }
        
        
		/**
         * This method must return an instance of ApiXmlHandler.
         * This instance will handle the parsing and will provide the result.
         *
         * The actual ReturnValue that the callback gets will be the return
         * value of handler.getResult()
         *
         * Return null to ignore the return value
         */
        public ApiXmlHandler<ReturnType> getXmlHandler() {
            return null;
        }

    }

    /**
     * Returns null when no token has been stored.
     */
    public String getAuthToken() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mParent.getContext());
		return pref.getString(AUTH_TOKEN, null);
    }

    public void setAuthToken(String authToken) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mParent.getContext()).edit();
        edit.putString(AUTH_TOKEN, authToken);
        // commit writes synchronously, so the token is on disk before the method returns.
        edit.commit();
    }

	/**
	 * Stores the int as its decimal string, for example 5 becomes "5".
	 */
	public static void addValues(List<NameValuePair> nameValuePairs, String key, int value) {
		nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public static void addValues(List<NameValuePair> nameValuePairs, String key, String value) {
		nameValuePairs.add(new BasicNameValuePair(key, value));
	}    

}
