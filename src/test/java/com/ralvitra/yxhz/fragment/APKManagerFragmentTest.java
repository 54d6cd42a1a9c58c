/*
 * Drives the APK manager fragment inside a bare Robolectric activity, using real files created
 * under the APK folder from Constants. It checks which files the fragment lists and how delete
 * mode ticks rows, selects all and removes files. The row helpers ask the list's adapter to build
 * a fresh view for a position. Each test calls Harness.newProcess() before creating any files.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APKManagerFragmentTest {
    private ListView list;

    /**
     * Passes no recycled view, so the checkbox it returns reflects the adapter's state at call
     * time and not a row the list happens to have on screen.
     */
    private CheckBox box(int position) {
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.apk_select);
    }

    private String name(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.apk_name)).getText().toString();
    }

    /**
     * Makes any missing parent folders before creating the empty file. createNewFile alone throws
     * when a parent such as sub or .hidden does not exist.
     */
    private static File file(String path) throws Exception {
        File file = new File(Constants.APK_FILE_FOLDER_PATH, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void listsApksAndDeletesTheTickedOnesInDeleteMode() throws Exception {
        Harness.newProcess();
        // Of these four files, only a.apk and sub/b.apk are expected in the list: the file under
        // .hidden and the .txt file are left out, which the count of 2 below checks.
        File top = file("a.apk");
        File nested = file("sub/b.apk");
        file(".hidden/c.apk");
        file("notes.txt");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new APKManagerFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) activity.findViewById(R.id.install);
        View bar = activity.findViewById(R.id.buttombar);
        CheckBox all = (CheckBox) activity.findViewById(R.id.apk_bottombar_all);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not assumed. a holds the position of a.apk and 1 - a that of
        // sub/b.apk; with order [b, a], a is 1.
        int a = name(0).equals("a.apk") ? 0 : 1;

        // outside delete mode a tap ticks nothing
        list.performItemClick(null, a, a);
        assertEquals(View.GONE, box(a).getVisibility());
        // A long press on sub/b.apk enters delete mode: it shows the bottom bar, shows the
        // checkbox on every row and ticks only the pressed row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - a, 1 - a);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, box(a).getVisibility());
        assertFalse(box(a).isChecked());
        assertTrue(box(1 - a).isChecked());

        // The select-all box toggles: one click ticks both rows and a second click clears both.
        all.performClick();
        assertTrue(box(0).isChecked() && box(1).isChecked());
        all.performClick();
        assertFalse(box(0).isChecked() || box(1).isChecked());

        // Select all, then untick a.apk with a tap, so only sub/b.apk is deleted. The delete also
        // clears the select-all box and drops that row from the adapter.
        all.performClick();
        list.performItemClick(null, a, a);
        activity.findViewById(R.id.apk_bottombar_unload).performClick();
        assertFalse(all.isChecked());
        assertFalse(nested.exists());
        assertTrue(top.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Deleting the last remaining APK leaves delete mode: the bar hides and the static
        // isDelete flag reads false.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.apk_bottombar_unload).performClick();
        assertFalse(top.exists());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(APKManagerFragment.isDelete);
        // The empty view is checked only after Harness.idle(100), so that work posted by the
        // delete has time to run.
        Harness.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_empty).getVisibility());
    }

    @Test
    public void aViewRebuiltInDeleteModeWithOneApkMoreDeletesThemAll() throws Exception {
        Harness.newProcess();
        File a = file("a.apk");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APKManagerFragment apks = new APKManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, apks).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) activity.findViewById(R.id.install);
        // Enters delete mode with a.apk ticked; b.apk is then created while the fragment is still
        // attached.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        File b = file("b.apk"); // a download ends while another tab shows
        // Detaching and reattaching rebuilds the fragment's view while isDelete is still set.
        // Select all plus delete must then remove both files, so the rebuilt list has to include
        // b.apk.
        activity.getSupportFragmentManager().beginTransaction().detach(apks).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(apks).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.apk_bottombar_all).performClick();
        activity.findViewById(R.id.apk_bottombar_unload).performClick();
        assertFalse(a.exists() || b.exists());
        assertFalse(APKManagerFragment.isDelete);
    }
}
