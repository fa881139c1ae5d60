/*
 * Binds one RecyclerView row per SongData, showing its getAlbum() text plus a song count and cover
 * taken from the list AlbumFragment.albumSongs holds under that text. The cover URI is built from
 * the album id of that list's first song and loaded with Glide. Row and menu taps pass the
 * holder's adapter position at tap time to the AlbumClickListener. As a SectionIndexer,
 * getSections builds first-letter sections and fills the start indices that getPositionForSection
 * reads, so getSections has to run first.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.fragment.AlbumFragment;
import com.music.player.freemusic.mp3musicdownload.object.SongData;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, Comparable {

    /**
     * First item index of each section letter, parallel to the array getSections returns; null
     * until getSections runs on more than 10 items.
     */
    private ArrayList<Integer> sectionPositions;
    private ArrayList<SongData> songs = new ArrayList<>();
    AlbumClickListener listener;
    private Activity activity;

    public AlbumAdapter(Activity activity, ArrayList<SongData> songs, AlbumClickListener listener) {
        this.activity = activity;
        // The caller's list object itself is kept, so changes made to it afterwards reach the
        // adapter only once a RecyclerView notify method is called.
        this.songs = songs;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(AlbumViewHolder holder, final int position) {

        final SongData item = songs.get(position);
        Log.d("TAG", "onBindViewHolder: "+item.getTitle());
        try {
            // An empty list for this album makes get(0) throw IndexOutOfBoundsException, which the
            // empty catch below absorbs, leaving the recycled row's previous title, count and
            // cover in place.
            final ArrayList<SongData> albumSongs = AlbumFragment.albumSongs.get(item.getAlbum());
            SongData temp = albumSongs.get(0);

            String albumArtUri = "content://media/external/audio/albumart/" + temp.getAlbumId();

            // No image load is started once the activity is finishing; otherwise the disk
            // placeholder shows until Glide delivers the art.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(albumArtUri).apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(holder.coverImage);
            }
            holder.titleText.setText(item.getAlbum());
            // A list of 3 songs shows "3 Songs"; the same suffix is used for a count of 1.
            holder.songCountText.setText(albumSongs.size() + " Songs");
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public AlbumAdapter.AlbumViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_layout, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * Declared as an inner (non-static) class so that its click handlers can reach the adapter's
     * listener field.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView menuButton, coverImage;
        public TextView songCountText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_artist_name);
            menuButton = itemView.findViewById(R.id.image_menu);
            coverImage = itemView.findViewById(R.id.albumimage);
            songCountText = itemView.findViewById(R.id.txt_no_song);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reads the row's position at tap time, which can differ
                    // from the position it was bound at, and is RecyclerView.NO_POSITION (-1)
                    // while the row is being removed or just after the data set changed.
                    listener.clickAlbum(getAdapterPosition());
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clickMenu(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Returns the index recorded for section i by the last getSections call; i indexes that call's
     * returned array.
     */
    @Override
    public int getPositionForSection(int i) {
        return sectionPositions.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    /**
     * Scans the items in order and starts a new section at each upper-cased first letter not seen
     * before. For albums "abba", "Abbey", "Blue" followed by eight starting with C, the sections
     * are A, B, C at positions 0, 2, 3. With 10 or fewer items it returns an empty array and
     * leaves sectionPositions as it was.
     */
    @Override
    public Object[] getSections() {

        List<String> sections = new ArrayList<>();

        if (songs.size() > 10) {
            sectionPositions = new ArrayList<>();
            int size = songs.size();
            for (int i = 0; i < size; i++) {
                // An empty album name makes charAt(0) throw StringIndexOutOfBoundsException, which
                // this method does not catch.
                String section = String.valueOf(songs.get(i).getAlbum().charAt(0)).toUpperCase();
                if (!sections.contains(section)) {
                    sections.add(section);
                    sectionPositions.add(i);
                }
            }
        }
        return sections.toArray(new String[0]);
    }

    /**
     * Receives the adapter positions described on the holder's click handlers, so a value of -1 is
     * possible.
     */
    public interface AlbumClickListener {
        void clickAlbum(int pos);

        void clickMenu(int pos);
    }
}
