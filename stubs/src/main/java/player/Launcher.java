// Stand-in for the Blu-ray player's BD-J platform: the player's part in starting the disc's xlet.
// It sets what a player sets (system properties, registers, the xlet's ids, the JMF package
// prefixes of the stand-in player), calls initXlet and startXlet, shows the scene's graphics
// plane in a window, turns keyboard keys into remote key codes, and destroys the xlet when the
// window closes.
package player;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.media.PackageManager;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.system.RegisterAccess;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

public class Launcher {
    /** The xlet the disc names. */
    public static final String XLET_CLASS = "com.wb.bdj.DiscXlet";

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
        storage.mkdirs();
        System.setProperty("bluray.vfs.root", disc.getAbsolutePath());
        System.setProperty("dvb.persistent.root", storage.getAbsolutePath());
        System.setProperty("bluray.bindingunit.root", storage.getAbsolutePath());
        System.setProperty("bluray.localstorage.level", "2");
        RegisterAccess regs = RegisterAccess.getInstance();
        regs.setPSR(31, profile << 16);
        regs.setPSR(4, 1);
        int eng = ('e' << 16) | ('n' << 8) | 'g';
        String audio = System.getProperty("player.audio", "eng");
        regs.setPSR(16, (audio.charAt(0) << 16) | (audio.charAt(1) << 8) | audio.charAt(2));
        regs.setPSR(17, eng);
        regs.setPSR(18, eng);
        regs.setPSR(19, ('u' << 8) | 's');

        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains("player")) {
            prefixes.add(0, "player");
            PackageManager.setProtocolPrefixList(prefixes);
            Vector content = PackageManager.getContentPrefixList();
            content.add(0, "player");
            PackageManager.setContentPrefixList(content);
        }

        final Xlet xlet = (Xlet) Class.forName(XLET_CLASS).getDeclaredConstructor().newInstance();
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
        final Xlet xlet = start(disc, storage, profile);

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
                press(remoteKey(e.getKeyCode()));
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    xlet.destroyXlet(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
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
