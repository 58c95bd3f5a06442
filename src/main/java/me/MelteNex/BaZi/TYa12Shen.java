package me.MelteNex.BaZi;

/**
 * One 12-shen entry with plain fields and no reset.
 */
class TYa12Shen
{
	byte iWuXing;//12神五行
	byte iShen;	//12神
	short iGood;
	byte iColor;//颜色
}
