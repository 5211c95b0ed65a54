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
	private ArrayList<File> mRecordedFiles = new ArrayList<>();
	private MediaRecorder mMediaRecorder;
	private File mRecordOutputFile;
	private Thread mAudioRecordThread;
	private boolean isRecording = false;


	/**
	 * Prepares and starts the recorder off the calling thread; a failed prepare is only printed,
	 * and start then throws inside this thread.
	 */
	private class RecorderRunnable implements Runnable {
		@Override
		public void run() {
			setUpAudioRecorder();
			try {
				mMediaRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaRecorder.start();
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
			String audioName =""+ new Date().getTime()+ ".amr";
			// Its result is unused; the file is written to the app's external music directory
			// instead.
			FileManager.getRecordFolder();
			mRecordOutputFile = new File(directory, audioName);
			mMediaRecorder.setOutputFile(mRecordOutputFile.getAbsolutePath());
		}catch(RuntimeException ex) {
			DebugLog.log(ex.toString());
		}
	}

	public void startRecording() throws IOException{
		if(isRecording){
			return;
		}
		if(!FileManager.isStoragePresent()) {
			throw new IOException("External Storage Absent.");
		}

		// Set before the thread starts, so stopRecording can run before the recorder exists or has
		// started and then fail on a null or unstarted recorder.
		isRecording = true;

		mAudioRecordThread = new Thread(new RecorderRunnable());
		mAudioRecordThread.start();

	}

	public void stopRecording(){
		if(isRecording){
			mMediaRecorder.stop();
			mMediaRecorder.release();
			isRecording = false;
			// Each finished recording is appended; the list is returned directly, so callers share
			// it.
			mRecordedFiles.add(mRecordOutputFile);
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
