// Stand-in for iFlytek speech com.iflytek.speech.ISpeechModule: the module handed to InitListener.onInit.
package com.iflytek.speech;

public interface ISpeechModule {
}
