/*
 * Binds ListBuildHelper rows that share one layout. A separator shows only its date text in
 * resource colours. A schedule shows a rounded, bordered box coloured from the item's colour
 * strings, with an optional icon, the display time and the title.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.utils.UtilApp;

/**
 * Rows built by ListBuildHelper: date separators (not clickable) and schedules drawn in their own
 * colours with icon, time and title.
 */
public class ListedAdapter extends ArrayAdapter<SC_ScheduleData> {
    private final int resource;
    /**
     * Used only to look up the border width and corner radius.
     */
    private final Resources res;

    public ListedAdapter(Context context, int resource, List<SC_ScheduleData> data, Resources res) {
        super(context, resource, data);
        this.resource = resource;
        this.res = res;
    }

    /**
     * null when position lies outside the list, e.g. 0 for an empty list.
     */
    public SC_ScheduleData getListedItemFromPos(int position) {
        if (position < 0 || position >= getCount()) return null;
        return getItem(position);
    }

    @Override
    public boolean isEnabled(int position) {
        SC_ScheduleData item = getListedItemFromPos(position);
        // A position outside the list counts as disabled as well.
        return item != null && !item.isDateSeparator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may come from either row kind, so both branches set the visibility of
        // the date and of the row again.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        SC_ScheduleData item = getItem(position);
        TextView date = v.findViewById(R.id.listed_item_date);
        View row = v.findViewById(R.id.listed_item_row);
        if (item.isDateSeparator) {
            date.setVisibility(View.VISIBLE);
            row.setVisibility(View.GONE);
            date.setText(item.title);
            // Separator colours are resource ids, unlike the colour strings of schedule rows.
            date.setTextColor(ContextCompat.getColor(getContext(), item.foreColorResId));
            date.setBackgroundColor(ContextCompat.getColor(getContext(), item.backColorResId));
            return v;
        }
        date.setVisibility(View.GONE);
        row.setVisibility(View.VISIBLE);
        // A new drawable on each bind, because every schedule carries its own colours.
        GradientDrawable bg = new GradientDrawable();
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name and throws
        // IllegalArgumentException on anything else.
        bg.setColor(Color.parseColor(item.backColor));
        bg.setStroke(res.getDimensionPixelSize(R.dimen.cal_border_width), Color.parseColor(item.borderColor));
        bg.setCornerRadius(res.getDimensionPixelSize(R.dimen.cal_border_round));
        row.setBackground(bg);
        ImageView icon = v.findViewById(R.id.listed_item_icon);
        int iconId = UtilApp.convertIconToResId(item.icon);
        // An icon code that converts to 0 hides the image, so a recycled view does not keep
        // another schedule's icon.
        icon.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) icon.setImageResource(iconId);
        TextView time = v.findViewById(R.id.listed_item_time);
        time.setText(item.disptime);
        // An empty disptime hides the time line; setDispTime gives "" for a schedule starting and
        // ending at 00:00 on one day.
        time.setVisibility("".equals(item.disptime) ? View.GONE : View.VISIBLE);
        time.setTextColor(Color.parseColor(item.foreColor));
        TextView title = v.findViewById(R.id.listed_item_title);
        title.setText(item.isNewInfo ? Constants.NEW_INFO_DISP_SYMBOL + item.title : item.title);
        title.setTextColor(Color.parseColor(item.foreColor));
        return v;
    }
}
