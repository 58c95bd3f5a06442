/*
 * Groups six grids, one for each luck level from the major luck period down to the minute.
 */
package me.MelteNex.BaZi;

class TYunGridInfo
{
    TYunGridData yun=new TYunGridData();
    TYunGridData year=new TYunGridData();
    TYunGridData month=new TYunGridData();
    TYunGridData day=new TYunGridData();
    TYunGridData hour=new TYunGridData();
    TYunGridData minute=new TYunGridData();
}
