/*
 * Holds four fixed byte tables, one of 20 entries and three of 130, with no methods.
 */
package me.MelteNex.BaZi;

class TYunQiInfo 
{
	byte[] Dyun=new byte[20];
	byte[] Lnian=new byte[130];
	byte[] Xxian=new byte[130];
	byte[] Zscore=new byte[130];
}
