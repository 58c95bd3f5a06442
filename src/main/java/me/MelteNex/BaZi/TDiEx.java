/*
 * Per-branch detail record: a main ten-god code and three secondary ones, each also kept in a J
 * variant, plus wang, na yin, element, the relationship fields xing, chong, hai, liuHe, sanHe,
 * sanHe2, sanHui and sanXing, and three flags.
 */
package me.MelteNex.BaZi;

class TDiEx {
    byte shiShen;//正十神，阴干从左到右
    byte[] shiShen2 = new byte[3];//副十神，阳干从左到右
    byte shiShenJ;//正十神(选星使用)，阴干从左到右
    byte[] shiShen2J = new byte[3];//副十神(选星使用)，阳干从左到右
    byte wang;//旺等
    byte yong;//地支纳音，0金、1木……
    short xing;
    short chong;
    short hai;
    byte iWuXing;//地支五行  0金、1木……
    short liuHe;
    short sanHe;//0金，1木……
    short sanHe2;//0金，1木……
    short sanHui;
    short sanXing;
    boolean bRiKong;//日空
    boolean bHe;
    boolean bXing;

    /**
     * Copies every field from Bz1; the two 3-entry arrays are copied element-wise, so neither is
     * shared.
     */
    public void CopyData(TDiEx Bz1) {
        int i;
        for (i = 0; i < 3; i++) {
            shiShen2[i] = Bz1.shiShen2[i];
            shiShen2J[i] = Bz1.shiShen2J[i];
        }
        shiShen = Bz1.shiShen;
        shiShenJ = Bz1.shiShenJ;
        wang = Bz1.wang;
        yong = Bz1.yong;
        bRiKong = Bz1.bRiKong;
        chong = Bz1.chong;
        xing = Bz1.xing;
        hai = Bz1.hai;
        liuHe = Bz1.liuHe;
        sanHe = Bz1.sanHe;
        sanHe2 = Bz1.sanHe2;
        sanHui = Bz1.sanHui;
        sanXing = Bz1.sanXing;
        bHe = Bz1.bHe;
        bXing = Bz1.bXing;
        iWuXing = Bz1.iWuXing;
    }
}
