/*
 * Plain record of four String fields and three short fields.
 */
package me.MelteNex.BaZi;

//纪年表
class TJiNianBiao {
    String chaoHao;
    String huangDi;
    String nianHao;
    String chaoDai;
    short iCount;
    short iY;
    short y;
}
