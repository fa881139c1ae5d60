/*
 * Groups song actions started from the UI: a bottom-sheet playlist picker, a song-details dialog,
 * setting a ringtone, creating a playlist, adding a folder to a playlist, and sharing a file. The
 * picker builds one row per playlist plus a create row. Tapping a row either adds the song, album,
 * artist or folder by type, or opens the create dialog. Creating a playlist hands its name back
 * through AppState.newPlaylistName and the static callback, which the constructor replaces. Static
 * fields hold the picker's playlist list and the open bottom sheet between calls.
 */
package com.music.player.freemusic.mp3musicdownload.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.dialog.BaseBottomDialog;
import com.music.player.freemusic.mp3musicdownload.dialog.BottomDialogBuilder;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SongActions {

    /**
     * Filled by showPlaylistPicker and read later, when the bottom sheet binds its view.
     */
    public static ArrayList<SongData> songs = new ArrayList<>();
    // Runs once a playlist has been created through the create-playlist dialog
    public static SongActions.PlaylistCallback callback;
    /**
     * Kept so a tap on any playlist row can close the bottom sheet that created it.
     */
    public static BaseBottomDialog dialogCallback;

    /**
     * Instances hold no state. Constructing one only replaces the shared static callback, so the
     * latest construction wins.
     */
    public SongActions(SongActions.PlaylistCallback callback) {
        SongActions.callback = callback;
    }

    /**
     * The type value picks what a tapped row adds: 0 adds the song, 1 adds by artist, 2 adds the
     * album, and 3 adds the song's folder. Rows are added inside bindView, after the bottom
     * sheet's layout is inflated.
     */
    public static void showPlaylistPicker(Activity activity, android.support.v4.app.FragmentManager fragmentManager, SongData song, int type) {
        songs.clear();
        // clear empties the previous list before the field is pointed at a fresh list from
        // PlaylistManager.
        songs = PlaylistManager.getPlaylists(activity);
        dialogCallback = BottomDialogBuilder.create(fragmentManager)
                .setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    @Override
                    public void bindView(View v) {
                        LinearLayout lytPlaylist = (LinearLayout) v.findViewById(R.id.lyt_playlist);
                        for (int i = 0; i < songs.size(); i++) {
                            // Each playlist's display name is read from its entry's album field.
                            addPlaylistItem(activity, lytPlaylist, songs.get(i).getAlbum(), song, type);
                        }
                        // Always added last, so the create option sits below every existing
                        // playlist.
                        addPlaylistItem(activity, lytPlaylist, "Create new Playlist", song, type);
                    }
                })
                .setLayoutRes(R.layout.create_playlist)
                .setDimAmount(0.5f)
                .setTag("BottomDialog")
                .show();
    }


    /**
     * Fills the detail layout from the song's data, shows it as a dialog stretched to the full
     * display, and wires the close button to dismiss it.
     */
    public static void showSongDetails(final Activity context, SongData data) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AboutDialog);
        LayoutInflater inflater = LayoutInflater.from(context);

        View customView = inflater.inflate(R.layout.songdetail, null);

        TextView songTitle = (TextView) customView.findViewById(R.id.text);
        TextView albumName = (TextView) customView.findViewById(R.id.path);
        TextView artistName = (TextView) customView.findViewById(R.id.width);
        TextView duration = (TextView) customView.findViewById(R.id.height);
        TextView size = (TextView) customView.findViewById(R.id.mimetype);
        TextView path = (TextView) customView.findViewById(R.id.date);
        LinearLayout dialog_layout = (LinearLayout) customView.findViewById(R.id.dialog_layout);
        CircleImageView songImage = (CircleImageView) customView.findViewById(R.id.song_image);
        try {
            final String albumArtUri = "content://media/external/audio/albumart/" + data.getAlbumId();
            // Glide is skipped for a finishing activity, and any exception from loading is
            // swallowed, so the rest of the dialog still shows.
            if (!context.isFinishing()) {
                Glide
                        .with(context)
                        .load(albumArtUri)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.disk_player))
                        .into(songImage);
            }
        } catch (Exception e) {

        }

        ImageView btnClose = (ImageView) customView.findViewById(R.id.btn_close);
        // The "" prefix turns a null field into the text "null" instead of failing.
        songTitle.setText("" + data.getTitle());
        albumName.setText("" + data.getAlbum());
        artistName.setText("" + data.getArtist());
        duration.setText(TimeFormatter.formatDuration(data.getDuration())+" min");
        // The size line is set only when the file exists; otherwise it keeps the layout's default
        // text.
        File file = new File(data.getPath());
        if (file.exists()) {
            // Worked example: 3,670,016 bytes is 3584 KB, which is at least 1024, so it shows "3.5
            // MB". 512,000 bytes is 500 KB and shows " 500 KB". The "##.##" pattern keeps at most
            // two decimals and drops trailing zeros.
            double bytes = file.length();
            double kilobytes = (bytes / 1024);
            if (kilobytes >= 1024){
                double megabytes = (kilobytes / 1024);
                DecimalFormat df = new DecimalFormat("##.##");
                size.setText("" + df.format(megabytes) +" MB");
            }
            else {
                DecimalFormat df = new DecimalFormat("##.##");
                size.setText(" " + df.format(kilobytes) +" KB");
            }
        }
        path.setText("" + data.getPath());

        alert.setView(customView);
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Width and height are set after show, copying the current attributes first so only the
        // size changes; the 1.0 factor uses the whole display.
        alertDialog.getWindow().setBackgroundDrawable(null);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = (int) (width * 1.0f);
        lp.height = (int) (height * 1.0f);
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing if the write-settings permission is missing or the path is not a regular file.
     * An existing MediaStore row for the path is updated in place; otherwise a new row is
     * inserted. The resulting URI becomes the default ringtone.
     */
    public static void setAsRingtone(Context context, SongData song) {
        if (!canWriteSettings(context)) {
            return;
        }
        File sourceFile = new File(song.getPath());
        if (!sourceFile.isFile()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        Uri uri = null;
        String _id = getAudioIdByPath(context, sourceFile.getAbsolutePath());
        if (_id == null) {
            // insert returns the new row's URI, which is then passed to RingtoneManager.
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath()), values);
        } else {
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[]{_id});
            uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", _id));
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        ToastHelper.showToast(context, "Set Ringtone");
    }

    /**
     * On API 23 and above without permission, it opens the system screen for this package and
     * returns false, so the caller stops; the action must be retried after the user grants it.
     * Below API 23, it always returns true.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(android.net.Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e){

                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Always returns null. The new name is passed on through AppState.newPlaylistName and
     * callback.onComplete().
     */
    public static String showCreatePlaylistDialog(final Activity activity) {
        // The database is opened only when Save is tapped, and closed on both the duplicate and
        // the insert branch.
        final PlaylistDatabase db = new PlaylistDatabase(activity);
        AlertDialog.Builder alertDialog;

        // On API 23 and above, the builder gets the Alert_Dialog theme through a wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.Alert_Dialog);
            alertDialog = new AlertDialog.Builder(ctw);
        } else {
            alertDialog = new AlertDialog.Builder(activity);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_layout, null);
        final EditText edit = (EditText) dialogView.findViewById(R.id.edt_playlist_name);
        Button cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
        Button openDialog = (Button) dialogView.findViewById(R.id.btn_save);
        alertDialog.setView(dialogView);
        final String[] value = new String[1];
        final AlertDialog dialog = alertDialog.create();
        // A transparent window background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        openDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String listName = edit.getText().toString();
                // matches("") is true only for an empty string, so a name of only spaces passes
                // this check.
                if (listName.matches("")) {
                    edit.setError("Enter Playlylist name");
                    // Keep the dialog open so the error stays visible
                    return;
                } else {
                    db.open();
                    Cursor cursor = db.findPlaylistByName(listName);
                    // For a duplicate name, nothing is inserted and the callback is not run, but
                    // the dialog is still dismissed below.
                    if (cursor.getCount() > 0) {
                        Toast.makeText(activity, "Already created", Toast.LENGTH_LONG).show();
                        cursor.close();
                        db.close();
                    } else {
                        cursor.close();
                        db.insertPlaylist(listName);
                        db.close();
                        // This must be set before onComplete, because the callback reads the name
                        // from AppState.newPlaylistName.
                        AppState.newPlaylistName = listName;
                        // callback must already have been set through the constructor, because
                        // this line runs whenever a new name is saved.
                        callback.onComplete();
                    }
                }
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        return value[0];
    }

    /**
     * Returns the _ID, as a string, of the first MediaStore audio row whose DATA equals path. It
     * returns null for a null path, for no match, or when the query throws, in which case the
     * exception is only printed.
     */
    public static String getAudioIdByPath(Context context, String path) {
        String _id = null;
        if (path != null) {
            try {
                String[] columns = {MediaStore.MediaColumns._ID};
                String selection = MediaStore.MediaColumns.DATA + " = ?";
                String[] args = {path};
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    _id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return _id;
    }


    /**
     * Inflates one playlist row into parent. A tap closes the bottom sheet and, using the shown
     * text, either starts playlist creation or adds to the tapped playlist by type.
     */
    private static void addPlaylistItem(final Activity activity, LinearLayout parent, final String playlistName, final SongData song, final int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.item_playlist_name, parent, false);

        ((TextView) itemView.findViewById(R.id.txt_playlist_name)).setText(playlistName + "");
        final TextView nameView=  itemView.findViewById(R.id.txt_playlist_name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogCallback!=null)
                dialogCallback.dismiss();
                // The playlist name comes from the row's visible text, so it matches the name
                // passed in when the row was built.
                String playlist=nameView.getText().toString();
                if (playlist.equalsIgnoreCase("Create new Playlist")){
                    // The callback is installed right after the dialog is shown. It is still in
                    // place before Save can be tapped, because that click runs later on the UI
                    // thread.
                    showCreatePlaylistDialog(activity);
                    PlaylistCallback addToNewPlaylist=new PlaylistCallback() {
                        @Override
                        public void onComplete() {
                            if (type == 0) {
                                // The song path passes the composer field as its second argument;
                                // the artist path at type 1 passes the album field, as in the
                                // branch below.
                                PlaylistManager.addSongToPlaylist(activity, song.getComposer(), AppState.newPlaylistName, song);
                            } else if (type == 2) {
                                PlaylistManager.addAlbumToPlaylist(activity, song.getAlbum(), AppState.newPlaylistName);
                            } else if (type == 1) {
                                PlaylistManager.addArtistToPlaylist(activity,song.getAlbum(), AppState.newPlaylistName);
                            } else if (type==3){
                                // For type 3, the song's path is passed as the folder path that
                                // addSongsToPlaylist filters on.
                                addSongsToPlaylist(activity, song.getPath(), AppState.newPlaylistName);
                            }
                        }
                    };
                    new SongActions(addToNewPlaylist);
                }
                else {
                    // Any type other than 0 to 3 does nothing for an existing playlist.
                    if (type == 0) {
                        PlaylistManager.addSongToPlaylist(activity, song.getComposer(), playlist, song);
                    } else if (type == 2) {
                        PlaylistManager.addAlbumToPlaylist(activity, song.getAlbum(), playlist);
                    } else if (type == 1) {
                        PlaylistManager.addArtistToPlaylist(activity, song.getAlbum(), playlist);
                    } else if (type==3){
                        addSongsToPlaylist(activity, song.getPath(), playlist);
                    }
                }

            }
        });
        parent.addView(itemView);
    }


    /**
     * Copies each row of the folder at path name into playlist and skips paths already present.
     * Rows are looked up by the folder's last segment and kept only if their file lies in that
     * folder. Columns are read by position 0 to 8, and column 7 must parse as a long.
     */
    public static void addSongsToPlaylist(Context context, String name, String playlist) {
        PlaylistDatabase db = new PlaylistDatabase(context);
        // The database stays open for the whole loop and is closed at the end.
        db.open();

        ArrayList<SongData> dataList = new ArrayList<>();
        // For example, name "/sdcard/Music/Rock" queries by "Rock". A row at
        // "/sdcard/Old/Rock/b.mp3" is then skipped, because its parent differs from name.
        Cursor folderCursor = db.getFolderSongs(new File(name).getName());
        if (folderCursor.moveToFirst() && folderCursor.getCount() > 0) {
            int num = 0;
            do {
                if (!name.equals(new File(folderCursor.getString(6)).getParent())) {
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    continue;
                }
                SongData songData = new SongData();
                songData.setTitle(folderCursor.getString(1));
                songData.setArtist(folderCursor.getString(3));
                songData.setAlbum(folderCursor.getString(4));
                songData.setAlbumId(Long.parseLong(folderCursor.getString(7)));
                songData.setPath(folderCursor.getString(6));
                // Duplicates are detected per playlist by file path, so the same file can sit in
                // several playlists.
                Cursor cursor = db.findPlaylistSong(songData.getPath(), playlist);
                if (cursor.getCount() > 0) {
                    num = 0;
                    cursor.close();
                } else {
                    db.insertPlaylistSong(folderCursor.getString(0), folderCursor.getString(1), folderCursor.getString(2), folderCursor.getString(3),folderCursor.getString(4), playlist, folderCursor.getString(6), folderCursor.getString(7), folderCursor.getString(8));
                    // num holds only the outcome of the most recent row that passed the folder
                    // check; this picks the toast below.
                    num = 1;
                    cursor.close();
                }
                dataList.add(songData);
            } while (folderCursor.moveToNext());
            // If rows pass in the order new then duplicate, num ends at 0 and "already Inserted"
            // shows. If no row passes the check, num also stays 0.
            if (num == 0) {
                Toast.makeText(context, "already Inserted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, new File(name).getName() + " added into " + playlist, Toast.LENGTH_LONG).show();
            }
        }
        // Closed on every path, including when the cursor is empty.
        folderCursor.close();
        db.close();
    }


    /**
     * Implemented at the create-playlist call site, and run after a new playlist name has been
     * saved.
     */
    public interface PlaylistCallback {
        void onComplete();
    }

    /**
     * The FileProvider authority must match the provider declared for the app; a file outside its
     * configured paths makes getUriForFile throw. The chooser lets the user pick the receiving
     * app.
     */
    public static void shareAudio(Context context, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.music.player.freemusic.mp3musicdownload.provider", new File(path)));
        share.putExtra(Intent.EXTRA_TEXT, "Download  From PlayStore " + " " +
                "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        context.startActivity(Intent.createChooser(share, "Share Audio Clip"));
    }
}
