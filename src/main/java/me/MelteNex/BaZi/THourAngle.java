/*
 * Plain holder of double fields and one String sm; it has no methods.
 */
package me.MelteNex.BaZi;

class THourAngle {
    double x, z, s, j;
    double H, h, c, H3, H4, h2, h3, H0, c2, c3;
    String sm;
    double H1;
    double H2;
}
