/*
 * Holds a float x, y point that starts at the origin.
 */
package me.MelteNex.BaZi;

class MPoint{
	public MPoint()
	{
		x=0; y=0;
	}
	float x, y;		//点坐标
}
