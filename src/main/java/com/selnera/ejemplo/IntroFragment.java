package com.selnera.ejemplo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the intro: a title, an image and a description. Its button moves to the next page,
 * or ends the intro on the last page.
 */
public class IntroFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_PAGE = "page";
    private static final String ARG_PAGES = "pages";

    private String mTitle;
    private String mImageUri;
    private String mDescription;
    private int mPage;
    private int mPages;
    private OnFragmentInteractionListener mListener;

    public IntroFragment() {
        // Required empty public constructor
    }

    /**
     * The page number counts from 1, so page == pages is the last page.
     */
    public static IntroFragment newInstance(String title, String imageUri, String description, int page, int pages) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_IMAGE, imageUri);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_PAGES, pages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mImageUri = getArguments().getString(ARG_IMAGE);
            mDescription = getArguments().getString(ARG_DESCRIPTION);
            mPage = getArguments().getInt(ARG_PAGE);
            // getInt gives 0 for a missing key, so without arguments page and pages are both 0 and
            // the page counts as the last.
            mPages = getArguments().getInt(ARG_PAGES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro, container, false);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(mTitle);
        ((ImageView) v.findViewById(R.id.imgIntro)).setImageURI(Uri.parse(mImageUri));
        ((TextView) v.findViewById(R.id.txtDescription)).setText(mDescription);

        Button button = (Button) v.findViewById(R.id.btnIntro);
        // For example, page 3 of 3 shows the end button. A page above pages shows the next button.
        if (mPage == mPages) {
            button.setText(R.string.intro_end);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onAttach runs before onCreateView, so mListener is set by now.
                    mListener.onClickEnd();
                }
            });
        } else {
            button.setText(R.string.intro_next);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClickNext();
                }
            });
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onClickNext();

        void onClickEnd();
    }
}
