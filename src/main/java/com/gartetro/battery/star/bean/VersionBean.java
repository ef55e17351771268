package com.gartetro.battery.star.bean;

/**
 * The newest app version on the server: version code, description, apk address, release time and
 * whether the upgrade is compulsory, all as text.
 */
public class VersionBean {

	/**
	 * The version code is text, so compare it as a number: as strings "10" sorts before "9".
	 */
	private String versionCode;
	private String versionDesc;
	private String apkUrl;
	private String createTime;
	/**
	 * The compulsory flag is kept as received text, not a boolean.
	 */
	private String compulsoryupgrade;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCompulsoryupgrade(String compulsoryupgrade) {
		this.compulsoryupgrade = compulsoryupgrade;
	}
}
