/*
 * Records microphone audio to AMR-NB files in the app's external music folder, one file per start
 * and stop pair. startRecording raises isRecording, and a worker thread then prepares and starts a
 * MediaRecorder. stopRecording joins that thread, stops and releases the recorder, and adds the
 * file to the list that getRecordedFiles returns. The worker clears the flag when setup fails, and
 * stopRecording then leaves the recorder alone.
 */
package com.zendavel.mobile.qnotes3.editor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class QnoteAudioRecorder {
	/**
	 * Grows with every successful stop and is returned as is, not copied.
	 */
	private ArrayList<File> mRecordedFiles = new ArrayList<>();
	private MediaRecorder mMediaRecorder;
	private File mRecordOutputFile;
	private Thread mAudioRecordThread;
	private boolean isRecording = false;


	/**
	 * Prepares and starts the recorder off the calling thread; a failed setup, prepare or start
	 * is printed, the recorder is released and recording is marked as stopped.
	 */
	private class RecorderRunnable implements Runnable {
		@Override
		public void run() {
			try {
				setUpAudioRecorder();
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				if (mMediaRecorder != null) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				isRecording = false;
			}
		}
	}

	private void setUpAudioRecorder() {
		ContextWrapper cw = new ContextWrapper(AppController.getInstance());
		File directory = cw.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		try{
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Names the file by the current time in milliseconds, so recordings do not overwrite
			// each other unless two are started in the same millisecond.
			String audioName =""+ new Date().getTime()+ ".amr";
			FileManager.getRecordFolder();
			mRecordOutputFile = new File(directory, audioName);
			mMediaRecorder.setOutputFile(mRecordOutputFile.getAbsolutePath());
		}catch(RuntimeException ex) {
			DebugLog.log(ex.toString());
			throw ex;
		}
	}

	public void startRecording() throws IOException{
		// A second start while recording is ignored and the running recorder is kept.
		if(isRecording){
			return;
		}
		if(!FileManager.isStoragePresent()) {
			// Fails before any state changes, so isRecording stays false.
			throw new IOException("External Storage Absent.");
		}

		// Set before the thread starts; stopRecording waits for the thread to finish before it
		// touches the recorder.
		isRecording = true;

		mAudioRecordThread = new Thread(new RecorderRunnable());
		mAudioRecordThread.start();

	}

	public void stopRecording(){
		if(isRecording){
			try {
				mAudioRecordThread.join();
			} catch (InterruptedException e) {
				// If the wait is interrupted, the interrupt status is restored and the recorder is
				// left running with the flag still set.
				Thread.currentThread().interrupt();
				return;
			}
			// The worker clears the flag after a failed setup and has already released the
			// recorder, so nothing is left to stop.
			if(!isRecording){
				return;
			}
			try {
				// stop throws a RuntimeException when no audio was captured, e.g. right after
				// start; the file is then not listed, but the recorder is still released.
				mMediaRecorder.stop();
				mRecordedFiles.add(mRecordOutputFile);
			} catch (RuntimeException e) {
				DebugLog.log(e.toString());
			} finally {
				mMediaRecorder.release();
				isRecording = false;
			}
		}
	}

	public ArrayList<File> getRecordedFiles(){
		return mRecordedFiles;
	}

	public boolean isRecording(){
		return isRecording;
	}

	private void showInsufficientMemoryError(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.error));
		builder.setMessage(context.getString(R.string.insufficient_space));
		builder.setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
