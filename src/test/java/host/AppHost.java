package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.welnevio.app.MainActivity;

import device.AudioDecoders;
import device.WidevineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app under Robolectric, its host. Launches MainActivity, then reads lines from
 * standard input and does what a user and the page's JavaScript would:
 * <pre>
 *   call PLUGIN METHOD {json}   a plugin call, as the page makes it through the bridge
 *   tap ID                      a click on the view with that id
 *   type ID TEXT                text typed into that view (a rating bar takes the number, a search view submits it)
 *   back                        the back key
 * </pre>
 * After each line it prints the foreground activity and its visible views. It starts the stand-ins
 * (stubs/): the app's backend, the video platform, the checkout screen in billing's place, and the
 * device's Widevine and AAC decoder; it reports each screen's video surface as a display would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineStandIn.class)
public class AppHost {
    /**
     * A stack of screens: the head is the foreground one, and push and pop follow starts and
     * finishes.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * One controller per service class, so a later start of the same service reaches the same
     * instance with a new start id.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids keep increasing across all services, as onStartCommand expects.
     */
    private int serviceStarts;
    /**
     * The last script the page was given, kept so that show prints only events that arrive after
     * it.
     */
    private String pageMessage;

    @Test
    public void run() throws Exception {
        Page.giveWebView();
        backend.AppBackend.start();
        platform.VideoPlatformServer.start();
        AudioDecoders.giveAac();
        // the app's process, named as the system names it (WorkManager runs work only in that one), and
        // the manifest's start-up provider, which the system creates at the app's start: it initialises WorkManager
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.welnevio.app.androidx-startup");
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        Page.settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Lines are read until end of input or until "quit".
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!perform(line)) {
                    break;
                }
            } catch (Exception e) {
                // A failing line is printed and the loop goes on to the next one.
                System.out.println("error: " + e);
            }
            Page.settle();
            // The order matters: intents started by the line are launched first, then finished
            // screens close, and only then does the new top screen get its surfaces.
            launchStarted();
            if (!closeFinished()) {
                break;
            }
            Page.giveSurfaces(screens.peek().get());
            Page.settle();
            show();
        }
        // Remaining screens close top first, as the system tears down a task.
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        Page.settle();
        // the work that the app enqueued (the telemetry sync) ends before the posts are listed
        WorkQuery pending = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING);
        // At most 50 rounds of about 100 ms each, so roughly 5 s of waiting for the queued work.
        for (int i = 0; i < 50 && !WorkManager.getInstance(app).getWorkInfos(pending).get().isEmpty(); i++) {
            Page.settle();
        }
        for (platform.VideoPlatformServer.Received post : platform.VideoPlatformServer.start().received()) {
            System.out.println("the platform received: POST " + post.path + " " + post.body.length() + " bytes");
        }
    }

    private boolean perform(String line) throws Exception {
        // A limit of 3 keeps the JSON of a call in one piece with its spaces: "call P m {..}"
        // gives words[2] = "m {..}".
        String[] words = line.split(" ", 3);
        Activity top = screens.peek().get();
        switch (words[0]) {
            case "call":
                // Options are whatever follows the method name, or {} when nothing follows it. A
                // call without a method throws here, and run prints that as an error.
                String options = words.length > 2 ? words[2].substring(words[2].indexOf(' ') + 1) : "{}";
                String method = words[2].split(" ", 2)[0];
                if (words[2].indexOf(' ') < 0) {
                    options = "{}";
                }
                String callbackId = Page.post((BridgeActivity) top, words[1], method, options);
                JSObject answer = null;
                // a call that opens a screen for its result (Checkout) is answered when that screen returns
                for (int i = 0; i < 3 && answer == null; i++) {
                    Page.settle();
                    launchStarted();
                    answer = Page.answer((BridgeActivity) top, callbackId);
                }
                System.out.println("answer: " + answer);
                // Recorded so that show does not print this answer again as an event.
                pageMessage = shadowOf(((BridgeActivity) top).getBridge().getWebView()).getLastEvaluatedJavascript();
                return true;
            case "tap":
                find(top, words[1]).performClick();
                ShadowLooper.idleMainLooper();
                return true;
            case "type":
                View field = find(top, words[1]);
                // A rating bar needs a number, and a non-number throws here and is printed as an
                // error; a search view gets its text submitted.
                if (field instanceof RatingBar) {
                    ((RatingBar) field).setRating(Float.parseFloat(words[2]));
                } else if (field instanceof SearchView) {
                    ((SearchView) field).setQuery(words.length > 2 ? words[2] : "", true);
                } else {
                    ((TextView) field).setText(words.length > 2 ? words[2] : "");
                }
                return true;
            case "back":
                // Back goes to a dialog that is showing over the screen before it goes to the
                // screen itself.
                Dialog dialog = openDialog(top);
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                ShadowLooper.idleMainLooper();
                return true;
            case "quit":
                return false;
            default:
                System.out.println("unknown: " + words[0] + " (call, tap, type, back, quit)");
                return true;
        }
    }

    /** Closes the finished screens on top and resumes the one below, as the system does; false once none is left. */
    private boolean closeFinished() {
        // Every finished screen on top is closed, and the one below it is resumed.
        while (screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (screens.isEmpty()) {
                System.out.println("(the app is closed)");
                return false;
            }
            screens.peek().resume();
        }
        return true;
    }

    /** A view of the open dialog, else of the screen; ids are the app's, else Android's (button1). */
    private View find(Activity activity, String idName) {
        // The app's own ids are looked up first, and Android's ids only when the app has no id by
        // that name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = openDialog(activity);
        // The dialog is searched before the screen.
        View view = id == 0 || dialog == null ? null : dialog.findViewById(id);
        if (view == null && id != 0) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    /** Starts the screen or service that an Intent asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private void launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Started services are drained before started activities.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service: " + intent);
            // An intent that resolves names its service through the resolver; otherwise its
            // explicit component is used.
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(
                        target != null ? target.serviceInfo.name : intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(service);
                if (controller == null) {
                    services.put(service, controller = Robolectric.buildService(service, intent).create());
                }
                controller.withIntent(intent).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("(service not started: " + e + ")");
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent + " extras " + intent.getExtras());
            if (billing.RazorpayCheckoutScreen.answer(screens.peek().get(), intent)) {
                continue;
            }
            // Permission requests never open a screen here; they are granted at once.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                allow(screens.peek().get());
                continue;
            }
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> screen = null;
            try {
                if (target != null) {
                    screen = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("(no screen class " + target.activityInfo.name + " in this build)");
            }
            // An intent that resolves to no screen is only printed.
            if (screen != null) {
                // The current top screen is paused and stopped before the new one goes on top.
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity(screen, intent).setup());
                Page.settle();
            }
        }
    }

    /** The system's permission dialog, answered as a user who taps Allow. */
    private static void allow(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        System.out.println("(the permission dialog: Allow)");
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]); // all PERMISSION_GRANTED
    }

    private void show() {
        Activity top = screens.peek().get();
        if (top instanceof BridgeActivity) {
            // what the page got after the answer: a plugin's event to a listener the page added
            String js = shadowOf(((BridgeActivity) top).getBridge().getWebView()).getLastEvaluatedJavascript();
            // Only a new fromNative message is printed, which is how plugin events reach
            // listeners.
            if (js != null && !js.equals(pageMessage) && js.startsWith("window.Capacitor.fromNative(")) {
                System.out.println("the page got: " + js);
            }
            pageMessage = js;
        }
        System.out.println("== " + top.getClass().getName());
        print(top.getWindow().getDecorView(), "  ");
        Dialog dialog = openDialog(top);
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
            // The toast is reset, so it is printed once.
            ShadowToast.reset();
        }
        System.out.flush();
    }

    /** The latest dialog, while it shows over this screen. */
    private static Dialog openDialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // A dialog's context may wrap the activity, so it is unwrapped until it matches this
        // screen or cannot be unwrapped further.
        while (context instanceof ContextWrapper && context != screen) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen ? dialog : null;
    }

    private void print(View view, String indent) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // A view with no id is skipped; an id that has no resource name is printed as #number.
        if (view.getId() > 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        String text = "";
        if (view instanceof TextView) {
            text = " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof WebView) {
            text = " " + ((WebView) view).getUrl();
        }
        // A view with neither an id nor text is not printed, but its children still are, and
        // indentation grows only under views that have an id.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + id + " " + view.getClass().getSimpleName() + text
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
