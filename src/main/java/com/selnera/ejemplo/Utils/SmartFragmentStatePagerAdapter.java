package com.selnera.ejemplo.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that keeps the fragments it has live, by position.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Record whatever the superclass returns, new or restored from saved state, so
        // getRegisteredFragment gives the fragment the pager actually shows.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forget the position before the superclass removes the fragment, so the map only holds
        // fragments the pager still has.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live fragment at that position, or null.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * Drops the references to the fragments.
     */
    public void clearItems() {
        // Only these references go. The FragmentManager and the pager keep their fragments.
        registeredFragments.clear();
    }
}
