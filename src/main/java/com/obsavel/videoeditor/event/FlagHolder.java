/*
 * Holds one Boolean, fixed at construction and read back by getValue.
 */
package com.obsavel.videoeditor.event;

public class FlagHolder {
	Boolean value; 
	
	public FlagHolder(Boolean value) {
		this.value = value;
	}
	
	public Boolean getValue(){
		return value;
	}
}
