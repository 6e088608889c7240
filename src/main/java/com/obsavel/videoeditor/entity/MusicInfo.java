package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * MusicInfo is used to deposit the information of music files
 *
 */
public class MusicInfo implements Serializable {

	/**
	 * Every field is a primitive or a String, which keeps the class serializable; any new field
	 * must be serializable too.
	 */
	public String name;
	public String path;

	public String musicExpress;
	public String express;
	public String musicUser;
	public long songId;

	public String musicName;
	public String artist; // artist
	public String albumArtist; // album artist
	public long albumId;
	public String time;
	public int duration; // music duration
	public long last_time;
	public boolean type;

	public int fileState;

	public boolean isplay;

}
