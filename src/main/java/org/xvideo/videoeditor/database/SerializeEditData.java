package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A trim job handed to the native trimmer (Tools.nativeAVTrim).
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;
}
