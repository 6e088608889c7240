package hl.productor.fxlib;

/**
 * What a media pin draws from.
 */
public enum SourceType {
    Unknown, Image, Video, Camera
}
