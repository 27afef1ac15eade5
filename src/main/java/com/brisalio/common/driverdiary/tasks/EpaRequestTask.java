package com.brisalio.common.driverdiary.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EpaRequestTask extends Thread {
	
	protected EpaCallback callback;
	
	public void setCallback(EpaCallback callback) {
		this.callback = callback;
	}
	
	/*
	 * Handler used to provide feedback to the main ui thread
	 */
	static ProgressDialog progressDialog;
	static Context context;
	Message msg;
	Dialog dialog = null;
	Bundle b = new Bundle();
	String epaId = "";
	String year = "";
	String manufacturer = "";
	String model = "";
	String driveType = "";
	String engine = "";
	String transmission = "";
	int requestType;
	final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
					case 0:
						((EpaRequestTask) msg.obj).callback.onResult(true, context, msg.getData().getString("json"));
						break;
					case 1:
						((EpaRequestTask) msg.obj).callback.onResult(false, context, null);
						break;	
					case 200:
						new AlertDialog.Builder(context)
							.setTitle(R.string.internet_required)
							.setMessage(R.string.no_internet)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							})
							.show();
						break;
				}
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
	};
	
	public EpaRequestTask(Context context, ProgressDialog progressDialog, Dialog dialog, int requestType, String epaId, String year, String manufacturer, String model, String driveType, String engine, String transmission) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.dialog = dialog;
		this.requestType = requestType;
		this.epaId = epaId;
		this.year = year;
		this.manufacturer = manufacturer;
		this.model = model;
		this.driveType = driveType;
		this.engine = engine;
		this.transmission = transmission;
	}

	public @Override void run() {
		/*
		 * Create the http client for requesting data from the web service
		 */
		try {

			/*
			 * Is there an internet connection
			 */
			if (Global.isNetworkAvailable()) {

				String url = "";
				HttpClient httpClient = new DefaultHttpClient();

				/*
				 * Specify the url call based on the type of request
				 */
				switch (requestType) {
				case 0:
					/*
					 * Url for retrieving a list of years
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetYears";
					break;

				case 1:
					/*
					 * Url for retrieving a list of manufacturers
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetManufacturersForYear/?year=" + year;
					break;

				case 2:
					/*
					 * Url for retrieving a list of models for a manufacturer
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetModelsForManufacturerAndYear/?year=" + year + "&manufacturer=" + manufacturer;
					break;

				case 3:
					/*
					 * Url for retrieving the drive types of a model
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetDriveTypeForVehicle/?year=" + year + "&manufacturer=" + manufacturer + "&model=" + model;
					break;

				case 4:
					/*
					 * Url for retrieving the engines for a drive type
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetEngineForDriveType/?year=" + year + "&manufacturer=" + manufacturer + "&model=" + model + "&driveType=" + driveType;
					break;

				case 5:
					/*
					 * Url for retrieving the transmissions for an engine
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetTransmissionsForEngine/?year=" + year + "&manufacturer=" + manufacturer + "&model=" + model + "&driveType=" + driveType + "&engine=" + engine;
					break;

				case 6:
					/*
					 * Url for retrieving the EPA id of the selected vehicle
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetEpaId/?year=" + year + "&manufacturer=" + manufacturer + "&model=" + model + "&driveType=" + driveType + "&engine=" + engine + "&transmission=" + transmission;
					break;

				case 7:
					/*
					 * Url for retrieving a vehicle by its EPA id
					 */
					url = "http://www.sync-host.example/Services/EpaService.svc/GetVehicleByEpaId/?epaId=" + epaId;
					break;
				}

				/*
				 * Execute the request
				 */
				String json;
				try {
					HttpGet toGet = new HttpGet(new URI(url));
					HttpResponse httpResponse = httpClient.execute(toGet);
					HttpEntity resEntity = httpResponse.getEntity();

					/*
					 * Get the response as a string and process the data
					 */
					InputStream stream = resEntity.getContent();
					try {
						InputStreamReader reader = new InputStreamReader(stream);
						StringBuilder sb = new StringBuilder();
						char[] cbuf = new char[4096];
						int n;
						while ((n = reader.read(cbuf)) != -1) {
							sb.append(cbuf, 0, n);
						}
						json = sb.toString();
					} finally {
						stream.close();
					}
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

				/*
				 * Post the data back to the UI handler
				 */
				b.clear();
				b.putString("json", json);
				msg = new Message();
				msg.what = 0;
				msg.obj = this;
				msg.setData(b);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(1, this));
		}
	}
}
