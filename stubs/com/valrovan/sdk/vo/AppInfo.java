// Stand-in for the ValroVan game SDK's app credentials.
package com.valrovan.sdk.vo;

public class AppInfo {

	private String appId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** The stand-in signs in locally and needs no secret, so it keeps none. */
	public void setAppSeceret(String appSecret) {
	}

	@Override
	public String toString() {
		return "AppInfo{appId=" + appId + "}";
	}
}
