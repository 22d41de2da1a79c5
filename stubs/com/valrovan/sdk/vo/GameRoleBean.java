// Stand-in for the ValroVan game SDK's role record: it keeps what it is handed, so the stand-in SDK
// can log it.
package com.valrovan.sdk.vo;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRoleBean {

	private final Map<String, String> values = new LinkedHashMap<>();

	public void setBalance(String value) {
		values.put("balance", value);
	}

	public void setChannel(String value) {
		values.put("channel", value);
	}

	public void setLevel(String value) {
		values.put("level", value);
	}

	public void setMount(String value) {
		values.put("mount", value);
	}

	public void setPartyname(String value) {
		values.put("partyname", value);
	}

	public void setRoleid(String value) {
		values.put("roleid", value);
	}

	public void setRolename(String value) {
		values.put("rolename", value);
	}

	public void setServer_id(String value) {
		values.put("server_id", value);
	}

	public void setSex(String value) {
		values.put("sex", value);
	}

	public void setSword(String value) {
		values.put("sword", value);
	}

	public void setType(String value) {
		values.put("type", value);
	}

	public void setVip(String value) {
		values.put("vip", value);
	}

	public void setRoleCreateTime(String value) {
		values.put("roleCreateTime", value);
	}

	public void setServer_name(String value) {
		values.put("server_name", value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
