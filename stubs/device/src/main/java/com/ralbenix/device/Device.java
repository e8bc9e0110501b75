/*
 * Stand-in for the device, for the start and the tests: it runs the app in Robolectric against
 * stubs/server and does what a finger does (tap, type, menu, back), starting each activity that the
 * app starts, then prints what the screen shows and saves a picture of it.
 */
package com.ralbenix.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenix.base.Splash;
import com.ralbenix.surancore.API.ConnectionConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

public class Device {
    public static final String DEVICE_ID = "robolectric-device-01";

    public final StubServer server;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int toastsSeen;
    private int screens;

    /** Starts stubs/server from its seed and points the app's outside hosts at it. */
    public Device() throws IOException {
        server = StubServer.start(0, StubServer.DEFAULT_SEED);
        String host = "localhost:" + server.port();
        ConnectionConstants.FERRET_PRODUCTION_HOST = host;
        ConnectionConstants.FERRET_DEVELOPMENT_HOST = host;
        ConnectionConstants.FERRET_APPROVAL_HOST = host;
        ConnectionConstants.FERRET_URL = "https://" + host;
        ConnectionConstants.LOGO_HOST = host;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Opens the launcher activity, as tapping the app's icon does. */
    public Device start() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    public Device launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        running.add(Robolectric.buildActivity(type, intent).setup());
        return settle();
    }

    public void stop() {
        for (ActivityController<? extends Activity> controller : running) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    public Activity activity() {
        return running.get(running.size() - 1).get();
    }

    /**
     * Runs the main thread and waits for background requests until both are quiet, starting each
     * activity the app asks for and dropping each one that finished.
     */
    public Device settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && classOf(next) != null && Activity.class.isAssignableFrom(classOf(next))) {
                launch(next);
                continue;
            }
            running.removeIf(controller -> {
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                return controller.get().isDestroyed() && running.size() > 1;
            });
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    private static Class<?> classOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- what a finger does ----

    /** Taps a view named by its id or by the text it shows; a list's item by its text. */
    public Device tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing to tap: " + target + "\n" + screen());
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return settle();
            }
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        return settle();
    }

    /** Types into a field, then presses the keyboard's Done. */
    public Device type(String id, String text) {
        EditText field = (EditText) find(id);
        if (field == null) {
            throw new AssertionError("no field " + id + "\n" + screen());
        }
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return settle();
    }

    /** Picks an options-menu item by its id name or its title. */
    public Device menu(String target) {
        Activity activity = activity();
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        int id = idOf(target);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id || target.contentEquals(String.valueOf(item.getTitle()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return settle();
            }
        }
        throw new AssertionError("no menu item " + target + "\n" + screen());
    }

    /** Swipes a pager on the screen to its next page. */
    public Device swipe() {
        ViewPager2 pager = pager(root());
        if (pager == null) {
            throw new AssertionError("nothing to swipe\n" + screen());
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return settle();
    }

    private static ViewPager2 pager(View view) {
        if (view instanceof ViewPager2) {
            return (ViewPager2) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager2 found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Device back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        return settle();
    }

    /** The camera's part: the visible scanner sees a barcode. */
    public Device scan(String code) {
        throw new AssertionError("scan: not yet");
    }

    /** The camera or gallery app's part: answers the app's request for a picture. */
    public Device photo() {
        throw new AssertionError("photo: not yet");
    }

    /** The push service's part: delivers a message with the given data (KEY=VALUE,...). */
    public Device push(String data) {
        throw new AssertionError("push: not yet");
    }

    // ---- what the screen shows ----

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    public View find(String target) {
        int id = idOf(target);
        View view = id != 0 ? root().findViewById(id) : null;
        if (view == null && id != 0 && dialog() != null) {
            view = activity().findViewById(id);
        }
        return view != null && view.isShown() ? view : findText(root(), target);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int idOf(String name) {
        return activity().getResources().getIdentifier(name, "id", activity().getPackageName());
    }

    public String title() {
        Activity activity = activity();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        return String.valueOf(activity.getTitle());
    }

    /** The visible texts, in order, of the given view's tree. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public List<String> texts() {
        return texts(root());
    }

    /** The latest toast, if one was shown since the last call, else null. */
    public String toast() {
        int shown = ShadowToast.shownToastCount();
        String text = shown > toastsSeen ? ShadowToast.getTextOfLatestToast() : null;
        toastsSeen = shown;
        return text;
    }

    /** Describes the screen: activity, title, visible texts, open dialog and new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(activity().getClass().getName()).append('\n');
        out.append("title: ").append(title()).append('\n');
        for (String text : texts(activity().getWindow().getDecorView())) {
            out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog:\n");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("  ").append(text.replace('\n', ' ')).append('\n');
            }
        }
        String toast = toast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    /** Saves a PNG of the screen (and of an open dialog beside it) under target/screens. */
    public Path picture() throws IOException {
        Path file = Paths.get("target", "screens", String.format("screen-%02d.png", ++screens));
        Files.createDirectories(file.getParent());
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
