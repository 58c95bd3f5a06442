package me.MelteNex.BaZi;

public class MYiDateEx {
	public double Cal2Julian(short[] d) { return 0; }
	public void Julian2Cal(double jd, short[] out) { }
	public boolean ChkDate(short[] d) { return true; }
	public short EncGanZhi(short gan, short zhi) { return 0; }
	public int GetRiZhu(short[] d) { return 0; }
	public void GetJieQiDate(short y, short m, boolean jie, short[] out) { }
	public int GetYue_SanJieQi(short[] d, short[][] arr) { return 0; }
	public int GetYueZhi(short[] d) { return 0; }
	public void OneYearJieQi(int y, short[][] jq) { }
	public boolean Gong_Nong(short[] solar, short[] lunar) { return false; }
	public String NumToHz(short n) { return ""; }
	public int GetWeek(short[] d) { return 0; }
}
