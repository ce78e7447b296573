// Stand-in for the phone's media store, the system provider behind authority "media" (android.provider.MediaStore):
// the image and video tables of the external and internal volumes (content://media/<volume>/images/media and
// .../video/media), over the files the test or the start made. It answers the app's queries (PhoneImageBean,
// VideoBean, ImageUtils.getLatestImage: projection, selection and sort order go to SQLite as they are) and takes
// inserts with the "_data" column (camera/ImageManager.addImage), filling the folder name and the time added.
// The tests and the start register it for authority "media" (Robolectric.setupContentProvider).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
			+ "title TEXT, mime_type TEXT, bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER, "
			+ "orientation INTEGER, latitude REAL, longitude REAL";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String volume : new String[] { "external", "internal" }) {
			for (String kind : new String[] { "images", "video" }) {
				db.execSQL("CREATE TABLE " + volume + "_" + kind + " (" + COLUMNS + ")");
			}
		}
		return true;
	}

	/** content://media/<volume>/<images|video>/media[/<id>] → its table. */
	private static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		if (s.size() < 3 || !s.get(2).equals("media") || !(s.get(0).equals("external") || s.get(0).equals("internal"))
				|| !(s.get(1).equals("images") || s.get(1).equals("video"))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return s.get(0) + "_" + s.get(1);
	}

	private static String withId(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String id = "_id=" + Long.parseLong(uri.getLastPathSegment());
		return selection == null ? id : id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		String data = v.getAsString("_data");
		if (data != null) {
			File file = new File(data);
			if (!v.containsKey("_display_name")) {
				v.put("_display_name", file.getName());
			}
			if (file.getParentFile() != null) {
				v.put("bucket_display_name", file.getParentFile().getName());
			}
		}
		if (!v.containsKey("date_added")) {
			v.put("date_added", System.currentTimeMillis() / 1000);
		}
		long id = db.insert(table(uri), null, v);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, withId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), withId(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return table(uri).endsWith("images") ? "image/*" : "video/*";
	}
}
