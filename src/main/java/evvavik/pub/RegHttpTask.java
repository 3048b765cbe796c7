/*
 * Sends one HTTP request to the server, chosen by the HTTP_CMD given at construction, and acts on
 * the reply on the UI thread. The request runs in doInBackground through postData, which hands the
 * response body to onProgressUpdate with publishProgress. onProgressUpdate then reads the status
 * code from the shared response field. Depending on command and status, the reply is parsed into
 * shared preferences, sets ProductRef flags, or opens a dialog. The task's return value is always
 * null.
 */
package evvavik.pub;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.dev.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import evvavik.HTTP_CMD;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class RegHttpTask extends AsyncTask<String, String, Double> {
	/**
	 * The command decides both which request postData builds and how onProgressUpdate reads the
	 * reply.
	 */
	public RegHttpTask(Context __cxt, HTTP_CMD __cmd) {
		context = __cxt;
		CMD = __cmd;
	}

	@Override
	protected Double doInBackground(String... params) {
		// params[0] becomes the request body for every command, so at least one parameter must be
		// passed, even for a GET.
		postData(params);
		return null;
	}

	@Override
	protected void onPostExecute(Double result) {
	}

	@Override
	protected void onProgressUpdate(String... values) {

		String strResult = values[0];
		// A null body means the request threw, no command matched, there was no entity, or the
		// body could not be read. The server-error dialog appears only while
		// had_show_server_errmsg is still false.
		if (strResult == null) {
			if( ProductRef.had_show_server_errmsg == false )
			{
				ProductRef.had_show_server_errmsg = true;

					DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EVVAVIK.ordinal());
			}

			return;
		}

		String value = null;
		// A non-null body only comes from a non-null response, so response is set here.
		switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				switch (CMD) {
					case QUERY:
						// The QUERY reply is parsed for these four registration keys, which are
						// written to preferences, and the account is then marked as fetched.
						String[] data = {SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_LAST_NAME,
								SharedPrefsUtil.REG_GANDER_BOOL, SharedPrefsUtil.REG_COUNTRY};
						System.out.println("POST SC_OK----------------------------");
						ParseXMLString.getNodeData(context, strResult, data);
						ProductRef.getRegAcount = true;
						break;

					case GET_MODEEL_NAME:
						// modelName_str is set before the model dialog opens.
						ProductRef.modelName_str = ParseXMLString.modelName(strResult, "model");
						DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.DEVICE_MODEL.ordinal());
						break;

					case RESEND:
						DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
						break;

					case REG_CONFIRM:
						System.out.println("REG_CONFIRM: OK");
						String[] key = {SharedPrefsUtil.REG_EMAIL_CONFIRED};

						ParseXMLString.getNodeData(context, strResult, key);
						// The confirmation flag is parsed into preferences and read back with a
						// default of "0". Only "1" switches off the lite version and saves that
						// under "Basic"; any other value offers to resend the email.
						value = SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0");

						if (value.equals("1")) {
							ProductRef.isLiteVersion = false;
							SharedPrefsUtil.putValue(context, "Basic", ProductRef.isLiteVersion);

							//EvvaVik server updates successfully popWindow
								DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.UPDATA_OK.ordinal());

						} else {
								DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.RESEND_EMAIL.ordinal());
						}
						break;

					case REGISTER:
						ParseXMLString.messageCode(strResult);
						System.out.println("REGISTER: OK");

						DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());

						// The stored birth value (default "0") is copied into the
						// birth-already-set key after a successful registration.
						SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_BIRTH_BE_SET, SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_BIRTH, "0"));
						break;
				}

				break;

			case HttpStatus.SC_NOT_FOUND:
				switch (CMD) {
					case QUERY:
						System.out.println(strResult);
						System.out.println("POST SC_NOT_FOUND ----------------------------");

						// Stored registration data is reset only when the body is exactly "Not
						// Found": gender becomes "1" and the other fields become null.
						if (strResult.equals("Not Found")) {
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_FIRST_NAME, null);
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_LAST_NAME, null);
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_GANDER_BOOL, "1");
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_COUNTRY, null);
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_MODEL, null);
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_SN, null);
							SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PURCHASE, null);
							ProductRef.refashScreen = true;
							ProductRef.getRegDataFromServer = false;
							ProductRef.getRegAcount = true;
						}
						break;

					case REG_CONFIRM:
						ProductRef.setScreenType(SCREEN_TYPE.REG_PAGE);
						break;
				}

				break;

			// On a conflict, REGISTER and QUERY open the check-email dialog; REG_CONFIRM only
			// logs.
			case HttpStatus.SC_CONFLICT:

				switch (CMD) {
					case REG_CONFIRM:
						System.out.println("REG_CONFIRM: \ufffd\ufffdU");
						break;

					case REGISTER:
						ParseXMLString.messageCode(strResult);

							DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
						break;

					case QUERY:
						System.out.println("QUERY: \ufffd\u0224\ufffdw\ufffds\ufffdb\ufffd\ufffd email \ufffd\ufffd\ufffdT\ufffd{");

							DialogSwitch.info((EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
						break;
					default:
						break;
				}

				break;

			// Any other status code is ignored without feedback.
			default:
				break;
		}
	}

	Context context;
	HTTP_CMD CMD;
	/**
	 * Written by postData on the background thread before publishProgress, and read in
	 * onProgressUpdate on the UI thread.
	 */
	HttpResponse response = null;

	public void postData(String[] value) {
		BasicHttpParams httpParam = new BasicHttpParams();
		// Clearing the response first means a command with no matching request leaves it null, so
		// a null body is published.
		response = null;

		// Connecting and each wait for the reply time out after 3000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
		HttpConnectionParams.setSoTimeout(httpParam, 3000);
		// A new client is built for each call and shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient(httpParam);

		String url = context.getResources().getString(R.string.SERVER_URI);
		try {
			StringEntity data = new StringEntity(value[0], "UTF-8");

			HttpPost request;
			HttpGet getRequest;
			HttpPut putRequest;

			switch (CMD) {
				case REGISTER:
					// The stored email (default null) becomes the last path segment of the PUT
					// URL.
					putRequest = new HttpPut(url + "/user/" + SharedPrefsUtil.getValue(context,
							SharedPrefsUtil.REG_EMAIL, null));
					putRequest.addHeader("Content-Type", "text/xml; charset=UTF-8");
					putRequest.setEntity(data);
					response = httpClient.execute(putRequest);
					break;

				case REG_CONFIRM:
				// REG_CONFIRM and QUERY send the same POST to /query and differ only in how
				// onProgressUpdate reads the reply.
				case QUERY:
					request = new HttpPost(url + "/query");
					request.addHeader("Content-Type", "text/xml; charset=UTF-8");
					request.setEntity(data);
					response = httpClient.execute(request);
					break;

				case GET_MODEEL_NAME:
					// spaces are not allowed in a request URI, so they are sent percent-encoded
					getRequest = new HttpGet(url + "/models/OU-4501%20v2.1.31%20(2024.09.30.0945)");
					System.out.println(url + "/models/OU-4501 v2.1.31 (2024.09.30.0945)");
					response = httpClient.execute(getRequest);
					break;

				case RESEND:
					request = new HttpPost(url + "/resend");
					request.addHeader("Content-Type", "text/xml; charset=UTF-8");
					request.setEntity(data);
					response = httpClient.execute(request);
					break;

				default:
					break;
			}

			String strResult = null;
			if (response != null) {

				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {
					try {
						System.out.println("-------------------");
						strResult = EntityUtils.toString(resEntity);

					} catch (ParseException e) {
					} catch (IOException e) {
					}
				}
			}
			// Errors while reading the body are swallowed and leave strResult null.
			publishProgress(strResult);
		} catch (ClientProtocolException e) {
			// Protocol errors and I/O errors, including the 3000 ms timeouts, are all reported as
			// a null body.
			publishProgress((String) null);
		} catch (IOException e) {
			publishProgress((String) null);
		} finally {
			// Connections are released whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
