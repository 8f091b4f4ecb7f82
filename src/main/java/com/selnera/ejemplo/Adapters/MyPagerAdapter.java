package com.selnera.ejemplo.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnera.ejemplo.CarrouselActivity;
import com.selnera.ejemplo.Fragments.StepsFragment;
import com.selnera.ejemplo.MyLinearLayout;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.SmartFragmentStatePagerAdapter;

import org.json.JSONArray;

/**
 * Pages of the step carousel, one StepsFragment per step. As the page transformer it shrinks
 * each page by how far it is from the centre, so the current step is full size and its
 * neighbours show smaller at the sides.
 */
public class MyPagerAdapter extends SmartFragmentStatePagerAdapter implements ViewPager.PageTransformer {

    private static final float BIG_SCALE = 1.0f;
    private static final float SMALL_SCALE = 0.7f;
    /**
     * The most a page shrinks, 0.3, reached one page width from the centre.
     */
    private static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private JSONArray mSteps;
    private JSONArray mNextSteps;

    public MyPagerAdapter(FragmentManager fm, JSONArray steps, JSONArray nextSteps) {
        super(fm);
        mSteps = steps;
        mNextSteps = nextSteps;
    }

    /**
     * The page the pager opens on starts at full size, every other page at the small size. The
     * percentage is how far through the steps the page is, 100 on the last one.
     */
    @Override
    public Fragment getItem(int position) {
        float scale = position == CarrouselActivity.FIRST_PAGE ? BIG_SCALE : SMALL_SCALE;
        // Positions wrap, so the PAGES * LOOPS pages repeat the same steps. For example, with
        // PAGES 5, position 7 is step 2.
        int step = position % CarrouselActivity.PAGES;
        // Integer division truncates. Step 2 of 5 gives 60, and step 0 of 3 gives 33.
        int percentage = (step + 1) * 100 / CarrouselActivity.PAGES;
        return StepsFragment.newInstance(step, scale, percentage, mSteps, mNextSteps);
    }

    /**
     * CarrouselActivity sets PAGES to the step count before it hands this adapter to the pager.
     */
    @Override
    public int getCount() {
        return CarrouselActivity.PAGES * CarrouselActivity.LOOPS;
    }

    /**
     * position is 0 for the centred page and -1 or 1 for a page one width away. For example, a
     * page half a width away is drawn at 1.0 - 0.3 * 0.5 = 0.85.
     */
    @Override
    public void transformPage(View page, float position) {
        // Each page's layout must have R.id.root as a MyLinearLayout, or this cast throws.
        MyLinearLayout root = (MyLinearLayout) page.findViewById(R.id.root);
        float scale = BIG_SCALE - DIFF_SCALE * Math.abs(position);
        // Two widths away would give 0.4, so pages past one width stay at 0.7.
        if (scale < SMALL_SCALE) {
            scale = SMALL_SCALE;
        }
        root.setScaleBoth(scale);
    }
}
