/*
 * Binds a list of ListOption entries to rows inflated from cell_text_list for an AdapterView.
 * getView fills each row with the option's title, an optional count badge and an optional icon,
 * and reuses recycled rows. An adapter-wide flag shrinks every title.
 */
package io.braneren.toctoc.com.models;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.braneren.toctoc.com.R;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListOption> options;
    /**
     * Set only by the three-argument constructor; when true each row's title becomes 14sp in the
     * default typeface.
     */
    private boolean smallFont = false;

    public OptionAdapter(Context context, ArrayList<ListOption> options) {
        this.context = context;
        this.options = options;
    }

    public OptionAdapter(Context context, ArrayList<ListOption> options, boolean smallFont) {
        this.context = context;
        this.options = options;
        this.smallFont = smallFont;
    }

    public int getCount() {
        return this.options.size();
    }

    public ListOption getItem(int position) {
        return this.options.get(position);
    }

    /**
     * The row id is the option's own id widened to long, not its position.
     */
    public long getItemId(int position) {
        return this.options.get(position).id;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Inflate only when no recycled row is offered; attachToRoot false leaves adding the row
        // to the list itself.
        if (view == null)
            view = LayoutInflater.from(this.context).inflate(R.layout.cell_text_list, parent, false);
        ListOption listOption = getItem(position);
        View countColor = view.findViewById(R.id.count_color);
        TextView number = (TextView) view.findViewById(R.id.number);
        // Both branches set visibility because a recycled row may keep the badge state of its
        // previous option; INVISIBLE still reserves the badge's space in the layout.
        if (listOption.count == null) {
            countColor.setVisibility(View.INVISIBLE);
            number.setVisibility(View.INVISIBLE);
        } else {
            countColor.setVisibility(View.VISIBLE);
            number.setVisibility(View.VISIBLE);
            number.setText("" + listOption.count);
        }
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(listOption.title);
        if (this.smallFont) {
            textView.setTextSize(14.0F);
            textView.setTypeface(Typeface.DEFAULT);
        }
        int iconId = listOption.iconId;
        // Zero means no icon, and the image view is then cleared.
        if (iconId != 0) {
            // Clearing in the else branch matters because a recycled row could still show the
            // previous option's icon.
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(iconId);
        } else {
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(null);
        }
        return view;
    }
}
