/*
 * Adapter for multi-select rows. Each row shows a name and, unless the item is blank, a checkbox.
 * The checked state lives in mCheckedMapId and mCheckedMapName, the caller's own lists. Checking a
 * box appends the id and name to those lists, and unchecking removes them at the same index, so
 * the two lists stay aligned. Tapping anywhere on a row toggles its checkbox, and the caller reads
 * the result through the getters.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ShareSelectAdapter extends ArrayAdapter implements View.OnClickListener{

	private Activity mAct;
	private int mResource;
	private ArrayList<ShareSelectItem> mData;
	/**
	 * Parallel to mCheckedMapId: the name at index i belongs to the id at index i.
	 */
	private ArrayList<String> mCheckedMapId;
	private ArrayList<String> mCheckedMapName;

	public ShareSelectAdapter(Activity activity, int resource, ArrayList<ShareSelectItem> items, ArrayList<String> mapIdArray, ArrayList<String> mapNameArray) {
		super(activity, resource, items);
		mAct = activity;
		mResource = resource;
		mData = items;
        mCheckedMapId   = mapIdArray;
        mCheckedMapName = mapNameArray;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
        return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareSelectItem item = (ShareSelectItem) getItem(position);
		LinearLayout mainView = (LinearLayout) mAct.getLayoutInflater().inflate(mResource, null);
		
		TextView name = mainView.findViewById(R.id.select_item_name_multi);
		name.setText(item.getName());

		final CheckBox checkBox       = mainView.findViewById(R.id.select_checkbox);
		final ShareSelectItem item_ck = item;

		if (item.getIsBlank()) {
			checkBox.setVisibility(View.GONE);
		}else{
			checkBox.setVisibility(View.VISIBLE);
            // An item with an empty id is never shown as checked, even if an empty string is in
            // the list.
            if (!item.getId().equals("") && mCheckedMapId.contains(item.getId())) {
                item.setIsChecked(item.getId(), true);
            }else{
                item.setIsChecked(item.getId(), false);
            }

			LinearLayout rowView = mainView.findViewById(R.id.select_row_multi);
			// Toggling the checkbox from the row click fires the checkbox listener, so both the
			// item and the shared lists are updated.
			rowView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(!checkBox.isChecked()) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			});

			// The listener is attached before the setChecked call below. For an item already in
			// the list, that call fires the listener with true, the loop finds the id, and nothing
			// is added twice.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isCheck) {
					item_ck.setIsChecked(item_ck.getId(), isCheck);
					if (isCheck) {
						Boolean inArray = false;
						// The scan checks every entry for the id; the add happens only after the
						// scan ends.
						for (int i = 0; i < mCheckedMapId.size(); i++) {
							if (mCheckedMapId.get(i).equals(item_ck.getId())) {
								inArray = true;
							}
						}
						if (!inArray) {
                            mCheckedMapId.add(item_ck.getId());
                            mCheckedMapName.add(item_ck.getName());
						}

					}else{
						// The id and name are removed at the same index, so the two lists stay
						// aligned.
						for (int i = 0; i < mCheckedMapId.size(); i++) {
							if (mCheckedMapId.get(i).equals(item_ck.getId())) {
                                mCheckedMapId.remove(i);
                                mCheckedMapName.remove(i);
							}
						}
					}
				}
			});
            // Applies the state computed above, now that the listeners are in place.
            checkBox.setChecked(item.getIsChecked(item.getId()));
        }

		return mainView;
	}

	
	@Override
	public void onClick(View view) {
	}

    /**
     * Returns the caller's own list object, so it already holds every change made through the
     * checkboxes.
     */
    public ArrayList<String> getCheckedMapId() {
        return mCheckedMapId;
    }
    public ArrayList<String> getCheckedMapName() {
        return mCheckedMapName;
    }
}
