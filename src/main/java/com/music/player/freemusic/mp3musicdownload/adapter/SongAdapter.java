/*
 * Binds one RecyclerView row per SongData with its title, artist and a Glide-loaded album-art
 * cover. Each row's EqualizerView is set from shared AppState and from whether MusicPlayerService
 * has an instance with a media player. Row taps send the adapter position to clickSong and then
 * rebind every row so each one re-reads that state; menu taps go to clickMenu. getSections builds
 * title-initial sections and fills the start indices that getPositionForSection reads, so it has
 * to run first.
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
import com.music.player.freemusic.mp3musicdownload.object.SongData;
import com.music.player.freemusic.mp3musicdownload.service.MusicPlayerService;
import com.music.player.freemusic.mp3musicdownload.util.AppState;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, Comparable {

    /**
     * First song index for each title letter, parallel to the getSections array; stays null until
     * getSections handles more than 10 songs.
     */
    private ArrayList<Integer> sectionPositions;
    private ArrayList<SongData> songs;
    SongClickListener listener;
    private Activity activity;

    public SongAdapter(Activity activity, ArrayList<SongData> songs, SongAdapter.SongClickListener listener) {
        // The caller's list is stored by reference; additions or removals need a notify call
        // before the RecyclerView sees them.
        this.songs = songs;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SongViewHolder) holder, position);
    }

    public void bindSong(final SongViewHolder holder, final int position) {
        final SongData item = songs.get(position);
        Log.d("TAG", "onBindViewHolder: " + item.getTitle());
        // The "" + concatenation turns a null title into the text "null" instead of passing null
        // to setText.
        holder.titleText.setText("" + item.getTitle());
        holder.artistText.setText("" + item.getArtist());

        String albumArtUri = "content://media/external/audio/albumart/" + item.getAlbumId();

        // No load is started for a finishing activity; until the art arrives the all_song
        // placeholder is shown, center-cropped like the image.
        if (!activity.isFinishing()) {
            Glide.with(activity).load(albumArtUri)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.all_song)
                            .centerCrop())
                    .into(holder.coverImage);
        }

        // The equalizer stays visible only on the row of the current song while the player exists
        try {
            // Compared ignoring case against the entry at AppState.pageNumber in
            // AppState.folderSongs. An out-of-range page or a null path lands in the catch, which
            // hides the recycled row's equalizer.
            if (songs.get(position).getPath().equalsIgnoreCase(AppState.folderSongs.get(AppState.pageNumber).getPath())) {
                // Without a service instance or media player, the matched row calls b() and then
                // falls through to the INVISIBLE below.
                if (MusicPlayerService.getInstance() == null || MusicPlayerService.getInstance().getMediaPlayer() == null) {
                    holder.equalizerView.b();
                } else {
                    // The matched row is made VISIBLE only while AppState.searching is set; a() is
                    // called when not paused and b() when paused.
                    if (AppState.searching) {
                        holder.equalizerView.setVisibility(View.VISIBLE);
                        if (!AppState.paused) {
                            holder.equalizerView.a();
                        } else {
                            holder.equalizerView.b();
                        }
                    } else {
                        // When not searching, b() is called and the early return below leaves
                        // visibility as the recycled view last had it.
                        holder.equalizerView.b();
                    }
                    // Returning here skips the INVISIBLE at the end, which keeps the matched row's
                    // visibility as set above.
                    return;
                }
            } else {
                // Rows for other songs call b() and are then hidden by the line below.
                holder.equalizerView.b();
            }
            holder.equalizerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            holder.equalizerView.setVisibility(View.INVISIBLE);
        }

    }

    public SongAdapter.SongViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    /**
     * The holder is inner so that its handlers can call the adapter's listener and
     * notifyDataSetChanged.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, artistText;
        public ImageView coverImage, menuButton;
        public EqualizerView equalizerView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_song_name);
            artistText = itemView.findViewById(R.id.txt_song_artist);
            coverImage = itemView.findViewById(R.id.icon);
            menuButton = itemView.findViewById(R.id.menu_image);
            equalizerView = itemView.findViewById(R.id.equalizer_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clickSong(getAdapterPosition());
                    // Runs after clickSong so that every visible row is rebound and recomputes its
                    // equalizer from whatever state that call left behind.
                    notifyDataSetChanged();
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

    public interface SongClickListener {
        void clickSong(int pos);

        void clickMenu(int pos);
    }

    /**
     * Returns the start index that getSections stored for section i, so getSections has to have
     * run on more than 10 songs.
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
     * Songs are scanned in list order, and a new section starts at each upper-cased title initial
     * not yet seen: 11 titles "air", "Angel", "Blue", ... give A at 0 and B at 2. Any exception,
     * such as an empty title making charAt(0) throw, is printed and null is returned.
     * sectionPositions then keeps only the entries made before the failure.
     */
    @Override
    public Object[] getSections() {
        try {
            List<String> sections = new ArrayList<>();
            if (songs.size() > 10) {
                sectionPositions = new ArrayList<>();
                int size = songs.size();
                for (int i = 0; i < size; i++) {
                    Log.d("TAG", "getSections: "+songs.get(i).getTitle());
                    String section = String.valueOf(songs.get(i).getTitle().charAt(0)).toUpperCase();
                    if (!sections.contains(section)) {
                        sections.add(section);
                        sectionPositions.add(i);
                    }
                }
            }
            return sections.toArray(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
