/*
 * Holds ten TYaZhu entries, which the constructor fills so no slot is null.
 */
package me.MelteNex.BaZi;

class TYaInfo
{
	TYaZhu[] zhu=new TYaZhu[10];
	byte iYunStyle;
	int iAge;
	
	public TYaInfo()
	{
		for(int ii=0;ii<zhu.length;ii++)
		{
		  zhu[ii]=new TYaZhu();
		}
	}
}
