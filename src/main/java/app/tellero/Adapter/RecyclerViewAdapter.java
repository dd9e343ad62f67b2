/*
 * Shows a filterable list of ServiceModel names in a RecyclerView, highlights checked items and
 * reports a tapped item's id to a registered listener. data holds every item and filteredData the
 * ones shown. Both start as the same list, getFilter replaces filteredData with the items whose
 * name contains the query, and all binding and counting read filteredData. As a SectionIndexer it
 * offers a fixed A to Z plus "#" index and maps each index letter to the first shown position of a
 * name with that initial, so getSections must run before getPositionForSection.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Model.ServiceModel;
import app.tellero.R;
import app.tellero.Utils.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> implements SectionIndexer, Filterable {

    private ArrayList<Integer> mSectionPositions;
    /**
     * The full list; the adapter never modifies it, and every filter pass reads from it.
     */
    private ArrayList<ServiceModel> data;
    /**
     * The shown list; it is the same reference as data until a non-empty query is published.
     */
    private ArrayList<ServiceModel> filteredData;
    private Context mContext;
    /**
     * Maps an index into the letters returned by getSections to an index into mSectionPositions;
     * it is replaced each time getSections runs.
     */
    private HashMap<Integer, Integer> sectionsTranslator = new HashMap<Integer, Integer>();

    public RecyclerViewAdapter() {
    }

    public RecyclerViewAdapter(ArrayList<ServiceModel> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
        filteredData = data;
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView child_name_servicedetails;
        LinearLayout mainlayout_servicedetails;

        ViewHolder(View customView) {
            super(customView);
            child_name_servicedetails = (TextView) customView.findViewById(R.id.child_name_servicedetails);
            mainlayout_servicedetails = (LinearLayout) customView.findViewById(R.id.mainlayout_servicedetails);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View custom_child = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_servicedetails, parent, false);
        return new ViewHolder(custom_child);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.child_name_servicedetails.setText(filteredData.get(position).getName());
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // previous item's highlight. Checked items get a blue background with white text; the
        // others get white with black.
        if (filteredData.get(position).ischecked()) {
            holder.mainlayout_servicedetails.setBackground(mContext.getResources().getDrawable(R.drawable.blue_bg_grey_radius));
            holder.child_name_servicedetails.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.mainlayout_servicedetails.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_grey_radius));
            holder.child_name_servicedetails.setTextColor(Color.parseColor("#000000"));
        }

        holder.mainlayout_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind, and notifyDataSetChanged after a filter
                // publish rebinds rows, so it indexes the current filteredData. clickListener must
                // be set through setOnItemClickListener before any tap, or this call throws
                // NullPointerException.
                clickListener.onItemClick(filteredData.get(position).getId());
            }
        });
    }

    @Override
    public Object[] getSections() {
        // Collects the upper-cased first letters of the shown (filtered) data in order of first
        // appearance, with the index where each letter first occurs.
        List<String> sections = new ArrayList<>(27);
        final ArrayList<String> indexLetters = new ArrayList<String>();
        mSectionPositions = new ArrayList<Integer>();
        for (int i = 0, size = filteredData.size(); i < size; i++) {
            // Every name must be non-empty, since charAt(0) throws on an empty string. Names
            // "Apple", "Avocado" and "bread" give sections A and B, with first positions 0 and 2.
            String section = String.valueOf(filteredData.get(i).getName().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                mSectionPositions.add(i);
            }
        }
        // The returned index is always the same 27 entries, A to Z then "#", whatever the data
        // holds.
        for (int i = 0; i < 27; i++)
            indexLetters.add(String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i)));
        sectionsTranslator = Helpers.Companion.sectionsHelper(sections, indexLetters);
        return indexLetters.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Valid only after getSections has run; a section with no mapping unboxes null and throws.
        // Positions refer to filteredData, the list shown.
        return mSectionPositions.get(sectionsTranslator.get(sectionIndex));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Static, so one listener is shared by all instances and the last call to
     * setOnItemClickListener wins.
     */
    private static RecyclerViewAdapter.ClickListener clickListener;

    public void setOnItemClickListener(RecyclerViewAdapter.ClickListener clickListener) {
        RecyclerViewAdapter.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the worker thread; filteredData is assigned in publishResults.
                ArrayList<ServiceModel> filtered;
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself rather than a copy, so
                    // filteredData and data become the same reference again.
                    filtered = data;
                } else {
                    //finding new arraylist
                    filtered = new ArrayList<>();

                    // Matches a substring in any case, so a query of "oil" keeps "Boiler";
                    // lowercasing uses the default locale.
                    for (ServiceModel model : data) {
                        //performing case insensitive search
                        if (model.getName().toLowerCase().contains(charString.toLowerCase()))
                            filtered.add(model);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                filterResults.count = filtered.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Assigned only here, on the main thread, before notifying so the RecyclerView
                // reads the final result.
                filteredData = (ArrayList<ServiceModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public interface ClickListener {
        /**
         * Receives the item's id string from getId.
         */
        void onItemClick(String id);
    }
}
