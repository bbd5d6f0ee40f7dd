package com.alvolor.solitaireandroid;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command: runs the app under Robolectric from its manifest (the Application, then the LAUNCHER
 * activity) and performs the actions of the system property "actions", separated by spaces:
 * click:ID_NAME, tap:X,Y, drag:X1,Y1,X2,Y2, back, type:TEXT, wait:MILLISECONDS, shot:FILE.png.
 * After the start and after each action it prints the activity and the fragments on screen. With the system
 * property "data" (a folder), the app's data dir is restored from it before the Application starts and saved back
 * to it when the run ends, as a device keeps an app's data between launches.
 */
public class AppRunner {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app stopped: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Session {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private Application app;

        @Test
        public void run() throws Exception {
            String data = System.getProperty("data", "");
            // Robolectric makes the data dir when the Application is first asked for; made here first, it is kept.
            Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(AppRunner.class.getPackage().getName() + "-dataDir");
            if (!data.isEmpty()) copy(Paths.get(data), dataDir);
            try {
                launch();
                String actions = System.getProperty("actions", "").trim();
                for (String action : actions.isEmpty() ? new String[0] : actions.split("\\s+")) {
                    perform(action);
                    show(action);
                }
            } finally {
                // The player leaves the app (onPause, onStop, pending preference writes done); its data stays. The app
                // hears it went to the background 700 ms after its last activity stops (androidx ProcessLifecycleOwner).
                if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                QueuedWork.waitToFinish();
                if (!data.isEmpty()) {
                    // A save that fails is told, and does not hide the error of the run.
                    try {
                        copy(dataDir, Paths.get(data));
                        System.out.println("app data saved to " + data);
                    } catch (IOException e) {
                        System.out.println("app data not saved to " + data + ": " + e);
                    }
                }
            }
        }

        /** Starts the Application and its LAUNCHER activity, as Android does when the player opens the app. */
        public void launch() throws Exception {
            app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
            launch.setClassName(app, found.get(0).activityInfo.name);
            // As on a device, the windows on screen are drawn as frames come, so view Animations run to their end.
            if (ShadowView.useRealGraphics()) ShadowView.setUseRealDrawTraversals(true);
            start(launch);
            settle(500);
            show("start");
        }

        /**
         * Starts an activity over the top one, which pauses and stops. An activity already in the stack, asked for with
         * CLEAR_TOP or launched singleTask/singleInstance, gets the intent (onNewIntent) once those above it finish.
         */
        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws Exception {
            String name = intent.getComponent().getClassName();
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
                ActivityController<? extends Activity> existing = stack.get(i);
                if (!existing.get().getClass().getName().equals(name)) continue;
                if (i == stack.size() - 1) existing.pause();
                else existing.restart();
                while (stack.size() > i + 1) {
                    current().finish();
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                existing.newIntent(intent).resume();
                return;
            }
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
            if (stack.size() > 1) stack.get(stack.size() - 2).stop();
        }

        public Activity current() {
            return stack.get(stack.size() - 1).get();
        }

        public void perform(String action) throws Exception {
            String[] parts = action.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "click": {
                    int id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                    View view = id == 0 ? null : find(id);
                    if (view == null) throw new IllegalArgumentException("no view on screen with id " + arg);
                    view.performClick();
                    break;
                }
                case "tap": {
                    float[] p = numbers(arg, 2);
                    touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
                    touch(MotionEvent.ACTION_UP, p[0], p[1]);
                    break;
                }
                case "drag": {
                    float[] p = numbers(arg, 4);
                    touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
                    for (int i = 1; i <= 10; i++) {
                        touch(MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10);
                        settle(16);
                    }
                    touch(MotionEvent.ACTION_UP, p[2], p[3]);
                    break;
                }
                case "back":
                    // As on Android, the key goes to the top window: a dialog showing is cancelled, else the activity's back runs.
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "type": {
                    EditText field = field();
                    if (field == null) throw new IllegalArgumentException("no text field on screen");
                    field.requestFocus();
                    field.setText(URLDecoder.decode(arg, StandardCharsets.UTF_8));
                    int ime = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    field.onEditorAction(ime == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : ime);
                    break;
                }
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                case "shot": {
                    View root = top();
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(arg)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("saved " + arg + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            settle(100);
        }

        /**
         * Runs the main looper for the given time, starts the activities the app asked for, drops the finished ones.
         * As on a device, the looper's clock keeps pace with the wall clock the app reads (System.currentTimeMillis).
         */
        private void settle(long millis) throws Exception {
            long start = System.currentTimeMillis();
            for (long done = 0, step; done < millis; done += step) {
                Thread.sleep(Math.max(1, start + done + 16 - System.currentTimeMillis()));
                step = Math.min(millis - done, System.currentTimeMillis() - start - done);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            }
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) System.out.println("intent for outside the app: " + next);
                else start(next);
            }
            while (stack.size() > 1 && current().isFinishing()) {
                // The finished one pauses, the one underneath comes back (onRestart, onStart, onResume), then it ends.
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1).pause();
                stack.get(stack.size() - 1).restart().resume();
                finished.stop().destroy();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                View root = global.getRootView(name);
                if (root != null && root.isShown()) roots.add(root);
            }
            if (roots.isEmpty()) roots.add(current().getWindow().getDecorView());
            return roots;
        }

        private View top() {
            List<View> roots = roots();
            return roots.get(roots.size() - 1);
        }

        private View find(int id) {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = roots.get(i).findViewById(id);
                if (view != null && view.isShown()) return view;
            }
            return null;
        }

        /** The focused text field of the topmost window that has one, else its first one on screen. */
        private EditText field() {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View focused = roots.get(i).findFocus();
                if (focused instanceof EditText) return (EditText) focused;
                EditText first = firstField(roots.get(i));
                if (first != null) return first;
            }
            return null;
        }

        private static EditText firstField(View view) {
            if (view instanceof EditText && view.isShown()) return (EditText) view;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = firstField(((ViewGroup) view).getChildAt(i));
                if (field != null) return field;
            }
            return null;
        }

        /**
         * Replaces folder to with a whole copy of folder from (if from exists), made beside it first; a file the app
         * deletes while it is copied (a preference file's .bak) is left out.
         */
        private static void copy(Path from, Path to) throws IOException {
            if (!Files.isDirectory(from)) return;
            Path copy = to.resolveSibling(to.getFileName() + ".copy");
            delete(copy);
            Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    Files.createDirectories(copy.resolve(from.relativize(dir).toString()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    try {
                        Files.copy(file, copy.resolve(from.relativize(file).toString()));
                    } catch (NoSuchFileException deleted) {
                        return visitFileFailed(file, deleted);
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
                    if (!(e instanceof NoSuchFileException)) throw e;
                    return FileVisitResult.CONTINUE;
                }
            });
            // Swapped in whole: the old folder steps aside, the copy takes its place.
            Path old = to.resolveSibling(to.getFileName() + ".old");
            delete(old);
            if (Files.exists(to)) Files.move(to, old);
            Files.move(copy, to);
            delete(old);
        }

        private static void delete(Path folder) throws IOException {
            if (!Files.exists(folder)) return;
            try (Stream<Path> old = Files.walk(folder)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }

        /** Touches the top window at a point in screen pixels; Android places a window by its gravity (a dialog is centred). */
        private void touch(int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            View root = top();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            DisplayMetrics screen = app.getResources().getDisplayMetrics();
            Rect window = new Rect();
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, screen.widthPixels, screen.heightPixels), params.x, params.y, window);
            MotionEvent event = MotionEvent.obtain(now, now, action, x - window.left, y - window.top, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }

        private static float[] numbers(String arg, int count) {
            String[] p = arg.split(",");
            if (p.length != count) throw new IllegalArgumentException("expected " + count + " numbers: " + arg);
            float[] n = new float[count];
            for (int i = 0; i < count; i++) n[i] = Float.parseFloat(p[i]);
            return n;
        }

        private void show(String after) {
            Activity activity = current();
            StringBuilder line = new StringBuilder("after ").append(after).append(": activity ").append(activity.getClass().getSimpleName());
            if (activity instanceof FragmentActivity) {
                line.append(", fragments ");
                appendFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), line);
            }
            System.out.println(line);
        }

        private static void appendFragments(List<Fragment> fragments, StringBuilder line) {
            line.append('[');
            String separator = "";
            for (Fragment fragment : fragments) {
                if (!fragment.isVisible()) continue;
                line.append(separator).append(fragment.getClass().getSimpleName());
                List<Fragment> children = fragment.getChildFragmentManager().getFragments();
                if (!children.isEmpty()) appendFragments(children, line);
                separator = ", ";
            }
            line.append(']');
        }
    }
}
