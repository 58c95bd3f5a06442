/*
 * Holds one date and time as separate integer fields for calendar calculations.
 */
package me.MelteNex.BaZi;

class JD_DateFormat {// 历法计算用到的日期信息
	public int Y, M, D, h, m, s;
};
