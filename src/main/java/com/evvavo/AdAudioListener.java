/*
 * Declares callbacks for the stages of an audio ad: loaded, failed, clicked, closed, progress,
 * finished and cached.
 */
package com.evvavo;

public interface AdAudioListener {
	
	public void onAdLoaded();
	
	public void onAdFailed();
	
	public void onAdClicked();
	
	public void onAdClosed();
	
	public void onAdProgress();
	
	public void onAdFinished();
	
	public void onAdCached();
}
