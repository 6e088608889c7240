package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A background music or voice clip of the project. Times are in ms.
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public String local_path;
    /** Where it plays on the project timeline. */
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** The part of the file that is played. */
    public int start_time;
    public int end_time;
    public int duration;
    public boolean isLoop = true;
    /** Volume of the clips' own sound under this music, in percent. */
    public int musicset_video = 50;
}
