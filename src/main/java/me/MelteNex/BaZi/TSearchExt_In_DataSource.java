/*
 * Holds iDataSource, iYear and iRange; ZeroData resets them to 0, 1600 and 1.
 */
package me.MelteNex.BaZi;

class TSearchExt_In_DataSource
{
    byte iDataSource;
int iYear;
int iRange;
public void ZeroData()
{
    iDataSource = 0;
    iYear = 1600;
    iRange = 1;
}
};
