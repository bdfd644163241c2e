/*
 * Starts the help screen twice, online and then offline. The first run checks that the help string
 * is found in its view tree and is shown; the second checks that the snackbar carries the
 * no-connection message.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.ArrayList;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppTestBase {

    @Test
    public void helpShowsItsTextAndOfflineTheRetryBar() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches by text content, so this finds the view showing the help
        // string without knowing its id; get(0) throws if nothing matched.
        help.getWindow().getDecorView().findViewsWithText(shown, help.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(shown.get(0).isShown());

        setOnline(false);
        // Rebuilt after going offline, so the snackbar check sees a screen that started without a
        // connection.
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TextView message = help.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(help.getString(R.string.no_internet_connection), message.getText().toString());
    }
}
