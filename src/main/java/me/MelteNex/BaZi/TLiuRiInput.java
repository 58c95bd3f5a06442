/*
 * Holds a five-entry iDate, a 2×5 wsYong and four Gz codes.
 */
package me.MelteNex.BaZi;

class TLiuRiInput {
    short[] iDate;
    byte[][] wsYong;
    short[] Gz;

    public TLiuRiInput() {
        iDate = new short[5];
        wsYong = new byte[2][5];
        Gz = new short[4];
    }

    /**
     * One five-step loop copies iDate and both wsYong rows, while the i < 4 guard limits Gz to its
     * four entries.
     */
    public void CopyData(TLiuRiInput Bz1) {
        int i;
        for (i = 0; i < 5; i++) {
            iDate[i] = Bz1.iDate[i];
            wsYong[0][i] = Bz1.wsYong[0][i];
            wsYong[1][i] = Bz1.wsYong[1][i];
            if (i < 4) {
                Gz[i] = Bz1.Gz[i];
            }
        }
    }
}
