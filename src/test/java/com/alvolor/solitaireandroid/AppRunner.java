package com.alvolor.solitaireandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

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

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app under Robolectric from its manifest (the Application, then the LAUNCHER
 * activity) and performs the actions of the system property "actions", separated by spaces:
 * click:ID_NAME, tap:X,Y, drag:X1,Y1,X2,Y2, back, wait:MILLISECONDS, shot:FILE.png.
 * After the start and after each action it prints the activity and the fragments on screen.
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
    public static class Session {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private Application app;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
            launch.setClassName(app, found.get(0).activityInfo.name);
            start(launch);
            settle(500);
            show("start");
            String actions = System.getProperty("actions", "").trim();
            for (String action : actions.isEmpty() ? new String[0] : actions.split("\\s+")) {
                perform(action);
                show(action);
            }
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        }

        private Activity current() {
            return stack.get(stack.size() - 1).get();
        }

        private void perform(String action) throws Exception {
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
                    current().onBackPressed();
                    break;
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

        /** Runs the main looper for the given time, starts the activities the app asked for, drops the finished ones. */
        private void settle(long millis) throws Exception {
            for (long done = 0; done < millis; done += 16) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(1);
            }
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) System.out.println("intent for outside the app: " + next);
                else if (!deliverToRunning(next)) start(next);
            }
            while (stack.size() > 1 && current().isFinishing()) stack.remove(stack.size() - 1).pause().stop().destroy();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * As on Android, an intent for a singleTask activity that is already running goes to it (onNewIntent),
         * and the activities above it close.
         */
        private boolean deliverToRunning(Intent intent) throws Exception {
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return false;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                    stack.get(i).newIntent(intent);
                    return true;
                }
            }
            return false;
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

        private void touch(int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            top().dispatchTouchEvent(event);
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
