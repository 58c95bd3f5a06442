package me.MelteNex.BaZi;

import java.util.HashMap;

import com.nlf.calendar.util.ShouXingUtil;

/**
 * Calendar arithmetic. Dates are short[] {Y,M,D,h,m} (only [0..4] are read or written), years
 * are astronomical (0 = 1 BC), Julian calendar up to 1582-10-04 and Gregorian from 1582-10-15.
 * Julian days are standard (2000-01-01 12:00 = 2451545.0). Ganzhi numbers run 0..59 with 1 = 甲子
 * and 0 = 癸亥. Solar terms k = 0..23 follow Global.JieQiName; terms and new moons are in Beijing
 * time, terms rounded to the minute. No static mutable state: each instance keeps its own caches.
 */
public class MYiDateEx {
	private XL_class m_xl = new XL_class();
	// 每年24节气的北京时间，以分钟计 (JDN*1440 + 时*60 + 分)
	private HashMap<Integer, long[]> m_jieQi = new HashMap<Integer, long[]>();
	// 每岁(冬至所在年)的农历月: [0]=月数 [1]=闰月序号(-1 无) [2..]=各月初一的JDN
	private HashMap<Integer, int[]> m_sui = new HashMap<Integer, int[]>();
	private static final String[] NUM_HZ = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	// 公历日期的儒略日数 (当日正午)
	private long Jdn(int y, int m, int d) {
		long a = (14 - m) / 12, yy = y + 4800 - a, mm = m + 12 * a - 3;
		long n = d + (153 * mm + 2) / 5 + 365 * yy + Math.floorDiv(yy, 4);
		if (y > 1582 || (y == 1582 && (m > 10 || (m == 10 && d >= 15))))
			return n - Math.floorDiv(yy, 100) + Math.floorDiv(yy, 400) - 32045;
		return n - 32083;
	}

	private long ToMinute(short[] d) {
		return Jdn(d[0], d[1], d[2]) * 1440 + d[3] * 60 + d[4];
	}

	// Writes the date of a minute count into out[0..4].
	private void MinuteToCal(long min, short[] out) {
		long j = Math.floorDiv(min, 1440), r = Math.floorMod(min, 1440);
		long f = j + 1401;
		if (j >= 2299161)
			f += (((4 * j + 274277) / 146097) * 3) / 4 - 38;
		long e = 4 * f + 3, g = (e % 1461) / 4, h = 5 * g + 2;
		int m = (int) ((h / 153 + 2) % 12) + 1;
		out[0] = (short) (e / 1461 - 4716 + (14 - m) / 12);
		out[1] = (short) m;
		out[2] = (short) ((h % 153) / 5 + 1);
		out[3] = (short) (r / 60);
		out[4] = (short) (r % 60);
	}

	// TT Julian centuries from J2000 to Beijing days from J2000.
	private double BeijingDays(double t) {
		double d = t * 36525;
		return d - ShouXingUtil.dtT(d) + 8.0 / 24;
	}

	// 某年24节气，分钟取整
	private long[] YearJieQi(int y) {
		long[] jq = m_jieQi.get(y);
		if (jq == null) {
			jq = new long[24];
			for (int k = 0; k < 24; k++) {
				double W = 2 * Math.PI * (y - 2000) + (285 + 15 * k) * Math.PI / 180;
				jq[k] = Math.round((BeijingDays(m_xl.S_aLon_t(W)) + 2451545.5) * 1440);
			}
			m_jieQi.put(y, jq);
		}
		return jq;
	}

	// 第N个朔日(北京时间)的JDN; N=0 为2000年1月6日
	private int ShuoDay(int N) {
		return (int) Math.floor(BeijingDays(m_xl.MS_aLon_t(2 * Math.PI * N)) + 2451545.5);
	}

	// 从y年冬至所在月(十一月)到y+1年冬至所在月之前的各月
	private int[] Sui(int y) {
		int[] s = m_sui.get(y);
		if (s != null)
			return s;
		long z1 = YearJieQi(y)[23] / 1440, z2 = YearJieQi(y + 1)[23] / 1440;
		int N = (int) Math.floor((z1 - 2451545 - 5.1) / 29.530588853);
		while (ShuoDay(N) > z1)
			N--;
		while (ShuoDay(N + 1) <= z1)
			N++;
		int[] day = new int[15];
		int n = 0;
		day[0] = ShuoDay(N);
		while ((day[n + 1] = ShuoDay(N + n + 1)) <= z2)
			n++;
		// n months; in a 13-month year the first month without a 中气 is leap
		int leap = -1;
		for (int i = 1; n == 13 && i < n && leap < 0; i++) {
			leap = i;
			for (int k = 1; k < 24; k += 2) {
				long zq = YearJieQi(y + 1)[k] / 1440;
				if (zq >= day[i] && zq < day[i + 1])
					leap = -1;
			}
		}
		s = new int[n + 3];
		s[0] = n;
		s[1] = leap;
		System.arraycopy(day, 0, s, 2, n + 1);
		m_sui.put(y, s);
		return s;
	}

	public double Cal2Julian(short[] d) {
		return Math.rint((ToMinute(d) / 1440.0 - 0.5) * 1048576.0) / 1048576.0;
	}

	public void Julian2Cal(double jd, short[] out) {
		MinuteToCal(Math.round((jd + 0.5) * 1440), out);
	}

	// A day that does not round-trip (31 April, 1582-10-05..14) is invalid.
	public boolean ChkDate(short[] d) {
		if (d[1] < 1 || d[1] > 12 || d[2] < 1)
			return false;
		short[] t = new short[5];
		MinuteToCal(Jdn(d[0], d[1], d[2]) * 1440, t);
		return t[2] == d[2];
	}

	public static short EncGanZhi(int gan, int zhi) {
		return (short) Math.floorMod(6 * gan - 5 * zhi, 60);
	}

	public int GetRiZhu(short[] d) {
		return (int) Math.floorMod(Jdn(d[0], d[1], d[2]) + 50, 60);
	}

	// jie: true 节 (month start), false 中气
	public void GetJieQiDate(short y, short m, boolean jie, short[] out) {
		MinuteToCal(YearJieQi(y)[2 * (m - 1) + (jie ? 0 : 1)], out);
	}

	/**
	 * Month branch of the moment d. arr gets the 节 that opened the month, its 中气 and the next
	 * 节.
	 */
	public int GetYue_SanJieQi(short[] d, short[][] arr) {
		long t = ToMinute(d);
		int y = d[0] - 1, k = 0;
		while (YearJieQi(y + (k + 2) / 24)[(k + 2) % 24] <= t) {
			k += 2;
		}
		y += k / 24;
		k %= 24;
		MinuteToCal(YearJieQi(y)[k], arr[0]);
		MinuteToCal(YearJieQi(y)[k + 1], arr[1]);
		MinuteToCal(YearJieQi(y + (k + 2) / 24)[(k + 2) % 24], arr[2]);
		return (k / 2 + 2) % 12;
	}

	public int GetYueZhi(short[] d) {
		return GetYue_SanJieQi(d, new short[3][5]);
	}

	// Rows Y,M,D,h,m,-,k of the terms whose date lies in year y; a row with -5000 ends them.
	public void OneYearJieQi(int y, short[][] jq) {
		int n = 0;
		for (int yy = y - 1; yy <= y + 1; yy++) {
			for (short k = 0; k < 24; k++) {
				MinuteToCal(YearJieQi(yy)[k], jq[n]);
				if (jq[n][0] == y) {
					jq[n][5] = 0;
					jq[n++][6] = k;
				}
			}
		}
		jq[n][0] = -5000;
	}

	/**
	 * Lunar date of the civil day solar[0..2]: lunar[0] year, [1] month, [2] day. Returns true in
	 * a leap month. A month starts on the Beijing day of the new moon; 冬至 lies in month 11.
	 */
	public boolean Gong_Nong(short[] solar, short[] lunar) {
		long j = Jdn(solar[0], solar[1], solar[2]);
		int y = solar[0] - 1;
		int[] s = Sui(y);
		while (j < s[2] || j >= s[2 + s[0]]) {
			y += (j < s[2]) ? -1 : 1;
			s = Sui(y);
		}
		int i = 0, m = 11;
		while (j >= s[3 + i]) {
			i++;
			if (i != s[1])
				m = m % 12 + 1;
		}
		lunar[0] = (short) (m >= 11 ? y : y + 1);
		lunar[1] = (short) m;
		lunar[2] = (short) (j - s[2 + i] + 1);
		return i == s[1];
	}

	// 1..30 as 一 .. 十, 十一 .. 十九, 二十, 廿一 .. 廿九, 三十
	public String NumToHz(short n) {
		if (n < 1 || n > 30)
			return String.valueOf(n);
		if (n <= 10)
			return NUM_HZ[n];
		if (n < 20)
			return "十" + NUM_HZ[n - 10];
		if (n == 20)
			return "二十";
		return n < 30 ? "廿" + NUM_HZ[n - 20] : "三十";
	}

	// 0 = Sunday .. 6 = Saturday
	public int GetWeek(short[] d) {
		return (int) Math.floorMod(Jdn(d[0], d[1], d[2]) + 1, 7);
	}
}
