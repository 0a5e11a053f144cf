package com.lanreria.sosapp.model;

import java.util.List;

/**
 * The child numbers linked to a parent.
 */
public class ChildrenInfo extends BaseInfo {
	private List<String> mChildNums;

	public ChildrenInfo(boolean success, List<String> childNums) {
		super(success);
		mChildNums = childNums;
	}

	public List<String> getChildNums() {
		return mChildNums;
	}
}
