/*
 * Opens GalleryActivity over files placed in the download folder and checks the listing and the
 * delete flow. Rows are ordered by last-modified time, newest first, and only videos show a
 * duration footer. Delete works through the confirm dialog, and a thumbnail tap starts the player.
 * save() controls the order through setLastModified. open() waits for the list, because rows
 * appear only after the adapter is set and laid out. answerDelete clicks a dialog button and then
 * runs the main looper's pending work before the test checks the results.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prironia.apphub.video.downloader.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GalleryTest extends AppTestBase {
    private GalleryActivity gallery;
    private RecyclerView list;

    /**
     * The modification time given here decides the row order, newest first.
     */
    private File save(String name, long modified) throws Exception {
        File folder = new File(AppUtils.folder_path);
        folder.mkdirs();
        File file = new File(folder, name);
        // The isDirectory case lets a name already made into a folder pass this check.
        assertTrue(file.createNewFile() || file.isDirectory());
        file.setLastModified(modified);
        return file;
    }

    private void open(int rows) throws Exception {
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        list = gallery.findViewById(R.id.my_recycler_view);
        // The list may fill after setup returns, so the test waits for both the adapter and the
        // expected number of laid-out rows.
        TestServer.await(() -> list.getAdapter() != null && list.getChildCount() == rows);
    }

    private View row(int position) {
        // This only works for rows that are laid out, which open() waits for.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void answerDelete(int position, int button) {
        row(position).findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exact dialog text is checked, so a changed message breaks this helper.
        assertEquals("Are you sure you want to delete this File?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // This runs work posted to the main thread by the click, so the results are in place
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapThumbnail(int position) {
        row(position).findViewById(R.id.img_video_thumb).performClick();
        // This is the Intent the gallery started. It is null if nothing was started.
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void savedFilesAreListedNewestFirstWithTheDurationOfVideos() throws Exception {
        // a.mp4 is older, so it is row 1. The newer b.txt is row 0 and gets no footer. A duration
        // of 65000 ms gives 65 s, shown as "1:05".
        File video = save("a.mp4", 1000000);
        save("b.txt", 2000000);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        open(2);
        assertEquals(View.GONE, row(0).findViewById(R.id.frm_footer).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.frm_footer).getVisibility());
        assertEquals("1:05", ((TextView) row(1).findViewById(R.id.txt_time)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_data_not_found).getVisibility());
    }

    @Test
    public void noSavedFilesShowsTheNotFoundText() throws Exception {
        open(0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_data_not_found).getVisibility());
    }

    @Test
    public void offlineTheGalleryShowsTheRetryBar() throws Exception {
        // Offline, the gallery shows a snackbar with the no-internet text.
        setOnline(false);
        open(0);
        TextView message = gallery.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(gallery.getString(R.string.no_internet_connection), message.getText().toString());
    }

    @Test
    public void yesDeletesTheFileAndItsRowAndNoKeepsBoth() throws Exception {
        File older = save("a.mp4", 1000000);
        File newer = save("b.mp4", 2000000);
        open(2);
        // Answering no leaves both the file and the row.
        answerDelete(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // This toast appears only after a delete that succeeds.
        assertEquals("File was Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(older.exists());
    }

    @Test
    public void aFileThatIsNotDeletedOrIsAlreadyGoneKeepsItsRow() throws Exception {
        // full.mp4 is made into a folder that is not empty, so deleting it fails.
        File folderEntry = save("full.mp4", 2000000);
        folderEntry.delete();
        folderEntry.mkdir();
        new File(folderEntry, "inside").createNewFile();
        File gone = save("gone.mp4", 1000000);
        open(2);
        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        // The file is removed behind the gallery before yes is pressed, so this delete fails as
        // well.
        gone.delete();
        answerDelete(1, DialogInterface.BUTTON_POSITIVE);
        assertTrue(folderEntry.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // No toast at all shows that neither failed delete reported success.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThumbnailOpensThePlayerAtItsRowAlsoAfterADelete() throws Exception {
        File c = save("c.mp4", 1000000);
        File b = save("b.mp4", 2000000);
        File a = save("a.mp4", 3000000);
        open(3);
        // Rows are a, b, c, newest first, so row 1 is b. The position travels as the text "1",
        // indexing the full list of paths.
        Intent play = tapThumbnail(1);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath(), c.getAbsolutePath()), play.getStringArrayListExtra("video_path"));
        assertEquals("1", play.getStringExtra("position"));

        // Deleting row 0 removes a, so the list is now b, c and row 1 becomes c.
        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> list.getChildCount() == 2);
        play = tapThumbnail(1);
        ArrayList<String> paths = play.getStringArrayListExtra("video_path");
        assertEquals(Arrays.asList(b.getAbsolutePath(), c.getAbsolutePath()), paths);
        // The position must index c in the shortened list, so it has to be based on the list as it
        // is after the delete.
        assertEquals(c.getAbsolutePath(), paths.get(Integer.parseInt(play.getStringExtra("position"))));
    }
}
