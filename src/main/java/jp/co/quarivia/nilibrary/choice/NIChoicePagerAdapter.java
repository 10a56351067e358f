/*
 * Pager adapter serving a fixed list of fragments with one tab title per page; the page count
 * follows the titles array.
 */
package jp.co.quarivia.nilibrary.choice;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class NIChoicePagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    CharSequence[] tabTitles;

    public NIChoicePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, CharSequence[] tabTitles) {
        super(fm);
        this.fragments = fragments;
        this.tabTitles = tabTitles;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }


    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }


    @Override
    public int getCount() {
        // The count comes from tabTitles, so fragments needs at least as many entries for getItem
        // to succeed.
        return tabTitles.length;
    }



    // ViewPagerが実際に保持しているFragmentを取得する
    public Fragment findFragmentByPosition(ViewPager container, int position) {
        // instantiateItem returns the fragment the FragmentManager already holds for this page
        // when there is one, rather than a fresh getItem result.
        return (Fragment) instantiateItem(container, position);
    }


}

// EOF
