package com.privelor.toeflwords.service;

import com.privelor.toeflwords.service.ICallback;

/** The picture and words queries that MainService serves over privelor66.db. */
interface IService {
	void registerCallback(ICallback cb);
	void unregisterCallback(ICallback cb);
	int OpenDbPic(int billId);
	int quertyAPictureSvr(int what, int special);
	byte[] quertyAPictureDirSvr(int what, int special);
	String quertyAPictureNameSvr(int what, int special);
	int quertyAPictureNextIDSvr(int what, int special);
	int OpenDbWords(int what);
	String quertyAWordsNameSvr(int what, int special);
	String quertyAWordsDetailSvr(int what, int special);
	int quertyAWordsRecStateSvr(int what, int special);
	int quertyBookIdSvr(int what, int special);
	int updateRecStateSvr(int what, int special, int Index);
	int quertyContendIdByBookIdSvr(int what, int special);
	String quertyStartTimeSvr(int what, int special);
}
