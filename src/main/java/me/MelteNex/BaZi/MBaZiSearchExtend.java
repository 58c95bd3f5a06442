package me.MelteNex.BaZi;

import android.app.Activity;

public class MBaZiSearchExtend
{
	public MYiDateEx m_yiDate = new MYiDateEx();
	public TBaZiInfo m_info = new TBaZiInfo();
	public short[] m_iGong2 = new short[5];
	private Activity m_act;

	public MBaZiSearchExtend(Activity act) { m_act = act; }

	public void Init(TMlInfo ming, TBaZiInfo info) { }

	public boolean BzRun(TMlInfo ming) { return false; }

	public int Calc_Similar() { return 0; }

	public boolean Calc_Relevance(TSearchExt_In_Relevance rel) { return false; }

	public boolean Calc_Normal(TSearchExt_In_Normal normal) { return false; }
}
