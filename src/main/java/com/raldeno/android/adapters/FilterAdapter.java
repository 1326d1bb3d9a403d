/*
 * Shows a list of filter values as rows, each with its text in a bold typeface and, when selected,
 * the value's own color and a selected icon; unselected rows get dark grey text and a hidden icon.
 * Tapping a row clears the selected flag on every value, marks the tapped one, informs the
 * optional FilterValueChanged listener and calls notifyDataSetChanged, so all rows redraw from
 * those flags. Selection lives in the FilterValue objects themselves, which belong to the caller's
 * list. The icon id comes from setSelectedImage and holds 0 until that is called.
 */
package com.raldeno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.FilterValue;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    /**
     * Kept as passed in, so selection changes made on tap are written into the caller's
     * FilterValue objects.
     */
    List<FilterValue> values;
    Context mContext;
    private FilterValueChanged filterValueChanged;
    /**
     * Drawable resource shown on the selected row; 0 until setSelectedImage sets it.
     */
    private int iconSelectedId;

    public FilterValueChanged getFilterValueChanged() {
        return filterValueChanged;
    }

    public void setFilterValueChanged(FilterValueChanged filterValueChanged) {
        this.filterValueChanged = filterValueChanged;
    }

    public FilterAdapter(List<FilterValue> values, Context mContext) {
        this.values = values;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolderFilterValue holder;

        // Inflate and look up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            holder = new ViewHolderFilterValue();
            view = LayoutInflater.from(mContext).inflate(R.layout.row_filter, null);

            holder.value = (TextView) view.findViewById(R.id.filter_tw_value);
            holder.selected = (ImageView) view.findViewById(R.id.filter_iw_selected);
            holder.rowHolder = (RelativeLayout) view.findViewById(R.id.filter_rl_rowHolder);
            holder.spacer = (RelativeLayout) view.findViewById(R.id.filter_rl_spacer);

            view.setTag(holder);
        } else {
            holder = (ViewHolderFilterValue) view.getTag();
        }

        holder.value.setText(values.get(position).getText());

        // A new helper is made for each bound row and closed right after the typeface is applied.
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNBold(holder.value);
        typefaceHelper.close();

        if(values.get(position).isSelected()){
            holder.value.setTextColor(values.get(position).getHexColor());
            holder.selected.setImageResource(iconSelectedId);
            holder.selected.setVisibility(View.VISIBLE);

        }else{
            holder.value.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
            holder.selected.setVisibility(View.INVISIBLE);
        }


        // The listener is set again on every bind so that a recycled row captures its current
        // position, not the one it was first built for.
        holder.rowHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing all flags first keeps a single selection: with A selected, tapping C
                // leaves only C selected.
                for (FilterValue value : values) {
                    value.setSelected(false);
                }
                values.get(position).setSelected(true);

                if(filterValueChanged != null){
                    filterValueChanged.newFilterSelected(values.get(position), position);
                }

                notifyDataSetChanged();
            }
        });

        // Only the first row shows the spacer; others hide it because rows are recycled between
        // positions.
        if(position == 0){
            holder.spacer.setVisibility(View.VISIBLE);
        }else{
            holder.spacer.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setSelectedImage(int resourceId){
        this.iconSelectedId = resourceId;
    }

    private class ViewHolderFilterValue {
        private TextView value;
        private ImageView selected;

        private RelativeLayout rowHolder;
        private RelativeLayout spacer;
    }

    public interface FilterValueChanged{
        public void newFilterSelected(FilterValue newValue, int position);
    }
}
