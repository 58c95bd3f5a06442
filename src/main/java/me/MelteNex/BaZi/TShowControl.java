/*
 * Holds display control settings as plain fields, with no methods or defaults beyond zero.
 */
package me.MelteNex.BaZi;

class TShowControl
{
	byte		iPanel;
	byte		iLock;
	byte		iStyle;
	byte		iColor;		                    //颜色类型
	byte		iImgStyle;
	short		iChangeHour;
}
