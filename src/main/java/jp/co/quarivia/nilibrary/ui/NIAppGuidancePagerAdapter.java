/*
 * Supplies ViewPager2 with one NIAppGuidancePageFragment per file name; position i shows
 * fileNames[i] and the item count is the list size. Each page gets the dialog size through
 * newInstance and the dialog reference through setDialog, which the close button needs.
 */
package jp.co.quarivia.nilibrary.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

class NIAppGuidancePagerAdapter extends FragmentStateAdapter {

    ArrayList<String> fileNames;
    NIAppGuidanceDialog dlg;

    public NIAppGuidancePagerAdapter(NIAppGuidanceDialog dlg, @NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<String> fileNames) {
        super(fragmentManager, lifecycle);
        this.dlg = dlg;
        this.fileNames = fileNames;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        NIAppGuidancePageFragment frg = NIAppGuidancePageFragment.newInstance(dlg, fileNames.get(position));
        frg.setDialog(this.dlg);
        return frg;
    }

    @Override
    public int getItemCount() {
        return this.fileNames.size();
    }


}
