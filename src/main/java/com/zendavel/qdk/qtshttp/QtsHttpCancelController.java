/*
 * Tracks whether one request has been cancelled. The request is backed either by a Future or by a
 * QBW_CommandResultController, handed in through setObject. When a Future is set, it takes
 * precedence in both setCancel and isCancelled. reset clears the flag and the Future, but keeps
 * the current controller and resets it.
 */
package com.zendavel.qdk.qtshttp;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.util.concurrent.Future;

public class QtsHttpCancelController {

	private boolean mCancel = false;
	private Future mFuture = null;
	private QBW_CommandResultController commandResultController = new QBW_CommandResultController();
	
	public void reset() {
		mCancel = false;
		mFuture = null;
		commandResultController.reset();
	}
	
	/**
	 * Null and objects of any other type are ignored. A new Future or controller replaces the
	 * previous one.
	 */
	public void setObject(Object object) {
		if (object instanceof Future) {
			mFuture = (Future) object;
		} else {
			if (object instanceof QBW_CommandResultController) {
				commandResultController = (QBW_CommandResultController) object;
			}
		}
	}
	
	public QBW_CommandResultController getCommandResultController() {
		return commandResultController;
	}
	
	/**
	 * With a Future that has already finished, this does nothing, and mCancel stays false.
	 */
	public void setCancel() {
		if (mFuture != null) {
			if (!mFuture.isDone()) {
				mFuture.cancel(true);
				mCancel = true;
			}			
		} else {
			mCancel = true;

			if (commandResultController != null) {
				commandResultController.cancel();
			}
		}
	}
	
	public boolean isCancelled() {
		if (mFuture != null) {
			return mFuture.isCancelled();
		}
		if (commandResultController != null) {
			return commandResultController.isCancelled();
		}
		return mCancel;
	}
	public boolean isCanCancel() {
		if (mFuture != null) {
			return true;
		} else {
			return false;
		}
	}

}
