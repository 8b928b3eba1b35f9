// Stand-in for the WeChat app's sign-in screen: sendReq opens it over the caller, as WeChat comes to the
// front, and it closes at once, so the caller resumes as it does when WeChat hands back (needs a manifest entry).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.os.Bundle;

public class WXAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
