// Stand-in for the ValroVan game SDK's app credentials.
package com.valrovan.sdk.vo;

public class AppInfo {

	private String appId;
	private String appSecret;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSeceret(String appSecret) {
		this.appSecret = appSecret;
	}

	@Override
	public String toString() {
		return "AppInfo{appId=" + appId + "}";
	}
}
