package com.lanreria.sosapp.model;

/**
 * Reply of the calls that only report success or failure.
 */
public class ResultInfo extends BaseInfo {

	public ResultInfo(boolean success) {
		super(success);
	}
}
