/*
 * Holds one pillar's numbers and three pairs of TYa12Shen records, for the chart, the major luck
 * period and the year.
 */
package me.MelteNex.BaZi;

class TYaZhu
{
	int 		iGanZhi;
	byte 		iTianQin;
	byte 		iDiQin;
	
	TYa12Shen[] mingShen=new TYa12Shen[2];//命局
	TYa12Shen[] yunShen=new TYa12Shen[2]; //大运
	TYa12Shen[] liuShen=new TYa12Shen[2]; //流年
	
	public TYaZhu(){
		
			// Each of the three arrays gets both of its slots filled here, so callers can index 0
			// and 1 without null checks.
			for(int i=0;i<2;i++)
		{
		   mingShen[i]=new TYa12Shen();
		   yunShen[i]=new TYa12Shen();
		   liuShen[i]=new TYa12Shen();
		}
	}        
}
