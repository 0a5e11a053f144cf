package com.lanreria.sosapp.model;

import com.lanreria.sosapp.api.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server reply into the model class of its api code.
 * Every reply is a JSON object with a boolean "success"; a failure also has a "message".
 */
public class DataFactory {

	/**
	 * Returns null when the reply is not a JSON object.
	 */
	public static BaseInfo factory(String json, int apiCode) {
		try {
			JSONObject obj = new JSONObject(json);
			boolean success = obj.optBoolean("success", false);
			switch (apiCode) {
			case ServerApi.CREATE_ACCOUNT:
				return new AccountInfo(success, success ? obj.getString("accesscode") : null, null);
			case ServerApi.LOGIN:
			case ServerApi.GET_CHILDREN:
				List<String> nums = new ArrayList<String>();
				if (success) {
					JSONArray children = obj.getJSONArray("children");
					for (int i = 0; i < children.length(); i++) {
						nums.add(children.getString(i));
					}
				}
				return new ChildrenInfo(success, nums);
			case ServerApi.GET_LOCATION_CHILDS:
				List<LocationInfo> locations = new ArrayList<LocationInfo>();
				if (success) {
					JSONArray array = obj.getJSONArray("locations");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						LocationInfo info = new LocationInfo(item.getDouble("latitude"), item.getDouble("longitude"),
								item.getString("time"));
						info.setAddress(item.optString("address", null));
						locations.add(info);
					}
				}
				return new ChildLocations(success, locations);
			default:
				return new ResultInfo(success);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
