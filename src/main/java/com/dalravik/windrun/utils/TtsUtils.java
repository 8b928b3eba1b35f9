/*
 * Wraps an iFlytek speech synthesizer that speaks arbitrary text with a local engine. The
 * constructor sets the app id on the shared SpeechUtility, creates the synthesizer and sets its
 * engine, voice, speed, pitch and volume parameters. speech() then queues text, and endSpeech()
 * stops and destroys the synthesizer. Both listeners are empty, so progress, completion and init
 * results are not observed.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.os.RemoteException;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;

public class TtsUtils{

	/** 语音合成相关类 */
	private SpeechSynthesizer mTts;
	private Context context;
	
	/**
	 * Field initializers run before this body, so mTtsListener and mTtsInitListener already exist
	 * when initTTS hands the init listener to the synthesizer.
	 */
	public TtsUtils(Context context) {
		this.context = context;
		initTTS();
	}
	
	public void speech(String s) {
		mTts.startSpeaking(s, mTtsListener);
	}
	
	/**
	 * Must be the last call on an instance: it destroys the synthesizer that speech() uses, and no
	 * method creates a new one.
	 */
	public void endSpeech() {
		mTts.stopSpeaking(mTtsListener);
		mTts.destory();
	}
	
	private void initTTS() {
		SpeechUtility mSpeechUtility = SpeechUtility.getUtility(context);
		mSpeechUtility.setAppid("test");
		// 初始化语音合成对象
		mTts = new SpeechSynthesizer(context,
				mTtsInitListener);
		
		// 设置参数
		mTts.setParameter("engine_type", "local");
		mTts.setParameter("voice_name", "xiaoyan");
		mTts.setParameter("speed", "60");
		mTts.setParameter("pitch", "60");
		mTts.setParameter("volume", "60");
	}

	/** 语音声音合成的监听器 */
	private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

		@Override
		public void onSpeakResumed() throws RemoteException {
			
		}

		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
			
		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			
		}

		@Override
		public void onSpeakBegin() throws RemoteException {
			
		}

		@Override
		public void onCompleted(int code) throws RemoteException {
			
		}

		@Override
		public void onBufferProgress(int progress) throws RemoteException {
			
		}
		
	};
	
	
	/**
	 * 初始化语音合成监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule module, int code) {
		}
	};
}
