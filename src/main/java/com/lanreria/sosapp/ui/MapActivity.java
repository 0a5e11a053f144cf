/*
 * Shows a child's recorded locations as map pins and as a list, fetched from the server for one
 * child phone number. The number comes from the launching intent. Without one, a logged-in
 * parent's saved numbers are read, and either the single number is used or a chooser dialog picks
 * one. loadChildLocation clears the map, then fetches in a background task that also fills in
 * missing addresses. Back on the callback it builds the list, adds one marker per location and
 * moves the camera to the first. mLocations, mMarkers and mSelectedPos share indices, so list row
 * i always matches marker i.
 */
package com.lanreria.sosapp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.adapter.LocationAdapter;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.model.BaseInfo;
import com.lanreria.sosapp.model.ChildLocations;
import com.lanreria.sosapp.model.LocationInfo;
import com.lanreria.sosapp.utils.BaseTask;
import com.lanreria.sosapp.utils.LocationUtils;
import com.lanreria.sosapp.utils.TaskCallBack;
import com.sylevan.savemepro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Zoom level used both for the first location after a load and for a tapped row.
	 */
	public final static int ZOOM = 12;
	private GoogleMap mMap;
	private ListView mListview;
	/**
	 * Replaced by each fetch result. The adapter is built over this same list, so list rows,
	 * markers and adapter items index alike.
	 */
	private List<LocationInfo> mLocations = new ArrayList<LocationInfo>();
	private LocationAdapter mAdapter;
	/**
	 * indicator1 marks the selected location, indicator2 every other one.
	 */
	private BitmapDescriptor indicator1;
	private BitmapDescriptor indicator2;
	private ProgressDialog mProgress;
	/**
	 * Kept in the same order as mLocations, so a list position is also the index of its marker.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Index of the row whose marker carries indicator1. It is reset to 0 after each load because
	 * the first location starts selected.
	 */
	private int mSelectedPos = 0;
	/**
	 * Child phone number being shown. When it is empty, a reload asks for a child again instead of
	 * fetching.
	 */
	private String mChildNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_location);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setUpMapIfNeeded();
		mListview = (ListView) findViewById(R.id.listview);
		// The extra key is a string resource, the same one ParentLoginActivity uses when it starts
		// this screen.
		mChildNum = getIntent().getStringExtra(getString(R.string.extra1));
		if (mChildNum == null) {
			// Logged in means saved child numbers exist. Exactly one loads directly. Any other
			// count, including zero, goes to the chooser, which then lists whatever is there.
			if (Config.getAccountInfo(this) != null) {
				List<String> nums = getListNumber(this);
				if (nums.size() == 1) {
					mChildNum = nums.get(0);
					loadLocation();
				} else {
					showDialogChooseChild(this, nums);
				}
			} else {
				// Not logged in and no extra: the fetch runs with mChildNum still null.
				loadLocation();
			}
		} else {
			loadLocation();
		}

		indicator1 = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pin1);
		indicator2 = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pin3);
	}

	private void loadLocation() {
		loadChildLocation(this, mChildNum);
	}

	private void showDialogChooseChild(final Context c, final List<String> childPhones) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.choose_child_number);
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_listview, null);
		ListView list = (ListView) v.findViewById(R.id.listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, android.R.layout.simple_list_item_single_choice, childPhones);
		list.setAdapter(adapter);
		builder.setView(v);
		// The dialog is built before the row listener is set so the listener can dismiss it after
		// a pick.
		final AlertDialog dialog = builder.create();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Storing the pick in the field lets later reloads reuse it without asking again.
				mChildNum = childPhones.get(position);
				loadLocation();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Parses the JSON array that ParentLoginActivity.saveListNumber stored, keeping its order. A
	 * two-element array gives a two-item list. On a parse error it returns null.
	 */
	private List<String> getListNumber(Context c) {
		String s = Config.getJsonNumbers(c);
		try {
			JSONArray array = new JSONArray(s);
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				String num = array.getString(i);
				list.add(num);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A logged-in parent gets the menu with logout. Anyone else gets the other menu.
		boolean isLoginned = Config.getAccountInfo(this) != null;
		getMenuInflater().inflate(isLoginned ? R.menu.main : R.menu.secondary, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_reload) {
			if (TextUtils.isEmpty(mChildNum)) {
				showDialogChooseChild(this, getListNumber(this));
			} else {
				loadChildLocation(this, mChildNum);
			}
		} else if (item.getItemId() == R.id.action_logout) {
			Config.clearLoginInfo(this);
			startActivity(new Intent(this, ParentLoginActivity.class));
			finish();
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// Returns true for every item, so even unmatched items count as handled.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * getMap can return null while the map is not ready, so onResume calls this again and setup
	 * runs on the first call that gets a map.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

	private void loadChildLocation(final Context c, final String childNum) {
		// The class-wide lock covers showing the dialog and starting the task for each call.
		synchronized (MapActivity.class) {
			// The field holds only the newest dialog. Both callbacks dismiss whichever dialog the
			// field refers to when they run.
			mProgress = ProgressDialog.show(c, "", c.getString(R.string.load_locations));
			new BaseTask.SimpleTask<Void, BaseInfo>(c) {

				@Override
				protected void onPreExecute() {
					// Clears the previous child's markers before the new fetch, so old pins never
					// mix with the new results. A map that is not ready yet has none.
					if (mMap != null) {
						mMap.clear();
					}
				}

				@Override
				protected BaseInfo doInBackground(Void... v) {
					BaseInfo locs = null;
					try {
						// An IOException is printed and locs stays null, so onSuccess receives
						// null and shows the failure toast.
						locs = ServerApi.getInstance(getContext()).getLocationOfChild(childNum);
						if (locs != null){
							// Storing the locations and filling in addresses happens here in
							// doInBackground, so the callback only touches views and the map.
							addMarker((ChildLocations) locs);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					return locs;
				}
			}.excuteWithTimeout(new TaskCallBack.SimplestTaskCallback<BaseInfo>() {

				@Override
				public void onSuccess(BaseInfo l) {
					mProgress.dismiss();
					// A null result means the request threw or the server returned nothing.
					if (l != null) {
						initListView();
						addMarkerToMap();
					}else{
						Toast.makeText(c, R.string.get_location_failed, Toast.LENGTH_LONG).show();
					}
					// Called after every attempt, so empty_text stands in for the list whenever it
					// has no rows.
					setEmptyView();
				}

				@Override
				public void onFail(Throwable err) {
					super.onFail(err);
					Toast.makeText(c, getString(R.string.get_location_failed_error, err.getMessage()), Toast.LENGTH_LONG).show();
					mProgress.dismiss();
					setEmptyView();
				}
			}, ServerApi.TIME_OUT);
		}
	}

	/**
	 * Replaces mLocations with the fetched list and adds no markers itself. An empty list skips
	 * the address pass.
	 */
	private void addMarker(ChildLocations locs) {
		mLocations = locs.getLocations();
		
		if(mLocations.size() == 0){
			return;
		}
		initMarker();
	}

	private void initMarker() {
		mMarkers.clear();
			
		for (LocationInfo locationInfo : mLocations) {
			// An address counts as missing when it is empty or is the literal text "null" in any
			// letter case. Missing addresses are filled in from LocationUtils.
			if(TextUtils.isEmpty(locationInfo.getAddress()) || locationInfo.getAddress().equalsIgnoreCase("null")){
				locationInfo.setAddress(LocationUtils.getLocationAddress(this, locationInfo));
				Log.e("MapActivity", "init marker 11");
			}
			else{
				Log.e("MapActivity", "init marker");
			}
		}
	}

	private void addMarkerToMap() {
		mMarkers.clear();
		mSelectedPos = 0;
		int i = 0;
		for (LocationInfo locationInfo : mLocations) {
			// Location 0 gets indicator1 to match mSelectedPos, which is reset to 0 just above.
			BitmapDescriptor indicator = i == 0 ? indicator1 : indicator2;
			// Each marker shows the address as its title and the time as its snippet.
			Marker marker = mMap.addMarker(new MarkerOptions().position(locationInfo.getCoordinate()).title(locationInfo.getAddress()).icon(indicator).snippet(locationInfo.getTime()));
			mMarkers.add(marker);
			i++;
		}
	}

	private void initListView() {
		mAdapter = new LocationAdapter(this, 0, mLocations);
		mListview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListview.setOnItemClickListener(this);
		// Checks row 0 to match the highlighted marker 0.
		mListview.setItemChecked(0, true);
		mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListview.setSelection(0);

		// Guards the empty case, where get(0) would throw.
		if (mLocations.size() > 0) {
			mMap.animateCamera(animateCameraMap(mLocations.get(0).getCoordinate(), ZOOM));
		}
	}

	void setEmptyView() {
		mListview.setEmptyView(findViewById(R.id.empty_text));
	}

	private CameraUpdate animateCameraMap(LatLng coor, float zoom) {
		// CameraPosition takes target, zoom, tilt and bearing in that order, so tilt and bearing
		// are both 1.
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(coor, zoom, 1.0f, 1.0f));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		LocationInfo locationInfo = mAdapter.getItem(pos);
		CameraUpdate cameraUpdate = animateCameraMap(locationInfo.getCoordinate(), ZOOM);
		mMap.animateCamera(cameraUpdate);
		view.setSelected(true);

		// Swaps icons by removing a marker and inserting its replacement at the same index, which
		// keeps mMarkers aligned with the list. With row 0 selected, tapping row 2 makes marker 2
		// use indicator1 and marker 0 use indicator2, then sets mSelectedPos to 2. Tapping the row
		// that is already selected only moves the camera.
		if (mSelectedPos != pos) {
			mMarkers.get(pos).remove();
			mMarkers.remove(pos);
			Marker marker = mMap.addMarker(new MarkerOptions().position(locationInfo.getCoordinate()).title(locationInfo.getAddress()).icon(indicator1).snippet(locationInfo.getTime()));
			mMarkers.add(pos, marker);

			mMarkers.get(mSelectedPos).remove();
			mMarkers.remove(mSelectedPos);
			LocationInfo i = mAdapter.getItem(mSelectedPos);
			marker = mMap.addMarker(new MarkerOptions().position(i.getCoordinate()).title(i.getAddress()).icon(indicator2).snippet(i.getTime()));
			mMarkers.add(mSelectedPos, marker);

			mSelectedPos = pos;
		}
	}
}
