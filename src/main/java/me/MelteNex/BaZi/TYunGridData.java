/*
 * Holds a row of 35 luck items with its display and total counts and an arrow flag.
 */
package me.MelteNex.BaZi;

class TYunGridData
{
        boolean bArrow;
       	short iShowCount;
       	short iCount;
       	TYunItemData[] item=new TYunItemData[35];
        
	    public TYunGridData()
	    {

			// Each slot is created up front, so callers can fill any item without allocating.
			for(int i=0;i<item.length;i++)
			{
			  item[i]=new TYunItemData();
			}
	    }         
}
