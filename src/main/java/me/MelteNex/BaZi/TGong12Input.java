/*
 * Input bundle of seven Gz codes, a five-entry nDate and a five-entry gDate, flags, mgong,
 * i12GongShenSha and the chNongLi string.
 */
package me.MelteNex.BaZi;

class TGong12Input {
    short[] Gz;
    short mgong;
    boolean sex;
    boolean nlRun;
    short[] nDate;
    short[] gDate;
    byte i12GongShenSha;
    String chNongLi;

    public TGong12Input() {
        Gz = new short[7];
        gDate = new short[5];
        nDate = new short[5];
    }

    /**
     * A single seven-step loop copies Gz, and the i < 5 guard also covers both dates; chNongLi is
     * copied as a reference.
     */
    public void CopyData(TGong12Input Bz1) {
        for (int i = 0; i < 7; i++) {
            Gz[i] = Bz1.Gz[i];
            if (i < 5) {
                gDate[i] = Bz1.gDate[i];
                nDate[i] = Bz1.nDate[i];
            }
        }
        nlRun = Bz1.nlRun;
        chNongLi = Bz1.chNongLi;
        sex = Bz1.sex;
        mgong = Bz1.mgong;
        i12GongShenSha = Bz1.i12GongShenSha;
    }
}
