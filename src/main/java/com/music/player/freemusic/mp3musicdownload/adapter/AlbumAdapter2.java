/*
 * Binds a list of SongData album entries into RecyclerView rows and forwards row and menu taps to
 * an AlbumClickListener as adapter positions. Each row shows a folder icon, the album name and a
 * song count. onCreateViewHolder inflates item_album_layout through newViewHolder, and
 * onBindViewHolder fills the holder through bindAlbum. The adapter also serves as a
 * SectionIndexer: getSections builds first-letter sections and records where each one starts.
 * getPositionForSection reads those recorded starts, so getSections has to run before it.
 */
package com.music.player.freemusic.mp3musicdownload.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.music.player.freemusic.mp3musicdownload.R;
import com.music.player.freemusic.mp3musicdownload.object.SongData;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter2 extends RecyclerView.Adapter implements SectionIndexer, Comparable {
    private ArrayList<Integer> sectionPositions;
    private ArrayList<SongData> albums = new ArrayList<>();
    private Context context;
    AlbumClickListener listener;

    public AlbumAdapter2(Context context, ArrayList<SongData> albums, AlbumClickListener albumClickListener) {
        this.context = context;
        // Keeps the caller's list itself and replaces the empty list from the field initializer,
        // so later changes the caller makes to that list change getItemCount and the bound rows.
        this.albums=albums;
        this.listener=albumClickListener;
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here only ever builds holders through
        // newViewHolder, which returns AlbumViewHolder.
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(AlbumViewHolder albumViewHolder, int position) {
        SongData song = this.albums.get(position);
        Log.d("TAG", "onBindViewHolder1325645445: "+song.getNumofSong());
        try {
            // Every row gets the same folder drawable; only the two text views depend on the
            // album.
            albumViewHolder.albumImage.setImageResource(R.drawable.ic_folder);
            albumViewHolder.albumImage.setPadding(3,3,3,3);
            albumViewHolder.albumText.setText(song.getAlbum());
            // getNumofSong is joined as text, so a count of 12 shows as "12 Songs".
            albumViewHolder.songCountText.setText(song.getNumofSong() + " Songs");
        } catch (IndexOutOfBoundsException iOOBE) {
        }
    }

    public interface AlbumClickListener {
        void onItemClick(int i);

        void onMenuClick(int i);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView albumImage;
        public TextView albumText;
        public ImageView menuButton;
        public TextView songCountText;

        /**
         * Views are looked up once per holder. The click listeners set here read the holder's
         * adapter position at tap time, so a recycled holder reports the row it currently shows.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.songCountText = itemView.findViewById(R.id.txt_no_song);
            this.albumText = itemView.findViewById(R.id.txt_artist_name);
            this.menuButton = itemView.findViewById(R.id.image_menu);
            this.albumImage = itemView.findViewById(R.id.albumimage);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the item is
                    // being removed or before layout, and that value reaches the listener
                    // unchanged.
                    listener.onItemClick(AlbumViewHolder.this.getAdapterPosition());
                }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onMenuClick(AlbumViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public AlbumViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_layout, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public int compareTo(Object object) {
        return 0;
    }

    @Override
    public int getPositionForSection(int i) {
        // Indexes into the positions recorded by the last getSections call; section i maps to the
        // first row whose title starts with the i-th letter found.
        return sectionPositions.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    // Sections (first letter of the title) are only built for lists with more than 10 items
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList();
        int size = this.albums.size();
        if (this.albums.size() > 10) {
            this.sectionPositions = new ArrayList();
            for (int i = 0; i < size; i++) {
                // The upper-cased first character of the title names the section, so an empty
                // title would make charAt(0) throw.
                String section = String.valueOf(this.albums.get(i).getTitle().charAt(0)).toUpperCase();
                // The check runs against every section seen so far, not just the previous one.
                // With titles "apple", "Bird", "avocado" only "A" at 0 and "B" at 1 are recorded,
                // and "avocado" adds nothing.
                if (!sections.contains(section)) {
                    sections.add(section);
                    this.sectionPositions.add(i);
                }
            }
        }
        // With 10 or fewer albums the loop is skipped and an empty array is returned, leaving
        // sectionPositions as it was.
        return sections.toArray(new String[0]);
    }
}
