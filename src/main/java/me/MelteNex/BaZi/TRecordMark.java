/*
 * Plain pair of an int id and a byte isOld.
 */
package me.MelteNex.BaZi;

class TRecordMark
{
    int id;
    byte isOld;
}
