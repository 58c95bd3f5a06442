package me.MelteNex.BaZi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import android.app.Activity;

/**
 * Era names (年号) of a year, from the 纪年表 in res/raw/nianhao.txt: one row per era and
 * emperor, parallel regimes side by side.
 */
public class obb_class {
	private ArrayList<TJiNianBiao> m_biao = new ArrayList<TJiNianBiao>();
	private static final String[] NUM = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	public obb_class(Activity ac) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					ac.getResources().openRawResource(R.raw.nianhao), "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f.length < 5 || f[0].startsWith("#"))
					continue;
				TJiNianBiao t = new TJiNianBiao();
				t.chaoDai = f[0];
				t.huangDi = f[1].equals("-") ? "" : f[1];
				t.nianHao = f[2];
				// 公元前n年记为 1-n 年 (公元前1年为0年)
				int y = Integer.parseInt(f[3]);
				t.iY = (short) (y < 0 ? y + 1 : y);
				t.iCount = Short.parseShort(f[4]);
				t.y = f.length > 5 ? Short.parseShort(f[5]) : 1;
				m_biao.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();	// 年号表读不出：纪年一栏留空
		}
	}

	/**
	 * One line per era in use in the year (astronomical numbering), each ending in '*', e.g.
	 * "清圣祖 康熙三十九年*"; "" when the year has none.
	 */
	public String getNH(int year) {
		String s = "";
		for (TJiNianBiao t : m_biao) {
			if (year >= t.iY && year < t.iY + t.iCount) {
				int n = t.y + year - t.iY;
				s += t.chaoDai + t.huangDi + " " + t.nianHao
						+ (n == 1 ? "元" : (n >= 20 ? NUM[n / 10] : "") + (n >= 10 ? "十" : "") + NUM[n % 10]) + "年*";
			}
		}
		return s;
	}
}
