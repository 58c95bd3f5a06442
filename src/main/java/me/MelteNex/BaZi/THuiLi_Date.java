/*
 * Plain record of three int fields: Hday, Hmonth and Hyear.
 */
package me.MelteNex.BaZi;

class THuiLi_Date {
    int Hday;
    int Hmonth;
    int Hyear;
}
