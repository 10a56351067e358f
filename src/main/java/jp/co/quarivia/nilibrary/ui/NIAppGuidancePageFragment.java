/*
 * Shows one guidance page: it decodes the image file named in its arguments from the guidance
 * asset folder and places a close button near the dialog's top-right corner. newInstance copies
 * the dialog size into the arguments when the page is created. The dialog reference is not in the
 * arguments, so setDialog must be called before the close button is tapped;
 * NIAppGuidancePagerAdapter does this right after newInstance.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import jp.co.quarivia.nilibrary.R;

public class NIAppGuidancePageFragment extends Fragment {

    private NIAppGuidanceDialog dlg;
    private View pageV;
    private Integer dialogWidth;
    private Integer dialogHeight;

    public NIAppGuidancePageFragment() {
    }

    public static NIAppGuidancePageFragment newInstance(NIAppGuidanceDialog dlg, String fileName) {
        NIAppGuidancePageFragment frg = new NIAppGuidancePageFragment();

        Bundle args = new Bundle();

        args.putString("guidanceFileName", fileName);
        // These are the sizes at creation time; if adjustDialog has not run yet they are 0.
        args.putInt("dialogWidth", dlg.dialogWidth);
        args.putInt("dialogHeight", dlg.dialogHeight);

        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        String fileName = "";

        if(args != null) {
            // Missing keys fall back to an empty name, which leaves the image unset, and to a size
            // of 0.
            fileName = args.getString("guidanceFileName", "");
            this.dialogWidth = args.getInt("dialogWidth", 0);
            this.dialogHeight = args.getInt("dialogHeight", 0);
        }

        View v = inflater.inflate(R.layout.ni_app_guidance_page, container, false);

        AppCompatImageView imgV = v.findViewById(R.id.ni_guidance_page_image);

        if (!fileName.equals("")) {
            imgV.setImageBitmap(getBitmapFromAsset(fileName));
        }

        this.pageV = v;
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        AppCompatImageView closeButton = pageV.findViewById(R.id.ni_guidance_close_button);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(closeButton.getLayoutParams());

        double left;
        double top;

        // Uses a larger inset across the longer side. Example: a 576 by 864 dialog at density 2
        // gives left inset 25.92, top 25.92 and button width 96 px, so the left margin is 576 - 96
        // - 25.92, which is truncated to 454, and the top margin is 25.
        if (this.dialogWidth > this.dialogHeight) {
            left = this.dialogWidth * 0.03;
            top = this.dialogHeight * 0.045;
        } else {
            left = this.dialogWidth * 0.045;
            top = this.dialogHeight * 0.03;
        }

        // Treats the button as 48 dp wide, converted to pixels so the right inset holds at any
        // density.
        float buttonWidth = 48 * metrics.density;

        left = this.dialogWidth - buttonWidth - left;

        params.setMargins((int)left, (int)top, 0, 0);

        // Rebuilt as FrameLayout params so the margins and the width and height taken from the
        // button's old params carry over.
        FrameLayout.LayoutParams adjustedParams = new FrameLayout.LayoutParams(params);

        closeButton.setLayoutParams(adjustedParams);

        closeButton.setOnClickListener(v -> {
            NIUIEvent.antiRenda(v);
            // Uses the reference set through setDialog, not anything stored in the arguments.
            dlg.dismiss();
        });
    }

    public void setDialog(NIAppGuidanceDialog dlg) {
        this.dlg = dlg;
    }

    /**
     * Opens guidance_dir_name/strName from assets, decodes it and closes the stream once decoding
     * is done. The decoded bitmap is returned as is, which may be null when decoding fails.
     */
    private Bitmap getBitmapFromAsset(String strName)
    {
        AssetManager assetManager = getResources().getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(getString(R.string.guidance_dir_name) + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

}
