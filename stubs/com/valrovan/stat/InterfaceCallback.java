// Stand-in for the ValroVan stats SDK's callback base: the four callbacks, each doing nothing.
package com.valrovan.stat;

public class InterfaceCallback {

	public void initCallback(int code) {
	}

	public void loginCallback(int code) {
	}

	public void setServerCallback(int code) {
	}

	public void payCallback(int code) {
	}
}
