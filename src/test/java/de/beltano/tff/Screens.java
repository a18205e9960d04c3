package de.beltano.tff;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives TFFActivity as a user would, on a phone with its external storage mounted. UpdateTask and ImageUpdateTask run where they are started,
 * so a test sees their result when the call that started them returns.
 */
final class Screens {

    private Screens() {
    }

    static TFFActivity launch() {
        return launch(new Intent());
    }

    static TFFActivity launch(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TFFActivity activity = Robolectric.buildActivity(TFFActivity.class, intent).setup().get();
        idle();
        return activity;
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

    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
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
}
