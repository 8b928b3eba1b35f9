// Stand-in for iFlytek speech com.iflytek.speech.SynthesizerListener (an AIDL interface in the SDK) with its Stub.
package com.iflytek.speech;

import android.os.RemoteException;

public interface SynthesizerListener {

	void onSpeakBegin() throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	void onSpeakProgress(int progress) throws RemoteException;

	void onBufferProgress(int progress) throws RemoteException;

	void onCompleted(int code) throws RemoteException;

	abstract class Stub implements SynthesizerListener {
	}
}
