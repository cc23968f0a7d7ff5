/*
 * Tests the video download flow and player end to end under Robolectric, with a Jetty server on
 * loopback serving the files in the test resources' videos folder. Each test gets a fresh server
 * whose base URL is published as the videoServer system property. It also gets a generous
 * free-space figure and an inline AsyncTask executor, so a single idle of the main looper finishes
 * a whole download. The tests then check the counts in the prompts, the bytes written to the
 * cache's video folder, the failure and storage dialogs, and the player's path and state.
 */
package com.sollador.noffs2.sync;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.VideoView;

import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.activity.VideoActivity;
import com.sollador.noffs2.util.FileHelper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The video sync and player, against a static file server on loopback that serves the placeholder
 * videos of the fitness database's video table.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSyncTest {

    private static final File SERVED = new File("src/test/resources/videos");

    private Server server;
    private File videos;

    @Before
    public void setUp() throws Exception {
        // Deletes any .sqlite file left in the app's databases directory, so no database from an
        // earlier test carries over.
        File databases = new File("/data/data/com.sollador.noffs2/databases");
        databases.mkdirs();
        for (File old : databases.listFiles((dir, name) -> name.endsWith(".sqlite"))) {
            old.delete();
        }

        // Port 0 lets the system pick a free port; the real port is read back from the first
        // connector only after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ResourceHandler files = new ResourceHandler();
        files.setBaseResource(ResourceFactory.of(files).newResource(SERVED.toPath()));
        server.setHandler(files);
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Publishes the server's base URL, with its trailing slash, under videoServer; tearDown
        // clears it so it does not leak into later tests.
        System.setProperty("videoServer", "http://127.0.0.1:" + port + "/");

        // 400MB free; the tasks' background work runs on the calling thread.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The folder where the tests place and check downloaded videos.
        videos = new File(FileHelper.getCacheFolder(RuntimeEnvironment.getApplication()), VideoFileFinder.VIDEO_FOLDER);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("videoServer");
        server.stop();
    }

    @Test
    public void firstStartDownloadsTheMissingVideosAndAPagePlaysOne() throws Exception {
        // Sorting makes names[0] and names[1] the same files on every run, since list order is
        // unspecified; the test needs at least two served files.
        String[] names = SERVED.list();
        Arrays.sort(names);
        videos.mkdirs();
        // A non-empty file must be left untouched, which the check on "kept" below confirms.
        File present = new File(videos, names[0]);
        Files.write(present.toPath(), "kept".getBytes());
        // An empty file is one whose download failed: it counts as missing.
        new File(videos, names[1]).createNewFile();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Only names[0] counts as present, so with five served files the prompt reads "There are 4
        // video files".
        assertEquals("There are " + (names.length - 1) + " video files to download.\nWould you like to download them now?"
                + "\n\nIt is recommended that you connect to a Wi-Fi network.", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("kept", new String(Files.readAllBytes(present.toPath())));
        for (int i = 1; i < names.length; i++) {
            // Each downloaded file, including the one that started empty, must match the served
            // copy byte for byte.
            assertArrayEquals(names[i], Files.readAllBytes(new File(SERVED, names[i]).toPath()),
                    Files.readAllBytes(new File(videos, names[i]).toPath()));
        }
        // No failure dialog: the last one is the progress dialog, closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());

        // The exercise page's play button opens the video player on the downloaded file.
        main.findViewById(R.id.playVideo).performClick();
        // The intent's videoFile extra is a name relative to the video folder, resolved against it
        // below.
        Intent play = shadowOf(main).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        File played = new File(videos, play.getStringExtra("videoFile"));
        assertEquals(played.getAbsolutePath(), video.getVideoPath());
        assertTrue(played.length() > 0);
        // START shows that the player began playback rather than only loading the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aFileTheServerLacksCountsAsAFailure() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi reported as connected, the prompt below omits the Wi-Fi advice that the first
        // test expects.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // One file the server has and one it lacks.
        AlertDialog question = new SyncHelper(activity).makeVideoDownloadDialog(activity, Arrays.asList("ex01.mp4", "missing.mp4"));
        question.show();
        assertEquals("There are 2 video files to download.\nWould you like to download them now?",
                shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Only missing.mp4 fails, giving a count of 1, while ex01.mp4 is still written at full
        // length.
        assertEquals("Video download failed. Unable to download 1 videos.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(new File(SERVED, "ex01.mp4").length(), new File(videos, "ex01.mp4").length());
    }

    @Test
    public void tooLittleStorageShowsNotEnoughStorage() {
        // Replaces setUp's stats with 1000 free blocks; at Robolectric's default 4096-byte block
        // size that is about 4MB, under the 100MB the message asks for.
        ShadowStatFs.registerStats("/", 100000, 1000, 1000);
        Activity activity = Robolectric.setupActivity(Activity.class);

        // startSync alone must reach the storage check; no prompt is answered first.
        new SyncHelper(activity).startSync();
        shadowOf(getMainLooper()).idle();

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Not enough storage", dialog.getTitle().toString());
        assertEquals("Your device does not have enough free space to download data. You need at least 100MB free.",
                dialog.getMessage().toString());
    }
}
