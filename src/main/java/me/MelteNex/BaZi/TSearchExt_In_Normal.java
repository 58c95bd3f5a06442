package me.MelteNex.BaZi;

class TSearchExt_In_Normal 
{
	byte[]			iVoidWx=new byte[5];	//空亡五行 0==不计算 1==算
	byte[]			iTianGanNum=new byte[10]; //天干个数 0==不计算 1==算	        												
	byte[]			iDiZhiNum=new byte[12]; //地支个数 0==不计算 1==算

	byte[]			iZhiExt=new byte[25];
	byte[]			iShenSha=new byte[35];	//神煞
	byte[]			iZhu=new byte[4];				//1==算 0==不算
	byte			iSex;
	boolean			bUseRelevance;
	boolean			bUseSimilar;
	
	byte			iRiGanWx;		//日干的五行
	byte			iWuXingFull;	//五行全
	byte			iMinWx;			//五行最弱		
	byte			iMaxWx;			//五行最强	
	
	//清空数据
	public void ZeroData()
	{   
		for(int ii=0;ii<35;ii++)
		{

			if(ii<5){iVoidWx[ii]=0;}
			if(ii<10){iTianGanNum[ii]=0;}
			if(ii<12){iDiZhiNum[ii]=0;}
			if(ii<25){iZhiExt[ii]=0;}
			iShenSha[ii]=0;
			
			if(ii<4) {iZhu[ii]=0;}
			
		}
		iSex=0;
		iRiGanWx=0;
		iWuXingFull=0;
		iMaxWx=0;
		iMinWx=0;
		bUseRelevance=false;
		bUseSimilar=false;
	}
    }
