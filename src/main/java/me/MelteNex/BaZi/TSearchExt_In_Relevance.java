package me.MelteNex.BaZi;

class TSearchExt_In_Relevance
{
	String			cBaZi;				//八字
	byte[]			iZhiExt=new byte[11];// 0==不计算 1==算
	int				iSimilar;//相似度
	
	//清空数据
	public void ZeroData()
	{

		cBaZi="";
		// Resets to a default of 40, not 0.
		iSimilar=40;
		for(int ii=0;ii<11;ii++){iZhiExt[ii]=0;}
		
    }
}
