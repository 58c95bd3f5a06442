/*
 * Holds per-stem values. CopyData copies all seven fields from other into this object.
 */
package me.MelteNex.BaZi;

class TTianEx 
{
	byte yong;
	short he;
	byte wang;//旺衰
	byte diShi;
	byte iWuXing;
	
	byte shiShen; //十神
	byte shiShenJ;

	/**
	 * Reads other's fields directly, so passing null throws NullPointerException.
	 */
	public void CopyData(TTianEx other)
	{
		shiShen = other.shiShen;
		shiShenJ = other.shiShenJ;
		diShi = other.diShi;
		wang = other.wang;  
		he = other.he;
		yong = other.yong;
		iWuXing=other.iWuXing;
	}
}
