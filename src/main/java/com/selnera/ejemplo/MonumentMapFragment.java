package com.selnera.ejemplo;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The map page of a monument: where the monument is and, once a location of the user is known,
 * how far away it is. No map tiles are drawn.
 */
public class MonumentMapFragment extends Fragment {

    private static final String ARG_LOCATION = "location";
    private static final String ARG_MONUMENT = "monument";

    private Location mLocation;
    private Monument mMonument;
    private TextView mTextDistance;

    public MonumentMapFragment() {
        // Required empty public constructor
    }

    /**
     * location may be null when no fix has arrived yet.
     */
    public static MonumentMapFragment newInstance(Location location, Monument monument) {
        MonumentMapFragment fragment = new MonumentMapFragment();
        Bundle args = new Bundle();
        // The location may be null, and Bundle accepts a null Parcelable.
        args.putParcelable(ARG_LOCATION, location);
        // Monument goes in as a Serializable.
        args.putSerializable(ARG_MONUMENT, monument);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocation = getArguments().getParcelable(ARG_LOCATION);
            mMonument = (Monument) getArguments().getSerializable(ARG_MONUMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_monument_map, container, false);
        ((TextView) v.findViewById(R.id.txtName)).setText(mMonument.getName());
        ((TextView) v.findViewById(R.id.txtPosition)).setText(getString(R.string.map_position,
                mMonument.getGps().getLat(), mMonument.getGps().getLng()));
        mTextDistance = (TextView) v.findViewById(R.id.txtDistance);
        // If a location was already passed in, the distance shows as soon as the view exists.
        showDistance();
        return v;
    }

    public boolean isAttached() {
        // showDistance calls getString, which needs the fragment attached. Callers can test this
        // before setMyLocation.
        return isAdded();
    }

    public void setMyLocation(Location location) {
        // The location is kept even before the view exists, so onCreateView shows it later.
        mLocation = location;
        showDistance();
    }

    /**
     * Shows the distance in whole metres; nothing until both a location and the view exist.
     */
    private void showDistance() {
        if (mLocation != null && mTextDistance != null) {
            float[] distance = new float[1];
            // The distance in metres goes into distance[0]. For example, 1234.6 m shows as 1235.
            Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),
                    mMonument.getGps().getLat(), mMonument.getGps().getLng(), distance);
            mTextDistance.setText(getString(R.string.map_distance, Math.round(distance[0])));
        }
    }
}
