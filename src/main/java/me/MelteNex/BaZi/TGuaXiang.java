/*
 * Five byte fields plus a two-byte cGua and a seven-char yao buffer.
 */
package me.MelteNex.BaZi;

class TGuaXiang
{
    byte wXing, index, gIndex, ying, shi;
    byte[] cGua;
    char[] yao;

    public TGuaXiang() {
        yao = new char[6 + 1];
        cGua = new byte[2];
    }
}
