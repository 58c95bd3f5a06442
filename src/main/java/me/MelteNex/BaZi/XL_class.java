/*
 * Astronomy routines built on eph0's series calls. They provide longitude and rate functions,
 * solvers that find the time t at which a longitude or a difference reaches W, and finders for
 * extremes and zero crossings. The solvers start from a linear guess, then apply Newton steps t +=
 * (W - f(t))/rate with pk rising to -1, the level moonMinR marks as high precision. The finders
 * snap t to a periodic grid, refine it, and write the time and value to erph[0] and erph[1].
 */
package me.MelteNex.BaZi;

class XL_class {
	/**
	 * Floors before casting, so int2(-0.5) is -1 where (int)(-0.5) is 0; the grid snapping below
	 * needs this for negative offsets.
	 */
	public static int int2(double d)
	{
		return (int)Math.floor(d);
	}
	public static double sqrt(double dRe)
	{
		return Math.sqrt(dRe);
	}
    public static double floor(double x) { return Math.floor(x); }
    public static double fabs(double x) { return Math.abs (x); }
    public static double  sin(double dp)
	{
		return Math.sin(dp);
	}
	public static double cos(double dp)
	{
		return Math.cos(dp);
	}
	public static double tan(double dp)
	{
		return Math.tan(dp);
	}
  	public static double asin(double dp)
	{
		return Math.asin(dp);
	}
  	public static double acos(double dp)
       	{
		return Math.acos(dp);
	}
  	public static double  atan(double dp)
	{
		return Math.atan(dp);
	}
	public static double  atan2(double dy,double dx)
     	{
		return Math.atan2(dy, dx);
	}

	double  E_Lon (double t, int pk)
	{
		return eph0.XL0_calc (0, 0, t, pk);
	}

	double  M_Lon (double t, int pk)
	{
		return eph0.XL1_calc (0, t, pk);
	}

	/**
	 * Rate of E_Lon per unit t: a mean value plus periodic terms, two of them scaled by t and t
	 * squared.
	 */
	double  E_v (double t)
	{
		double	v;
		double	t2 = t * t;
		double	s = 628.307585 * t;
	
		v  = 628.332;
		v += 21.0 * sin (s + 1.527);
		v += 0.44 * sin (2 * s + 1.48);
		v += t * 0.129 * sin( s + 5.82);
		v += t2* 0.00055* sin (s + 4.21);

		return v;
	}

	/**
	 * Rate of M_Lon per unit t: the mean 8399.71 minus twelve periodic terms; MS_aLon_t divides by
	 * M_v - E_v.
	 */
	double  M_v (double t)
	{
		double	v = 8399.71;

		v -= 914.0 * sin (8328.691425 * t + 0.7848 + 0.0001523 * t * t);
			v -= 179.0 * sin (15542.7543 * t + 2.543);
			v -= 160.0 * sin (7214.0629 * t + 0.1874);
			v -= 62.0 * sin (16657.3828 * t + 3.14);
			v -= 34.0 * sin (16866.9323 * t + 4.827);
			v -= 22.0 * sin (23871.4457 * t + 4.9);
			v -= 12.0 * sin (14914.4523 * t + 2.59);
			v -= 7.0 * sin (6585.7609 * t + 0.23);
			v -= 5.0 * sin (25195.624 * t + 0.9);
			v -= 5.0 * sin (2.32 - 7700.3895 * t);
			v -= 5.0 * sin (8956.9934 * t + 3.88);
			v -= 5.0 * sin (7771.3771 * t + 0.49);

		return v;
	}
	
	/**
	 * pk1 and pk2 set the level of the M_Lon and E_Lon parts separately, so MS_aLon_t can raise
	 * them at different rates.
	 */
	double  MS_aLon (
	double t,	//儒略世纪数
	int  	 pk1,
	int	 pk2
)
{

	return M_Lon (t, pk1) + eph0.gxc_moonLon (t) - (E_Lon (t, pk2) + eph0.gxc_sunLon (t) + 3.14159265);
}

	double  S_aLon (
	double t,	//儒略世纪数
	int	pk
)
{

	return E_Lon (t, pk) + eph0.nutationLon2 (t) + eph0.gxc_sunLon (t) + 3.14159265;
}

	/**
	 * Two Newton steps, at pk 10 then -1, with E_v recomputed before each so the divisor matches
	 * the current t.
	 */
	double  E_Lon_t (double W)
	{
		double     t = (W - 1.75347) / 628.3319653318;
		double    v = E_v (t);

		t += (W - E_Lon (t, 10)) / v;
		v = E_v (t);
		t += (W - E_Lon (t, -1)) / v;
		return t;
	}

	/**
	 * Steps run at pk 3, 20 and -1; the first divides by the constant mean rate, and the last two
	 * share one M_v.
	 */
	double  M_Lon_t (double W)
	{
		double     t = (W - 3.81034) / 8399.70911033384;
		double    v = 8399.70911033384;
		
		t += (W - M_Lon (t, 3)) / v;
		v = M_v (t);
		t += (W - M_Lon (t, 20)) / v;
		t += (W - M_Lon (t, -1)) / v;
		return t;
	}

double  MS_aLon_t (double W)
{
	double t = (W + 1.08472) / 7771.37714500204;
	double v = 7771.37714500204;
	t += (W - MS_aLon (t, 3, 3)) / v;
       	v = M_v (t) -E_v (t);
	t += (W - MS_aLon (t, 20, 10)) / v;
	t += (W - MS_aLon (t, -1, 60)) / v;

	return t;
}

	double  S_aLon_t (double W)
	{
		double     t = (W - 1.75347 - 3.14159265) / 628.3319653318;
		double     v = E_v (t);
		
		t += (W - S_aLon (t, 10)) / v;
		v = E_v (t);
		t += (W - S_aLon (t, -1)) / v;
		return t;
	}

	/**
	 * One M_Lon call at pk 20 against an inline series in place of the E_Lon side, then one step
	 * at an approximate rate.
	 */
	double  MS_aLon_t2 (double W)
	{
		double     t = (W + 1.08472) / 7771.37714500204, t2, L;

		t2 = t * t;
		t -= (-0.00003309 * t2 + 0.10976 * cos (8328.6914246 * t + 0.784758
			  + 0.000152292 * t2) + 0.02224 * cos (7214.0628654 * t + 0.1874
		  - 0.00021848 * t2) - 0.03342 * cos (628.307585 * t + 4.669257))
		/ 7771.37714500204;
		L = 628.307585 * t;
		//月球黄经减去太阳视黄经的近似值
		W -= M_Lon (t, 20) - (628.3319653318 * t + 4.8950632 + 0.000005297 * t * t
			+ 0.0334166 * cos (4.669257 + L) + 0.0002061 * t * cos (2.67823 + L)
			+ 0.000349 * cos (1256.61517 * t + 4.6261) - 9.93868045138889e-05);
		return t + W / (7771.38 - 914.0 * sin (8328.691425 * t + 0.7848
							     + 0.0001523 * t * t)
				-179.0 * sin (15542.7543 * t + 2.543) - 160.0 * sin (7214.0629 * t + 0.1874));
	}

	/**
	 * One E_Lon call at pk 8 with an inline correction, then one step at the constant mean rate.
	 */
	double  S_aLon_t2 (double W)
	{
		double t = (W - 1.75347 - 3.14159265) / 628.3319653318, t2;

		t2 = t * t;
		t -= (0.000005297 * t2 + 0.0334166 * cos (4.669257 + 628.307585 * t)
		  		+ 0.0002061 * t * cos (2.67823 + 628.307585 * t)) / 628.3319653318;
		W -= E_Lon (t, 8) + 3.14159265 - (20.5 + 17.2 * sin (2.1824 - 33.75705 * t)) / 206264.80648278826;
		return t + W / 628.3319653318;
	}

/**
 * Returns (cos(x) + 1)/2, which always lies in [0, 1]: x = 0 gives 1 and x = π gives 0. Here x is
 * π minus d plus sine corrections in degrees, converted to radians.
 */
double  moonIll (double t)
{
	double d, m, M, a, t2, t3, t4;
	double degToRad = 0.017453292500000002;	//角度转弧度

	t2 = t * t;
	t3 = t2 * t;
	t4 = t3 * t;
	d = (297.8502042 + 445267.1115168 * t - 0.00163 * t2
	+ t3 / 545868.0 - t4 / 113065000.0) * degToRad;
	m = (134.9634114 + 477198.8676313 * t + 0.008997 * t2
	+ t3 / 69699.0 - t4 / 14712000.0) * degToRad;
	M = (357.5291092 + 35999.0502909 * t - 0.0001536 * t2
	+ t3 / 24490000.0) * degToRad;
	a = -6.289 * sin (m) + 2.1 * sin (M);

	return (cos (3.14159265 - d + (a - 1.274 * sin (2 * d - m) - 0.658 * sin (2 * d)
	- 0.214 * sin (2 * m) - 0.11 * sin (d)) * degToRad) + 1.0) / 2.0;
}

	/**
	 * With W = 0 this is exactly 358508231.9609789 / B; sin(W) scales a correction that shrinks as
	 * B grows.
	 */
	double  moonRad (double B, double W)
	{
		return 358508231.9609789 / B * (1.0 + sin (W) * 6378.1366 / B);
	}

	/**
	 * Fits a parabola through three samples at spacing h; its vertex is at t + p·h/2 with p = (B0
	 * - B2)/(B0 + B2 - 2·B1).
	 */
	void    moonMinR (double t, int pb, double[] erph)
	{	//t为近似时刻(儒略世纪数), erph[0]为极值时刻, erph[1]为极值
		double     B0, B1, B2, t00, t11, t22, p;
		double  M00 = pb != 0 ? -0.00028282546201232033 : 0.00009437645448323066;
		double  MC = 0.0007544024607802875;	//近点月周期, 约27.55天
		double  dt_t0 = 1.3689253935660508e-06, dt_t1 = 1.3689253935660506e-05;

		// floor(x + 0.5) rounds to the nearest k on the grid M00 + k·MC: x = 3.4 gives 3 and x =
		// 3.6 gives 4. pb picks M00.
		t00 = M00 + int2 ((t - M00) / MC + 0.5) * MC;
		B0 = eph0.XL1_calc (2, t00 - dt_t0, 10);
		B1 = eph0.XL1_calc (2, t00, 10);
		B2 = eph0.XL1_calc (2, t00 + dt_t0, 10);	//计算三个点
		t11 = t00 + (B0 - B2) / (B0 + B2 - 2 * B1) * dt_t0 / 2;	//二次插值抛物线极值
		B0 = eph0.XL1_calc (2, t11 - dt_t1, 20);
		B1 = eph0.XL1_calc (2, t11, 20);
		B2 = eph0.XL1_calc (2, t11 + dt_t1, 20);
		t22 = t11 + (B0 - B2) / (B0 + B2 - 2 * B1) * dt_t1 / 2;	//再次插值
		B0 = eph0.XL1_calc (2, t22 - dt_t0, -1);
		B1 = eph0.XL1_calc (2, t22, -1);
		B2 = eph0.XL1_calc (2, t22 + dt_t0, -1);	//高精度来算这三个点
		erph[0] = t22 + dt_t0 * (p = (B0 - B2) / (B0 + B2 - 2 * B1)) / 2;	// 插值求极值的t和B
		// Substituting the vertex offset into the parabola reduces to B1 + p·(B2 - B0)/8.
		erph[1] = B1 + p * (B2 - B0) / 8;
	}	//月球近远点计算

	void    moonNode (double t, int pb, double[] erph)
	{	//erph[0]为交点时刻(儒略世纪数), erph[1]为该时刻的月球黄经
		double  M00 = pb != 0 ? -0.00019302919196835186 : 0.00017948580894701664;	// 升交点 : 降交点
		double  MC = 0.0007450300019164955;	//交点月周期, 约27天5小时5分
		double     w, B1, dB, t00, dt_t0 = 1.3689253935660506e-05, dt_t1 = 1.3689253935660508e-06;

		// Snaps to the nearest M00 + k*MC, the same way as in moonMinR.
		t00 = M00 + int2 ((t - M00) / MC + 0.5) * MC;
		B1 = eph0.XL1_calc (1, t00, 10);
		// Newton step toward the zero of XL1_calc(1, ...) using a forward-difference slope; the
		// slope measured at pk 40 is reused for the final pk -1 step.
		w = t00 - B1 / ((eph0.XL1_calc (1, t00 + dt_t0, 10) - B1) / dt_t0);
		B1 = eph0.XL1_calc (1, w, 40);
		dB = (eph0.XL1_calc (1, w + dt_t1, 40) - B1) / dt_t1;
		w -= B1 / dB;
		w -= eph0.XL1_calc (1, w, -1) / dB;
		erph[0] = w;
		erph[1] = eph0.XL1_calc (0, w, -1);
	}	//交点月计算

	/**
	 * Same three-pass refinement as moonMinR, on XL0_calc(0, 2, ...) at pk 10, 80 and -1, with the
	 * spacing shrinking each pass.
	 */
	void    earthMinR (double t, int pb, double[] erph)
	{	//t为近似时刻(儒略世纪数), erph[0]为极值时刻, erph[1]为极值
		double  E0 = pb != 0 ? 4.654346338124572e-05 : 0.005051334702258727;
		double  MC = 0.010000263815468856;	//近点年周期, 约365.2596天
		double     w, B0, B1, B2, Ap, t00, dt_t0 = 1.3689253935660506e-05, dt_t1 = 5.475701574264203e-06, dt_t2 = 2.737850787132101e-07;

		t00 = E0 + int2 ((t - E0) / MC + 0.5) * MC;
		B0 = eph0.XL0_calc (0, 2, t00 - dt_t0, 10);
		B1 = eph0.XL0_calc (0, 2, t00, 10);
		B2 = eph0.XL0_calc (0, 2, t00 + dt_t0, 10);
		w = t00 + (B0 - B2) / (B0 + B2 - 2 * B1) * dt_t0 / 2;
		B0 = eph0.XL0_calc (0, 2, w - dt_t1, 80);
		B1 = eph0.XL0_calc (0, 2, w, 80);
		B2 = eph0.XL0_calc (0, 2, w + dt_t1, 80);
		w += (B0 - B2) / (B0 + B2 - 2 * B1) * dt_t1 / 2;	//再次插值
		B0 = eph0.XL0_calc (0, 2, w - dt_t2, -1);
		B1 = eph0.XL0_calc (0, 2, w, -1);
		B2 = eph0.XL0_calc (0, 2, w + dt_t2, -1);
		erph[0] = w + dt_t2 * (Ap = (B0 - B2) / (B0 + B2 - 2 * B1)) / 2.;	//抛物线极值
		erph[1] = B1 + Ap * (B2 - B0) / 8;
	}	//地球近远点计算
}
