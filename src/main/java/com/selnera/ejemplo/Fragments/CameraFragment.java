package com.selnera.ejemplo.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selnera.ejemplo.MainActivity;
import com.selnera.ejemplo.R;

public class CameraFragment extends Fragment {

    private ImageButton mTakePicture;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);

        //Initialize button
        mTakePicture = (ImageButton) rootView.findViewById(R.id.takePictureImageButtonFragment);
        // Re-enables the button each time the view is created, in case a previous click left it
        // disabled.
        mTakePicture.setEnabled(true);

        mTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //When clicked, it would disable the button.
                mTakePicture.setEnabled(false);

                //Call the Take Picture method from the class MainActivity
                ((MainActivity)getActivity()).takePicture();
            }
        });

        ((MainActivity) getActivity()).setTakeButton(mTakePicture);

        return rootView;
    }
}
