/*
 * Plain record of seven byte fields and an int score.
 */
package me.MelteNex.BaZi;

class TLiuQinInfo {
    byte index;
    byte yao;
    byte state;
    byte wuXing;
    byte count;
    byte zhi;
    byte huaChu;
    int score;
}
