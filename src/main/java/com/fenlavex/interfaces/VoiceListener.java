package com.fenlavex.interfaces;

public interface VoiceListener {
	/**
	 * Callbacks for the stages of recording a voice and playing it back.
	 */
	void startRecording();
	void failedToRecord();
	void startPlayback();
	void finished();
}
