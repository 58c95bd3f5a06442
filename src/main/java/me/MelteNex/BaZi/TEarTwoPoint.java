/*
 * Plain holder of double fields x, y, z, W, J, R1, R2 and D; it has no methods.
 */
package me.MelteNex.BaZi;

class TEarTwoPoint {
    double x, y, z;
    double W, J;
    double R1, R2;
    double D;
}
