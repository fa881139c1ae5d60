// Stand-in for the device's media store (authority "media"), which the host has not: it lists the audio
// files under one folder, read from the files themselves (see the class comment).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media store (authority "media"), which the host here doesn't have.
 * It lists the audio files under one folder, computed from the files at each query: the layout
 * Artist/Album/title.ext gives artist, album and title (a file higher up gets "&lt;unknown&gt;"),
 * and a WAV file's header gives its duration (other formats report 0). Songs, albums and artists
 * are answered with the columns the app reads, filtered by "col = ?" selections joined with AND
 * and sorted by "col ASC|DESC"; values the app inserts or updates for a file (the ringtone flag)
 * are kept for as long as the process runs.
 */
public class FolderMediaStore extends ContentProvider {

    public static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "ogg", "m4a", "flac", "aac"};
    static final String[] MEDIA_COLUMNS = {"_id", "_data", "title", "artist", "album", "album_id", "duration",
            "_size", "_display_name", "mime_type", "is_ringtone"};
    static final String[] ALBUM_COLUMNS = {"_id", "album", "artist", "album_art", "numsongs"};
    static final String[] ARTIST_COLUMNS = {"_id", "artist", "number_of_tracks"};

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4;
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : new String[]{"external", "internal"}) {
            MATCHER.addURI("media", volume + "/audio/media", MEDIA);
            MATCHER.addURI("media", volume + "/audio/media/#", MEDIA_ID);
            MATCHER.addURI("media", volume + "/audio/albums", ALBUMS);
            MATCHER.addURI("media", volume + "/audio/artists", ARTISTS);
        }
    }

    private static File root;
    private static final Map<String, ContentValues> extraValues = new HashMap<>();

    /** The folder whose audio files this store lists. */
    public static void setRoot(File folder) {
        root = folder;
        extraValues.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Every audio file under the folder, sorted by path, as rows keyed by column name. */
    public static List<Map<String, Object>> scan() {
        List<File> files = new ArrayList<>();
        collect(root, files);
        Collections.sort(files);
        List<String> albums = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            File albumDir = file.getParentFile();
            boolean nested = !albumDir.equals(root) && !albumDir.getParentFile().equals(root);
            String album = albumDir.equals(root) ? "<unknown>" : albumDir.getName();
            String artist = nested ? albumDir.getParentFile().getName() : "<unknown>";
            if (!albums.contains(album)) {
                albums.add(album);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            // The _id is the file's place in the path-sorted scan, so a file's id shifts when
            // another file is added or removed ahead of it; the device's media store keeps each
            // row's id fixed.
            row.put("_id", (long) i + 1);
            row.put("_data", file.getAbsolutePath());
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("artist", artist);
            row.put("album", album);
            row.put("album_id", (long) albums.indexOf(album) + 1);
            row.put("duration", "wav".equals(ext) ? wavDurationMs(file) : 0L);
            row.put("_size", file.length());
            row.put("_display_name", name);
            row.put("mime_type", "wav".equals(ext) ? "audio/x-wav" : "audio/" + ext);
            row.put("is_ringtone", 0);
            ContentValues extra = extraValues.get(file.getAbsolutePath());
            if (extra != null) {
                for (String key : extra.keySet()) {
                    row.put(key, extra.get(key));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collect(child, out);
            } else if (name.contains(".") && Arrays.asList(AUDIO_EXTENSIONS).contains(ext)) {
                out.add(child);
            }
        }
    }

    /** The duration a WAV file's fmt and data chunks give, in ms; 0 when the header can't be read. */
    public static long wavDurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return 0;
            }
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] chunk = new byte[8];
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = littleEndian(chunk, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = littleEndian(fmt, 8);
                    in.seek(in.getFilePointer() + size - 16);
                } else if ("data".equals(id)) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static long littleEndian(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<Map<String, Object>> rows;
        String[] columns;
        if (match == MEDIA || match == MEDIA_ID) {
            rows = scan();
            columns = MEDIA_COLUMNS;
            if (match == MEDIA_ID) {
                rows = filter(rows, "_id = ?", new String[]{uri.getLastPathSegment()});
            }
        } else if (match == ALBUMS) {
            rows = group(scan(), "album", ALBUM_COLUMNS);
            columns = ALBUM_COLUMNS;
        } else if (match == ARTISTS) {
            rows = group(scan(), "artist", ARTIST_COLUMNS);
            columns = ARTIST_COLUMNS;
        } else {
            return null;
        }
        rows = filter(rows, selection, selectionArgs);
        sort(rows, sortOrder);
        String[] shown = projection == null ? columns : projection;
        MatrixCursor cursor = new MatrixCursor(shown);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) {
                values[i] = row.get(shown[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** One row per album or artist: its first song's names and the number of its songs. */
    private static List<Map<String, Object>> group(List<Map<String, Object>> songs, String key, String[] columns) {
        Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> song : songs) {
            Map<String, Object> row = groups.get(song.get(key));
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("_id", (long) groups.size() + 1);
                row.put("album", song.get("album"));
                row.put("artist", song.get("artist"));
                row.put("album_art", null);
                row.put("numsongs", 0);
                row.put("number_of_tracks", 0);
                groups.put(song.get(key), row);
            }
            row.put("numsongs", (Integer) row.get("numsongs") + 1);
            row.put("number_of_tracks", (Integer) row.get("number_of_tracks") + 1);
        }
        return new ArrayList<>(groups.values());
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return rows;
        }
        String[] clauses = selection.split("(?i)\\s+AND\\s+");
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean all = true;
            for (int i = 0; i < clauses.length; i++) {
                Matcher m = CLAUSE.matcher(clauses[i]);
                if (!m.matches()) {
                    // Any selection that is not a column compared to "?" throws here, while the
                    // device's media store takes any SQL where clause.
                    throw new IllegalArgumentException("unsupported selection: " + selection);
                }
                Object value = row.get(m.group(1));
                all &= value != null && String.valueOf(value).equals(args[i]);
            }
            if (all) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final String column = parts[0];
        Comparator<Map<String, Object>> byColumn = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(a.get(column)).compareToIgnoreCase(String.valueOf(b.get(column)));
            }
        };
        // Values are compared as case-insensitive text even for numeric columns, so a duration of
        // 100 sorts before 9. The device's store sorts numbers by value.
        Collections.sort(rows, parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? Collections.reverseOrder(byColumn) : byColumn);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is added here: the values are only recorded against the given path, and null
        // comes back when that path is not among the scanned files. The device's media store
        // creates a new row.
        String path = values.getAsString("_data");
        store(path, values);
        for (Map<String, Object> row : scan()) {
            if (row.get("_data").equals(path)) {
                return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), (Long) row.get("_id"));
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = filter(scan(), selection, selectionArgs);
        for (Map<String, Object> row : rows) {
            store((String) row.get("_data"), values);
        }
        return rows.size();
    }

    private static void store(String path, ContentValues values) {
        ContentValues kept = new ContentValues(values);
        kept.remove("_data");
        kept.remove("_id");
        if (kept.containsKey("is_ringtone")) {
            kept.put("is_ringtone", Boolean.TRUE.equals(kept.getAsBoolean("is_ringtone")) ? 1 : 0);
        }
        ContentValues old = extraValues.get(path);
        if (old != null) {
            old.putAll(kept);
        } else {
            extraValues.put(path, kept);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is always returned, unlike the device's media store, which
        // removes the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, whereas the device's media store returns a MIME type for its
        // audio URIs.
        return null;
    }
}
