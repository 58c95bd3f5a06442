/*
 * Holds one level's selection position, arrow offset and highlight rectangle.
 */
package me.MelteNex.BaZi;

import android.graphics.Rect;

class TYunClickItem
{
	short  		iPos;  			//相对栏目的位置
	short 		iArrowOffset;
	Rect 	rc=new Rect();	//选中的矩形框
	
	//清空数据
	public void ZeroData()
	{

		// Resets only the two numbers; rc keeps its last bounds.
		iPos=0;
		iArrowOffset=0;
    }
}
