// Stand-in for the Blu-ray player's BD-J platform: plays a short sound file through the JDK's sampled sound.
package org.havi.ui;

import java.io.IOException;
import java.net.URL;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class HSound {
  private Clip clip;

  public void load(URL url) throws IOException {
    try {
      clip = AudioSystem.getClip();
      clip.open(AudioSystem.getAudioInputStream(url));
    } catch (Exception e) {
      clip = null;
      throw new IOException("cannot load sound " + url + ": " + e);
    }
  }

  public void play() {
    if (clip != null) {
      clip.setFramePosition(0);
      clip.start();
    }
  }

  public void dispose() {
    if (clip != null) {
      clip.close();
      clip = null;
    }
  }
}
