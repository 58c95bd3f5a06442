package me.MelteNex.BaZi;

class TYunItemData
{
	short		iStartAge;
	short		iEndAge;
	short		iAge;           //大小运虚岁
    int		iYear;         	//大小运年份
    double		fStartDate;    	//大小运开始儒略日
    double		fEndDate;    	//大小运结束儒略日
    short  		iGanZhi;  		//大小运干支
     										 
    byte  		iClass; 		//级别   0 大运 1流年 2流月 3流日 4时 5分
    String 		cName; 
	short[]  	iGongDate=new short[5]; 		//公历年月日时分
	/**
	 * The lunar date takes six slots, while the solar date takes five.
	 */
	short[]  	iNongDate=new short[6]; 		//农历日期
}
