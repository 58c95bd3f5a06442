/*
 * Holds two pairs of doubles and an int counter as plain public-package fields.
 */
package me.MelteNex.BaZi;

class TTwo_Point 
{
	double A,B;
	double R1,R2;
	int n;
}
