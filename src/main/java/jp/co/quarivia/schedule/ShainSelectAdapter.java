/*
 * ArrayAdapter that shows a single-line list of ShainSelectItem names. It keeps the same list
 * object it passes to ArrayAdapter, and insert and remove edit that list and then refresh the
 * view. getView inflates a new row on every call instead of reusing convertView.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ShainSelectAdapter extends ArrayAdapter implements View.OnClickListener{

	private Activity act;
	private ArrayList<ShainSelectItem> data;
	private int resource;
	
	// コンストラクタ
	public ShainSelectAdapter(Activity activity, int resource, ArrayList<ShainSelectItem> items) {
		super(activity, resource, items);
		this.act = activity;
		this.data = items;
		this.resource = resource;
	}
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
        return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 指定された位置からデータを取得
		final ShainSelectItem item = (ShainSelectItem) getItem(position);
		
		// The layout root must be a LinearLayout, or the cast throws. Inflating with a null parent
		// ignores the root's layout parameters.
		LinearLayout mainView = (LinearLayout) act.getLayoutInflater().inflate(resource, null);

		TextView i = (TextView) mainView.findViewById(R.id.select_item_name_single);
		i.setText(item.getName());
		
		return mainView;
	}
	
	@Override
	public void onClick(View item) {
    }
	
	/**
	 * The position may range from 0 to size; any other value makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public void insert(int position, ShainSelectItem item) {
		data.add(position, item);
		this.notifyDataSetChanged();		
	}
	
	protected void remove(int position) {
		data.remove(position);
		this.notifyDataSetChanged();		
	}
	
	/**
	 * The position must be within 0 to size-1, as for getItem.
	 */
	public String getItemIdFromPos(int position){
		return ((ShainSelectItem) getItem(position)).getId();
	}
	public String getItemNameFromPos(int position){
		return ((ShainSelectItem) getItem(position)).getName();
	}
}
