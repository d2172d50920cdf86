/*
 * Sends the rotated log files to an HTTP server as one JSON array and reports the outcome to an
 * observer as a TError. execute takes a class-wide permit, then a file combiner joins the files
 * named by the base name plus a numeric suffix with commas. Its completion wraps the result in
 * brackets and posts it asynchronously with an Authorization header, which is either a preset
 * value or one built from app, device and session details. The combine-error, empty-content,
 * request-failure and response paths each report and release the permit so a later execute can
 * proceed.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.Connectivity;
import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.JFileCombiner;
import id.co.raltatec.android.file.MFileCombinerObserver;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Combines the rotated log files into a JSON array and sends it to the HTTP server.
 * The result is reported to the observer.
 * 
 */
public class JJsonLogFileSender
{	
	private final static String KTag = "JJsonLogFileSender";
			
	/**
	 * Static, so sends from all sender instances share one permit and run one at a time.
	 */
	private static Semaphore mMutex = new Semaphore(1);
	
	private MJsonLogFileSenderObserver mObserver;
	private Context mContext;
	private String mLogBaseFilename;
	private final String mUrl;
	private int mAppId;
	private String mAppName;
	private String mUserId;
	private String mLocaleId;	
	private String mAdvertId = "";
	private String mDeviceId = "";
	private byte mSessionStatus;
	private long mSessionId;	
	/**
	 * Set just before the request is built and cleared by doExecute's error path and by both
	 * callback methods.
	 */
	private boolean mSendingLog = false;
	/**
	 * When non-empty, it is used as the Authorization header as given instead of a generated
	 * value; setAuth keeps it non-null.
	 */
	private String mAuth = "";
	/**
	 * Appended verbatim as the last field of the generated authorization string.
	 */
	private String mExtraAuth = "";
	private JFileCombiner mFileCombiner;
	

	/**
	 * 	Public constructor
	 * 
	 */
	public JJsonLogFileSender(Context aContext, String aLogBaseFilename, String aUrl, int aAppId, String aAppName, String aUserId, String aLocaleId, MJsonLogFileSenderObserver aObserver)
	{
		mContext = aContext;
		mLogBaseFilename = aLogBaseFilename;
		mUrl = aUrl;
		mObserver = aObserver;
		mAppName = aAppName;
		mAppId = aAppId;
		mUserId = aUserId;
		mLocaleId = aLocaleId;
	}
	
	
	/**
	 * 	Public constructor
	 * 
	 */
	public JJsonLogFileSender(Context aContext, String aLogBaseFilename, String aUrl, MJsonLogFileSenderObserver aObserver)
	{
		mContext = aContext;
		mLogBaseFilename = aLogBaseFilename;
		mUrl = aUrl;
		mObserver = aObserver;
	}
	
	
	/**
	 * Receives the combiner's result and either reports an error and releases the permit, or
	 * starts the HTTP send.
	 */
	private MFileCombinerObserver mFileCombinerObserver = new MFileCombinerObserver()
	{
		public void onComplete(JFileCombiner aCombiner, TError aError, byte[] aBytes)
		{
			if( aError!=TError.KErrNone )
			{
				if(mObserver!=null)
				{
					NLog.d(KTag, "Something is wrong - aError: " + aError.Number());	
					mObserver.onComplete(JJsonLogFileSender.this, aError);	
				}
				mMutex.release();
				return;
			}
			
			
			// A null result means there was nothing to combine and is reported as KErrNotFound.
			if( aBytes==null )
			{
				NLog.d(KTag, "Null bytes content found");
				if(mObserver!=null)
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				
				mMutex.release();
				return;
			}
			
			
			if( aBytes.length==0 )
			{
				NLog.d(KTag, "Zero bytes content found");
				if(mObserver!=null)
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				
				mMutex.release();
				return;
			}
			
			
			// A combine result that arrives while a send is still in flight is dropped without a
			// report.
			if(mSendingLog)
				return;
			
			
			try
			{
				// Decodes with the platform default charset.
				String result = new String( aBytes );
				// Turns the comma-joined objects into a JSON array, for example "{a},{b}" becomes
				// "[{a},{b}]".
				String content = String.format("[%s]", result);	

				NLog.d(KTag, "Combining complete. Sending with content: " + content);
				
				mSendingLog = true;
				doExecute(content);
			}
			catch(OutOfMemoryError e)
			{
				// Building the payload string copies the whole content. On memory failure the send
				// is abandoned and reported as KErrGeneral.
				NLog.d(KTag, "OutOfMemoryError raised");				
				if(mObserver!=null)
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
				mMutex.release();
			}
		}				
	};
	
	
	/**
	 * Builds a POST with the payload as UTF-8 bytes and the Authorization header, then enqueues it
	 * so that mCallback runs later on an OkHttp thread.
	 */
	private void doExecute(String aContent)
	{
		NLog.d(KTag, "doExecute");
		
		try
		{
			// Create URL			
			Request.Builder req = new Request.Builder();
			// Asks that no cached response be used, so each upload reaches the server.
			req.cacheControl( new CacheControl.Builder().noCache().build() );
			req.url(mUrl);
	
			// Attach body request
			req.post( RequestBody.create(
					MediaType.parse("application/x-www-form-urlencoded"),
					aContent.getBytes("UTF-8")));
			
			// Generate auth value
			String authorization;
			
			// mAuth is never null, so an empty value means that no preset header was given.
			if(mAuth.isEmpty())
			{
				authorization = generateAuthorizationValue();
			}
			else
			{
				authorization = mAuth;
			}
			
			NLog.d(KTag, "Combining complete. Sending with authorization");
			
			// Add headers
			Headers.Builder headersBuilder = new Headers.Builder();
			headersBuilder.add("Authorization", authorization);		
			// Replaces the request's headers with a set holding only Authorization.
			req.headers(headersBuilder.build());
			
			// Set connect timeout to 1.5 seconds
			OkHttpClient okHttp = (new OkHttpClient())
					.newBuilder()
					.connectTimeout(1500, TimeUnit.MILLISECONDS)
					.readTimeout(5000, TimeUnit.MILLISECONDS)
					.writeTimeout(5000, TimeUnit.MILLISECONDS)
					.build();

			// Execute call
			Call call = okHttp.newCall(req.build());
			// Returns at once; the permit stays held until mCallback reports.
			call.enqueue(mCallback);
		}
		catch(Exception | OutOfMemoryError e)
		{
			// Any failure before enqueue clears the in-flight flag, is reported as KErrGeneral and
			// releases the permit.
			NLog.d( KTag, "Exception: " + e.getMessage());
			mSendingLog = false;
			if (mObserver != null)
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
			mMutex.release();
		}
	}
	
	
	/**
	 * Turns the server reply into one observer report and releases the permit on every path it
	 * takes.
	 */
	final Callback mCallback = new Callback()
	{
		public void onResponse(Call call, Response response) throws IOException
		{
			// Cleared before the body is read, so a new combine result can start a send even if
			// reading fails.
			mSendingLog = false;
			
			InputStream ins = response.body().byteStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(ins));

			StringBuilder bodyBuilder = new StringBuilder();

			String line;

			try
			{
				// Lines are joined without their line breaks.
				while ((line = in.readLine()) != null)
				{
					bodyBuilder.append(line);
				}
			}
			catch (IOException e)
			{
				// A body that breaks off is a network failure.
				onFailure(call, e);
				return;
			}

			String body = bodyBuilder.toString();

			NLog.d(KTag, "mHttpManagerObserver::OnComplete - response.code(): " + response.code());

			// An empty body is reported as KErrNotFound.
			if (body.isEmpty())
			{
				NLog.d(KTag, "mHttpManagerObserver::OnComplete - response.body is empty");
				if (mObserver != null)
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				mMutex.release();
				return;
			}

			NLog.d(KTag, "mHttpManagerObserver::OnComplete - aResponse.Content(): " + body);
			NLog.d(KTag, "mHttpManagerObserver::OnComplete - aResponse.Content().length: " + body.length());

			// Only logged: -1 for a null or unsuccessful response, -20 for unparseable JSON, 0
			// otherwise.
			int error = 0;

			Gson gson = new Gson();
			try
			{
				MgBaseResponse br = gson.fromJson(body, MgBaseResponse.class);
				// A null-literal body or an HTTP error status is a failure. Any other parsed body
				// with a success status is reported as KErrNone.
				if (br == null || !response.isSuccessful())
				{
					error = -1;
					NLog.d(KTag, "exception occurs because of the resulting gson object is null.");
					if (mObserver != null)
						mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);

					mMutex.release();
					return;
				}
			}
			catch (JsonSyntaxException e)
			{
				// A body that is not valid JSON for MgBaseResponse is reported as KErrCorrupt.
				error = -20;
				NLog.d(KTag, "exception occurs because of: " + e.getMessage());
				if (mObserver != null)
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCorrupt);

				mMutex.release();
				return;
			}

			NLog.d(KTag, "mHttpManagerObserver::OnComplete - error code: " + error);

			// Reached only for a parsed, non-null body with a success status.
			if (mObserver != null)
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNone);

			mMutex.release();
		}
		
		// Also called from onResponse when reading the body fails.
		public void onFailure(Call call, IOException e)
		{
			// Network failures are reported as KErrCouldNotConnect.
			mSendingLog = false;
			NLog.d(KTag, "onFailure is called");
			NLog.d(KTag, "IOException: " + e.toString());
			
			if (mObserver != null)
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCouldNotConnect);
			mMutex.release();
		}
	};
	
	
	/**
	 * Concatenates the fields in a fixed order with numbers in decimal, for example version 12 and
	 * time 1000 appear as "12" and "1000", adds a fixed suffix and returns NCryptoUtils.Md5 of the
	 * whole string.
	 */
	private static String generateSignature( String aPackageName, String aAppName, int aVersionCode, String aDeviceId, String aAndroidId, String aOSVersion, long aUnixTime )
	{
		String concat = String.format("%s%s%d%s%s%s%dSIGNATURE_SALT", aPackageName, aAppName, aVersionCode, aDeviceId, aAndroidId, aOSVersion, aUnixTime);
		return( NCryptoUtils.Md5(concat) );
	}	
	
	
	/**
	 * Builds a semicolon-separated key=value string and URL-encodes it as UTF-8. The same tim
	 * value goes into both the signature and the tim field. If encoding fails, an empty string is
	 * returned.
	 */
	private String generateAuthorizationValue()
	{
		String aid = NAppUtils.GetPackageName(mContext); 
		int ver = NAppUtils.GetVersionCode(mContext);
		String did = NAppUtils.GetDeviceModel();
		String duid = NAppUtils.GetAndroidId(mContext);
		String osv = String.valueOf(NAppUtils.GetOsVersion());
		
		// Read once, so the signature and the header agree on the time.
		long tim = NDateTimeUtils.GetCurrentDateTime();
		String key = generateSignature( aid, mAppName, ver, did, duid, osv, tim );
		String con = Connectivity.getNetworkClass(mContext);
		String authorization = "";
		
		try
		{
			// A null signature is written as the text "null", and mExtraAuth is added after the
			// final semicolon.
			authorization = URLEncoder.encode( 
										String.format("aid=%d;app=%s;icu=%s;ver=%d;did=%s;uid=%s;osv=android:%s;advid=%s;dvid=%s;new=%d;sid=%d;tim=%d;key=%s;net=%s;%s",
											mAppId,
											mAppName,
											mLocaleId,
											ver,
											did,
											mUserId,
											osv,
											mAdvertId,
											mDeviceId,
											mSessionStatus,
											mSessionId,
											tim,
											(( key==null ) ? "null" : key),
											con,
											mExtraAuth),
										"UTF-8");
		}
		catch(Exception e)
		{
			NLog.d(KTag, "Exception raised when encoding authorization");
		}
		
		return( authorization );
	}
	
	
	/**
	 * Takes effect from the next generated header onward; a preset mAuth ignores it.
	 */
	public void setUserId(String aUserId)
	{
		mUserId = aUserId;
	}
	
	
	/**
	 * 	execute<br></br>
	 * 	Do combining of logs + do sending		
	 * 
	 */
	public void execute(byte aSessionStatus, long aSessionId)
	{
		// Lock mutex: waits while an earlier combine or send still runs; each of their ends
		// releases it.
		mMutex.acquireUninterruptibly();
		// The session values are read when generateAuthorizationValue runs for this send.
		mSessionId = aSessionId;
		mSessionStatus = aSessionStatus;
		
		// Combine log-units into a document
		mFileCombiner = new JFileCombiner(mContext, mFileCombinerObserver, mLogBaseFilename + "[\\.][0-9]+", ",");
		// The pattern matches the base name, a literal dot and digits; for base "ev" it matches
		// ev.1 and ev.23 but not ev itself. The result arrives in mFileCombinerObserver.
		mFileCombiner.execute();
	}
	
	
	/**
	 * A null or empty id keeps the earlier value, which starts as "".
	 */
	public void setAdvertId(String aAdvertId)
	{
		if(aAdvertId!=null)
		{
			if(!aAdvertId.isEmpty())
			{
				mAdvertId = aAdvertId;
			}	
		}
	}
	
	
	public void setDeviceId(String aDeviceid)
	{
		if(aDeviceid!=null)
		{
			if(!aDeviceid.isEmpty())
			{
				mDeviceId = aDeviceid;
			}	
		}
	}
	
	
	/**
	 * A null value is stored as "" so the format call never writes "null" for it.
	 */
	public void setExtraAuth(String aVal)
	{
		if(aVal==null)
			this.mExtraAuth = "";
		else
			this.mExtraAuth = aVal;
	}
	
	
	public String getExtraAuth()
	{
		return this.mExtraAuth;
	}
	
	
	/**
	 * A null or empty value switches back to generated headers.
	 */
	public void setAuth(String aAuth)
	{
		if(aAuth==null)
			this.mAuth = "";
		else
			this.mAuth = aAuth;
	}
}
