/*
 * Holds the five search input parts together with the bInfo flag, and ZeroData resets the flag and
 * then calls ZeroData on each part.
 */
package me.MelteNex.BaZi;

class TSearchExt_Input
{
	TMlInfo ming = new TMlInfo();
	TBaZiInfo info = new TBaZiInfo();
	TSearchExt_In_DataSource	dataS=new TSearchExt_In_DataSource(); //数据来源
	TSearchExt_In_Relevance		rel=new TSearchExt_In_Relevance();
	TSearchExt_In_Normal		normal=new TSearchExt_In_Normal();
	
    boolean					bInfo;
	
	//清空数据
	public void ZeroData()
	{
		bInfo=false;
		
		ming.ZeroData();
		info.ZeroData();
		dataS.ZeroData();
		rel.ZeroData();
		normal.ZeroData();
    }
  }
