// Stand-in for iFlytek speech com.iflytek.speech.SpeechSynthesizer: a device stand-in that does not speak;
// it logs (tag "SpeechSynthesizer") the text it is asked to speak and reports begin and completion
// through the SynthesizerListener.
package com.iflytek.speech;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer implements ISpeechModule {

	private static final String TAG = "SpeechSynthesizer";

	private Map<String, String> params = new HashMap<String, String>();

	public SpeechSynthesizer(Context context, InitListener listener) {
		// onInit runs inside the constructor, with code 0; the SDK reports it asynchronously.
		listener.onInit(this, 0);
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void startSpeaking(String text, SynthesizerListener listener) {
		Log.i(TAG, "speak: " + text + " " + params);
		try {
			listener.onSpeakBegin();
			listener.onCompleted(0);
		} catch (RemoteException e) {
			Log.e(TAG, "listener failed", e);
		}
	}

	public void stopSpeaking(SynthesizerListener listener) {
		Log.i(TAG, "stop");
	}

	public void destory() {
	}
}
