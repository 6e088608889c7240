/*
 * Holds the common fields of a request: an action id, a parameter type, an external string, the
 * app version and a request id. The constructor fills in only the app version; every other field
 * stays null or 0 until its setter is called.
 */
package com.obsavel.VsCommunity.entity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

public class BaseRequestParam {
	private String actionId;
	private int param_type;
	private String external;
	private String appVersion;
	private String requestId;
	/**
	 * Reads the version through the application singleton, so that instance must exist before any
	 * of these objects is built; setAppVersion can still replace the value.
	 */
	public BaseRequestParam(){
		appVersion = Tools.getAppVersionName(VideoEditorApplication.getInstance());
	}
	public String getActionId() {
		return actionId;
	}
	public int getParam_type() {
		return param_type;
	}
	public String getExternal() {
		return external;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}
	public void setExternal(String external) {
		this.external = external;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
