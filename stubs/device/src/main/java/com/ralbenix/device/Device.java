/*
 * Stand-in for the device, for the start and the tests: it runs the app in Robolectric against
 * stubs/server and does what a finger does (tap, type, menu, back), starting each activity that the
 * app starts, then prints what the screen shows and saves a picture of it.
 */
package com.ralbenix.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralbenix.base.FBMessagingService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralbenix.base.Splash;
import com.ralbenix.surancore.API.ConnectionConstants;
import com.ralbenix.surancore.RalbenixApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

public class Device {
    public static final String DEVICE_ID = "robolectric-device-01";

    public final StubServer server;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** What the app asked other apps to show (a browser page, the home screen), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private int toastsSeen;
    private int outsideSeen;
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
        hardware();
        otherApps();
    }

    /** A camera, a gallery and a dialer app the app can resolve; the user allowed the app to read pictures. */
    private static void otherApps() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[][] apps = {{MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera"}, {Intent.ACTION_PICK, "com.android.gallery"}};
        for (String[] action : apps) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = action[1];
            info.activityInfo.name = action[1] + ".Main";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = action[1];
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action[0]), info);
        }
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Main");
        android.content.IntentFilter dial = new android.content.IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Shared storage holds the public Pictures folder, as on a device.
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        pictures.mkdirs();
    }

    /**
     * What a device has that Robolectric lacks: a back and a front camera the app may use, a
     * fingerprint sensor with a finger enrolled, media that plays (the app's sounds) and a running
     * task (the app's own, on top).
     */
    private static void hardware() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Splash.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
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
            } else if (next != null) {
                outside.add(next);
            }
            running.removeIf(controller -> {
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    giveResult(controller.get());
                    controller.pause().stop().destroy();
                }
                return controller.get().isDestroyed() && running.size() > 1;
            });
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle() || slideDrawer();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    /**
     * The display's part while a drawer slides: a frame passes and the screen is drawn, since a
     * drawer moves only as it is drawn. True while one slides.
     */
    private boolean slideDrawer() {
        DrawerLayout drawers = first(activity().getWindow().getDecorView(), DrawerLayout.class);
        if (drawers == null) {
            return false;
        }
        try {
            for (String side : new String[]{"mLeftDragger", "mRightDragger"}) {
                Field field = DrawerLayout.class.getDeclaredField(side);
                field.setAccessible(true);
                if (((ViewDragHelper) field.get(drawers)).getViewDragState() == ViewDragHelper.STATE_SETTLING) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    drawers.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** A finishing activity that was started for a result hands it to the activity below it. */
    private void giveResult(Activity finished) {
        int index = -1;
        for (int i = 0; i < running.size(); i++) {
            if (running.get(i).get() == finished) index = i;
        }
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
        if (index < 1 || shadow.getResultIntent() == null && shadow.getResultCode() == Activity.RESULT_CANCELED) {
            return;
        }
        try {
            shadowOf(running.get(index - 1).get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        } catch (RuntimeException notForResult) {
            // Started with startActivity: nobody waits for its result.
        }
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

    /** Taps a view named as find() names it; a list's item by its text. */
    public Device tap(String target) {
        return press(target, false);
    }

    /** Presses a view or a list's item long. */
    public Device hold(String target) {
        return press(target, true);
    }

    private Device press(String target, boolean hold) {
        View view = reveal(target);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                if (hold) {
                    list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                }
                return settle();
            }
        }
        View clickable = view;
        while (!clickable.isClickable() && cover(clickable) == null && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (!clickable.isClickable() && cover(clickable) != null) {
            clickable = cover(clickable);
        }
        if (hold) {
            clickable.performLongClick();
        } else {
            clickable.performClick();
        }
        return settle();
    }

    /** Finds the view as a finger does: scrolls a list on the screen down to it, then into view. */
    private View reveal(String target) {
        View view = find(target);
        while (view == null && scrollDown(root())) {
            view = settle().find(target);
        }
        if (view == null) {
            throw new AssertionError("nothing named " + target + "\n" + screen());
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        return view;
    }

    /** Scrolls the first list on the screen that can go further down by its height; false if none can. */
    private static boolean scrollDown(View view) {
        if (!onScreen(view)) {
            return false;
        }
        if (view instanceof AbsListView && view.canScrollVertically(1)) {
            ((AbsListView) view).scrollListBy(view.getHeight());
            return true;
        }
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight());
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** A clickable child laid over the whole of the view (a transparent button), which takes its taps. */
    private static View cover(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.isClickable() && child.isShown() && child.getWidth() == view.getWidth()
                        && child.getHeight() == view.getHeight()) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Adds a provision on the login pager's last page. */
    public Device addProvision(String code) {
        return swipe().tap("bAddProvision").type("edit_provision", code).tap("save_button");
    }

    /** Taps a PIN's digits on the pin pad, then Go. */
    public Device pin(String digits) {
        for (char digit : digits.toCharArray()) {
            tap(String.valueOf(digit));
        }
        return tap("Go");
    }

    /** Types into a field (named by its id or hint; an empty name: the first field), then presses the keyboard's Done. */
    public Device type(String name, String text) {
        EditText field = (EditText) reveal(name);
        field.requestFocus();
        // Robolectric's activity reports the focused view only when told.
        shadowOf(activity()).setCurrentFocus(field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return settle();
    }

    /** Types one key at a time after the field's text (for fields that read each key), then Done. */
    public Device keys(String name, String text) {
        EditText field = (EditText) reveal(name);
        field.requestFocus();
        shadowOf(activity()).setCurrentFocus(field);
        for (char key : text.toCharArray()) {
            field.getText().append(key);
        }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return settle();
    }

    /**
     * Picks an options-menu item by its id name or its title, as the toolbar shows the menu: only a
     * visible item, and a disabled one is refused. Without a toolbar, the menu key's panel.
     */
    public Device menu(String target) {
        Activity activity = activity();
        androidx.appcompat.widget.Toolbar toolbar = first(activity.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
        Menu menu = toolbar != null ? toolbar.getMenu() : new MenuBuilder(activity);
        if (toolbar == null) {
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        int id = idOf(target);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            items.add(item);
            // A submenu's visible items are reached through their parent, e.g. the share menu's.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                if (item.getSubMenu().getItem(j).isVisible()) items.add(item.getSubMenu().getItem(j));
            }
        }
        for (MenuItem item : items) {
            if (item.getItemId() == id || target.contentEquals(String.valueOf(item.getTitle()))) {
                if (!item.isEnabled()) {
                    throw new AssertionError("menu item " + target + " is disabled\n" + screen());
                }
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return settle();
            }
        }
        throw new AssertionError("no menu item " + target + "\n" + screen());
    }

    /** Lets the given milliseconds pass, so the app's timers run. */
    public Device elapse(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(milliseconds));
        return settle();
    }

    /** Swipes a pager on the screen to its next page. */
    public Device swipe() {
        ViewPager2 pager = first(root(), ViewPager2.class);
        if (pager == null) {
            throw new AssertionError("nothing to swipe\n" + screen());
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return settle();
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

    /**
     * The camera's part: the visible scanner sees a barcode and, as ZXingScannerView does when it
     * decodes a frame, drops its result handler, stops the preview and hands the handler the
     * result. A scanner that is pausing after a read is given the time it takes to resume.
     */
    public Device scan(String code) {
        ZXingScannerView scanner = first(root(), ZXingScannerView.class);
        if (scanner == null) {
            throw new AssertionError("no scanner on the screen\n" + screen());
        }
        try {
            Field field = ZXingScannerView.class.getDeclaredField("mResultHandler");
            field.setAccessible(true);
            for (int i = 0; i < 50 && field.get(scanner) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler) field.get(scanner);
            if (handler == null) {
                throw new AssertionError("the scanner is not scanning\n" + screen());
            }
            field.set(scanner, null);
            scanner.stopCameraPreview();
            handler.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return settle();
    }

    /** The camera or gallery app's part: answers the app's request for a picture. */
    public Device photo() {
        Activity activity = activity();
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult request;
        do {
            request = shadow.getNextStartedActivityForResult();
            if (request == null) {
                throw new AssertionError("no pending camera or gallery request\n" + screen());
            }
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())
                && !Intent.ACTION_PICK.equals(request.intent.getAction())
                && !Intent.ACTION_GET_CONTENT.equals(request.intent.getAction()));
        byte[] jpeg = Gallery.picture();
        Intent result = new Intent();
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
                // The camera writes the shot where the app asked.
                android.net.Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (android.os.ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(output, "w");
                     java.io.FileOutputStream out = new java.io.FileOutputStream(descriptor.getFileDescriptor())) {
                    out.write(jpeg);
                }
            } else {
                // The gallery hands back its own content uri of a stored picture.
                java.io.File file = new java.io.File(activity.getCacheDir(), "gallery-" + (++screens) + ".jpg");
                Files.write(file.toPath(), jpeg);
                Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY).file = file;
                android.net.Uri picked = android.net.Uri.parse("content://" + Gallery.AUTHORITY + "/images/" + screens);
                shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
                    try {
                        return new java.io.FileInputStream(file);
                    } catch (java.io.FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                });
                result.setData(picked);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        return settle();
    }

    /** The gallery app's store: one picture, found by query (its _data path); its stream is registered apart. */
    public static class Gallery extends android.content.ContentProvider {
        static final String AUTHORITY = "com.ralbenix.device.gallery";
        java.io.File file;

        /** A plain 320x240 JPEG: a sky over a green field with a yellow sun. */
        static byte[] picture() {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 320; x++) {
                    boolean sun = (x - 250) * (x - 250) + (y - 60) * (y - 60) < 900;
                    image.setRGB(x, y, sun ? 0xF5D142 : y < 160 ? 0x7EB6E8 : 0x4C9A2A);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            cursor.addRow(new Object[]{1, file.getAbsolutePath(), "image/jpeg"});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The push service's part: delivers a message with the given data (KEY=VALUE,...). */
    public Device push(String data) {
        Map<String, String> values = new HashMap<>();
        for (String pair : data.split(",")) {
            String[] keyValue = pair.split("=", 2);
            values.put(keyValue[0].trim(), keyValue.length == 2 ? keyValue[1] : "");
        }
        // The system reports the app's own task, with the shown activity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity().getComponentName();
        shadowOf((ActivityManager) activity().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        FBMessagingService service = Robolectric.buildService(FBMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(values).build());
        return settle();
    }

    /** The browser's part: opens a link with the activity the manifest's filters pick for it. */
    public Device link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            throw new AssertionError("no activity takes " + url);
        }
        return launch(intent.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    /** The power button: the system broadcasts SCREEN_OFF and the shown activity pauses and stops. */
    public Device screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        running.get(running.size() - 1).pause().stop();
        return settle();
    }

    /** The power button again: the shown activity restarts and resumes. */
    public Device screenOn() {
        running.get(running.size() - 1).restart().resume();
        return settle();
    }

    /**
     * The screen off for the given milliseconds, then on again. The app stamps the screen-off with
     * the JVM's clock, which no device can move, so the stamp is moved back by that time instead.
     */
    public Device screenOff(long milliseconds) {
        screenOff().elapse(milliseconds);
        RalbenixApplication app = (RalbenixApplication) RuntimeEnvironment.getApplication();
        app.PINTimeoutTimestamp = new java.util.Date(app.PINTimeoutTimestamp.getTime() - milliseconds);
        return screenOn();
    }

    /** The fingerprint sensor: an enrolled finger authenticates the open prompt, another fails it. */
    public Device finger(boolean enrolled) {
        if (enrolled) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.failCurrentSessionOnce();
        }
        return settle();
    }

    /** Taps the newest notification: the system sends its content intent. */
    public Device notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = shadowOf(manager).getAllNotifications().stream()
                .max(java.util.Comparator.comparingLong(posted -> posted.when)).orElse(null);
        if (newest == null || newest.contentIntent == null) {
            throw new AssertionError("no notification to tap\n" + screen());
        }
        try {
            newest.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new RuntimeException(e);
        }
        return settle();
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

    /** The first shown view of the type in the tree, in screen order. */
    private static <T extends View> T first(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /**
     * The view named by its id, or else by the text, content description or hint it shows (an empty
     * name: a field); NAME#N names the N-th match in screen order. Views that a scroll brings into
     * view count.
     */
    public View find(String target) {
        String[] nameAndIndex = target.split("#(?=\\d+$)");
        int index = nameAndIndex.length > 1 ? Integer.parseInt(nameAndIndex[1]) : 1;
        int id = idOf(nameAndIndex[0]);
        List<View> found = new ArrayList<>();
        if (id != 0) {
            matches(root(), view -> view.getId() == id, found);
        }
        if (found.isEmpty() && id != 0 && dialog() != null) {
            matches(activity().getWindow().getDecorView(), view -> view.getId() == id, found);
        }
        if (found.isEmpty()) {
            matches(root(), view -> shows(view, nameAndIndex[0]), found);
        }
        return found.size() >= index ? found.get(index - 1) : null;
    }

    private static boolean shows(View view, String name) {
        if (name.isEmpty()) {
            return view instanceof EditText;
        }
        return view instanceof TextView && (name.contentEquals(((TextView) view).getText()) || name.contentEquals(String.valueOf(((TextView) view).getHint())))
                || name.contentEquals(String.valueOf(view.getContentDescription()));
    }

    /** The views that can be seen, or scrolled into view, and match, in screen order. */
    private static void matches(View view, java.util.function.Predicate<View> match, List<View> found) {
        if (!reachable(view)) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                matches(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    /** Shown and not scrolled or paged out of sight. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** On screen, or in a scroll view on screen that can bring it into view. */
    private static boolean reachable(View view) {
        for (android.view.ViewParent parent = view.getParent(); view.isShown() && parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof android.widget.ScrollView || parent instanceof androidx.core.widget.NestedScrollView) {
                return onScreen((View) parent);
            }
        }
        return onScreen(view);
    }

    private int idOf(String name) {
        // getIdentifier reads a number as an id itself, so a key's text such as "1" is no name.
        if (!name.matches("[A-Za-z_]\\w*")) {
            return 0;
        }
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
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        // Robolectric gives a WebView no size, so a shown one counts as seen.
        if (view instanceof WebView && !page((WebView) view).isEmpty()) {
            texts.add(page((WebView) view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of the page that a WebView was given, its tags stripped. */
    private static String page(WebView view) {
        ShadowWebView.LoadDataWithBaseURL withBase = shadowOf(view).getLastLoadDataWithBaseURL();
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        String html = withBase != null ? withBase.data : data != null ? data.data : "";
        if (withBase == null && data != null && "base64".equals(data.encoding)) {
            html = new String(android.util.Base64.decode(html, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
        }
        String text = android.text.Html.fromHtml(html.replaceAll("(?s)<style.*?</style>", ""), android.text.Html.FROM_HTML_MODE_LEGACY).toString();
        return text.replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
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
        for (; outsideSeen < outside.size(); outsideSeen++) {
            Intent intent = outside.get(outsideSeen);
            out.append("outside: ").append(intent.getAction());
            if (intent.getCategories() != null) out.append(' ').append(intent.getCategories());
            if (intent.getData() != null) out.append(' ').append(intent.getData());
            for (String key : intent.getExtras() != null ? intent.getExtras().keySet() : java.util.Set.<String>of()) {
                out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
            out.append('\n');
        }
        String toast = toast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            out.append("notification: ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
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
