/*
 * Holds one reference chart and tests candidate charts against it. Init copies the reference, then
 * for each candidate BzRun computes the chart into m_info and m_iGong2, after which Calc_Similar,
 * Calc_Relevance and Calc_Normal read that same candidate, so they must follow a successful BzRun.
 * In each pillar value Gz[0..3], % 10 gives the stem and % 12 the branch; index 2 is the day
 * pillar and 0 the year.
 */
package me.MelteNex.BaZi;

import android.app.Activity;

/**
 * 八字搜索的计算：SearchBaZiDlg 在工作线程里逐个排候选八字（BzRun），再与参照八字比较相似度、关系，
 * 或检查一般条件。用自己的 CBaZiEx，不碰 main.m_baZi，不碰界面。
 */
public class MBaZiSearchExtend
{
	public MYiDateEx m_yiDate = new MYiDateEx();
	public TBaZiInfo m_info = new TBaZiInfo();	// 当前候选八字
	public short[] m_iGong2 = new short[5];		// 当前候选的公历日期

	private Activity m_act;
	private CBaZiEx m_baZi;						// 首次 BzRun 时才建
	private boolean m_bSex;						// 当前候选的性别
	private TLiuRiInput m_liuRi = new TLiuRiInput();
	private TBaZiInfo m_refInfo = new TBaZiInfo();	// 参照八字

	// 地支关系，下标同 TSearchExt_In_Normal.iZhiExt：条件成立 = 四柱地支里有该组的每一个支（DiZhi 下标）
	private static final byte[][] ZhiExtSet = {
		{1, 7}, {2, 8}, {3, 9}, {4, 10}, {5, 11}, {6, 0},		// 子午 丑未 寅申 卯酉 辰戌 巳亥 冲
		{1, 2}, {3, 0}, {4, 11}, {5, 10}, {6, 9}, {7, 8},		// 子丑 寅亥 卯戌 辰酉 巳申 午未 合
		{9, 1, 5}, {0, 4, 8}, {3, 7, 11}, {6, 10, 2},			// 三合 水木火金
		{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11},			// 三会 水木火金
		{5, 11, 2, 8}, {1, 7, 4, 10}, {3, 9, 6, 0},				// 四库 四旺 四生
		{2, 11, 8}, {3, 6, 9}									// 丑戌未 寅巳申 三刑
	};
	public MBaZiSearchExtend(Activity act)
	{
		m_act = act;
	}

	/* 保存参照八字 */
	public void Init(TMlInfo ming, TBaZiInfo info)
	{
		m_refInfo.CopyData(info);
	}

	/* 排候选八字，填 m_info、m_iGong2 */
	public boolean BzRun(TMlInfo ming)
	{
		// Built on the first BzRun and reused for every later candidate.
		if(m_baZi == null)
			m_baZi = new CBaZiEx(m_act);
		if(m_baZi.Run(ming) == false)
			return false;
		// 出生公历（农历输入已转公历）在 m_liuRi
		m_baZi.GetBaZiFullInfo(null, m_info, null, m_liuRi, null);
		m_bSex = ming.sex;
		System.arraycopy(m_liuRi.iDate, 0, m_iGong2, 0, 5);
		return true;
	}

	/* 相似度 0..100：八个字逐位相同的比例 */
	public int Calc_Similar()
	{
		int n = 0;
		for(int i = 0; i < 4; i++)
		{
			if(m_info.Gz[i] % 10 == m_refInfo.Gz[i] % 10)
				n++;
			if(m_info.Gz[i] % 12 == m_refInfo.Gz[i] % 12)
				n++;
		}
		// Eight positions are compared; adding 4 before dividing by 8 rounds half up, e.g. 5
		// matches give 504 / 8 = 63.
		return (n * 100 + 4) / 8;
	}

	/* 与参照八字的关系：勾选的每一项都要成立，一项不选则不符合 */
	public boolean Calc_Relevance(TSearchExt_In_Relevance rel)
	{
		boolean bAny = false;
		for(int i = 0; i < 11; i++)
		{
			if(rel.iZhiExt[i] != 1)
				continue;
			bAny = true;
			if(Relevance(i) == false)
				return false;
		}
		return bAny;
	}

	private boolean Relevance(int k)
	{
		// Items 0..2, 6, 7 and 10 use day pillars, the rest year pillars; case pairs such as 0/3
		// run the same test on those two pillars.
		int p = (k < 3 || k == 6 || k == 7 || k == 10) ? 2 : 0;	// 日柱 或 年柱
		int a = m_info.Gz[p], b = m_refInfo.Gz[p];
		switch(k)
		{
			case 0: case 3:		// 相冲
				return CBaZiEx.Chong(a % 12, b % 12);
			case 1: case 4:		// 六合
				return CBaZiEx.LiuHe(a % 12, b % 12);
			case 2: case 5:		// 相害
				return CBaZiEx.Hai(a % 12, b % 12);
			case 6: case 8:		// 天克地冲：天干五行相克，地支相冲
				int wa = CBaZiEx.GanWx(a % 10), wb = CBaZiEx.GanWx(b % 10);
				return (CBaZiEx.Ke(wa, wb) || CBaZiEx.Ke(wb, wa)) && CBaZiEx.Chong(a % 12, b % 12);
			case 7: case 9:		// 天合地合：天干五合，地支六合
				return CBaZiEx.GanHe(a % 10, b % 10) && CBaZiEx.LiuHe(a % 12, b % 12);
			default:			// 天乙贵人：候选的日支或年支是参照日干的贵人
				// SS_TIANYI for the reference stem is a mask over branches: shifting right by a
				// branch and testing bit 0 checks that branch, done for the candidate's day and
				// year branches.
				return ((CBaZiEx.SS_TIANYI[b % 10] >> (m_info.Gz[2] % 12) | CBaZiEx.SS_TIANYI[b % 10] >> (m_info.Gz[0] % 12)) & 1) != 0;
		}
	}

	/* 一般条件：设置了的每一项都要成立 */
	public boolean Calc_Normal(TSearchExt_In_Normal nor)
	{
		int i, k;
		short[] gz = m_info.Gz;
		// 性别
		if(nor.iSex == 1 && m_bSex == false)
			return false;
		if(nor.iSex == 2 && m_bSex == true)
			return false;
		// 日干五行
		if(nor.iRiGanWx > 0 && Global.TianGanwxJ[gz[2] % 10] != nor.iRiGanWx - 1)
			return false;
		// 八字五行个数
		int[] wx = new int[5];
		for(i = 0; i < 4; i++)
		{
			wx[Global.TianGanwxJ[gz[i] % 10]]++;
			wx[Global.DiZhiwxJ[gz[i] % 12]]++;
		}
		for(i = 0; i < 5; i++)
		{
			if(nor.iVoidWx[i] == 1 && wx[i] > 0)
				return false;
			if(nor.iWuXingFull == 1 && wx[i] == 0)
				return false;
		}
		// 最旺、最弱五行，按排盘的五行量
		for(i = 0; i < 5; i++)
		{
			// iMaxWx and iMinWx are 1-based with 0 unset; ties pass, since the chosen element only
			// has to be no smaller, or no larger, than each other one.
			if(nor.iMaxWx > 0 && m_info.wuXingJ[i] > m_info.wuXingJ[nor.iMaxWx - 1])
				return false;
			if(nor.iMinWx > 0 && m_info.wuXingJ[i] < m_info.wuXingJ[nor.iMinWx - 1])
				return false;
		}
		// 天干、地支个数
		for(k = 0; k < 12; k++)
		{
			int nGan = 0, nZhi = 0;
			for(i = 0; i < 4; i++)
			{
				if(gz[i] % 10 == k)
					nGan++;
				if(gz[i] % 12 == k)
					nZhi++;
			}
			// 0 means unset, so a count cannot require absence; k runs to 11 for branches while
			// stems stop at 9.
			if(k < 10 && nor.iTianGanNum[k] > 0 && nGan != nor.iTianGanNum[k])
				return false;
			if(nor.iDiZhiNum[k] > 0 && nZhi != nor.iDiZhiNum[k])
				return false;
		}
		// 地支关系
		for(k = 0; k < 25; k++)
		{
			if(nor.iZhiExt[k] != 1)
				continue;
			for(byte z : ZhiExtSet[k])
			{
				for(i = 0; i < 4 && gz[i] % 12 != z; i++);
				if(i == 4)
					return false;
			}
		}
		// 神煞
		for(k = 0; k < 35; k++)
		{
			if(nor.iShenSha[k] != 1)
				continue;
			for(i = 0; i < 4 && m_info.shenSha[i][k] == 0; i++);
			if(i == 4)
				return false;
		}
		// 指定柱：1-12 地支，13-22 天干，23-82 干支
		for(i = 0; i < 4; i++)
		{
			int p = nor.iZhu[i];
			// The modulo maps each range's top code to index 0: 12 checks branch 0, 22 stem 0, 82
			// ganzhi 0; otherwise 1..11 compare branch p, 13..21 stem p - 12, 23..81 ganzhi p -
			// 22.
			if(p >= 1 && p <= 12 && gz[i] % 12 != p % 12)
				return false;
			if(p >= 13 && p <= 22 && gz[i] % 10 != (p - 12) % 10)
				return false;
			if(p >= 23 && gz[i] != (p - 22) % 60)
				return false;
		}
		return true;
	}
}
