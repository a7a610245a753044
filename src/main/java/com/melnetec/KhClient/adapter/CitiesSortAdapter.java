/*
 * Lists city or area entries in a ListView, with a letter header above the first row of each
 * initial, and maps between rows and initials for a SectionIndexer caller. A section is the
 * uppercased first character of a trimmed Name, held as an int. getView compares
 * getSectionForPosition with getPositionForSection and shows the header only where they agree.
 * updateListView swaps in a new list and redraws.
 */
package com.melnetec.KhClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.model.Response.RspProCityAreas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CitiesSortAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    /**
     * Holds the caller's list itself, not a copy, and is never null: both the constructor and
     * updateListView put an empty list in place of null.
     */
    private List<RspProCityAreas.RspProCityArea> mList;

    LayoutInflater mInflater;

    public CitiesSortAdapter(Context mContext, List<RspProCityAreas.RspProCityArea> list) {
        this.mContext = mContext;
        if (null == list) {
            this.mList = new ArrayList<>();
        } else {
            this.mList = list;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final RspProCityAreas.RspProCityArea mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
            viewHolder.country_sortName = view.findViewById(R.id.city_catalog);
            viewHolder.country_name = view.findViewById(R.id.country_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int section = getSectionForPosition(position);
        // Example with Aceh, Ambon, Bali: row 1 has section 65 ('A'), whose first row is 0, so its
        // header is hidden; row 2 has 66, first seen at row 2, so 'B' shows. Headers fall at group
        // starts only when rows with the same letter are adjacent.
        if (position == getPositionForSection(section)) {
            viewHolder.country_sortName.setVisibility(View.VISIBLE);
            // The header shows the first character as written, not uppercased, though the match
            // above is done on the uppercased form.
            viewHolder.country_sortName.setText(mContent.Name.trim().substring(0, 1));
        } else {
            viewHolder.country_sortName.setVisibility(View.GONE);
        }
        viewHolder.country_name.setText(mContent.Name);
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // '*' always maps to the top row. Every Name needs a non-space character, or substring and
        // charAt throw.
        if (section != '*') {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mList.get(i).Name.trim().substring(0, 1);
                char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        // No row starts with the given letter.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as an int, e.g. 'K' gives 75, trimmed and uppercased as
        // getPositionForSection reads it.
        return mList.get(position).Name.trim().toUpperCase(Locale.CHINESE).charAt(0);
    }

    public void updateListView(List<RspProCityAreas.RspProCityArea> list) {
        if (null == list) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView country_sortName;
        public TextView country_name;
    }
}
