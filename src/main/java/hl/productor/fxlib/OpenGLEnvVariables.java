package hl.productor.fxlib;

/**
 * Facts about the device's GL and decoder found at run time.
 */
public class OpenGLEnvVariables {
    /** 1 when the software decoder hands out RGB24 frames. */
    public static int videoDecFmtIsRGB24OrNot = 0;
    public static String gpuVendor = "";
    public static String gpuModel = "";
}
