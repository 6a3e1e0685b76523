// Stand-in for Google Maps' MapFragment: draws nothing; holds one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This returns an empty View, unlike the library's rendered map.
		return new View(getActivity());
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
