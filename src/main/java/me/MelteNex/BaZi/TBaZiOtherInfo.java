/*
 * Holds two parallel five-element float sets, each with total, tongLei, yiLei and ave values, plus
 * yyVal and tiaoVal.
 */
package me.MelteNex.BaZi;

class TBaZiOtherInfo {
    float[] wuXing1 = new float[5];//1：后天
    float[] wuXing2 = new float[5];//2：先天
    float total1, tongLei1, yiLei1;
    float ave1;
    float total2, tongLei2, yiLei2;
    float ave2;
    float yyVal;
    short tiaoVal;

    /**
     * Copies the arrays element by element, so no array is shared with Bz1.
     */
    public void CopyData(TBaZiOtherInfo Bz1) {
        int i;
        for (i = 0; i < 5; i++) {
            wuXing1[i] = Bz1.wuXing1[i];
            wuXing2[i] = Bz1.wuXing2[i];
        }
        total1 = Bz1.total1;
        tongLei1 = Bz1.tongLei1;
        yiLei1 = Bz1.yiLei1;
        ave1 = Bz1.ave1;
        total2 = Bz1.total2;
        tongLei2 = Bz1.tongLei2;
        yiLei2 = Bz1.yiLei2;
        ave2 = Bz1.ave2;
        yyVal = Bz1.yyVal;
        tiaoVal = Bz1.tiaoVal;
    }
}
