// Host adapter for running the app under Robolectric (the host): Robolectric keeps no task
// list and launches no activity that the app starts, so this keeps ActivityManager's running
// task pointed at the resumed activity (what ActivityTaskUtil reads) and launches the activities
// that the app starts, as the system would.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {

    private static final List<Activity> resumed = new ArrayList<Activity>();
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>>();
    /**
     * One counter serves every service and never restarts, unlike Android, where each service
     * counts its own start ids from 1.
     */
    private static int startId;
    private static final java.util.Set<Activity> paused = new java.util.HashSet<Activity>();
    /** the intents that the app sent to other apps */
    public static final List<Intent> external = new ArrayList<Intent>();
    /** who started each activity that the host launched, and with what intent */
    private static final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<Activity, Object[]>();

    /** keeps the running task's top activity at the last resumed one */
    public static void install(final Application app) {
        // the app's clock (Robolectric's uptime) starts at the real time and keeps pace with it
        keepTime(0);
        // a new process: the app's database singleton opens this run's data directory
        try {
            for (String name : new String[]{"loveAroundDBase", "databaseHelper"}) {
                java.lang.reflect.Field f = com.teldalia.kt.dbs.LoveAroundDataBase.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a phone with Bluetooth LE
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        // a phone with its storage mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        resumed.clear();
        controllers.clear();
        services.clear();
        callers.clear();
        external.clear();
        paused.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                resumed.remove(a);
                resumed.add(a);
                top(app, a);
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityDestroyed(Activity a) {
                resumed.remove(a);
                if (!resumed.isEmpty()) {
                    top(app, resumed.get(resumed.size() - 1));
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
                // a starting activity is the task's top at once, before it resumes
                top(app, a);
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    /**
     * Only topActivity is set. Unlike the system's task list, baseActivity and the other task
     * fields stay unset, and there is only ever one task.
     */
    private static void top(Application app, Activity a) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = a.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(info));
    }

    /** creates, starts and resumes an activity, as the launcher would */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** launches the next activity that the app started, if any: the one now on top */
    @SuppressWarnings("unchecked")
    public static Activity follow(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (next.getComponent() == null) {
            // for another app, such as the browser
            external.add(next);
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            if (!resumed.isEmpty()) {
                Activity below = resumed.get(resumed.size() - 1);
                for (ActivityController<? extends Activity> c : controllers) {
                    if (c.get() == below && !below.isFinishing() && paused.add(below)) {
                        c.pause();
                    }
                }
            }
            Activity caller = top();
            Activity launched = launch(cls, next);
            if (caller != null) {
                callers.put(launched, new Object[]{caller, next});
            }
            return launched;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static android.graphics.Bitmap frame;

    /** draws a frame of the top activity, as the display would: scrolls and animations go on */
    private static void frame() {
        Activity a = top();
        if (a == null) {
            return;
        }
        android.view.View d = a.getWindow().getDecorView();
        if (d.getWidth() <= 0 || d.getHeight() <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != d.getWidth() || frame.getHeight() != d.getHeight()) {
            frame = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        }
        d.draw(new android.graphics.Canvas(frame));
    }

    /** destroys the activities that finished, as the system would */
    private static void finishFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
            if (c.get().isFinishing()) {
                controllers.remove(c);
                if (!paused.remove(c.get())) {
                    c.pause();
                }
                c.stop().destroy();
                Object[] from = callers.remove(c.get());
                if (from != null && !((Activity) from[0]).isFinishing()) {
                    // the caller gets the result and is on top again
                    try {
                        shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started with startActivity: no result to hand back
                    }
                    for (ActivityController<? extends Activity> back : controllers) {
                        if (back.get() == from[0] && paused.remove(back.get())) {
                            back.resume();
                        }
                    }
                }
            }
        }
    }

    /** runs the main looper up to the real time, at least min ms on */
    private static void keepTime(long min) {
        long step = Math.max(System.currentTimeMillis() - android.os.SystemClock.uptimeMillis(), min);
        if (step > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** runs the services that the app started or stopped, as the system would */
    @SuppressWarnings("unchecked")
    public static void pumpServices(Application app) {
        // a stop and a start in one turn are a restart: the stops go first
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        // a service that stopped itself is ended
        for (String name : new ArrayList<String>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                String name = i.getComponent().getClassName();
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create();
                    services.put(name, c);
                }
                c.withIntent(i).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** the running service of this class, or null */
    public static android.app.Service service(Class<? extends android.app.Service> cls) {
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(cls.getName());
        return c == null ? null : c.get();
    }

    /** ends the app's socket and stops every running service, as the end of a run does */
    public static void stopServices() {
        com.daldario.kt.sdk.LoveSdk.endSocket(org.robolectric.RuntimeEnvironment.getApplication());
        pumpServices(org.robolectric.RuntimeEnvironment.getApplication());
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        // the process ends: no socket loop of this run may go on into the next one
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            boolean alive = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement e : t.getValue()) {
                    if (e.getClassName().endsWith("longsocket.ShakeAndVibrate") && e.getMethodName().endsWith("loop")) {
                        alive = true;
                        t.getKey().interrupt();
                    }
                }
            }
            if (!alive) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** runs the main looper, in real time too, until the condition holds; false after ms. The
     *  services and activities that the app starts meanwhile are run. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            keepTime(10);
            pumpServices(app);
            follow(app);
            finishFinished();
            frame();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** draws what the activity's window shows into a PNG file (needs native graphics) */
    public static void save(Activity a, java.io.File file) throws java.io.IOException {
        android.view.View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** the visible texts of the activity's window, one a line */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(android.view.View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            CharSequence hint = ((android.widget.TextView) v).getHint();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append('[').append(hint).append("]\n");
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** the home key: the top activity is paused and stopped, the app is in the background */
    public static void background() {
        Activity a = top();
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == a && paused.add(a)) {
                c.pause().stop();
            }
        }
    }

    /** the activity on top */
    public static Activity top() {
        return resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
    }
}
