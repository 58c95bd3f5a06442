/*
 * Stores the chart display and calculation settings as plain fields, with no logic other than
 * CopyData.
 */
package me.MelteNex.BaZi;

class TSetBaZi 
{   
	boolean		bPreSymbol;
	byte		i12GongShenSha;
	
	boolean		bExplain_Neutral;  //解释选择中性
	boolean		bExplain_Good;		//利好
	boolean		bExplain_Bad;		//不利	
	
	boolean		endinfo;
		
	byte		zishi;
	boolean 	bianGe;
	byte		 mGong;
	byte 		pai;
	byte 		baZiPai;            //八字排盘方式
	byte 		selGua;
	byte		iDate;
	boolean     save;

	byte 		iCangGan;

	byte 		zhong;
	boolean 	bDaylight;          //是否进行夏令时处理
	
	byte		yunLi;
	int 		leftpos;
	
	byte 		yunNum;          		//大运数量
	boolean[]	bZhuMore=new boolean[3];
	boolean[]	bYunMore=new boolean[2];
	
	boolean   congGe;
	
	byte iYangRen;
	byte iCaiName ;
	
	//复制数据
	public void CopyData(TSetBaZi set )
	{

		endinfo	= set.endinfo;
		zishi		= set.zishi;         
		bianGe		= set.bianGe;
		
		mGong		= set.mGong;
		zhong		= set.zhong;         
		pai			= set.pai;           
		
		selGua		= set.selGua;              
		iDate		= set.iDate;            
		save		= set.save;
		
		leftpos			= set.leftpos;                                            
		yunLi		= set.yunLi;               
		congGe		=set.congGe;           
		
		 iYangRen=set.iYangRen;          
		 iCaiName =set.iCaiName;         
		 iCangGan=set.iCangGan;           	
		 yunNum=set.yunNum;          		
		 baZiPai=set.baZiPai;            
		 i12GongShenSha=set.i12GongShenSha;
		 bDaylight=set.bDaylight;
		 bSlidScr=set.bSlidScr;	
		
		// One loop serves both arrays: bZhuMore has 3 slots and the ii<2 guard stops at the 2
		// slots of bYunMore. The elements are copied into this object's own arrays, so later
		// writes to set's arrays do not show up here.
		for(int ii=0;ii<3;ii++){
		 bZhuMore[ii]=set.bZhuMore[ii];
		 if(ii<2){ bYunMore[ii]=set.bYunMore[ii];}
		 
		}
		
		bPreSymbol=set.bPreSymbol;
		
		bExplain_Neutral=set.bExplain_Neutral;  //解释选择中性
		bExplain_Good=set.bExplain_Good;		//利好
		bExplain_Bad=set.bExplain_Bad;
		
	}   	
	
	/**
	 * Being declared after CopyData does not change anything, because Java field order has no
	 * effect on the copy at bSlidScr=set.bSlidScr.
	 */
	boolean			bSlidScr;			//true=屏幕滚动了 false=没发生过滚动
}
