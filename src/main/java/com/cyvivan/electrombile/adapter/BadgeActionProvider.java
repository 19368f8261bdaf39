/*
 * Supplies a custom action view for a menu item from a layout holding an icon, a title and a badge
 * dot, and passes clicks on the whole view to an ActionListener. The icon id and badge flag live
 * in fields, so onCreateActionView applies any values set earlier, and later setter calls change
 * the views directly.
 */
package com.cyvivan.electrombile.adapter;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivan.electrombile.listener.ActionListener;
import com.xunce.electrombile.R;

/**
 * Menu action view with an optional icon, a title and a badge. Setters may run before or after
 * onCreateActionView() builds the view.
 */
public class BadgeActionProvider extends ActionProvider {
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private View badgeView;
    /**
     * -1 means no icon, and onCreateActionView then hides the icon view.
     */
    private int iconResId = -1;
    /**
     * The badge shows by default until setBadgeVisible(false) is called.
     */
    private boolean badgeVisible = true;


    public BadgeActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {

        View view = LayoutInflater.from(context).inflate(R.layout.custom_menu_layout, null);
        iconView = (ImageView) view.findViewById(R.id.iconImg);
        titleView = (TextView) view.findViewById(com.karumi.dexter.R.id.title);
        badgeView = view.findViewById(R.id.badge);

        // Any id other than -1 is shown here, while setIconResource only touches an existing view
        // for ids above 0.
        if (iconResId != -1) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the item's layout does not shift
        // as it toggles.
        badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.INVISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the view is built still
                // gets the click.
                if (listener != null) {
                    listener.onDone();
                }
            }
        });

        return view;
    }


    public void setIconResource(int iconResId) {
        this.iconResId = iconResId;
        // Before onCreateActionView() runs, the id is only stored.
        if (iconView != null && iconResId > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }
    }

    private ActionListener listener;
    public void setOnBadgeClickListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setBadgeVisible(boolean visible) {
        this.badgeVisible = visible;
        // Before onCreateActionView runs there is no view, and the flag is only stored.
        if (badgeView != null) {
            badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }




}
