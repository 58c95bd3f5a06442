/*
 * Holds up to MAX_SHEN 吉神 and 凶神 entries with their counts and a zhi value. ZeroData resets only
 * the counts and zhi, while CopyData copies every field and array slot.
 */
package me.MelteNex.BaZi;

class GongInfo
{
	public static final int MAX_SHEN = 5;
	byte ji[] = new byte[MAX_SHEN]; // 吉神
	byte xiong[] = new byte[MAX_SHEN]; // 凶神
	byte jCount; // 吉神 总数
	byte xCount; // 凶神 总数
	byte zhi;

	public void ZeroData()
	{
		jCount = 0;
		xCount = 0;
		zhi = 0;
	}

	public void CopyData(GongInfo srcGdata)
	{
		jCount = srcGdata.jCount;
		xCount = srcGdata.xCount;
		zhi = srcGdata.zhi;
		for (int i = 0; i < MAX_SHEN; i++)
		{
			ji[i] = srcGdata.ji[i];
			xiong[i] = srcGdata.xiong[i];
		}
	}

}
