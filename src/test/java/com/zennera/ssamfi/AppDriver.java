package com.zennera.ssamfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the device's part for the app under Robolectric: grants the manifest's install-time permissions,
 * starts the manifest's launcher activity, starts each activity the app asks for, hands results back
 * to the activity that asked for one, and lets the main looper and the app's worker threads run.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    /** The activity each one was started by for a result. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    /** The services running, by class; null while the driver leaves services to the test. */
    private Map<String, ServiceController<? extends Service>> services;
    private int startId;

    /** The device at install: the permissions the manifest asks for that the framework defines as normal are granted. */
    public AppDriver() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String ns = "http://schemas.android.com/apk/res/android";
        try (XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml")) {
            List<String> requested = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (int e = framework.next(); e != XmlResourceParser.END_DOCUMENT; e = framework.next()) {
                String name = e == XmlResourceParser.START_TAG && framework.getName().equals("permission") ? framework.getAttributeValue(ns, "name") : null;
                if (requested.contains(name) && (framework.getAttributeIntValue(ns, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL)
                    shadowOf(app).grantPermissions(name);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Also runs the services the app starts and stops, as the system does (the start command; tests run theirs themselves). */
    public AppDriver withServices() {
        services = new HashMap<>();
        return this;
    }

    /** Starts the launcher activity of the manifest with the given action and extras (may be null). */
    public AppDriver launch(String action, android.os.Bundle extras) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(action != null ? action : Intent.ACTION_MAIN)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
        if (extras != null) intent.putExtras(extras);
        start(intent);
        return this;
    }

    /** Runs the main looper and worker threads for about the given time, following activity starts and finishes. */
    public AppDriver run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = front();
            // Robolectric logs each start in two queues, the application's and the one (whichever
            // activity reads it) that holds its request code; both entries are taken together.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                ShadowActivity.IntentForResult next = shadowOf(top != null ? top : new Activity()).getNextStartedActivityForResult();
                start(started);
                if (top != null && next != null && next.requestCode >= 0 && front() != top) resultTo.put(front(), top);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    if (!a.isDestroyed()) c.pause().stop().destroy();
                    Activity to = resultTo.remove(a);
                    if (to != null && !to.isFinishing()) shadowOf(to).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    if (i > 0 && i == stack.size()) stack.get(i - 1).resume();
                    changed = true;
                }
            }
            changed |= services != null && followServices();
        }
    }

    /** Creates a started service once and hands it each start; destroys it when the app or the service stops it. */
    @SuppressWarnings("unchecked")
    private boolean followServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                if (!services.containsKey(name))
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                services.get(name).withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                external.add(intent.toString());
            }
            changed = true;
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        return changed;
    }

    /** Starts the activity the intent names or resolves to, as the system does for an activity start by name. */
    public AppDriver start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ActivityInfo ai = info != null ? info.activityInfo : null;
            if (ai == null || !ai.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(intent.toString());
                return this;
            }
            component = new ComponentName(ai.packageName, ai.name);
            intent.setComponent(component);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            external.add(intent.toString());
        }
        return this;
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Intents for activities outside the app (browser, market, mail, settings...). */
    public List<String> external() {
        return external;
    }

    /** The dialog shown last, if it is still showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The window in front: a showing dialog's, else the front activity's. */
    public View window() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = front();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** Clicks the view with this id name (app's, or "android:name") in the window in front. */
    public AppDriver click(String idName) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = idName.startsWith("android:")
                ? RuntimeEnvironment.getApplication().getResources().getIdentifier(idName.substring(8), "id", "android")
                : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", pkg);
        View v = window() == null || id == 0 ? null : window().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + idName + " in front");
        v.performClick();
        return this;
    }

    /** The texts of the visible views in the window in front. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(window(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the window in front into a PNG file. */
    public void screenshot(File file) throws Exception {
        View v = window();
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** One line for the screen in front: its class (and dialog) and visible texts. */
    public String describe() {
        Activity a = front();
        Dialog d = dialog();
        return (a == null ? "(no activity)" : a.getClass().getName())
                + (d != null ? " + dialog" : "") + " " + texts();
    }

    /** Presses the device's back key on the window in front: a showing dialog's, else the front activity's. */
    public AppDriver back() {
        if (dialog() != null) dialog().onBackPressed();
        else front().onBackPressed();
        return this;
    }

    /**
     * A new process for the app started in this test: Robolectric keeps static fields from earlier
     * tests, so the app's process-wide receivers are dropped before its sessions register them, and the
     * stored user is read anew.
     */
    public static void newProcess() throws Exception {
        for (String name : new String[]{"com.zennera.ssamfi.wifi.NetworkEventReceiver", "com.zennera.ssamfi.poi.PoiEventReceiver",
                "com.zennera.ssamfi.user.UserPrefs"}) {
            java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
