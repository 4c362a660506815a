package com.wb.bdj;

import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.fsm.BDJState;

import java.io.File;

import org.havi.ui.HSceneFactory;

import player.Launcher;

/** Starts the xlet on the sample disc, as the player does, and drives it with the remote's keys. */
public class DiscRun {
    public static final int ENTER = 10, LEFT = 37, UP = 38, RIGHT = 39, DOWN = 40, POPUP = 461;

    public static File storage;

    /** The player's profile: 1, or 3 with the network (BD-Live). */
    public static int profile = 1;

    /** Starts the disc with a new local storage, in which the given file may be put first. */
    public static void start(String test, String savedFile, String content) throws Exception {
        start("disc", test, savedFile, content);
    }

    /** Starts the two-disc sample set, not bound to one disc, with disc 1 in the player. */
    public static void startDiscSet(String test) throws Exception {
        System.setProperty("player.unbound", "true");
        System.setProperty("bluray.disc.id", "1");
        start("discset", test, null, null);
    }

    /** Starts the disc on a profile 3 player, with the replacement server of the disc's hosts. */
    public static void startOnline(String test) throws Exception {
        player.server.Portal.start(new File("stubs/portal"));
        profile = 3;
        start(test, null, null);
    }

    public static void start(String disc, String test, String savedFile, String content) throws Exception {
        storage = new File("target/storage-" + test);
        deleteAll(storage);
        if (savedFile != null) {
            File f = new File(storage, "1/4000/0/corecode/" + savedFile);
            f.getParentFile().mkdirs();
            java.nio.file.Files.write(f.toPath(), content.getBytes());
        }
        Launcher.start(new File(disc), storage, profile);
    }

    static void deleteAll(File f) {
        File[] all = f.listFiles();
        for (int i = 0; all != null && i < all.length; i++) {
            deleteAll(all[i]);
        }
        f.delete();
    }

    /** The current state of the running xlet, which may have been loaded again after a title change. */
    public static String state() {
        try {
            Class manager = Launcher.xletLoader.loadClass(BdjStateManager.class.getName());
            Object state = manager.getMethod("getCurrentState").invoke(manager.getMethod("getInstance").invoke(null));
            return state == null ? null : (String) state.getClass().getMethod("getId").invoke(state);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of the focused button of the current state's menus. */
    public static String focused() {
        BDJState state = BdjStateManager.getInstance().getCurrentState();
        return state.getMenuNavigator().getFocusedButton().getId();
    }

    /** Waits up to the given seconds for that state, and fails if it does not come. */
    public static void waitFor(String id, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !id.equals(state()); i++) {
            Thread.sleep(100);
        }
        assertEquals(id, state());
        Thread.sleep(500);
    }

    /** Presses the keys, a little apart. */
    public static void press(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            Launcher.press(keys[i]);
            Thread.sleep(400);
        }
    }

    public static long mediaMillis() {
        return JmfPlaybackController.player.getMediaNanoseconds() / 1000000L;
    }

    /** Waits until the media time has reached that point. */
    public static void waitUntil(long millis) throws InterruptedException {
        while (mediaMillis() < millis) {
            Thread.sleep(50);
        }
    }

    /** How many pixels of the plane's rectangle [x0, x1) x [y0, y1) have that colour (ARGB). */
    public static int count(int x0, int y0, int x1, int y1, int argb) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += pixel(x, y) == argb ? 1 : 0;
            }
        }
        return n;
    }

    /** The first row of [y0, y1) whose pixel at x has that colour (ARGB), 0 if none has. */
    public static int firstRow(int x, int y0, int y1, int argb) {
        for (int y = y0; y < y1; y++) {
            if (pixel(x, y) == argb) {
                return y;
            }
        }
        return 0;
    }

    /** A server on a free port of this machine answering the paths with their bytes; its address. */
    public static String serve(final Object... pathsAndAnswers) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] answer = null;
            for (int i = 0; i < pathsAndAnswers.length; i += 2) {
                answer = ex.getRequestURI().getPath().equals(pathsAndAnswers[i]) ? (byte[]) pathsAndAnswers[i + 1] : answer;
            }
            ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            ex.getResponseBody().write(answer == null ? new byte[0] : answer);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A zip of these entries (name, then text; a name ending in / is a folder). */
    public static byte[] zip(String... entries) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes());
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A new empty folder under target/. */
    public static File folder(String name) {
        File f = new File("target/" + name);
        deleteAll(f);
        f.mkdirs();
        return f;
    }

    /** A pixel of the graphics plane, ARGB. */
    public static int pixel(int x, int y) {
        return HSceneFactory.getInstance().getDefaultHScene().getPlane().getRGB(x, y);
    }
}
