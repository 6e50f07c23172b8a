/*
 * Acts as a hand-run demo rather than an assertion test: it plays the device's part, starts the
 * app's launcher activity and runs each service the app starts. It prints the texts left on screen
 * and saves a rendered PNG of the window. Battery, RAM and storage values go in through a sticky
 * broadcast and Robolectric shadows, and each one is printed before it is set. The activity class
 * is looked up from the manifest rather than named in the code. The rounds that run services and
 * drain the main looper must finish before the screen is read, since the figures arrive through
 * those services.
 */
package ru.obrera.aura.body;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.obrera.aura.ShadowStoppingService;

/**
 * The README's start example, not part of the test run: starts the launcher activity as a phone
 * would, does the phone's part with the plain values it prints, then prints the screen's texts
 * and writes a screenshot to target/body-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowStoppingService.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The phone's part
        System.out.println("phone: battery 64%, discharging, 31.5 C, 3900 mV, Li-ion");
        // Temperature and voltage are sent in the broadcast's units: 315 is tenths of a degree,
        // giving 31.5 C, and 3900 is millivolts, as printed above.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendStickyBroadcast(battery);

        System.out.println("phone: RAM 1536 MB available");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1536 MiB in bytes.
        memoryInfo.availMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        System.out.println("phone: internal 8 GB, 2 GB free; external mounted, 32 GB, 24 GB free");
        // StatFs stats are counted in 4096-byte blocks: 2 × 1024 × 1024 blocks give 8 GiB in
        // total, and 512 × 1024 blocks give 2 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // For the external card, 8M blocks give 32 GiB and 6M blocks give 24 GiB; these sizes are
        // used only because the state above is mounted.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * 1024 * 1024, 6 * 1024 * 1024, 6 * 1024 * 1024);

        // The launcher activity named by the manifest
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that matches the launcher intent is taken as the launcher.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass makes a class in the manifest that is not an Activity fail here with a
        // ClassCastException.
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        System.out.println("start: " + launcherClass.getName());
        // setup takes the activity through create, start, resume and the first layout, as a real
        // launch would.
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();

        // The phone runs the services that the app starts, and its main looper
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        // Twenty rounds with a 100 ms sleep each give background threads about two seconds to
        // queue their starts and posts.
        for (int round = 0; round < 20; round++) {
            Thread.sleep(100);
            Intent started;
            // Drains every start queued so far, including starts made by services run earlier in
            // this same round.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                System.out.println("phone runs service: " + name);
                if (!running.containsKey(name)) {
                    // A service is created only on its first start, or again after it stopped
                    // itself and was removed below.
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
                }
                // The start id is the round number plus one, so starts within one round share an
                // id and later rounds use higher ones.
                running.get(name).withIntent(started).startCommand(0, round + 1);
                // A service that called stopSelf is destroyed and forgotten, so its next start
                // builds a fresh instance.
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
            }
            // Runs the work that services and the activity posted during this round, which may
            // queue further starts for the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("screen texts:");
        // Walks the whole view tree from the window's decor view.
        print(root);

        // Measures and lays out at an exact 480 × 1600 so the view tree and the bitmap below are
        // the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/body-screen.png");
        // Creates the target directory if it is missing, so that opening the stream does not fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints depth-first the non-empty text of each visible TextView; Buttons and CheckBoxes are
     * TextViews too, so their labels are included. Only the view's own visibility is checked.
     */
    private static void print(View view) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
