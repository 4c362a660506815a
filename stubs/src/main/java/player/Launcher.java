// Stand-in for the Blu-ray player's BD-J platform: the player's part in starting the disc's xlet.
// It sets what a player sets (system properties, registers, the xlet's ids, the JMF package
// prefixes of the stand-in player), calls initXlet and startXlet, shows the scene's graphics
// plane in a window, turns keyboard keys into remote key codes, and destroys the xlet when the
// window closes. The xlet runs in the disc's top menu and first titles (0, 1): selecting another
// title destroys it, and coming back to one of them (T, the remote's top menu key) starts it anew
// in a class loader of its own, as a player loads an application again.
package player;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.media.PackageManager;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

import org.bluray.system.RegisterAccess;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

public class Launcher {
    /** The xlet the disc names. */
    public static final String XLET_CLASS = "com.wb.bdj.DiscXlet";

    /** The running xlet (null while another title plays), and the class loader of its classes. */
    public static Xlet xlet;
    public static ClassLoader xletLoader = Launcher.class.getClassLoader();
    private static File disc, storage;
    private static int profile;

    /** Loads the application's own classes (com.wb.*) again, the platform's from the parent. */
    static class XletLoader extends ClassLoader {
        XletLoader() {
            super(Launcher.class.getClassLoader());
        }

        protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("com.wb.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class c = findLoadedClass(name);
                if (c == null) {
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        byte[] b = in.readAllBytes();
                        c = defineClass(name, b, 0, b.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return c;
            }
        }
    }

    /** Title changes: another title ends the xlet, the top menu or first title starts it again. */
    static final ServiceContextListener titles = new ServiceContextListener() {
        public void receiveServiceContextEvent(ServiceContextEvent e) {
            int title = RegisterAccess.getInstance().getPSR(4);
            final Xlet running = xlet;
            if (running != null && title > 1) {
                xlet = null;
                new Thread("destroy xlet") {
                    public void run() {
                        destroy(running);
                    }
                }.start();
            } else if (running == null && title <= 1) {
                try {
                    xletLoader = new XletLoader();
                    start(disc, storage, profile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    static void destroy(Xlet running) {
        try {
            running.destroyXlet(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        KeyListener[] all = scene.getKeyListeners();
        for (int i = 0; i < all.length; i++) {
            scene.removeKeyListener(all[i]);
        }
        titleContext().keepOnly(titles);
        java.awt.Graphics2D g = scene.getPlane().createGraphics();
        g.setComposite(java.awt.AlphaComposite.Clear);
        g.fillRect(0, 0, 1920, 1080);
        g.dispose();
    }

    static TitleContext titleContext() {
        return (TitleContext) ServiceContextFactory.getInstance().getServiceContext(null);
    }

    /** Ejects the disc (null), or inserts the disc of that id. */
    public static void changeDisc(String id) {
        org.bluray.ti.DiscManager.getDiscManager().changeDisc(id);
    }

    /** The remote's top menu key: selects title 0. */
    public static void topMenu() {
        titleContext().select(new Title(0));
    }

    /** Keyboard key to remote key code: arrows, Enter, and the keys below. */
    static int remoteKey(int key) {
        switch (key) {
        case KeyEvent.VK_M: return 461;   // pop-up menu
        case KeyEvent.VK_F1: return 403;  // red
        case KeyEvent.VK_F2: return 404;  // green
        case KeyEvent.VK_F3: return 405;  // yellow
        case KeyEvent.VK_F4: return 406;  // blue
        case KeyEvent.VK_COMMA: return 424;  // previous track
        case KeyEvent.VK_PERIOD: return 425; // next track
        case KeyEvent.VK_S: return 465;   // subtitles on/off
        default: return key;              // 10 Enter, 37-40 arrows, digits
        }
    }

    /** Sets up the player for the disc in that folder, with its local storage in another, and starts the xlet. */
    public static Xlet start(File disc, File storage, int profile) throws Exception {
        Launcher.disc = disc;
        Launcher.storage = storage;
        Launcher.profile = profile;
        titleContext().addListener(titles);
        storage.mkdirs();
        org.dvb.application.AppsDatabase.discBound = !Boolean.getBoolean("player.unbound");
        System.setProperty("bluray.vfs.root", (org.bluray.vfs.VFSManager.view == null ? disc : org.bluray.vfs.VFSManager.view).getAbsolutePath());
        System.setProperty("dvb.persistent.root", storage.getAbsolutePath());
        System.setProperty("bluray.bindingunit.root", storage.getAbsolutePath());
        System.setProperty("bluray.localstorage.level", "2");
        if ((profile & 2) != 0 && System.getProperty("bluray.profile.2") == null) {   // BD-Live: profile 3 (and 19, 3D)
            System.setProperty("bluray.profile.2", "YES");
        }
        if (System.getSecurityManager() == null) {   // the player's, granting what the disc asks for
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(java.security.Permission p) {
                }

                public void checkPermission(java.security.Permission p, Object context) {
                }
            });
        }
        RegisterAccess regs = RegisterAccess.getInstance();
        regs.setPSR(31, profile << 16);
        regs.setPSR(4, 1);
        int eng = ('e' << 16) | ('n' << 8) | 'g';
        String audio = System.getProperty("player.audio", "eng");
        regs.setPSR(16, (audio.charAt(0) << 16) | (audio.charAt(1) << 8) | audio.charAt(2));
        regs.setPSR(17, eng);
        regs.setPSR(18, eng);
        regs.setPSR(19, ('u' << 8) | 's');
        for (int i = 0; i < 128; i++) {   // what the player reports, e.g. -Dplayer.psr.26=3: a 4K HDR display
            Integer value = Integer.getInteger("player.psr." + i);
            if (value != null) {
                regs.setPSR(i, value.intValue());
            }
        }

        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains("player")) {
            prefixes.add(0, "player");
            PackageManager.setProtocolPrefixList(prefixes);
            Vector content = PackageManager.getContentPrefixList();
            content.add(0, "player");
            PackageManager.setContentPrefixList(content);
        }

        xlet = (Xlet) Class.forName(XLET_CLASS, true, xletLoader).getDeclaredConstructor().newInstance();
        xlet.initXlet(new XletContext() {
            public Object getXletProperty(String key) {
                return "dvb.org.id".equals(key) ? "1" : "dvb.app.id".equals(key) ? "4000" : null;
            }

            public void notifyDestroyed() {
                System.exit(0);
            }
        });
        xlet.startXlet();
        return xlet;
    }

    /** Sends a remote key to the scene's listeners. */
    public static void press(int code) {
        HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        KeyEvent e = new KeyEvent(scene, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
        KeyListener[] all = scene.getKeyListeners();
        for (int i = 0; i < all.length; i++) {
            all[i].keyPressed(e);
        }
    }

    /** Arguments: the disc folder (default disc), the local storage folder (default target/storage), the profile (default 1). */
    public static void main(String[] args) throws Exception {
        File disc = new File(args.length > 0 ? args[0] : "disc");
        File storage = new File(args.length > 1 ? args[1] : "target/storage");
        int profile = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        start(disc, storage, profile);

        final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        final JPanel screen = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(scene.getPlane(), 0, 0, getWidth(), getHeight(), null);
            }
        };
        screen.setPreferredSize(new java.awt.Dimension(960, 540));
        screen.setBackground(java.awt.Color.black);
        JFrame frame = new JFrame("Blu-ray disc");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().add(screen);
        frame.pack();
        frame.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_T) {
                    topMenu();
                    return;
                }
                if (e.getKeyCode() == KeyEvent.VK_A) {   // the audio key: an operation the player does, or tells of when masked
                    player.media.content.bluray.Handler.userOperation(21);
                    return;
                }
                if (e.getKeyCode() >= KeyEvent.VK_F5 && e.getKeyCode() <= KeyEvent.VK_F7) {
                    changeDisc(e.getKeyCode() == KeyEvent.VK_F5 ? null : String.valueOf(e.getKeyCode() - KeyEvent.VK_F5));
                    return;
                }
                press(remoteKey(e.getKeyCode()));
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (xlet != null) {
                    destroy(xlet);
                }
                System.exit(0);
            }
        });
        new Timer(40, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                screen.repaint();
            }
        }).start();
        frame.setVisible(true);
    }
}
