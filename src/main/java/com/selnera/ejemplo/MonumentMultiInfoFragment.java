/*
 * Shows a monument's extra details as a vertical list of title-and-text pairs built in code.
 * newInstance stores the five strings in the arguments, and onCreate copies them into fields.
 * onCreateView then calls configureChilds once for each non-empty field. configureChilds builds a
 * bold title from a string resource and a body view whose text goes through GeneralUtils.setHTML.
 * The ticket field is the exception: its value is a URL that gets wrapped in a link. The order of
 * the calls in onCreateView sets the order shown on screen.
 */
package com.selnera.ejemplo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnera.ejemplo.Utils.GeneralUtils;

// Classes for show all information not fit in tab layouts
// It shows 5 fields in a LinearLayout

public class MonumentMultiInfoFragment extends Fragment {

    private static final String ARG_OP_TIMES = "op_times";
    private static final String ARG_PRICES = "prices";
    private static final String ARG_ADDRESS = "address";
    private static final String ARG_VISITING = "visiting_time";
    private static final String ARG_TICKETS = "ticket_url";


    private String mOpTimes;
    private String mPrices;
    private String mAddress;
    private String mVisiting;
    private String mTickets;
    private Context context;
    // Codes of each field
    private final int CODE_OP = 1;
    private final int CODE_PRICES = 2;
    private final int CODE_ADDRESS = 3;
    private final int CODE_VISITING = 4;
    private final int CODE_TICKETS = 5;


    public MonumentMultiInfoFragment() {
        // Required empty public constructor
    }


    public static MonumentMultiInfoFragment newInstance(String optimes, String prices, String address, String visiting, String tickets) {
        MonumentMultiInfoFragment fragment = new MonumentMultiInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OP_TIMES, optimes);
        args.putString(ARG_PRICES, prices);
        args.putString(ARG_ADDRESS, address);
        args.putString(ARG_VISITING, visiting);
        args.putString(ARG_TICKETS, tickets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are filled only when arguments exist. onCreateView calls isEmpty on them, so
        // the fragment needs the arguments that newInstance sets. The default "" also covers keys
        // that were stored with a null value.
        if (getArguments() != null) {
            mOpTimes = getArguments().getString(ARG_OP_TIMES, "");
            mPrices = getArguments().getString(ARG_PRICES, "");
            mAddress = getArguments().getString(ARG_ADDRESS, "");
            mVisiting = getArguments().getString(ARG_VISITING, "");
            mTickets = getArguments().getString(ARG_TICKETS, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_monument_multiinfo, container, false);
        LinearLayout lnElements = v.findViewById(R.id.lnElements);



        // Each call appends one pair, so fields appear in the order op times, address, prices,
        // visiting, tickets, which is not the numeric order of the codes. An empty field adds
        // nothing, not even its title.
        if (!mOpTimes.isEmpty())
            configureChilds(lnElements, mOpTimes, CODE_OP);
        if (!mAddress.isEmpty())
            configureChilds(lnElements, mAddress, CODE_ADDRESS);
        if (!mPrices.isEmpty())
            configureChilds(lnElements, mPrices, CODE_PRICES);
        if (!mVisiting.isEmpty())
            configureChilds(lnElements, mVisiting, CODE_VISITING);
        if (!mTickets.isEmpty())
            configureChilds(lnElements, mTickets, CODE_TICKETS);

        return v;
    }

    /**
     * Configure two children for a field, it's title and it's contents
     * @param content Content of the field
     * @param code Code of the current field
     */

    private void configureChilds(LinearLayout parent, String content, int code) {


        //Change dp to px
        final float scale = getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel before the cast truncates. For example, density
        // 1.5 gives 24.5 and then 24 px, and density 2.0 gives 32.5 and then 32 px.
        int dpAsPixels = (int) (16 * scale + 0.5f);

        // Header of each child
        TextView title = new TextView(getActivity());
        title.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        title.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Content of each child
        TextView description = new TextView(getContext());
        description.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        // This call replaces the padding from the line above, leaving horizontal padding only. The
        // body then sits directly under its title, which already has bottom padding.
        description.setPadding(dpAsPixels, 0, dpAsPixels, 0);
        description.setLineSpacing(0, 1.25f);
        description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // For allow links
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod lets link spans in the text react to taps. The tickets body depends
        // on this for its generated anchor.
        title.setMovementMethod(LinkMovementMethod.getInstance());


        // A code with no matching case leaves the title empty and the content unchanged.
        switch (code){

            case CODE_OP: {
                title.setText(R.string.multi_op_time);
                break;
            }
            case CODE_ADDRESS:{
                title.setText(R.string.multi_address);
                break;
            }
            case CODE_PRICES: {
                title.setText(R.string.multi_prices);
                break;
            }
            case CODE_VISITING:{
                title.setText(R.string.multi_visits);
                break;
            }
            case CODE_TICKETS:{
                title.setText(R.string.multi_tickets);
                // The raw URL becomes an anchor after the ticket text. For content "u", the result
                // is the ticket text, then a space, then <a href='u'>, the "here" text, and </a>.
                content = getResources().getString(R.string.multi_info_tickets) + " <a href='" + content +
                        "'>" + getResources().getString(R.string.multi_info_tickets_here) + "</a>";
                break;
            }

        }

        GeneralUtils.setHTML(description, content);

        // Title and body are added as a pair, so each body follows its own title in the
        // LinearLayout.
        parent.addView(title);
        parent.addView(description);
     }

}
