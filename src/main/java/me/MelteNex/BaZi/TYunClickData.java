/*
 * Tracks which luck level is selected, with one TYunClickItem per level from major luck down to
 * minute, plus the selected date and the dialog rectangles.
 */
package me.MelteNex.BaZi;

import android.graphics.Rect;

class TYunClickData 
{
	byte 		iClass; 		//级别   0 大运 1流年 2流月 3流日 4时 5分
	TYunClickItem yun=new TYunClickItem();
	TYunClickItem year=new TYunClickItem();
	TYunClickItem month=new TYunClickItem();
	TYunClickItem day=new TYunClickItem();
	TYunClickItem hour=new TYunClickItem();
	TYunClickItem minute=new TYunClickItem();
	double		fSelDate;  		//选中的时间
	Rect		rcDialog=new Rect();
	Rect 	rcSwitch=new Rect();

	boolean		bShow;			//显示
	byte  		iViewCount;		//显示界面的个数
	
	//清空数据
	public void ZeroData()
	{

		// Reset turns showing back on rather than off. It does not touch fSelDate or the two
		// Rects.
		bShow=true;
		iClass=0;
		iViewCount=0;
		
		yun.ZeroData();
		year.ZeroData();
		month.ZeroData();
		day.ZeroData();
		hour.ZeroData();
		minute.ZeroData();
    }
}
