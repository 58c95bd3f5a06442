/*
 * Holds a tian/di byte pair with a flag and a message, and ZeroData resets all four.
 */
package me.MelteNex.BaZi;

class TShenStruct 
{
	byte		tian;
	byte 		di;
	boolean		brukun; 
	String		strmsg;	 
	
	public void ZeroData()
	{
		tian=0;
		di=0;
		brukun=false; 
		strmsg="";
	}	
}
