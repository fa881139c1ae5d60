/*
 * Shows saved playlists in a ListView and lets the user delete one through two bottom dialogs.
 * getView inflates row_playlist_fragment, caches its views in a PlaylistViewHolder stored as the
 * row tag, and writes the playlist name (held in the SongData album field) and its song count.
 * Tapping the row's menu icon shows the dialog_playlist_delete sheet. Its delete entry, wired in
 * showDeleteDialog, closes that sheet and opens dialog_delete, whose buttons are wired in
 * bindDeleteDialog. Confirming removes the playlist from PlaylistDatabase by name, drops it from
 * the list, refreshes the view and shows a toast.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.dialog.BaseBottomDialog;
import com.music.player.freemusic.mp3musicdownload.dialog.BottomDialogBuilder;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.util.PlaylistDatabase;
import com.music.player.freemusic.mp3musicdownload.util.ToastHelper;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<SongData> {
    /**
     * deleteDialog and playlistDialog hold the first and second sheets so that their own button
     * handlers can dismiss them.
     */
    BaseBottomDialog deleteDialog;
    /**
     * Scratch reference reassigned on every getView call; it only points at the holder of the row
     * currently being bound.
     */
    PlaylistViewHolder holder;
    Context context;
    PlaylistDatabase database;
    LayoutInflater inflater;
    private BaseBottomDialog playlistDialog;
    FragmentManager fragmentManager;
    ArrayList<SongData> songs;

    private class PlaylistViewHolder {
        TextView countText;
        TextView nameText;
        ImageView menuImage;

        private PlaylistViewHolder() {
        }
    }

    public PlaylistAdapter(Context context, int textViewResourceId, ArrayList<SongData> playlists,FragmentManager fragmentManager) {
        super(context, textViewResourceId, playlists);
        this.songs = playlists;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.database = new PlaylistDatabase(context);
        this.fragmentManager=fragmentManager;
    }

    private void showDeleteDialog(View view, int position,SongData song) {
        ((TextView) view.findViewById(R.id.delete_song_file)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first sheet is dismissed before the confirmation sheet is created, so only
                // one sheet is on screen at a time.
                PlaylistAdapter.this.deleteDialog.dismiss();

                PlaylistAdapter playlistAdapter = PlaylistAdapter.this;
                playlistAdapter.playlistDialog = BottomDialogBuilder.create(playlistAdapter.fragmentManager).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    public void bindView(View v) {
                        // position and song are the values captured when the row's menu was
                        // tapped, carried through to the delete handler.
                        PlaylistAdapter.this.bindDeleteDialog(v,position,song);
                    }
                }).setLayoutRes(R.layout.dialog_delete).setDimAmount(0.5f).setTag("BottomDialog").show();
            }
        });
    }

    private void bindDeleteDialog(View view,int position,SongData song) {
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        ((Button) view.findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens its own database handle just for this delete and closes it before the list
                // is touched.
                PlaylistDatabase db = new PlaylistDatabase(PlaylistAdapter.this.context);
                db.open();
                // The playlist is deleted by name, the same getAlbum value the row displays.
                db.deletePlaylist(song.getAlbum());
                db.close();
                // Removing by the captured position and then calling notifyDataSetChanged redraws
                // the list. Rows bound afterwards get new menu listeners, so their captured
                // positions follow the shift.
                PlaylistAdapter.this.songs.remove(position);
                PlaylistAdapter.this.notifyDataSetChanged();
                PlaylistAdapter.this.playlistDialog.dismiss();
                ToastHelper.showToast(context,"Deleted");
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the confirmation sheet; nothing is deleted.
                PlaylistAdapter.this.playlistDialog.dismiss();
            }
        });
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // views are cached in the tag. Otherwise the cached holder is reused, which avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_playlist_fragment, parent, false);
            this.holder = new PlaylistViewHolder();
            this.holder.nameText =  convertView.findViewById(R.id.txt_ply_name);
            this.holder.countText =  convertView.findViewById(R.id.txt_ply_no_song);
            this.holder.menuImage =  convertView.findViewById(R.id.menu_image);
            convertView.setTag(this.holder);
        } else {
            this.holder = (PlaylistViewHolder) convertView.getTag();
        }
        final SongData song = songs.get(position);
        Log.e("playlistadapte",song.getAlbum());
        Log.e("bnmjkkdfolkjuhh", songs.get(position).getNumofSong());
        holder.countText.setText(song.getNumofSong() + " songs");
        holder.nameText.setText(song.getAlbum());
        // The listener is replaced each time the row is bound, so a recycled row never keeps the
        // position or song of the item it showed before.
        this.holder.menuImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final int i=position;

                PlaylistAdapter playlistAdapter = PlaylistAdapter.this;
                playlistAdapter.deleteDialog = BottomDialogBuilder.create(playlistAdapter.fragmentManager).setViewListener(new BottomDialogBuilder.BindViewCallback() {
                    public void bindView(View v) {
                        PlaylistAdapter.this.showDeleteDialog(v,i,song);
                    }
                }).setLayoutRes(R.layout.dialog_playlist_delete).setDimAmount(0.5f).setTag("BottomDialog").show();
            }
        });
        return convertView;
    }
}
