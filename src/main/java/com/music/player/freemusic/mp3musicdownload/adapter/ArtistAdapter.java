/*
 * Binds one RecyclerView row per SongData, labelled with its getAlbum() value. That value also
 * keys ArtistFragment.songsByArtist, whose list gives the song count and, through its first song's
 * album id, the Glide-loaded round cover. Row and menu taps send the holder's adapter position at
 * tap time to the ArtistClickListener. getSections builds first-letter sections from getAlbum()
 * and records their start indices, which getPositionForSection then reads, so getSections has to
 * run before it.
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
import com.music.player.freemusic.mp3musicdownload.fragment.ArtistFragment;
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, Comparable {

    /**
     * Start index of each section letter, in the same order as the getSections array; remains null
     * until getSections has seen more than 10 artists.
     */
    private ArrayList<Integer> sectionPositions;
    private ArrayList<SongData> artists = new ArrayList<>();
    ArtistClickListener listener;
    private Activity activity;

    public ArtistAdapter(Activity activity, ArrayList<SongData> artists, ArtistClickListener listener) {
        this.activity = activity;
        // The passed list object is held by reference, so later edits by the caller show up only
        // after a notify call.
        this.artists = artists;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }


    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistViewHolder) holder, position);
    }

    public void bindArtist(ArtistViewHolder holder, final int position) {
        final SongData item = artists.get(position);
        Log.d("TAG", "onBindViewHolder: "+item.getTitle());
        try {
            // The lookup key is the item's getAlbum() value. If the list under it is empty, get(0)
            // below throws IndexOutOfBoundsException, and the empty catch leaves the recycled row
            // showing its previous name, count and cover.
            final ArrayList<SongData> artistSongs = ArtistFragment.songsByArtist.get(item.getAlbum());

            SongData temp = artistSongs.get(0);

            String albumArtUri = "content://media/external/audio/albumart/" + temp.getAlbumId();

            // The Glide load is only started while the activity is not finishing, and the disk
            // placeholder fills the circle until the art arrives.
            if (!activity.isFinishing()) {
                Glide.with(activity).load(albumArtUri).apply(new RequestOptions().placeholder(R.drawable.disk_player)).into(holder.coverImage);
            }
            holder.nameText.setText(item.getAlbum());
            // For example, 12 songs gives "12 Songs", and a single song gives "1 Songs".
            holder.songCountText.setText(artistSongs.size() + " Songs");
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public ArtistAdapter.ArtistViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_layout, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * This holder is non-static so that its click handlers can use the adapter's listener.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView menuButton;
        public CircleImageView coverImage;
        public TextView songCountText;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_artist_name);
            menuButton = itemView.findViewById(R.id.image_menu);
            coverImage = itemView.findViewById(R.id.albumimage);
            songCountText = itemView.findViewById(R.id.txt_total_song);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it follows any moves since
                    // binding; it is -1 (RecyclerView.NO_POSITION) if the row has no current
                    // position.
                    listener.clickArtist(getAdapterPosition());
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
     * Valid only after getSections has filled sectionPositions; section i maps to the first artist
     * that starts with that letter.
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
     * Letters are collected in list order, so an unsorted list yields sections in the order they
     * are first met, and a later run of a letter maps back to its first occurrence. For example,
     * 11 artists "Zed", "adele", "Bob", ... give Z at 0, A at 1, B at 2. With 10 or fewer artists
     * the result is an empty array.
     */
    @Override
    public Object[] getSections() {

        List<String> sections = new ArrayList<>();

        if (artists.size() > 10) {
            sectionPositions = new ArrayList<>();
            int size = artists.size();
            for (int i = 0; i < size; i++) {
                // Upper-casing puts "a" and "A" into one section; an empty name throws
                // StringIndexOutOfBoundsException out of this method.
                String section = String.valueOf(artists.get(i).getAlbum().charAt(0)).toUpperCase();
                if (!sections.contains(section)) {
                    sections.add(section);
                    sectionPositions.add(i);
                }
            }
        }
        return sections.toArray(new String[0]);
    }

    /**
     * Both callbacks get the holder's adapter position at tap time, which can be -1.
     */
    public interface ArtistClickListener {
        void clickArtist(int pos);

        void clickMenu(int pos);
    }
}
