/*
 * Shows a clickable camera image plus a picture chosen by the monument's numeric id. onAttach
 * takes the host context as an OnClickInCameraImage listener. onCreateView forwards camera taps to
 * that listener. It also builds a drawable name from the app name and the id, and loads that
 * drawable with Picasso, falling back to a default drawable.
 */
package com.selnera.ejemplo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class MonumentTakePhotoFragment extends Fragment {

    private static final String ARG_UID = "UID";

    private long mUid;

    private ImageView mImage;
    private ImageView mCurious;
    private OnClickInCameraImage listener;

    public MonumentTakePhotoFragment() {
        // Required empty public constructor
    }


    public static MonumentTakePhotoFragment newInstance(long uid) {
        MonumentTakePhotoFragment fragment = new MonumentTakePhotoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the key is missing, getLong returns 0.
            mUid = getArguments().getLong(ARG_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_monument_takephoto, container, false);
        mImage = v.findViewById(R.id.imgTakePhoto);
        mCurious = v.findViewById(R.id.imgCurious);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set in onAttach, which runs before onCreateView, so it is
                // available when the view is clicked.
                listener.clickInCamera();
            }
        });

        String resourceString = buildStringFromUID(mUid);
        loadImagefromResource(resourceString);

        return v;
    }

    @Override
    public void onAttach(Context context) {

        try {
            // The host context must implement the interface. If it does not, a ClassCastException
            // with a clearer message is thrown before super.onAttach.
            listener = (OnClickInCameraImage) context;
        }catch (ClassCastException e){
            throw new ClassCastException("The class must implement OnClickInCameraImage");
        }
        super.onAttach(context);
    }

    /**
     * Interface to handle click in camera image
     * */

    public interface OnClickInCameraImage{
        void clickInCamera();
    }

    private String buildStringFromUID(long uid){
        // For example, an appName of "App" and uid 7 give "App_funny_7". That must be the exact
        // name of a drawable in the app package.
        return getString(R.string.appName) + "_funny_" + uid;
    }

    private void loadImagefromResource(String resourcePath){

        int resourceIdDefault = getResources().getIdentifier("curious_picture", "drawable", getActivity().getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = getResources().getIdentifier(resourcePath, "drawable", getActivity().getPackageName());

        // An unknown resource gives id 0, which Picasso rejects; fall back to the default picture
        try{
            // The result goes into mCurious, not the clickable mImage.
            Picasso.with(getContext()).load(resourceId).into(mCurious);
        }catch (IllegalArgumentException e){
            Picasso.with(getContext()).load(resourceIdDefault).into(mCurious);
        }
    }


}
