/*
 * Plain record of five int fields: y, m, dn, Bdn and Bd0.
 */
package me.MelteNex.BaZi;

class TMyMonthData {
    int y;
    int m;
    int dn;
    int Bdn;
    int Bd0;
}
