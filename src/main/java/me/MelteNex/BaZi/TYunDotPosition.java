/*
 * Stores a screen point together with the age it marks.
 */
package me.MelteNex.BaZi;

class TYunDotPosition
{
    int iAge;
	int x,y;
}
