// Stand-in for the Play services marker icon: the decoded drawable and its resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int mResourceId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
