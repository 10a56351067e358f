/*
 * A multi-select list adapter in which each row shows an item name and a checkbox. Checked state
 * lives in two parallel lists of ids and names; the adapter keeps the same list objects it was
 * given and returns them from its getters. getView inflates a new row on every call, shades
 * overlap rows, derives the item's checked flag from the id list, and updates both lists when the
 * box changes. Blank items show no checkbox.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NicitemSelectAdapter extends ArrayAdapter implements View.OnClickListener {

    private Activity mAct;
    private int mResource;
    private ArrayList<NicitemSelectItem> mData;
    private ArrayList<String> mCheckedMapId;
    private ArrayList<String> mCheckedMapName;

    public NicitemSelectAdapter(Activity act, int resource,
                                ArrayList<NicitemSelectItem> data,
                                ArrayList<String> checkedMapId, ArrayList<String> checkedMapName) {
        super(act, resource, data);
        mAct = act;
        mResource = resource;
        mData = data;
        mCheckedMapId = checkedMapId;
        mCheckedMapName = checkedMapName;
    }

    public int getCount() {
        return mData.size();
    }
    public Object getItem(int i) {
        return mData.get(i);
    }
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    /**
     * Ignores the recycled view and inflates a new row each time, attaching new listeners to it.
     */
    public View getView(final int i, View v, final ViewGroup vg) {
        final NicitemSelectItem item = (NicitemSelectItem)getItem(i);
        LayoutInflater li = mAct.getLayoutInflater();
        LinearLayout ll = (LinearLayout)li.inflate(mResource, null);
        TextView nameView = (TextView) ll.findViewById(R.id.select_item_name_multi);
        nameView.setText(item.getName());
        // Only the value "1" gives the alternate background and text colours; other values keep
        // the layout's colours.
        if (item.getIsOverlap().equals("1")) {
            ll.setBackgroundColor(mAct.getResources().getColor(R.color.colorBackground2));
            nameView.setTextColor(mAct.getResources().getColor(R.color.colorText2));
        }
        final CheckBox checkBox = (CheckBox) ll.findViewById(R.id.select_checkbox);

        boolean isBlank = item.getIsBlank();
        if (isBlank) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            // An item with an empty id never counts as checked.
            if (!item.getId().equals("") && mCheckedMapId.contains(item.getId())) {
                item.setIsChecked(item.getId(), true);
            } else {
                item.setIsChecked(item.getId(), false);
            }
            LinearLayout multiRow = (LinearLayout) ll.findViewById(R.id.select_row_multi);
            // A tap anywhere on the row toggles the checkbox, which in turn fires the change
            // listener below.
            multiRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                if(!checkBox.isChecked()){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
                }
            });
            // Set before the setChecked call at the end of this method, so that call runs this
            // listener too; because the state matches the id list, it leaves both lists unchanged.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.setIsChecked(item.getId(), b);
                    if (b){
                        // すでに入っていたら追加しない
                        boolean hasAdded = false;
                        // Adding only unseen ids keeps ids unique, so the two lists stay aligned
                        // index by index.
                        for(int j=0; j < mCheckedMapId.size(); j++) {
                            if (mCheckedMapId.get(j).equals(item.getId())) {
                                hasAdded = true;
                            }
                        }
                        if (!hasAdded) {
                            mCheckedMapId.add(item.getId());
                            mCheckedMapName.add(item.getName());
                        }
                    } else {
                        // Removes the same index from both lists so names stay paired with their
                        // ids.
                        for(int j=0; j < mCheckedMapId.size(); j++) {
                            if (mCheckedMapId.get(j).equals(item.getId())) {
                                mCheckedMapId.remove(j);
                                mCheckedMapName.remove(j);
                            }
                        }
                    }
                }
            });
            checkBox.setChecked(item.getIsChecked(item.getId()));
        }
        return ll;
    }
    /**
     * Inserts into the backing list and refreshes the view.
     */
    public void insert(int pos, NicitemSelectItem item) {
        mData.add(pos, item);
        notifyDataSetChanged();
    }
    public ArrayList<String> getCheckedMapId() {
        return mCheckedMapId;
    }
    public ArrayList<String> getCheckedMapName() {
        return mCheckedMapName;
    }

    @Override
    public void onClick(View v) {
    }
}
