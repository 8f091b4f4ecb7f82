/*
 * Shows a layout with two buttons and a surrounding area, and forwards each tap to a listener. The
 * host sets that listener through setOnDialogFragmentClickListener, and onDetach clears it. A tap
 * on the surrounding area first requests a back-stack pop and then reports an outside click.
 */
package com.selnera.ejemplo.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnera.ejemplo.R;

public class DialogFragment extends Fragment{
    /**
     * The click handlers call this with no null check, so it must be set while the fragment is
     * attached.
     */
    private OnDialogFragmentItinerary mListener;

    public void setOnDialogFragmentClickListener(OnDialogFragmentItinerary mListener){
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        Button mContinue = (Button) view.findViewById(R.id.btnContinue);
        Button mStart = (Button) view.findViewById(R.id.btnStartNewTour);
        LinearLayout mLinear = (LinearLayout) view.findViewById(R.id.lnDialog);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickInContinue();
            }
        });
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickInStart();
            }
        });
        mLinear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // popBackStack is asynchronous, so the pop is only queued when the listener runs.
                getActivity().getFragmentManager().popBackStack();
                mListener.clickOutSide();
            }
        });
        return view;
    }

    public interface OnDialogFragmentItinerary{
        void clickInContinue();
        void clickInStart();
        void clickOutSide();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment drops its reference to the host's listener.
        mListener = null;
    }
}
