/*
 * Serves a fixed JSON feed from a local HTTP server and checks how the main screen turns it into
 * related-app entries. Each entry's title splits at the underscore into a package and a display
 * name. Entries whose package already has a launcher activity are dropped, and the rest go into
 * AppState.playlists in feed order. A thumbnail download is queued for each entry whose image file
 * is not yet on disk. The four list pages then show these entries as headers that open a store
 * link on tap, and a page hides its header when set up again offline.
 */
package com.music.player.freemusic.mp3musicdownload;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.music.player.freemusic.mp3musicdownload.activity.NewMainActivity;
import com.music.player.freemusic.mp3musicdownload.fragment.AlbumFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.AllSongFragment2;
import com.music.player.freemusic.mp3musicdownload.fragment.ArtistFragment;
import com.music.player.freemusic.mp3musicdownload.fragment.FolderFragment;
import com.music.player.freemusic.mp3musicdownload.util.AppState;
import com.music.player.freemusic.mp3musicdownload.util.ItemData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatedAppsFeedTest {
    static final String FEED = "{\"photoset\":{\"photo\":["
            + "{\"id\":\"10\",\"secret\":\"s0\",\"server\":\"100\",\"farm\":1,\"title\":\"com.have.it_Had\"},"
            + "{\"id\":\"21\",\"secret\":\"s1\",\"server\":\"201\",\"farm\":2,\"title\":\"com.a.one_One\"},"
            + "{\"id\":\"22\",\"secret\":\"s2\",\"server\":\"202\",\"farm\":2,\"title\":\"com.a.two_Two\"},"
            + "{\"id\":\"23\",\"secret\":\"s3\",\"server\":\"203\",\"farm\":3,\"title\":\"com.a.three_Three\"},"
            + "{\"id\":\"24\",\"secret\":\"s4\",\"server\":\"204\",\"farm\":4,\"title\":\"com.a.four_Four\"}]}}";
    Context app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back when the URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request to /feed gets the whole FEED body with status 200 and its exact byte
        // length.
        server.createContext("/feed", exchange -> {
            byte[] body = FEED.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points the activity at the local server instead of its own feed address.
        NewMainActivity.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
        // Emptied first so the wait below cannot pass on entries left by an earlier test.
        AppState.playlists = new ArrayList<>();
        // Grants the permissions the main screen asks for, so it can start up without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainScreenTest.PERMS);
    }

    @After
    public void tearDown() {
        // Stops the server at once, with no delay for open exchanges.
        server.stop(0);
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void feedBecomesTheRelatedAppsAndThePromoHeadersOpenTheStore() throws Exception {
        // A launcher activity for com.have.it makes that package count as installed, so its feed
        // entry must be skipped.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.have.it"), resolve("com.have.it"));
        java.io.File images = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("Pictures"), "img_purchase");
        images.mkdirs();
        new java.io.File(images, "One.jpg").createNewFile(); // already downloaded: not asked for again
        MainScreenTest.open();
        // Waits until the feed has become at least one entry before the list is read.
        MainScreenTest.await(() -> AppState.playlists.size() > 0);

        StringBuilder apps = new StringBuilder();
        // In these entries getAlbumArt carries the package and getSize the display name.
        for (ItemData d : AppState.playlists) apps.append(d.getAlbumArt()).append(' ').append(d.getSize()).append(',');
        assertEquals("com.a.one One,com.a.two Two,com.a.three Three,com.a.four Four,", apps.toString());
        assertEquals("https://farm2.staticflickr.com/201/21_s1_s.jpg", AppState.playlists.get(0).getPath());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Three requests, not four: One.jpg already exists, so only Two, Three and Four are
        // fetched, in that order.
        assertEquals(3, downloads.getRequestCount());
        // Index 2 is therefore Four's request, which is saved as Four.jpg under
        // Pictures/img_purchase.
        ShadowDownloadManager.ShadowRequest four = shadowOf(downloads.getRequest(2));
        assertEquals(Uri.parse("https://farm4.staticflickr.com/204/24_s4_s.jpg"), four.getUri());
        assertEquals(Uri.fromFile(new java.io.File(images, "Four.jpg")), four.getDestination());

        // the main screen opened again: every list page shows its entry
        ActivityController<NewMainActivity> c = MainScreenTest.open();
        NewMainActivity a = c.get();
        // The first fragment of the main screen hosts the four list pages as child fragments.
        Fragment allSongs = a.getSupportFragmentManager().getFragments().get(0);
        Class<?>[] pages = {AllSongFragment2.class, ArtistFragment.class, AlbumFragment.class, FolderFragment.class};
        String[] names = {"One", "Two", "Three", "Four"};
        View[] headers = new View[4];
        // Matches each child fragment to its page by exact class and keeps that page's header
        // view, so headers[i] belongs to pages[i].
        for (Fragment f : allSongs.getChildFragmentManager().getFragments())
            for (int i = 0; i < 4; i++)
                if (f.getClass() == pages[i]) headers[i] = f.getView().findViewById(R.id.ads_layout);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, headers[i].getVisibility());
            // Page i shows entry i: songs show One, artists Two, albums Three and folders Four.
            assertEquals(names[i], ((TextView) headers[i].findViewById(R.id.txt_artist_name)).getText().toString());
        }

        // a tap opens the store app, or the web page when nothing handles the market link
        shadowOf(a.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves throws; the market
        // link for com.a.one does resolve here, so the first header starts exactly that intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.a.one"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, resolve("com.android.vending"));
        headers[0].performClick();
        assertEquals(market.getData(), shadowOf(a).getNextStartedActivity().getData());
        // No handler is registered for com.a.four's market link, only for its web page, so the
        // fourth header falls back to the https store address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.a.four"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolve("com.android.browser"));
        headers[3].performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());

        // offline, a page that sets up again hides its header
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Pausing and resuming sets the pages up again while no network is active.
        c.pause().resume();
        assertEquals(View.GONE, headers[1].getVisibility());
    }

    /**
     * Builds the minimal ResolveInfo that the package manager shadow needs in order to report an
     * activity for a package.
     */
    static ResolveInfo resolve(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
