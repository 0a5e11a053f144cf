/*
 * Uploads one location fix, passed in by MyService, to the server on the intent service's worker
 * thread. onHandleIntent reads a LocationInfo from the intent under the shared extra key and turns
 * its millisecond time text into a "yyyy-MM-dd'T'HH:mm:ss" string in the device's zone. It then
 * calls addChildLocation with the child phone stored in Config. When the server gives no result or
 * an unsuccessful one, the cached latest location in Config is cleared.
 */
package com.lanreria.sosapp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.model.BaseInfo;
import com.lanreria.sosapp.model.LocationInfo;
import com.lanreria.sosapp.model.ResultInfo;
import com.lanreria.sosapp.utils.LOG;
import com.sylevan.savemepro.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationIntentService extends IntentService {

	public LocationIntentService() {
		super("LocationIntentService");
	}

	public LocationIntentService(String name) {
		super(name);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// The key must match the one MyService.handleLocationChange uses when it starts this
			// service.
			LocationInfo location = intent.getParcelableExtra(getString(R.string.extra));
			if (location != null) {
				ServerApi api = ServerApi.getInstance(this);
				String childPhone = Config.getChildPhone(this);
				try {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					// The time holds System.currentTimeMillis() as text, so a value that is not a
					// number goes to the NumberFormatException handler and nothing is sent.
					long unix_time = Long.parseLong(location.getTime());
					BaseInfo result = api.addChildLocation(childPhone, location.getCoordinate().latitude, location
							.getCoordinate().longitude, sdf.format(new Date(unix_time)));
					// The returned BaseInfo is treated as a ResultInfo to read its success flag.
					if (result == null || !((ResultInfo) result).isSuccess()) {
						Config.clearLastestLocation(this);
					}
					LOG.e("LocationInfo", "insert location successful " + (result != null));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
