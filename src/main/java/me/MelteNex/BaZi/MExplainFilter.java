/*
 * Collects explanation lines into neutral, good and bad lists, dropping each kind the copied
 * settings disable. It optionally prefixes each line with a symbol after a full-width space.
 * MergeExplain joins the lists in that fixed order, one line each. Clear empties them between
 * uses.
 */
package me.MelteNex.BaZi;

import java.util.ArrayList;

public class MExplainFilter
{
	private TSetBaZi m_set = new TSetBaZi();
	private ArrayList<String> m_strNeutral = new ArrayList<String>();
	private ArrayList<String> m_strGood = new ArrayList<String>();
	private ArrayList<String> m_strBad = new ArrayList<String>();

	/**
	 * Copies the settings; the Add methods consult this copy, so Init must run first.
	 */
	public void Init(TSetBaZi set)
	{
		m_set.CopyData(set);
	}
	
	public void Clear()
	{
		m_strNeutral.clear();
		m_strGood.clear();
		m_strBad.clear();
	}

	public void AddNeutral(String s)
	{
		if (!m_set.bExplain_Neutral)
			return;
		String str = m_set.bPreSymbol ? "　"+"●" : "　";
		m_strNeutral.add(str + s);
	}

	public void AddGood(String s)
	{
		if (!m_set.bExplain_Good)
			return;
		String str = m_set.bPreSymbol ? "　"+"★" : "　";
		m_strGood.add(str + s);
	}

	public void AddBad(String s)
	{
		if (!m_set.bExplain_Bad)
			return;
		String str = m_set.bPreSymbol ? "　"+"☆" : "　";
		m_strBad.add(str + s);
	}

	/**
	 * Each entry ends with a newline, so empty lists give an empty string.
	 */
	public String MergeExplain()
	{
		String s = "";
		for (int i = 0; i < m_strNeutral.size(); i++)
		{
			s += m_strNeutral.get(i);
			s += "\n";
		}
		for (int i = 0; i < m_strGood.size(); i++)
		{
			s += m_strGood.get(i);
			s += "\n";
		}
		for (int i = 0; i < m_strBad.size(); i++)
		{
			s += m_strBad.get(i);
			s += "\n";
		}

		return s;
	}
}
