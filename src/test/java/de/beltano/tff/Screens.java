package de.beltano.tff;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.beltano.tff.utils.ViewPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Drives TFFActivity as a user would, on a phone with its external storage mounted. The AsyncTasks
 * (UpdateTask, ImageUpdateTask) queue up as on the phone's serial executor and run, in order, when
 * the test lets the background work run.
 */
final class Screens {

    private static final BlockingQueue<Runnable> BACKGROUND = new LinkedBlockingQueue<>();
    private static ActivityController<TFFActivity> controller;

    private Screens() {
    }

    static TFFActivity launch() {
        return launch(new Intent());
    }

    static TFFActivity launch(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BACKGROUND.clear();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
        controller = Robolectric.buildActivity(TFFActivity.class, intent).setup();
        runBackgroundWork();
        return controller.get();
    }

    /**
     * Recreates the last launched activity from its saved state, as turning the phone does, and
     * returns the new one.
     */
    static TFFActivity rotate() {
        controller.recreate();
        runBackgroundWork();
        return controller.get();
    }

    /** Runs the queued tasks, and those they queue, then the main thread's pending work. */
    static void runBackgroundWork() {
        for (Runnable task = BACKGROUND.poll(); task != null; task = BACKGROUND.poll()) {
            task.run();
        }
        idle();
    }

    /** Waits for a task queued by another thread (UpdateService's), then runs the queue. */
    static void runBackgroundWorkOfOtherThread() throws InterruptedException {
        Runnable task = BACKGROUND.poll(10, TimeUnit.SECONDS);
        if (task != null) {
            task.run();
        }
        runBackgroundWork();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(TFFActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Each row's texts joined by "|", as the list shows them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts shown in a view and its shown children, joined by "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) sb.append(sb.length() > 0 ? "|" : "").append(text);
            }
        }
        return sb.toString();
    }

    static void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Taps the button that opens a popup menu, then the menu's row at position. */
    static void choose(TFFActivity activity, int buttonId, int position) {
        tap(activity, buttonId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapRow((ListView) popup.getContentView(), position);
    }

    /** The list of the programme's or favourites' day tab at page. */
    static ListView day(TFFActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        idle();
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.default_listview);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
