package me.MelteNex.BaZi;

import com.nlf.calendar.util.ShouXingUtil;

/**
 * Stub: stands in for the outside astronomy module eph0 that XL_class calls. It hands on to the
 * Maven package cn.6tail:lunar (com.nlf.calendar.util.ShouXingUtil): Earth's and the Moon's
 * ecliptic longitudes, aberration and nutation. t is Julian centuries of TT from J2000, n the
 * number of series terms (-1 = all). The package has no latitude or distance series, so those
 * coordinates are refused.
 */
class eph0 {
	static double XL0_calc(int xt, int zn, double t, int n) {
		if (xt != 0 || zn != 0)
			throw new UnsupportedOperationException("eph0: XL0_calc(" + xt + "," + zn + ") is not provided");
		return ShouXingUtil.eLon(t, n);
	}

	static double XL1_calc(int zn, double t, int n) {
		if (zn != 0)
			throw new UnsupportedOperationException("eph0: XL1_calc(" + zn + ") is not provided");
		return ShouXingUtil.mLon(t, n);
	}

	static double gxc_sunLon(double t) {
		return ShouXingUtil.gxcSunLon(t);
	}

	// The Moon's aberration in longitude, a constant of about -0.7".
	static double gxc_moonLon(double t) {
		return -3.4e-6;
	}

	static double nutationLon2(double t) {
		return ShouXingUtil.nutationLon2(t);
	}
}
