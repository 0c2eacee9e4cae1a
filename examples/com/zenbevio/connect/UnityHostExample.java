package com.zenbevio.connect;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part, as Unity plays it: it calls UnityConnect's public statics by name with string
 * arguments (as AndroidJavaClass.CallStatic does), on a game activity on a device with the
 * servers' stand-in, and prints every callback the game gets. The calls come from -Dcalls, e.g.
 * "init true;onLogin guest false;trackEventRoleLogin r1 Hero 3 s1;onLogout"; a sign-in page a
 * provider login opens is answered as the player would (signing in -Demail, player@example.com
 * when absent).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        GameDevice device = new GameDevice();
        String email = System.getProperty("email", "player@example.com");
        for (String call : System.getProperty("calls", "init true;onLogin guest false;onLogout").split(";")) {
            List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
            String name = words.remove(0);
            System.out.println("> UnityConnect." + name + " " + words);
            Object result = invoke(name, words, device);
            if (result != null) {
                System.out.println("  returned " + result);
            }
            if (name.equals("onLogin") && device.signInWithBrowser(email)) {
                System.out.println("  (the player signs in as " + email + " on the sign-in page)");
            }
            String got = device.nextCall(name.startsWith("track") || name.startsWith("set") ? 500 : 10000);
            while (got != null) {
                System.out.println("  callback " + got);
                got = device.nextCall(300);
            }
        }
        GameDevice.runUntil(() -> false, 1000);
        System.out.println("The SDK server stand-in received these records:");
        for (JsonObject record : device.server().records()) {
            System.out.println("  " + record);
        }
    }

    /** Calls the static with this name whose string parameters match the words given. */
    private static Object invoke(String name, List<String> words, GameDevice device) throws Exception {
        for (Method method : UnityConnect.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            long given = Arrays.stream(types).filter(t -> t == String.class || t == boolean.class).count();
            if (!method.getName().equals(name) || given != words.size()) {
                continue;
            }
            Object[] args = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Context.class) {
                    args[i] = device.game;
                } else if (types[i] == ILoginCallBack.class) {
                    args[i] = device;
                } else if (types[i] == boolean.class) {
                    args[i] = Boolean.parseBoolean(words.get(next++));
                } else {
                    args[i] = words.get(next++);
                }
            }
            return method.invoke(null, args);
        }
        throw new IllegalArgumentException("UnityConnect has no " + name + " taking " + words.size() + " arguments");
    }
}
