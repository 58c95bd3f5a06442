/*
 * Serializable holder of a 10-entry Ssheng array, a 5-entry wushen array, riyuan and rigan, with
 * getters and setters. The setters store the caller's array itself, so caller and object share it.
 */
package me.MelteNex.BaZi;

import java.io.Serializable;

class TCustomBaZiInfo implements Serializable {
    short[] Ssheng = new short[10];
    short[] wushen = new short[5];
    byte riyuan;//日元
    short rigan;

    /**
     * Writes this object's values into Bz1, not the other way round. Both objects need Ssheng at
     * least 10 and wushen at least 5 long, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void CopyData(TCustomBaZiInfo Bz1) {
        int i;
        for (i = 0; i < 10; i++) {
            Bz1.Ssheng[i] = Ssheng[i];
            if (i < 5) Bz1.wushen[i] = wushen[i];
        }
        Bz1.riyuan = riyuan;
        Bz1.rigan = rigan;
    }

    public void setSsheng(short[] Ssheng) {
        this.Ssheng = Ssheng;
    }

    public short[] getSsheng() {
        return this.Ssheng;
    }

    public void setWushen(short[] wushen) {
        this.wushen = wushen;
    }

    public short[] getWushen() {
        return this.wushen;
    }

    public void setRiyuan(byte riyuan) {
        this.riyuan = riyuan;
    }

    public byte getRiyuan() {
        return this.riyuan;
    }

    public void setRigan(short rigan) {
        this.rigan = rigan;
    }

    public short getRigan() {
        return this.rigan;
    }
}
