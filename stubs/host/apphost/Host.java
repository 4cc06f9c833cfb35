/*
 * The React Native host's part, played under Robolectric in place of React Native's runtime and
 * the JavaScript bundle (not runnable on the JVM). It starts the app as Android would (the
 * manifest's Application, then its launcher activity), builds the registered packages' modules
 * and view managers, and plays a script written in place of the JavaScript. Every call that
 * reaches JavaScript is printed, one line each.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Host {
    /** Every line printed, for tests to read. */
    public final List<String> out = new CopyOnWriteArrayList<>();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<Integer, View> views = new HashMap<>();
    private final Handler nativeModules;
    private final Application app;
    private final ReactInstanceManager manager;
    /** Another app's activity is in front. */
    private boolean otherApp;

    private Host() {
        tee();
        // a frame every 16 ms, as on a device (else idling the main looper never ends while a view
        // re-posts a frame callback on every frame)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        // as the OS: starting an activity that no installed app has fails (ActivityNotFoundException)
        shadowOf(app).checkActivities(true);
        ReactContext.setJavaScript(this::fromNative);
        HandlerThread thread = new HandlerThread("mqt_native_modules");
        thread.start();
        nativeModules = new Handler(thread.getLooper());
        manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    }

    /** Launches the manifest's launcher activity; its React root builds every package's modules. */
    public static Host start() {
        Host host = new Host();
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        Device.prepare(host.topActivity());
        host.print("modules: " + String.join(", ", host.manager.getNativeModules().keySet()));
        host.print("view managers: " + String.join(", ", host.manager.getViewManagers().keySet()));
        return host;
    }

    public void print(String line) {
        System.out.println(line);
    }

    /** Keeps every line printed to the terminal, the stand-ins' too, in {@link #out}. */
    private void tee() {
        PrintStream terminal = System.out;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    // a whole line at once: the terminal decodes what it is given, a character's
                    // bytes apart would not read
                    terminal.println(line.toString(StandardCharsets.UTF_8));
                    out.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    /** Plays a script: one command a line, '#' starts a comment. */
    public void play(String script) throws Exception {
        for (String raw : script.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            String[] word = line.split("\\s+", 2);
            String rest = word.length > 1 ? word[1] : "";
            switch (word[0]) {
                case "call": call(rest); break;
                case "view": view(rest); break;
                case "command": command(rest); break;
                case "wait": waitFor(Long.parseLong(rest)); break;
                case "hear": InFileStream.hear(rest); break;
                case "tap": tap(rest); break;
                case "back": back(); break;
                case "serve": serve(rest); break;
                case "emserver": emServer(rest); break;
                case "oblatixserver": oblatixServer(rest.split("\\s+")); break;
                case "oblatix": OblatixCommand.run(this, rest); break;
                case "topon": (topOn == null ? topOn = new TopOn(this) : topOn).play(rest); break;
                case "app": install(rest); break;
                case "set": System.setProperty(word[1].split("\\s+", 2)[0], word[1].split("\\s+", 2)[1]); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
            settle();
        }
    }

    // ---- JavaScript's side ----

    private void fromNative(String module, String method, Object[] args) {
        if (method.equals("emit")) {
            print("JS event " + args[0] + " " + json(args[1]));
        } else if (method.equals("receiveEvent")) {
            print("JS view-event " + args[0] + " " + args[1] + " " + json(args[2]));
        } else if (method.equals("runApplication")) {
            print("JS runApplication " + args[0]);
        } else {
            print("JS " + module + "." + method + " " + json(new JSONArray(List.of(args))));
        }
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    /** call Module.method [json args]: the way React Native calls a @ReactMethod, on its modules thread. */
    private void call(String rest) throws Exception {
        String[] part = rest.split("\\s+", 2);
        String[] name = part[0].split("\\.");
        JSONArray args = new JSONArray(part.length > 1 ? part[1] : "[]");
        NativeModule module = manager.getNativeModules().get(name[0]);
        if (module == null) {
            throw new IllegalArgumentException("no module " + name[0]);
        }
        Method method = null;
        for (Method m : module.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name[1]) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + part[0]);
        }
        method.setAccessible(true);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                values[i] = (Promise) value -> print("JS resolve " + part[0] + " " + json(value));
            } else if (types[i] == Callback.class) {
                next++;
                values[i] = (Callback) a -> print("JS callback " + part[0] + " " + json(new JSONArray(List.of(a))));
            } else {
                values[i] = convert(args.isNull(next) ? null : args.get(next), types[i]);
                next++;
            }
        }
        Method target = method;
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        nativeModules.post(() -> {
            try {
                target.invoke(module, values);
            } catch (InvocationTargetException e) {
                failure[0] = e.getCause();
            } catch (IllegalAccessException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (failure[0] != null) {
            print("native exception in " + part[0] + ": " + failure[0]);
        }
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == ReadableMap.class) {
            return toMap((JSONObject) value);
        }
        if (type == ReadableArray.class) {
            return toArray((JSONArray) value);
        }
        return value;
    }

    private static JavaOnlyMap toMap(JSONObject object) throws Exception {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = object.get(key);
            map.put(key, v instanceof JSONObject ? toMap((JSONObject) v) : v instanceof JSONArray ? toArray((JSONArray) v) : v);
        }
        return map;
    }

    private static JavaOnlyArray toArray(JSONArray array) throws Exception {
        JavaOnlyArray list = new JavaOnlyArray();
        for (int i = 0; i < array.length(); i++) {
            Object v = array.get(i);
            list.add(v instanceof JSONObject ? toMap((JSONObject) v) : v instanceof JSONArray ? toArray((JSONArray) v) : v);
        }
        return list;
    }

    // ---- views ----

    /** view TAG Manager: a JS element of that view manager, mounted in the launcher's React root. */
    @SuppressWarnings("unchecked")
    private void view(String rest) {
        String[] part = rest.split("\\s+");
        int tag = Integer.parseInt(part[0]);
        ViewManager<View> vm = manager.getViewManagers().get(part[1]);
        ReactActivity launcher = (ReactActivity) activities.getLast().get();
        View view = vm.createView(tag, new ThemedReactContext(manager.getCurrentReactContext(), launcher));
        launcher.getRootView().addView(view);
        views.put(tag, view);
        managers.put(view, part[1]);
    }

    /** The activity in front. */
    public Activity topActivity() {
        return activities.getFirst().get();
    }

    /** The view a script made with that tag. */
    public View view(int tag) {
        return views.get(tag);
    }

    /** command TAG name [json args]: UIManager.dispatchViewManagerCommand. */
    @SuppressWarnings("unchecked")
    private void command(String rest) throws Exception {
        String[] part = rest.split("\\s+", 3);
        View view = views.get(Integer.parseInt(part[0]));
        JavaOnlyArray args = toArray(new JSONArray(part.length > 2 ? part[2] : "[]"));
        ViewManager<View> vm = manager.getViewManagers().get(managers.get(view));
        Map<String, Integer> commands = vm.getCommandsMap();
        if (commands != null && commands.containsKey(part[1])) {
            vm.receiveCommand(view, commands.get(part[1]), args);
        } else {
            vm.receiveCommand(view, part[1], args);
        }
    }

    /** The view manager (by name) that made each view. */
    private final Map<View, String> managers = new HashMap<>();

    /**
     * tap [TAG] [DESCRIPTION]: the user taps what is shown in the view with that tag, or in the top
     * activity: the view with that content description, else the front-most clickable view.
     */
    private void tap(String rest) {
        String[] part = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        boolean tagged = part.length > 0 && part[0].matches("\\d+");
        View root = tagged ? views.get(Integer.parseInt(part[0])) : frontWindow();
        String description = part.length > (tagged ? 1 : 0) ? part[part.length - 1] : null;
        View target = find(root, description);
        if (target != null && target.getWidth() > 0 && target.isAttachedToWindow()) {
            // a finger on the view's centre, as the window hands it down; a tagged tap lands in
            // that view (the host mounts every view at the root's top left, so a later one covers it)
            View from = tagged ? root : target.getRootView();
            int[] at = new int[2];
            int[] origin = new int[2];
            target.getLocationInWindow(at);
            from.getLocationInWindow(origin);
            float x = at[0] - origin[0] + target.getWidth() / 2f;
            float y = at[1] - origin[1] + target.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            from.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (target != null) {
            target.performClick();
        } else if (description == null) {
            long now = SystemClock.uptimeMillis();
            float x = root.getWidth() / 2f;
            float y = root.getHeight() / 2f;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            print("[user] nothing to tap: " + rest);
        }
    }

    /** The front-most window shown: a dialog over the top activity, else the activity's. */
    private View frontWindow() {
        Window activity = activities.getFirst().get().getWindow();
        View front = activity.getDecorView();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View window = windows.getRootView(name);
            if (window.isShown() && window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).token == activity.getAttributes().token) {
                front = window;
            }
        }
        return front;
    }

    private static View find(View view, String description) {
        // a laid-out view scrolled off the screen (a pager's other pages) is not shown
        if (view.getVisibility() != View.VISIBLE || view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean match = description == null ? view.hasOnClickListeners()
                : description.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof Button && description.contentEquals(((Button) view).getText());
        return match ? view : null;
    }

    private void back() {
        if (otherApp) {
            otherApp = false;
            print("[os] back from the other app");
            activities.getFirst().restart().resume();
            return;
        }
        activities.getFirst().get().onBackPressed();
    }

    // ---- the OS's part ----

    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                print("[os] no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(app.getPackageName())) {
            // another app's activity covers this app's until the back key
            print("[os] start " + component.getClassName() + " " + intent.getDataString());
            if (!otherApp && !activities.isEmpty()) {
                activities.getFirst().pause().stop();
            }
            otherApp = true;
            return;
        }
        print("[os] start " + component.getClassName());
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // the activity it covers is paused and stopped, as the OS does
            if (!activities.isEmpty()) {
                activities.getFirst().pause().stop();
            }
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            print("[os] no activity class " + component.getClassName());
        }
    }

    /** app SCHEME: another app, whose activity opens links of that scheme, is installed. */
    private void install(String scheme) throws PackageManager.NameNotFoundException {
        ComponentName component = new ComponentName("app." + scheme, "app." + scheme + ".Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Runs what is due on the main thread, starts the activities asked for and ends finished ones. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Device.display();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            launch(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing() && activities.size() > 1) {
                print("[os] finished " + controller.get().getClass().getName());
                boolean top = controller == activities.getFirst();
                controller.pause().stop().destroy();
                it.remove();
                if (top) {
                    // the activity below comes back to the front
                    activities.getFirst().restart().resume();
                }
            }
        }
    }

    /** wait MS: time passes, on the main thread's clock and for the background threads. */
    public void waitFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            settle();
        }
    }

    private EmAdServer emAdServer;

    /** emserver CONFIG-FILE | emserver stop: the EM ad service's stand-in at the manifest's EM_API_BASE. */
    private void emServer(String rest) throws Exception {
        if (rest.equals("stop")) {
            emAdServer.stop();
            emAdServer = null;
        } else if (emAdServer != null) {
            emAdServer.setConfig(Paths.get(rest));
        } else {
            String base = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData.getString("EM_API_BASE");
            emAdServer = new EmAdServer(base, Paths.get(rest));
        }
    }

    private OblatixAdServer oblatixAdServer;
    private TopOn topOn;

    /**
     * oblatixserver CONFIG [ADS [FOLDER]]: the oblatix ad service's stand-in at the manifest's
     * OBLATIX_API_DOMAIN, answering query/sdkConfig and reqAd from those files and serving the
     * folder's files under /files/.
     */
    private void oblatixServer(String[] files) throws Exception {
        if (oblatixAdServer == null) {
            String domain = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData.getString("OBLATIX_API_DOMAIN");
            oblatixAdServer = new OblatixAdServer(domain + "/api/ys/v2/");
        }
        oblatixAdServer.config = Paths.get(files[0]);
        oblatixAdServer.ads = files.length > 1 ? Paths.get(files[1]) : null;
        oblatixAdServer.creatives = files.length > 2 ? Paths.get(files[2]).toAbsolutePath() : null;
    }

    /** serve PORT FOLDER: a plain file server on this machine (for images that the script names). */
    private void serve(String rest) throws IOException {
        String[] part = rest.split("\\s+");
        Path folder = Paths.get(part[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(part[0])), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }
}
