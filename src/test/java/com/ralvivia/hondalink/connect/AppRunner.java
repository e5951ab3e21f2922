/*
 * Drives one app screen from system properties and prints what it shows. run builds the first
 * intent with startIntent, passes it to start, then hands each action to perform, idling the main
 * looper and calling dumpScreen after every one. All actions and dumps work on the one controller
 * field. follow pushes the current controller and its started intent onto two stacks, and return
 * pops both, so each return needs an earlier follow. dumpScreen lays the window out at a fixed
 * 1080 by 1920 before it prints or draws, and the action code reuses layout and shownDialog to
 * find rows and dialog buttons.
 */
package com.ralvivia.hondalink.connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the app's start. Android's part is played by Robolectric, with the real manifest and
 * Application; the stand-in backend of stubs/ runs in-process (see BackendTest). Its name matches none of Surefire's default patterns, so only -Dtest selects it:
 *
 *   mvn -q test -Dtest=AppRunner                                   (the launcher)
 *   mvn -q test -Dtest=AppRunner -Dapp.activity=full.ClassName -Dapp.extras=key=value,key2=value2 \
 *       '-Dapp.actions=type:pin_input=1234;click:button_next;menu:action_next;back;dialog:positive;row:list=0;follow'
 *
 * An extra written byte:N is put as a byte, int:N as an int. -Dapp.data=URI gives the intent that
 * data (a deep link). -Dapp.location=lat,lng grants the location permission and gives the device
 * that fix once the screen has started. -Dapp.notifications=false turns the app's notifications off.
 *
 * Actions: type:id=text, click:id, menu:id (a menu item), back, dialog:positive|negative|neutral,
 * row:id=N (a ListView or RecyclerView row), follow (go on in the activity that was started last),
 * ime:id (the keyboard's action key, e.g. search), seek:id=N (a seek bar's progress), time:id=HH:mm (a
 * time picker), return (back to the activity that the followed one was started from, with its result).
 * touch:id (a tap as touch events, for a view that answers touches rather than clicks).
 * broadcast:ACTION[=device name|state:N], hold:seconds and poi:name,lat,lon,address reach the
 * microserver (see HeadUnitActions).
 * After the start and after each action it prints the visible view tree, the dialog or toast on
 * top and any activity started with its extras. -Dapp.follow=true shows that activity at the end;
 * -Dapp.shot=/some/dir also saves each screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner extends BackendTest {

    /**
     * The activity being driven: every action and dump reads it, and start, follow and return
     * replace it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Kept in step with followedIntents: follow pushes onto both and return pops both.
     * followedFrom holds the screen to go back to, and followedIntents holds the intent that
     * opened the followed screen, which return passes to receiveResult.
     */
    private final java.util.Deque<ActivityController<? extends Activity>> followedFrom = new java.util.ArrayDeque<>();
    private final java.util.Deque<Intent> followedIntents = new java.util.ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Intent intent = startIntent();
        start(intent);
        String actions = System.getProperty("app.actions", "");
        // Empty entries are skipped, so an unset property or a trailing or doubled ";" does
        // nothing; for example "back;;follow" runs back, then follow.
        for (String action : actions.split(";")) {
            action = action.trim();
            if (action.isEmpty()) continue;
            perform(action);
            idle();
            dumpScreen("after " + action);
        }
        // peek leaves the intent in place; it is taken off the list only when app.follow is true,
        // and then start shows that screen as the last one.
        Intent next = shadowOf(controller.get()).peekNextStartedActivity();
        if (next != null && Boolean.getBoolean("app.follow")) {
            start(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    /**
     * With no app.activity the manifest's launcher intent is used; otherwise the intent names the
     * class directly, and a wrong name throws ClassNotFoundException.
     */
    private static Intent startIntent() throws ClassNotFoundException {
        String activityName = System.getProperty("app.activity", "");
        Intent intent;
        if (activityName.isEmpty()) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activityName));
        }
        // Each comma-separated pair is split at its first '=', so a value may contain '=' but not
        // ','. Pairs with no '=', or with '=' first, are skipped. The key is trimmed but the value
        // is not. For example "count=int:3" puts the int 3 under "count", and "code=byte:7" puts
        // the byte 7.
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            if (value.startsWith("byte:")) {
                intent.putExtra(pair.substring(0, eq).trim(), Byte.parseByte(value.substring(5)));
            } else if (value.startsWith("int:")) {
                intent.putExtra(pair.substring(0, eq).trim(), Integer.parseInt(value.substring(4)));
            } else {
                intent.putExtra(pair.substring(0, eq).trim(), value);
            }
        }
        // The action and data are added to the intent without touching its component, so start
        // still finds the class to build.
        if (!System.getProperty("app.data", "").isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("app.data")));
        }
        return intent;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        // start needs an intent with an explicit component, such as the ones startIntent builds.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        String fix = System.getProperty("app.location", "");
        // The permission and the notification switch are set before setup, so the activity already
        // sees them in its first lifecycle calls.
        if (!fix.isEmpty()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!Boolean.parseBoolean(System.getProperty("app.notifications", "true"))) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        }
        // setup runs the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        // The fix is given only after setup and idle, so location listeners that the screen
        // registered while starting receive it. For example "37.5,-122.1" becomes latitude 37.5
        // and longitude -122.1.
        if (!fix.isEmpty()) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(fix.split(",")[0]));
            location.setLongitude(Double.parseDouble(fix.split(",")[1]));
            location.setTime(System.currentTimeMillis());
            shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(location);
            idle();
        }
        dumpScreen("started " + activityClass.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private void perform(String action) throws ClassNotFoundException {
        Activity activity = controller.get();
        // The verb is the text before the first ':' and rest is everything after it, so "back" has
        // an empty rest and "type:a=b:c" has rest "a=b:c".
        int colon = action.indexOf(':');
        String verb = colon < 0 ? action : action.substring(0, colon);
        String rest = colon < 0 ? "" : action.substring(colon + 1);
        switch (verb) {
            case "back":
                activity.onBackPressed();
                return;
            case "follow":
                // getNextStartedActivity takes the intent off the list, so a later follow or dump
                // does not see it again.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) throw new IllegalStateException("no activity was started");
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                // The old controller is pushed before start replaces it.
                followedFrom.push(controller);
                followedIntents.push(next);
                start(next);
                // filterEquals compares action, data, type, component and categories but not
                // extras. If the for-result entry matches, it is removed and the new screen is
                // given the old one as its calling activity.
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(activity).getNextStartedActivityForResult();
                    shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
                }
                return;
            case "return":
                // pop throws NoSuchElementException when no follow came before.
                Activity done = controller.get();
                controller = followedFrom.pop();
                // The earlier screen stayed resumed while the followed one ran. Stopping it first
                // means the result arrives between stop and restart, the order a device uses.
                controller.pause().stop();
                try {
                    shadowOf(controller.get()).receiveResult(followedIntents.pop(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result: it gets none
                }
                controller.restart().resume();
                return;
            case "dialog":
                dialogButton(rest).performClick();
                return;
            case "broadcast":
            case "hold":
            case "poi":
                HeadUnitActions.perform(verb, rest);
                return;
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, rest));
                return;
            default:
        }
        // Everything after the first '=' is the value; with no '=' the value stays null. For
        // example "type:pin_input=1234" gives id pin_input and value "1234".
        String idName = rest;
        String value = null;
        int eq = rest.indexOf('=');
        if (eq > 0) {
            idName = rest.substring(0, eq);
            value = rest.substring(eq + 1);
        }
        // The view is looked up in a showing dialog first, so an id that exists in both places
        // finds the dialog's view.
        View view = findView(activity, id(activity, idName));
        if (view == null) throw new IllegalArgumentException("no view with id " + idName);
        switch (verb) {
            case "type":
                ((EditText) view).setText(value);
                break;
            case "click":
                view.performClick();
                break;
            case "ime":
                ((TextView) view).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                break;
            case "seek":
                ((android.widget.SeekBar) view).setProgress(Integer.parseInt(value));
                break;
            case "time":
                ((android.widget.TimePicker) view).setHour(Integer.parseInt(value.split(":")[0]));
                ((android.widget.TimePicker) view).setMinute(Integer.parseInt(value.split(":")[1]));
                break;
            case "touch":
                // Sends a down event and then an up event at the view's origin, which is what a
                // view that only listens for touches reacts to.
                for (int event : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, event, 0, 0, 0));
                }
                break;
            case "row":
                int row = Integer.parseInt(value);
                if (view instanceof ListView) {
                    ListView list = (ListView) view;
                    // The clicked row view is built fresh from the adapter rather than taken from
                    // the screen.
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                } else {
                    RecyclerView list = (RecyclerView) view;
                    // The list is scrolled and laid out first, so that a view holder exists for
                    // that row before its item is clicked.
                    list.scrollToPosition(row);
                    layout(list.getRootView());
                    list.findViewHolderForAdapterPosition(row).itemView.performClick();
                }
                break;
            default:
                // Reached only after the id lookup, so an unknown verb with a bad id reports the
                // id first.
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when the package has no id resource with that name; this is
        // turned into an error that gives the name.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    /** The view in the dialog on top, else in the activity. */
    private static View findView(Activity activity, int id) {
        Dialog dialog = shownDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view != null ? view : activity.findViewById(id);
    }

    private static Button dialogButton(String which) {
        Dialog dialog = shownDialog();
        if (dialog == null) throw new IllegalStateException("no dialog is showing");
        // Any word other than positive or negative selects the neutral button.
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        // Both AppCompat and framework alert dialogs are handled; any other dialog type fails the
        // cast.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            return ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
        }
        return ((android.app.AlertDialog) dialog).getButton(button);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is kept after it closes, so it counts only while it is showing and has
        // a window.
        return dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog : null;
    }

    /**
     * Static, so picture numbers keep rising across screens in one run: screen-1.png, screen-2.png
     * and so on.
     */
    private static int shots;

    private void dumpScreen(String heading) {
        Activity activity = controller.get();
        System.out.println("== " + heading + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        // The tree is laid out before it is printed and drawn, so views have a size on both paths.
        layout(root);
        dump(root, 1);
        String shotDir = System.getProperty("app.shot");
        if (shotDir != null) {
            // The bitmap uses the same 1080 by 1920 size as layout, so the whole laid-out window
            // fits on it.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = shotDir + "/screen-" + (++shots) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("  (picture: " + file + ")");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Dialog dialog = shownDialog();
        // The dialog is printed after the activity, one level deeper.
        if (dialog != null) {
            System.out.println("  -- dialog on top:");
            View dialogRoot = dialog.getWindow().getDecorView();
            layout(dialogRoot);
            dump(dialogRoot, 2);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only peeked, so a following follow or app.follow can still take the intent. An intent
        // without a component is shown by its action.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("  -- started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())
                    + " extras=" + next.getExtras() + " data=" + next.getData());
        }
    }

    private static void layout(View root) {
        // EXACTLY specs force the root to this size whatever the window reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void dump(View view, int depth) {
        // A view that is not VISIBLE, whether invisible or gone, is skipped along with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry make this lookup throw, so the number is printed
                // instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" text=\"").append(text.getText()).append('"');
            if (text instanceof EditText && text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        if (view instanceof android.webkit.WebView) line.append(" url=").append(((android.webkit.WebView) view).getUrl());
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
        if (view.isActivated()) line.append(" [activated]");
        // Selected is left out for text views.
        if (view.isSelected() && !(view instanceof TextView)) line.append(" [selected]");
        if (!view.isEnabled()) line.append(" [disabled]");
        // Only text views, views with an id, and groups get a line; children are still walked for
        // every group.
        boolean interesting = view instanceof TextView || view.getId() != View.NO_ID || view instanceof ViewGroup;
        if (interesting) System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }
}
