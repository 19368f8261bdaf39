/*
 * Shows a focusable list menu in a PopupWindow whose width follows the screen width and whose
 * height grows with the number of items. The constructor sizes the window, inflates
 * pop_meun_layout and fills its listView with a MenuAdapter; tapping an entry dismisses the window
 * and then passes the entry's position to the listener, if one is set. updateItems reuses that
 * same adapter, and with an Activity context can first show the hidden window below the toolbar.
 */
package com.cyvivan.electrombile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.weex.amap.util.ResourceUtils;
import com.cyvivan.electrombile.adapter.MenuAdapter;
import com.cyvivan.electrombile.listener.IntListener;
import com.xunce.electrombile.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class MenuPopupWindow extends PopupWindow {

    private Context context;
    private IntListener listener;

    public MenuPopupWindow(Context context, final List<HashMap<String, Object>> items) {
        super(context);
        this.context = context;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Half the screen width minus the value ResourceUtils.dpToPx returns for 20f.
        int width = context.getResources().getDisplayMetrics().widthPixels / 2
                - (int) ResourceUtils.dpToPx(context, 20f);
        this.setWidth(width);
        // One ResourceUtils.dpToPx(context, 60f) unit per item, so an empty list gives height 0.
        int height = (int) (items.size() * ResourceUtils.dpToPx(context, 60f));
        this.setHeight(height);

        // A non-null background lets the outside-touch setting above dismiss the popup on older
        // PopupWindow implementations.
        this.setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(context).inflate(R.layout.pop_meun_layout, null);
        this.setContentView(view);
        setupList(items);
    }

    private void setupList(final List<HashMap<String, Object>> items) {
        ListView listView = (ListView) this.getContentView().findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes first, so the listener runs with the menu already closed; with
                // no listener a tap only closes it.
                MenuPopupWindow.this.dismiss();
                if (listener != null) {
                    listener.onValue(position);
                }
            }
        });
        listView.setAdapter(new MenuAdapter(context, items));
    }

    public void setListener(IntListener listener) {
        this.listener = listener;
    }

    public void updateItems(final List<HashMap<String, Object>> items) {
        Activity containerActivity;
        if (items == null) {
            // A null list neither shows the popup nor touches the adapter.
            return;
        }
        final int yOffset = (int) ResourceUtils.dpToPx(context, 76f);
        // A hidden popup with an Activity context is shown, anchored to its toolBar at the top end
        // and offset down by ResourceUtils.dpToPx(context, 76f). Otherwise items update only if the
        // popup is already showing.
        if (context instanceof Activity && !this.isShowing()) {
            containerActivity = (Activity) context;
            // 重置显示状态，使弹窗可再次显示
            try {
                Field field = PopupWindow.class.getDeclaredField("mIsShowing");
                field.setAccessible(true);
                field.set(this, false);
            } catch (NoSuchFieldException e) {
                // If the field is missing the trace is printed and showAtLocation is still
                // attempted.
                e.printStackTrace();
            } catch (IllegalAccessException ignored) {
            }
            this.showAtLocation((View) containerActivity.findViewById(R.id.toolBar),
                    Gravity.TOP | Gravity.END, 0, yOffset);
        }
        ListView listView = (ListView) this.getContentView().findViewById(R.id.listView);
        // After showAtLocation above the popup is showing, so the new items apply at once; a
        // hidden popup with a non-Activity context keeps its old items.
        if (this.isShowing() && listView != null) {
            MenuAdapter adapter = (MenuAdapter) listView.getAdapter();
            if (adapter != null) {
                // notifyDataSetChanged after setItems makes the ListView redraw its rows.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
