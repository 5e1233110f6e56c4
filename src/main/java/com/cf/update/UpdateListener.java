/*
 * Callback through which UpdateChecker hands the status and UpdateInfo of one check to the screen
 * that registered it.
 */
package com.cf.update;

/**
 * Told the outcome of UpdateChecker.checkUpdate. status 0: a newer version was found and the
 * update dialog opened; status 1: nothing to install, info.message says why (up to date, or the
 * check failed).
 */
public interface UpdateListener {
	void onUpdateResult(int status, UpdateInfo info);
}
