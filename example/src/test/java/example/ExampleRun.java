package example;

import static id.co.raltatec.android.sdk.SdkTestSupport.installPlayServices;
import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static id.co.raltatec.android.sdk.SdkTestSupport.startBackend;
import static id.co.raltatec.android.sdk.SdkTestSupport.stopBackend;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import backend.PublisherBackend;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;

import id.co.raltatec.android.sdk.common.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: plays the AIR runtime's part. It starts the AIR app's activity (AppEntry) with a
 * game's meta-data and the backend stand-in, loads the extension through RaltaTecExtension, calls
 * the functions named in the file of calls (-Dcalls), prints the status events and the screen each
 * call opened and saves a picture of it in -Dscreens. A line "tap <view id>" plays the player tapping
 * a view of the SDK's screen in front; before the next call the player backs out to the game.
 * Run it with: mvn -B -q -Pexample test -Dcalls=example/calls.txt (the pom's "example" profile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    private static final Pattern KWord = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        File screens = new File(System.getProperty("screens", "target/example-screens"));
        screens.mkdirs();
        for (File old : screens.listFiles((d, f) -> f.matches("\\d\\d-.*\\.png"))) old.delete();

        // The device and the game: Play services installed, the game's permissions granted, the
        // meta-data of the game's manifest, the game's backend.
        installPlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        setGameSettings("id.co.raltatec.android.sdk.PRODUCT_ID", 7, "id.co.raltatec.android.sdk.APP_ID", "app-7",
                "id.co.raltatec.android.sdk.APP_SECRET", "secret-7", "id.co.raltatec.android.sdk.PLATFORM", 1,
                "id.co.raltatec.android.sdk.GAME_NAME", "Example Game", "id.co.raltatec.android.sdk.OPEN_CHANNEL_LEVEL", 5,
                "id.co.raltatec.android.sdk.google.plus.LICENSE_KEY", "example-licence-key");
        PublisherBackend backend = startBackend(new PublisherBackend("secret-7"));
        backend.addServer(1, 1, "Server 1", false);

        // AIR: the app's activity starts, then the extension is loaded and its context created.
        mStack.add(Robolectric.buildActivity(AppEntry.class).setup());
        RaltaTecExtension extension = new RaltaTecExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.addStatusEventListener((c, code, level) -> System.out.println("   event  " + code + "  \"" + level + "\""));
        Map<String, FREFunction> functions = context.getFunctions();
        settle();

        int n = 0;
        for (String line : calls) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<FREObject> args = new ArrayList<>();
            Matcher m = KWord.matcher(line);
            m.find();
            String name = m.group();
            while (m.find()) args.add(m.group(1) != null ? FREObject.newObject(m.group(1)) : value(m.group(2)));
            boolean tap = name.equals("tap");
            // The player goes back to the game before ActionScript's next call.
            while (!tap && mStack.size() > 1) {
                Activity top = top();
                top.onBackPressed();
                settle();
                if (top() == top) {
                    top.finish();
                    close();
                }
            }
            System.out.println("> " + line);
            FREFunction function = functions.get(name);
            if (!tap && function == null) {
                System.out.println("   no such function");
                continue;
            }
            int requests = backend.requests().size();
            try {
                if (tap) tap(line.split("\\s+")[1]);
                else function.call(context, args.toArray(new FREObject[0]));
            } catch (RuntimeException e) {
                System.out.println("   threw  " + e);
            }
            settle();
            List<String> sent = backend.requests();
            if (sent.size() > requests) System.out.println("   backend " + sent.subList(requests, sent.size()));
            Activity top = top();
            String screen = top.getClass().getSimpleName() + dialogs(top);
            if (screen.equals("AppEntry")) {
                System.out.println("   screen AppEntry (the game)");
                continue;
            }
            File png = new File(screens, String.format("%02d-%s.png", ++n, line.split("\\s+")[tap ? 1 : 0].replace("RALTATEC_FUNCTION_", "")));
            System.out.println("   screen " + screen + "  -> " + png);
            picture(top, png);
        }
        extension.dispose();
        stopBackend(backend);
    }

    /** an argument as ActionScript would pass it: "quoted" or other text a String, 12 an int, 1.5 a Number */
    private static FREObject value(String aWord) {
        if (aWord.matches("-?\\d{1,9}")) return FREObject.newObject(Integer.parseInt(aWord));
        if (aWord.matches("-?\\d+\\.\\d+")) return FREObject.newObject(Double.parseDouble(aWord));
        return FREObject.newObject(aWord);
    }

    /** The player taps the view with that id (the SDK's resources) on the screen in front. */
    private void tap(String aIdName) {
        int id = ViewUtil.getId(aIdName);
        List<DialogFragment> shown = shownDialogs(top());
        View view = shown.isEmpty() ? top().findViewById(id)
                : shown.get(shown.size() - 1).getDialog().getWindow().getDecorView().findViewById(id);
        if (view == null) System.out.println("   no view " + aIdName + " on this screen");
        else view.performClick();
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** Runs the main looper in step with real time (the backend answers on other threads) until
     *  nothing has happened for half a second; opens each activity started, closes each one finished. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 25 && i < 1500; i++) {
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(20));
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(top()).getNextStartedActivity();
                open(started.intent);
                busy = true;
            }
            if (mStack.size() > 1 && top().isFinishing()) {
                close();
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private void open(Intent aIntent) {
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("   started " + aIntent + " (nothing here answers it)");
            return;
        }
        System.out.println("   open   " + screen.getSimpleName());
        ActivityController<? extends Activity> under = mStack.get(mStack.size() - 1);
        under.pause();
        mStack.add(Robolectric.buildActivity(screen, aIntent).setup());
        under.stop();
    }

    /** Closes the finished top activity and hands its result to the one under it, as Android does. */
    private void close() {
        ActivityController<? extends Activity> closed = mStack.remove(mStack.size() - 1);
        ActivityController<? extends Activity> under = mStack.get(mStack.size() - 1);
        ShadowActivity shadow = shadowOf(closed.get());
        closed.pause();
        under.restart();
        shadowOf(under.get()).receiveResult(closed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        under.resume();
        closed.stop().destroy();
        System.out.println("   back   " + closed.get().getClass().getSimpleName() + " closed, result "
                + (shadow.getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED"));
    }

    private static List<DialogFragment> shownDialogs(Activity aActivity) {
        List<DialogFragment> shown = new ArrayList<>();
        for (Fragment f : aActivity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) shown.add((DialogFragment) f);
        }
        return shown;
    }

    private static String dialogs(Activity aActivity) {
        StringBuilder b = new StringBuilder();
        for (DialogFragment d : shownDialogs(aActivity)) b.append(" + ").append(d.getClass().getSimpleName());
        return b.toString();
    }

    /** The activity's window with its shown dialogs' windows drawn over it, centred, as on screen. */
    private static void picture(Activity aActivity, File aPng) throws Exception {
        View decor = aActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (DialogFragment d : shownDialogs(aActivity)) {
            View window = d.getDialog().getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(aPng)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
