package com.ellaro.autofugue.engine;

import com.ellaro.autofugue.AutoFugueApplication;

import java.io.FileNotFoundException;

import unnamed.ToastUtil;

/**
 * Shows a toast with the missing file's message. LoadScoreTask posts it through UiThread.post.
 */
final class ShowMissingFugueTask implements Runnable {
	final LoadScoreTask loader;
	private final FileNotFoundException error;

	ShowMissingFugueTask(LoadScoreTask loader, FileNotFoundException error)
	{
		this.loader = loader;
		this.error = error;
	}

	@Override
	public final void run() {
		ToastUtil.showToast(AutoFugueApplication.getAppContext(),
				"Missing fugue! " + error.getMessage());
	}
}
