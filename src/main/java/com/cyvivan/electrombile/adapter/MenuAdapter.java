/*
 * Binds a list of maps to menu rows: each map's "icon" file name is turned into a drawable id, its
 * "title" becomes the row text, and its "badge" value decides whether the badge dot shows.
 * Inflated rows keep a ViewHolder in their tag, so recycled rows skip the view lookups.
 */
package com.cyvivan.electrombile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.weex.amap.util.ResourceUtils;
import com.xunce.electrombile.R;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> items;


    public MenuAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to redraw.
     */
    public void setItems(List<HashMap<String, Object>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.custom_menuitem_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its ViewHolder from when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> obj = items.get(position);

        String icon = (String) obj.get("icon");
        // The name is the part before the first dot, e.g. "icon_car.png" gives "icon_car".
        String[] nameParts = icon.split("\\.");
        int iconId = ResourceUtils.getDrawableId(context, nameParts[0]);

        // With no matching drawable the icon view is left unchanged.
        if (iconId > 0) {
            viewHolder.iconView.setImageResource(iconId);
        }
        viewHolder.titleView.setText((String)obj.get("title"));

        Object badgeVisible = obj.get("badge");

        // Only the String "1" shows the badge; an Integer 1, "true" or a missing key hides it,
        // since equals compares by type and value.
        if ("1".equals(badgeVisible)) {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Looks up the row's icon, title and badge views once, when the row is inflated.
     */
    class ViewHolder {
        ImageView iconView;
        TextView titleView;
        View badgeView;
        View rootView;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            iconView = (ImageView) this.rootView.findViewById(R.id.iconImg);
            titleView = (TextView) this.rootView.findViewById(com.karumi.dexter.R.id.title);
            badgeView = this.rootView.findViewById(R.id.badge);
        }
    }
}
