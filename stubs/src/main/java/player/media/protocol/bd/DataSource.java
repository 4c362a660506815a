// Stand-in for the Blu-ray player's BD-J platform: the bd:// data source that JMF finds for bd://PLAYLIST:NNNNN and bd://SOUND:NN.
package player.media.protocol.bd;

import javax.media.Time;

public class DataSource extends javax.media.protocol.DataSource {
    public String getContentType() {
        return "bluray";
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void start() {
    }

    public void stop() {
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String name) {
        return null;
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }
}
