// Stand-in for the phone's contacts: a ContentProvider for authority com.android.contacts,
// registered through Robolectric, that serves the contacts and data rows inserted into it:
// contacts (_id, display_name) and data (contact_id, display_name, mimetype, data1 = number,
// data2 = type). A query takes a selection of the form column=value and sorts by the first
// column its sort order names.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";

    private static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();
    static {
        COLUMNS.put("contacts", new String[] { "_id", "display_name" });
        COLUMNS.put("data", new String[] { "_id", "contact_id", "display_name", "mimetype", "data1", "data2" });
    }

    private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

    @Override
    public boolean onCreate() {
        for (String table : COLUMNS.keySet()) {
            tables.put(table, new ArrayList<ContentValues>());
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = tables.get(uri.getLastPathSegment());
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_id")) {
            row.put("_id", rows.size() + 1);
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS.get(uri.getLastPathSegment());
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ContentValues row : tables.get(uri.getLastPathSegment())) {
            String[] condition = selection == null ? null : selection.split("=", 2);
            // Only the selection string is matched; selectionArgs are ignored, so a "?" is
            // compared literally. The platform contacts provider binds selectionArgs into its SQL
            // selection instead.
            if (condition == null || condition[1].trim().equals(row.getAsString(condition[0].trim()))) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            final String key = sortOrder.trim().split(" ")[0];
            rows.sort(Comparator.comparing((ContentValues row) -> String.valueOf(row.getAsString(key))));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned, unlike the platform contacts provider, which
        // updates matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned, unlike the platform provider, which removes
        // matching rows.
        return 0;
    }
}
