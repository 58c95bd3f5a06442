/*
 * Aggregate that the constructor fully allocates: fixed-size arrays (Gz 5, liuShen 6, zYao and
 * bYao 3×6, wuShen 2×5, fuShen 2×2, riKong and guaYin 2), three TGuaXiang, and five TLiuQinInfo
 * plus separate shi and ying entries.
 */
package me.MelteNex.BaZi;

class TGuaInfo {
    byte yFlag;
    byte yZhi;
    short[] Gz;
    byte[] liuShen;//六神
    byte guaShen;//卦身
    byte[][] zYao;
    byte[][] bYao;
    byte[][] wuShen;
    TGuaXiang[] gua;
    int[][] fuShen;
    byte nianMing;
    byte[] riKong;//空亡地支
    byte dongCount;
    byte[] guaYin;
    byte yong;

    TLiuQinInfo[] liuQin;
    TLiuQinInfo shi;
    TLiuQinInfo ying;

    public TGuaInfo() {
        Gz = new short[5];
        liuShen = new byte[6];//六神
        zYao = new byte[3][6];
        bYao = new byte[3][6];
        wuShen = new byte[2][5];
        gua = new TGuaXiang[3];
        fuShen = new int[2][2];
        riKong = new byte[2];//空亡地支
        guaYin = new byte[2];
        liuQin = new TLiuQinInfo[5];
        shi = new TLiuQinInfo();
        ying = new TLiuQinInfo();
        // One loop of five creates every liuQin entry and, for i < 3, the three gua entries, so no
        // element is left null.
        for (int i = 0; i < 5; i++) {
            liuQin[i] = new TLiuQinInfo();
            if (i < 3) {
                gua[i] = new TGuaXiang();
            }
        }
    }
}
