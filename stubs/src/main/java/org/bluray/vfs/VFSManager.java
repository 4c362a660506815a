// Stand-in for the Blu-ray player's BD-J platform: the virtual file system over the disc and local storage.
// An update makes a view of its own (vfs/ beside the manifest): the disc with the manifest's files in
// place, <file disc="BDMV/..." local="path from the manifest's folder"/>; it is the disc's view from
// then on (bluray.vfs.root, and the launcher's next start of the xlet), and the files in it stay locked.
package org.bluray.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VFSManager {
  private static final VFSManager instance = new VFSManager();
  private final Set enabled = new HashSet();

  public static VFSManager getInstance() {
    return instance;
  }

  /** Whether the clip of that number (2000 for 02000.m2t) is enabled. */
  public synchronized boolean isEnabledClip(String clipId) {
    for (Iterator i = enabled.iterator(); i.hasNext();) {
      String name = new File((String) i.next()).getName();
      if (Integer.parseInt(name.substring(0, name.indexOf('.'))) == Integer.parseInt(clipId)) {
        return true;
      }
    }
    return false;
  }

  /** A clip can be enabled once its file is in local storage. */
  public synchronized boolean enableClip(String path) {
    return new File(path).isFile() && (enabled.add(path) || true);
  }

  public synchronized boolean disableClip(String path) {
    return enabled.remove(path);
  }

  /** The disc's view after an update, null before. */
  public static File view;

  public void requestUpdating(String manifest, String signature, boolean initBackupRegs) throws PreparingFailedException {
    if (!new File(manifest).isFile() || !new File(signature).isFile()) {
      throw new PreparingFailedException("no manifest or signature " + manifest);
    }
    try {
      File dir = new File(manifest).getParentFile();
      File next = new File(dir, "vfs");
      File disc = new File(System.getProperty("bluray.vfs.root"));
      if (!disc.equals(next)) {
        copy(disc, next);
      }
      NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(manifest))
          .getElementsByTagName("file");
      for (int i = 0; i < files.getLength(); i++) {
        Element e = (Element) files.item(i);
        File local = new File(dir, e.getAttribute("local"));
        copy(local, new File(next, e.getAttribute("disc")));
        local.setWritable(false);
      }
      view = next;
      System.setProperty("bluray.vfs.root", next.getPath());
    } catch (Exception e) {
      throw new PreparingFailedException(e.toString());
    }
  }

  static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      String[] names = from.list();
      for (int i = 0; i < names.length; i++) {
        copy(new File(from, names[i]), new File(to, names[i]));
      }
    } else {
      to.getParentFile().mkdirs();
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
