/*
 * Lists YouTube thumbnails in a vertical RecyclerView and passes taps up to the host. The
 * thumbnail list travels through the fragment arguments as a Serializable. A tap goes from
 * YoutubeThumbAdapter to this fragment's onClickListener, and then to the host's
 * onClickinYoutubeVideo callback, which onAttach sets.
 */
package com.selnera.ejemplo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnera.ejemplo.Adapters.YoutubeThumbAdapter;
import com.selnera.ejemplo.Decorators.SimpleItemDecorator;

import java.util.ArrayList;

public class MonumentYoutubeFragment extends Fragment implements YoutubeThumbAdapter.setOnClickListener{

    private static final String ARG_CONTENTS = "contents";

    private ArrayList<YoutubeThumb> mList;
    private RecyclerView mYoutubeList;
    private YoutubeThumbAdapter mAdapter;
    private onClickinYoutubeVideo mListener;

    public MonumentYoutubeFragment() {
        // Required empty public constructor
    }

    public static MonumentYoutubeFragment newInstance(ArrayList<YoutubeThumb> list) {
        MonumentYoutubeFragment fragment = new MonumentYoutubeFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so its elements must also be serializable whenever
        // the arguments are written out.
        args.putSerializable(ARG_CONTENTS, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is an unchecked cast back to the type that newInstance stored.
            mList = (ArrayList<YoutubeThumb>) getArguments().getSerializable(ARG_CONTENTS);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_monument_youtube, container, false);

        // Set recycler view for youtube images
        mYoutubeList = v.findViewById(R.id.rcvYoutube);
        // The adapter receives the application context rather than the activity. It reports taps
        // back through this fragment, which is registered on the next line.
        mAdapter = new YoutubeThumbAdapter(mList, getActivity().getApplicationContext());
        mAdapter.setOnClickListener(this);
        mYoutubeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration is added here, and onCreateView runs again each time the view is
        // recreated, on a fresh RecyclerView.
        mYoutubeList.addItemDecoration(new SimpleItemDecorator(getActivity(), true));
        mYoutubeList.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement onClickinYoutubeVideo, or attaching fails with a
        // RuntimeException before super.onAttach runs.
        if (context instanceof onClickinYoutubeVideo){
            mListener = (onClickinYoutubeVideo) context;
        }else{
            throw new RuntimeException("Error, se debe implementar onClickinYoutubeVideo");
        }

        super.onAttach(context);
    }

    @Override
    public void onClickListener(YoutubeThumb item) {
        // The tapped thumbnail is passed unchanged to the host.
        mListener.clickInYoutubeVideo(item);
    }

    public interface onClickinYoutubeVideo{
        void clickInYoutubeVideo(YoutubeThumb item);
    }
}
