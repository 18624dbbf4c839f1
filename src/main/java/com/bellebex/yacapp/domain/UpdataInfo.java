/*
 * Holds update details behind plain getters and setters: version, version log, download URL, apk
 * name and a force flag.
 */
package com.bellebex.yacapp.domain;

/**
 * Unlike the other classes here, it does not implement Serializable, and its fields are
 * package-private, so code in other packages must use the accessors.
 */
public class UpdataInfo {
	String version;
	String version_log;
	String download_url;
	String apkname;
	/**
	 * A primitive boolean, so it reads false until it is set.
	 */
	boolean force_update;
	
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion_log() {
		return version_log;
	}
	public void setVersion_log(String version_log) {
		this.version_log = version_log;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	
	public String getApkname() {
		return apkname;
	}
	public void setApkname(String apkname) {
		this.apkname = apkname;
	}
	public boolean isForce_update() {
		return force_update;
	}
	public void setForce_update(boolean force_update) {
		this.force_update = force_update;
	}
	
	
}
