/*
 * Dialog fragment that shows guidance images from an assets folder as swipeable pages.
 * onCreateView reads a server date value from NIAppGuidance and, if it is nonzero, picks asset
 * file names. On a first install with no earlier showing it takes the init files; otherwise it
 * takes up to three of the newest dated files that are newer than the last shown date and not
 * later than the server date. It builds one ViewPager2 page per file and calls
 * saveGuidanceShowedDate, or dismisses when nothing qualifies. Screen orientation stays locked
 * from onCreateView until onDestroyView. onStart sizes the window and stores the size in package
 * fields that NIAppGuidancePageFragment copies when pages are created.
 */
package jp.co.quarivia.nilibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.mdl.NIAppGuidance;

public class NIAppGuidanceDialog extends DialogFragment {

    /**
     * Set by adjustDialog during onStart and read by NIAppGuidancePageFragment.newInstance; both
     * stay 0 until adjustDialog has run.
     */
    int dialogWidth;
    int dialogHeight;
    View guidanceV;

    public static NIAppGuidanceDialog newInstance(ArrayList<String> filter, boolean firstInstalled) {
        NIAppGuidanceDialog frg = new NIAppGuidanceDialog();

        Bundle args = new Bundle();

        // The filter list is stored only when it is non-empty; without the key,
        // getGuidanceFileNames keeps an empty list.
        if (filter != null && filter.size() > 0) {
            args.putStringArrayList("filter", filter);
        }
        args.putBoolean("firstInstalled", firstInstalled);

        frg.setArguments(args);

        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ni_app_guidance_container, container, false);

        Bundle args = getArguments();

        Activity act = getActivity();
        if (act != null) {
            // Holds the current orientation while the guidance is open; onDestroyView switches it
            // back to unspecified.
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        Dialog dg = getDialog();

        if (dg != null) {

            int defYCol = 0;

            ArrayList<String> fileNames = new ArrayList<>();

            NIAppGuidance guidance = new NIAppGuidance();

            // A return of 0 skips file selection, so fileNames stays empty and the else branch
            // below dismisses the dialog.
            if ((defYCol = guidance.loadServerGuidanceVerDate()) != 0) {
                fileNames = this.getGuidanceFileNames(args, defYCol);
            }

            if (fileNames.size() > 0) {

                ViewPager2 viewPager = v.findViewById(R.id.ni_guidance_pager);
                // Keeps up to three pages on each side of the current one alive, so a three-file
                // set is fully built after the first layout.
                viewPager.setOffscreenPageLimit(3);

                NIAppGuidancePagerAdapter pagerAdapter = new NIAppGuidancePagerAdapter(this
                        , getChildFragmentManager(), getLifecycle(), fileNames);
                viewPager.setAdapter(pagerAdapter);

                // The tab indicator, with blank tab labels, and the next-page sign appear only
                // when there is more than one page.
                if (fileNames.size() > 1) {
                    TabLayout tabIndicator = v.findViewById(R.id.ni_guidance_pager_indicator);
                    new TabLayoutMediator(tabIndicator, viewPager, (tab, position) -> {
                        tab.setText("");
                    }).attach();

                    v.findViewById(R.id.ni_guidance_next_sign).setVisibility(View.VISIBLE);
                }

                Window window = dg.getWindow();
                // This full-screen layout holds only until onStart, where adjustDialog replaces it
                // with computed pixel sizes.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.drawable.transparent);

                dg.setCanceledOnTouchOutside(true);

                // The showed date is saved only when pages are actually shown, so a dismissed
                // dialog does not count as seen.
                guidance.saveGuidanceShowedDate();
            } else {
                dismiss();
            }

        }

        // Kept so the delayed task started in adjustDialog can find the next-page sign.
        this.guidanceV = v;

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity act = getActivity();
        if (act != null) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Chooses between the two selection paths. It uses initFileNames only when
     * loadGuidanceShowedDate returns 0 and the firstInstalled flag is set; otherwise
     * verUpFileNames runs with a new empty accumulator. If listing the assets fails, files stays
     * empty and both paths return an empty list.
     */
    private ArrayList<String> getGuidanceFileNames(Bundle args, final int serverDefYCacheDate) {
        ArrayList<String> fileNames = new ArrayList<>();

        AssetManager assetManager = getResources().getAssets();

        ArrayList<String> filter = new ArrayList<>();
        boolean isFirstInstalled = false;
        if (args != null) {
            if (args.containsKey("filter")) {
                filter = args.getStringArrayList("filter");
            }
            if (args.containsKey("firstInstalled")) {
                isFirstInstalled = args.getBoolean("firstInstalled");
            }
        }

        NIAppGuidance guidance = new NIAppGuidance();

        int lastupdateCol = guidance.loadGuidanceShowedDate();

        ArrayList<String> files = new ArrayList<>();

        try {
            files = new ArrayList<>(Arrays.asList(assetManager.list(getString(R.string.guidance_dir_name))));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (lastupdateCol == 0 && isFirstInstalled
                ? this.initFileNames(files, filter)
                : this.verUpFileNames(files, filter, serverDefYCacheDate, lastupdateCol, fileNames));

    }

    /**
     * Takes every name containing init anywhere in it, in listing order and with no count limit.
     */
    private ArrayList<String> initFileNames(ArrayList<String> files, ArrayList<String> filter) {
        ArrayList<String> fileNames = new ArrayList<>();

        for (String file : files) {
            if (file.contains("init")) {
                fileNames.add(file);
            }
        }

        return fileNames;
    }

    /**
     * Recursive. Each pass adds up to 3 total files whose names contain the newest date prefix
     * among those left. It skips "init" files and files dated after serverDefYCacheDate, and drops
     * them from the next pass. It stops at 3 files, at an empty list, or when the newest date is
     * not after lastupdateCol. Example: "20_a", "20_b", "10_c" with lastupdateCol 5 and server
     * date 30 gives 20_a and 20_b, then 10_c.
     */
    private ArrayList<String> verUpFileNames(ArrayList<String> files, ArrayList<String> filter, final int serverDefYCacheDate, final int lastupdateCol, ArrayList<String> fileNames) {
        if (files.size() == 0) {
            return fileNames;
        }

        final String lastDate = getLastDateFromFile(files);

        // If every remaining file is an init file, lastDate is 0, and any lastupdateCol of 0 or
        // more ends the recursion here.
        if (lastupdateCol >= Integer.parseInt(lastDate)){
            return fileNames;
        }

        // Removals go to a copy so that the for-each loop over files is not changed while it runs.
        ArrayList<String> leftFiles = new ArrayList<>(files);

        for (String file: files) {
            String dateStr = getFileDateStr(file);

            if (dateStr.equals("init")) {
                leftFiles.remove(file);
                continue;
            }

            int fileDate = 0;
            // A prefix that is not a number throws NumberFormatException here; a name without an
            // underscore already fails in getFileDateStr.
            fileDate = Integer.parseInt(dateStr);

            if (fileDate > serverDefYCacheDate) {
                leftFiles.remove(file);
                continue;
            }

            if (file.contains(lastDate)) {
                if (fileNames.size() < 3) {
                    fileNames.add(file);
                    leftFiles.remove(file);
                }
            }
        }

        // Each pass removes every file dated lastDate, either by taking it or by dropping it as
        // newer than the server date, unless the limit of three stops the method first; so the
        // list shrinks and the recursion ends.
        if (fileNames.size() >= 3) {
            return fileNames;
        } else {
            return verUpFileNames(leftFiles, filter, serverDefYCacheDate, lastupdateCol, fileNames);
        }

    }

    /**
     * Returns the largest numeric prefix among the non-init files, as a string, or 0 when there is
     * none. Example: 20_a, init_x and 10_c give 20.
     */
    private String getLastDateFromFile(ArrayList<String> files) {
        String lastDate = "0";
        for (String file: files) {
            String dateStr = getFileDateStr(file);

            if (dateStr.equals("init")) {
                continue;
            }

            if (lastDate.equals("0") || Integer.parseInt(lastDate) < Integer.parseInt(dateStr)) {
                lastDate = dateStr;
            }
        }
        return lastDate;
    }

    /**
     * Returns the text before the first underscore, for example 20 from 20_a.png. A name with no
     * underscore makes indexOf return -1, and substring then throws.
     */
    private String getFileDateStr(String filePath) {
        int startPos = 0;
        int endPos = filePath.indexOf("_");
        return filePath.substring(startPos, endPos);
    }

    /**
     * Sizes the dialog against a 1000 by 1500 image. Screens wider than 800 and taller than 1200
     * px get exactly 1000 by 1500. A portrait 720 by 1280 screen gets ratio 0.576: width 576 and
     * height min(0.576, 0.683) times 1500, which is 864. A landscape 1280 by 720 screen gets ratio
     * 0.432: height 648 and width min(0.432, 1.152) times 1000, which is 432.
     */
    private void adjustDialog() {
        Dialog dg = getDialog();

        if (dg == null) {
            return;
        }

        WindowManager.LayoutParams params = dg.getWindow().getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int winWidth = dm.widthPixels;
        int winHeight = dm.heightPixels;

        int imgWidth = 1000;
        int imgHeight = 1500;

        int adjustedWidth = 0;
        int adjustedHeight = 0;
        if (winWidth > 800 && winHeight > 1200) {
            adjustedWidth = imgWidth;
            adjustedHeight = imgHeight;
        } else if (winHeight > winWidth) {
            double ratio = 0.8 * winWidth / imgWidth;
            adjustedWidth = (int) (ratio * imgWidth);
            adjustedHeight = (int) (Math.min(ratio, 0.8 * winHeight / imgHeight) * imgHeight);
        } else {
            double ratio = 0.9 * winHeight / imgHeight;
            adjustedHeight = (int) (ratio * imgHeight);
            adjustedWidth = (int) (Math.min(ratio, 0.9 * winWidth / imgWidth) * imgWidth);
        }

        params.width = adjustedWidth;
        // Stored before the window is updated so pages created afterwards copy the final size.
        this.dialogWidth = adjustedWidth;
        params.height = adjustedHeight;
        this.dialogHeight = adjustedHeight;

        dg.getWindow().setAttributes(params);

        //フリックの案内を消す。
        new Handler().postDelayed(() -> {
            // Runs 2000 ms after every onStart, so the next-page sign shown for multi-page sets
            // disappears two seconds after each time the dialog starts.
            guidanceV.findViewById(R.id.ni_guidance_next_sign).setVisibility(View.GONE);
        },2000);



    }
}
