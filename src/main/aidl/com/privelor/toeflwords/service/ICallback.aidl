package com.privelor.toeflwords.service;

/** Client side callback that MainService calls with query results. */
interface ICallback {
	void showResult(in byte[] results);
	void showResultName(String results);
	void showResultDetailed(String results);
}
