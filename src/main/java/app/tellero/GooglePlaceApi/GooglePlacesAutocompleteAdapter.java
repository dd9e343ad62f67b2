/*
 * Supplies address suggestions to an AutoCompleteTextView through a Filter. performFiltering runs
 * on the filter's worker thread and blocks on AutocompleteText; publishResults swaps the list and
 * tells the view to redraw or drop its rows.
 */
package app.tellero.GooglePlaceApi;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Address suggestions for an AutoCompleteTextView. They come from AutocompleteText on the
 * filter's background thread and are stored on the UI thread in publishResults; getCount and
 * getItem read the list stored last.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
    /**
     * Starts empty, so getCount is 0 until the first filter publishes.
     */
    private ArrayList resultList = new ArrayList();

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        // Rows come from resultList, not the ArrayAdapter's own storage, which stays empty.
        return String.valueOf(resultList.get(position));
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so no request is made.
                if (constraint != null) {
                    ArrayList suggestions = AutocompleteText.autocomplete(constraint.toString());
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) {
                    // A non-null constraint always carries a list, possibly empty, so resultList
                    // never becomes null; a null constraint keeps the old list.
                    resultList = (ArrayList) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // With no suggestions the view is told its data is invalid, which closes the
                    // dropdown.
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
