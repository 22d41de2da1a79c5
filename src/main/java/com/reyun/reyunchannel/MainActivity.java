/*
 * Demo screen for the ReYunChannel SDK: on creation it turns on debug logging, initialises the SDK
 * with a fixed key and sends sample login, register, event and payment calls. Tapping the settings
 * view sends another set, and Back finishes the screen, then calls mytest.test() and exits the
 * SDK.
 */
package com.reyun.reyunchannel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.valrovan.lmcq.R;
import com.reyun.sdk.ReYunChannel;
import com.reyun.utils.ReYunConst;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any SDK call so the flag is already on for them.
		ReYunConst.DebugMode = true;
		setContentView(R.layout.activity_main);
		findViewById(R.id.action_settings).setOnClickListener(this);
		ReYunChannel.initWithKeyAndChanelId(getApplicationContext(), "11111");
		ReYunChannel.setLoginSuccessBusiness("sdasda");
		ReYunChannel.setRegisterWithAccountID("wesdad");
		ReYunChannel.setEvent("666666");
		ReYunChannel.setPayment("ssda", "sdsa", "sdas", (float)100.0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "11", Toast.LENGTH_SHORT).show();
			try {
				// Blocks the calling thread for one second before finishing.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
			mytest.test();
			ReYunChannel.exitSdk();
		}
		
		// Back is still passed to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View view) {
		ReYunChannel.setLoginSuccessBusiness("======Business===="); 
		ReYunChannel.setRegisterWithAccountID("=====registere====="); 
		ReYunChannel.setPayment("liushuihao", "FREE", "CNY", (float) 1200);		
		ReYunChannel.setEvent("=====setEvent===="); 
	}

}
