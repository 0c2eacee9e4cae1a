/*
 * Plays a game engine driving the SDK inside a Robolectric JUnit run. Each semicolon-separated
 * step from the calls property is either a player action played on the GameDevice, or a call by
 * name with string arguments that invoke() maps onto a public method. After every step the loop
 * drains the callbacks collected in device.calls. It keeps the last payload id and the last
 * callback's values for @id and @argN in later steps, then prints what the activity page newly
 * received, any new toast and the top screen. page() and screen() only inspect the view hierarchy;
 * they never change it.
 */
package com.zenbevio.connect;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.wellevia.activity.engine.ActivityAgent;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part, as Unity plays it: it calls UnityConnect's public statics by name with string
 * arguments (as AndroidJavaClass.CallStatic does), on a game activity on a device with the
 * servers' stand-in, and prints every callback the game gets. The calls come from -Dcalls, e.g.
 * "init true;onLogin guest false;trackEventRoleLogin r1 Hero 3 s1;onLogout"; a sign-in page a
 * provider login opens is answered as the player would (signing in -Demail, player@example.com
 * when absent). On the SDK's screens the player plays "click ID" (a view's id name or text),
 * "type ID TEXT" (TEXT "@sms" is the code of the last SMS, "@clip" what was copied), "copy ID",
 * "back", "wait SECONDS", "otherDevice PATH KEY VALUE..." (another device of the player's calls
 * the SDK server), and "pick TEXT" (the photo picker answers with a picture of a QR code of TEXT, "-" for
 * none); -Dshot=FILE writes a PNG of the screen at the end. The activity SDK is called as
 * "ActivityAgent.method args" (the engine has registered its activity), and "page ACTION JSON"
 * plays the activity page calling the SDK's bridge (@id is the id of the last callback's
 * payload, or the player the page last got); "pageLoads" plays its loading finishing; what the page gets is printed. "saveFile NAME
 * TEXT" saves a file in the game's cache (@cache), and "pickFiles image|video N" answers the
 * system picker the SDK opened with N files (0: the player backs out). "VoiceAPI.method args" calls
 * the voice API, "say TEXT" is what the player says into the microphone, and @argN is the Nth value
 * of the last callback. "uniWebView URL" plays the game's UniWebView plug-in showing its own WebView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // The device owns the game activity, the calls queue that listener proxies and the
        // plug-in's WebView client append to, and the server whose downloads and records are
        // printed at the end.
        GameDevice device = new GameDevice();
        // the player has let the game read the photos
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // and the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the engine registers its activity with the activity SDK first
        ActivityAgent.getInstance().setActivity(device.game);
        String email = System.getProperty("email", "player@example.com");
        // Counts page calls so each gets its own callback name: the first is cb_1, the second
        // cb_2.
        int pageCalls = 0;
        // Holds the id that replaces @id; it changes only when a callback carries a JSON payload
        // starting with an id, or the page's reply holds a result.playerId.
        String lastId = "";
        // The values inside the brackets of the last callback that had any, read by @arg1, @arg2
        // and so on.
        String[] lastArgs = {};
        // The page WebView last told its loading started, so onPageStarted is delivered once for
        // each new page WebView, not after every step.
        WebView loading = null;
        // Steps are split only on semicolons, so no step can contain one.
        for (String call : System.getProperty("calls", "init true;onLogin guest false;onLogout").split(";")) {
            String spoken = call.trim();
            // Placeholders are replaced in the raw text before it is split into words, so a
            // substituted value containing spaces becomes several words; the commands that take
            // free text join their words back with single spaces.
            for (int i = 0; i < lastArgs.length; i++) {
                spoken = spoken.replace("@arg" + (i + 1), lastArgs[i]);
            }
            List<String> words = new ArrayList<>(Arrays.asList(spoken.replace("@id", lastId)
                    .replace("@cache", device.game.getCacheDir().getPath()).split("\\s+")));
            // The first word selects the command; the remaining words are its arguments.
            String name = words.remove(0);
            // The toast count is snapshotted so that only a toast shown during this step is
            // printed below.
            int toasts = ShadowToast.shownToastCount();
            boolean player = Arrays.asList("click", "type", "back", "copy", "pick", "wait", "otherDevice", "pageFails", "page", "pageLoads", "pickFiles", "saveFile", "say", "uniWebView").contains(name);
            // The page's last reply is snapshotted so the reply is printed only when this step
            // changed it.
            JsonObject pageHad = GameDevice.pageGot(page(device));
            if (player) {
                System.out.println("> the player: " + call.trim());
                if (name.equals("click")) {
                    device.click(String.join(" ", words), 1500);
                } else if (name.equals("type")) {
                    device.type(words.get(0), String.join(" ", words.subList(1, words.size())));
                } else if (name.equals("copy")) {
                    device.copy(String.join(" ", words));
                } else if (name.equals("wait")) {
                    // The condition is never true, so this just lets the looper run for the whole
                    // time: "wait 3" runs for 3000 ms.
                    device.waitFor(() -> false, Long.parseLong(words.get(0)) * 1000);
                } else if (name.equals("pick")) {
                    // A lone "-" makes the picker answer with no picture at all.
                    device.pickPicture(words.get(0).equals("-") ? null : words.get(0));
                } else if (name.equals("otherDevice")) {
                    JsonObject data = new JsonObject();
                    // Word 0 is the path, then key and value pairs. For "otherDevice /bind code
                    // @sms" the data is {"code": device.word("@sms")}; a trailing key without a
                    // value is dropped by the i + 1 bound.
                    for (int i = 1; i + 1 < words.size(); i += 2) {
                        data.addProperty(words.get(i), device.word(words.get(i + 1)));
                    }
                    System.out.println("  the other device got " + device.otherDevice(words.get(0), data));
                } else if (name.equals("page")) {
                    // The first word is the page's action; any remaining words are joined into its
                    // JSON argument, and a bare "page ACTION" passes null.
                    device.pageCalls(page(device), words.get(0), words.size() > 1 ? String.join(" ", words.subList(1, words.size())) : null, "cb_" + (++pageCalls));
                } else if (name.equals("say")) {
                    com.wellevia.voicesdk.OneVoiceSDK.saying(String.join(" ", words));
                } else if (name.equals("pickFiles")) {
                    device.pickFiles(words.get(0), Integer.parseInt(words.get(1)));
                } else if (name.equals("saveFile")) {
                    java.nio.file.Files.write(new java.io.File(device.game.getCacheDir(), words.get(0)).toPath(),
                            String.join(" ", words.subList(1, words.size())).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                } else if (name.equals("uniWebView")) {
                    // the game's UniWebView plug-in shows its own WebView, with its own client, and loads the page
                    WebView web = new WebView(device.game);
                    // This client is the plug-in's own, so its page finishing is queued into
                    // device.calls and printed like any other callback.
                    web.setWebViewClient(new android.webkit.WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            device.calls.add("UniWebView.onPageFinished [" + url + "]");
                        }
                    });
                    // Both layout sizes are MATCH_PARENT, so the plug-in's WebView covers the
                    // game.
                    device.game.addContentView(web, new android.view.ViewGroup.LayoutParams(-1, -1));
                    web.loadUrl(words.get(0));
                } else if (name.equals("pageLoads")) {
                    WebView web = page(device);
                    // Robolectric's WebView never finishes a load on its own, so the finish is
                    // delivered by hand to whatever client the page has, using the URL it was last
                    // asked to load.
                    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                } else if (name.equals("pageFails")) {
                    WebView web = (WebView) device.view("global_base_web_view_web");
                    // The SDK screen's WebView is reported a load error for its last URL through
                    // its own client, as a failed load would be.
                    shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", shadowOf(web).getLastLoadedUrl());
                } else {
                    // Every other player command has its own branch, so only "back" reaches this
                    // one.
                    device.back(1500);
                }
            } else {
                // A name without a dot is one of UnityConnect's statics; the words are printed as
                // the argument list.
                System.out.println("> " + (name.contains(".") ? "" : "UnityConnect.") + name + " " + words);
                Object result = invoke(name, words, device);
                if (result != null) {
                    System.out.println("  returned " + result);
                }
            }
            // After a login call or a click, a provider's sign-in page may have opened;
            // signInWithBrowser answers it with the email and reports whether it did.
            if ((name.equals("onLogin") || name.equals("click")) && device.signInWithBrowser(email)) {
                System.out.println("  (the player signs in as " + email + " on the sign-in page)");
            }
            // The first callback is waited for 500 ms after track, set or type steps, 1500 ms
            // after other player steps and onUILogin, and 10 s after any other call. Each
            // following callback gets 300 ms, so draining stops at the first 300 ms gap.
            String got = device.nextCall(name.startsWith("track") || name.startsWith("set") || name.equals("type") ? 500
                    : player || name.equals("onUILogin") ? 1500 : 10000);
            while (got != null) {
                System.out.println("  callback " + got);
                // Only a payload whose JSON starts with an id field updates lastId; other
                // callbacks keep the previous one.
                java.util.regex.Matcher id = java.util.regex.Pattern.compile("\\{\"id\":\"([^\"]*)\"").matcher(got);
                lastId = id.find() ? id.group(1) : lastId;
                // Callbacks look like "Listener.method [a, b]", as the proxy builds them with
                // Arrays.toString. "X.onSuccess [f1, hi]" gives lastArgs {"f1", "hi"}, so @arg2
                // becomes "hi". A value containing ", " splits into two.
                lastArgs = got.contains(" [") ? got.substring(got.indexOf(" [") + 2, got.length() - 1).split(", ") : lastArgs;
                got = device.nextCall(300);
            }
            // A page WebView differing from the one last seen means a new page appeared during
            // this step.
            if (page(device) != null && page(device) != loading) {
                // the page's WebView starts loading it (Robolectric's WebView loads nothing)
                loading = page(device);
                shadowOf(loading).getWebViewClient().onPageStarted(loading, shadowOf(loading).getLastLoadedUrl(), null);
            }
            JsonObject pageGot = GameDevice.pageGot(page(device));
            if (pageGot != null && !pageGot.equals(pageHad)) {
                System.out.println("  the page got " + pageGot);
                // A reply whose responseData JSON has result.playerId makes that player the next
                // @id.
                if (pageGot.has("responseData") && pageGot.get("responseData").getAsString().contains("\"playerId\"")) {
                    lastId = com.google.gson.JsonParser.parseString(pageGot.get("responseData").getAsString()).getAsJsonObject()
                            .getAsJsonObject("result").get("playerId").getAsString();
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            System.out.println("  the screen shows " + screen(device));
        }
        if (System.getProperty("shot") != null) {
            device.shot(System.getProperty("shot"));
            System.out.println("The screen is in " + System.getProperty("shot"));
        }
        // Lets pending work run for another second before the server's counts and records are
        // read.
        GameDevice.runUntil(() -> false, 1000);
        System.out.println("The object store served " + device.server().activityServer().objectReads() + " downloads.");
        System.out.println("The SDK server stand-in received these records:");
        for (JsonObject record : device.server().records()) {
            System.out.println("  " + record);
        }
    }

    /** The activity page shown: the dialog's, else the live show's, else the plug-in's. */
    private static WebView page(GameDevice device) {
        // The SDK screen's page wins over a WebView shown on top of the game.
        if (device.page() != null) {
            return device.page();
        }
        // The live show's WebView is found by its resource name in the game's package. Failing
        // that, the first WebView anywhere in the decor view is taken, which is how the plug-in's
        // WebView is reached.
        View live = device.game.findViewById(device.game.getResources().getIdentifier("gamewebviewdiy", "id", device.game.getPackageName()));
        live = live != null ? live : GameDevice.find(device.game.getWindow().getDecorView(), WebView.class);
        // A WebView that exists but is hidden does not count as the shown page.
        return live instanceof WebView && live.isShown() ? (WebView) live : null;
    }

    /** The top screen: the SDK screen's page, a full-screen video, or the activity. */
    private static String screen(GameDevice device) {
        if (page(device) != null) {
            // The SDK screen's page comes from device.page(). Among pages over the game, the
            // plug-in's WebView was created in code without an id, so NO_ID tells it apart from
            // the live show's.
            return (device.page() != null ? "an activity page (" : page(device).getId() == View.NO_ID ? "the plug-in's page over the game ("
                    : "the live show over the game (") + shadowOf(page(device)).getLastLoadedUrl() + ")";
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            return "a dialog";
        }
        // With the game itself on top, a video player view in its window means a full-screen video
        // is playing over it.
        if (device.top() == device.game) {
            View video = GameDevice.find(device.game.getWindow().getDecorView(), com.wellevia.player.widget.WMVodPlayer.class);
            return video != null ? "a full-screen video over the game (" + video.getContentDescription() + ")" : "the game";
        }
        // For an SDK activity built from fragments, the most recently added fragment names the
        // screen.
        if (device.top() instanceof FragmentActivity) {
            List<Fragment> pages = ((FragmentActivity) device.top()).getSupportFragmentManager().getFragments();
            if (!pages.isEmpty()) {
                return pages.get(pages.size() - 1).getClass().getSimpleName();
            }
        }
        return device.top().getClass().getSimpleName();
    }

    /**
     * Calls the static with this name (UnityConnect's, or Class.method; a method of a singleton
     * through its getInstance) whose string parameters
     * match the words given; a listener it takes is a proxy that tells each call it gets, as
     * Unity's AndroidJavaProxy does.
     */
    private static Object invoke(String name, List<String> words, GameDevice device) throws Exception {
        // The short prefixes are expanded to their full package names before the class is loaded.
        if (name.startsWith("ActivityAgent.") || name.startsWith("ActivitySDK.") || name.startsWith("VoiceAPI.")) {
            name = (name.startsWith("ActivityAgent.") ? "com.wellevia.activity.engine."
                    : name.startsWith("VoiceAPI.") ? "com.wellevia.activity.open.sub." : "com.wellevia.activity.") + name;
        }
        // Everything up to the last dot is the class; a bare method name means UnityConnect.
        Class<?> type = name.contains(".") ? Class.forName(name.substring(0, name.lastIndexOf('.'))) : UnityConnect.class;
        name = name.substring(name.lastIndexOf('.') + 1);
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Only parameters filled from words are counted: Contexts and listener interfaces are
            // supplied here, while List is an interface that is still read from a word. For
            // getActivityListByTypes(Activity, List, listener) this count is 1, so
            // "ActivitySDK.getActivityListByTypes 1,2" matches.
            long given = Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t) && (!t.isInterface() || t == List.class)).count();
            // The first method in getMethods order with a matching name and count is the one
            // called; overloads with the same count are not told apart.
            if (!method.getName().equals(name) || given != words.size()) {
                continue;
            }
            Object[] args = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (Context.class.isAssignableFrom(types[i])) {
                    args[i] = device.game;
                } else if (types[i] == List.class) {
                    List<Integer> numbers = new ArrayList<>();
                    // A list argument is one word of comma-separated integers: "1,2" becomes [1,
                    // 2]. A non-number throws NumberFormatException.
                    for (String number : words.get(next++).split(",")) {
                        numbers.add(Integer.parseInt(number));
                    }
                    args[i] = numbers;
                } else if (types[i] == ILoginCallBack.class) {
                    args[i] = device;
                } else if (types[i].isInterface()) {
                    Class<?> listener = types[i];
                    args[i] = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, called, values) -> {
                        // Object's own methods are answered inside the proxy, so comparing,
                        // hashing or printing a listener never queues a callback.
                        if (called.getDeclaringClass() == Object.class) {
                            return called.getName().equals("equals") ? proxy == values[0]
                                    : called.getName().equals("hashCode") ? System.identityHashCode(proxy) : listener.getSimpleName();
                        }
                        // Every listener call is queued as "Interface.method [values]"; a method
                        // without arguments is queued by its name alone.
                        device.calls.add(listener.getSimpleName() + "." + called.getName() + (values == null ? "" : " " + Arrays.toString(values)));
                        return null;
                    });
                } else if (types[i] == byte[].class) {
                    args[i] = words.get(next++).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                } else if (types[i] == int.class) {
                    args[i] = Integer.parseInt(words.get(next++));
                } else if (types[i] == long.class) {
                    args[i] = Long.parseLong(words.get(next++));
                } else if (types[i] == boolean.class) {
                    args[i] = Boolean.parseBoolean(words.get(next++));
                } else if (types[i] == String.class) {
                    args[i] = words.get(next++);
                } else {
                    // a bean the engine builds: its fields as JSON
                    args[i] = new com.google.gson.Gson().fromJson(words.get(next++), types[i]);
                }
            }
            // An instance method is called on the object its class's static getInstance returns.
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null), args);
        }
        // Reached when no method has both this name and this many word parameters.
        throw new IllegalArgumentException(type.getSimpleName() + " has no " + name + " taking " + words.size() + " arguments");
    }
}
