// Stand-in for iFlytek speech com.iflytek.speech.InitListener.
package com.iflytek.speech;

public interface InitListener {

	void onInit(ISpeechModule module, int code);
}
