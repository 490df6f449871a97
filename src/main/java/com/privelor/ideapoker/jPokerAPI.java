package com.privelor.ideapoker;

/*
 * 麻将API
 * 
 */
public class jPokerAPI {
	public native void NewGame();// 开局

	public native int GetBadly();// 胡牌时 那个坏了

	public native int Init(int sex, int fenshu);// 初始化 H 玩家 通行的 分数

	public native int GetPaiStart(int start);// 随机开局

	public native void GetPaiqiang(int paiqiang[][]);// 开局随机

	static {
		System.loadLibrary("ideamaj");
	}

	public native void SetStart(int start, int index);// 设置索引

	public native int GetState(int seat);// 参加情况 ，参加不参加

	public native void GetGoodTeam(int chi[], int peng[], int gang[]);// 排序值 1000 2000 3000

	public native int CmpOutPai(int a, int b);// 出牌比较,高值优先 (你出的 我出的 )

	public native int GetFenshu(int seat);// 分数

	public native int GetMaxScore();// 本局牌分数

	public native int CheckCaGangSelf(int pai);// 检查 是否加暗杠

	public native void SetNewPai(int seat, int pai);// 分析新牌 等待第一个摸 这个

	public native int GetOutNum(int seat);// 个数抛牌刚刚第摸的 没出的0 1 2

	public native int[] GetPaiInHand(int seat);// 手里的 [0]+滑块

	public native int CheckGangSelf(int pai);// 检查是否 ch

	public native int CheckGang(int pai,int []gangs);// 检测杠

	public native int FindPaiPos(int seat, int pai, int val);// 从出牌哪里找 该牌

	public native int OutPai(int seat, int pai);

	public native void SetPaiInHand(int seat, int[] eat, int pen);

	// 置出牌堆
	public native void SetOutPai(int seat, int pai);

	public native int GetSex(int seat);

	public native void SetChi(int dir, int pai);// 吃

	public native void SetPeng(int i);// 碰

	public native int CheckEat(int pai);// 检查 是否 ch

	public native int ThinkHupai(int pai);// 思考胡牌

	public native int GetNewPai(int pai);// 获取 摸牌

	public native void SetFenshu(int seat, int pai);// 分数

	public native void SetGang(int seat, int pai);// 置gang 序列

	public native int[] GetGangPai(int seat);// 获取手中杠
	public native int[] GetOutPai(int seat);

	public native void RemoveOutPai(int seat);// 移除出牌的最后一个

	public native void SortPai(int seat);// 排序牌

	public native int ZmGetMajNum();// 摸牌 数量

	public native int ZmGetPai();// 摸牌

	public native void SetMjPaiArray(int[] mj, int size);// 是控输入牌

	public native int ZmGetGangPai();// 补杠

	public native int ArrEatGetSize();// 获得吃牌组 size 位置
	
	public native int ArrEatGetAt(int index);// 获得吃牌组值 位置 idx
	
	public native int ArrGangGetSize();// 获得杠牌组 size 位置

	public native int ArrGangGetAt(int index);// 获得杠牌组值 位置 idx
	
	public native int CaGangGetSize();// 获得d 加暗杠牌组size 位置

	public native int CaGangGetAt(int index);// 获得 加暗杠牌组值 位置 idx

	public native void GetPaiqiang2(int bankerSeat,int paiqiang[]);
}
