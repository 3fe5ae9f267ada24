/*
 * Supplies the rows of the category list, each showing the name and icon at the same position of
 * two parallel arrays. Rows are inflated from categorylist_item, or reused when the list passes
 * one back.
 */
package velnotor.app.velnotor_game.db;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import crossword.app.crossword_game.R;

// The categories, each a row of layout categorylist_item with its icon and name.
public class CategoryListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;

    public CategoryListAdapter(Activity context, String[] itemname, Integer[] imgid) {
        // The list's count comes from itemname, so imgid needs at least as many entries.
        super(context, R.layout.categorylist_item, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view != null ? view
                : context.getLayoutInflater().inflate(R.layout.categorylist_item, parent, false);
        ((TextView) rowView.findViewById(R.id.item)).setText(itemname[position]);
        ((ImageView) rowView.findViewById(R.id.icon)).setImageResource(imgid[position]);
        return rowView;
    }
}
