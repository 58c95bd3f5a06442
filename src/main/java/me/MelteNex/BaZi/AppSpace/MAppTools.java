package me.MelteNex.BaZi.AppSpace;

/**
 * The place used for an unknown birthplace (省份"未知地"). Init sets the defaults; main then
 * overwrites them from the saved common address.
 */
public class MAppTools {
	public static class TUnkAddr {
		public String cAddress;
		public float fLong;
		public float fLat;
	}

	public static TUnkAddr g_unkAddr = new TUnkAddr();

	public static void Init() {
		g_unkAddr.cAddress = "未知地";
		g_unkAddr.fLong = 120f;
		g_unkAddr.fLat = 30f;
	}
}
