/*
 * Turns a shared list of NIChoiceListData into RecyclerView rows and reports taps to an
 * NIChoiceInteractionListener. Rows whose viewType is VIEW_TYPE_RECENT use their own layout and
 * are left unbound. Other rows get a checkbox in multi mode only, an optional icon, a name and an
 * optional description. The list belongs to the activity, which refills it and calls
 * notifyDataSetChanged, while taps here write isSelected on the same objects before the listener
 * updates the activity's selection. Icons are decoded from Base64 strings in a cache map and kept
 * as bitmaps for reuse.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.RoundImageView;

public class NIChoiceAdapter extends RecyclerView.Adapter<NIChoiceAdapter.ViewHolder> {

    /**
     * Rows whose viewType equals this value are inflated from the recent layout instead of the
     * regular one.
     */
    public static final int VIEW_TYPE_RECENT = 1;

    static class ViewHolder extends RecyclerView.ViewHolder {

        final View whole;
        final CheckBox checkbox;
        final RoundImageView shainIcon;
        final TextView name;
        final TextView desc;
        /**
         * Found only in the recent layout, so a non-null value is how binding recognises a recent
         * row.
         */
        final LinearLayout recent;

        ViewHolder(View view) {
            super(view);
            whole = view;
            checkbox = (CheckBox) view.findViewById(R.id.select_item_checkbox);
            shainIcon = (RoundImageView) view.findViewById(R.id.select_item_shain_icon);
            name = (TextView) view.findViewById(R.id.select_item_name);
            desc = (TextView) view.findViewById(R.id.select_item_desc);
            recent = (LinearLayout) view.findViewById(R.id.item_recent_one_area);
        }

    }

    /**
     * The same list instance the activity owns; its changes show only after notifyDataSetChanged.
     */
    List<NIChoiceListData> mListData;
    NIChoiceInteractionListener mListener;
    boolean multiMode;
    boolean useShainIcon;
    /**
     * Maps an icon key to its Base64 image string; it is read here and never written.
     */
    HashMap<String, String> mIconCacheMap;
    Drawable nobody;
    /**
     * Bitmaps already decoded, keyed like mIconCacheMap, so each string is decoded once until
     * clearCreatedIconMap runs.
     */
    HashMap<String,Bitmap> mCreatedIconMap = new HashMap<>();

    public NIChoiceAdapter(Context context,List<NIChoiceListData> listData, NIChoiceInteractionListener mListener ,HashMap<String, String> iconCacheMap, boolean multiMode,boolean useShainIcon) {
        this.mListData = listData;
        this.mListener = mListener;
        this.mIconCacheMap = iconCacheMap;
        this.multiMode = multiMode;
        this.useShainIcon = useShainIcon;
        // Placeholder shown for keys with no cached image; it is loaded once per adapter.
        nobody = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_nobody_noframe,null);

    }

    @Override
    public int getItemViewType(int position) {
        NIChoiceListData data = mListData.get(position);
        // viewType may be null, which falls back to the default type 0 and so to the regular
        // layout.
        if (data.viewType != null) {
            return data.viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_RECENT) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.choice_item_recent_one, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.choice_item_one, viewGroup, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final NIChoiceListData data = mListData.get(position);
        // 全体
        if (holder.recent != null) {
            // 最近つかったdataだったら何もしない
        } else {
// チェック
            if (multiMode) {
                holder.checkbox.setVisibility(View.VISIBLE);
                // A recycled holder still carries the previous row's checkbox listener while
                // setChecked runs here, which is why that listener checks isPressed.
                if (data.isSelected) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }else{
                holder.checkbox.setVisibility(View.GONE);
            }

            // 画像
            if(useShainIcon){
                holder.shainIcon.setVisibility(View.VISIBLE);
                // Example: id "s@123" gives key "sl_123"; an id without "s@" just gets the prefix.
                String shainIconId = "sl_" + data.id.replace("s@","");
                setShainIcon(shainIconId, holder.shainIcon);
            }else{
                holder.shainIcon.setVisibility(View.GONE);
            }

            // データ
            holder.name.setText(data.name);
            // desc must be non-null; an empty string hides the view.
            if (data.desc.equals("")) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setText(data.desc);
                holder.desc.setVisibility(View.VISIBLE);
            }
// イベント
            holder.whole.setOnClickListener(v -> {
                // position is the one captured at bind time and is passed to the listener
                // unchanged.
                onSelectListItem(holder, data, position);
            });
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // ユーザーが押した時だけ反応する（setCheckedによる変更は無視）
                if (holder.checkbox.isPressed()) {
                    // A tapped box has already flipped, so the setChecked call in onSelectListItem
                    // sets the same value and fires no second callback.
                    onSelectListItem(holder, data, position);
                }
            });
        }
    }

    private void onSelectListItem(ViewHolder holder, NIChoiceListData data, int position) {
        if (multiMode) {
            // Example: a row with isSelected false becomes true and its box is checked; a second
            // tap reverses both.
            boolean copy = !data.isSelected;
            holder.checkbox.setChecked(copy);
            data.isSelected = copy;
        } else {
            // Other rows are not cleared here.
            data.isSelected = true;
        }
        // Called after isSelected has changed, so the listener sees the new state.
        mListener.onChoseListItem(data, position);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Drops the decoded bitmaps so the next bind decodes again from mIconCacheMap.
     */
    public void clearCreatedIconMap(){
        mCreatedIconMap.clear();
    }

    void setShainIcon(String strId, ImageView shainIcon){
        if (mCreatedIconMap.containsKey(strId)) {
            shainIcon.setImageBitmap(mCreatedIconMap.get(strId));
        } else {
            if (mIconCacheMap.containsKey(strId)) {
                String icondata = mIconCacheMap.get(strId);

                byte[] decodedString = Base64.decode(icondata, Base64.DEFAULT);

                Bitmap decodedIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                shainIcon.setImageBitmap(decodedIcon);
                mCreatedIconMap.put(strId, decodedIcon);
            } else {
                // 画像もないことを表す
                shainIcon.setImageDrawable(nobody);
            }
        }
    }
}
