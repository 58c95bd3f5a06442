/*
 * Plain record of two short fields, year and month.
 */
package me.MelteNex.BaZi;

/*
存放流日的日期
 */
class TLiuRiDate {
    short year;
    short month;
}
