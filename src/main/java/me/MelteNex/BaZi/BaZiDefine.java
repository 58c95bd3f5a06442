/*
 * Declares an empty public class with no fields or methods.
 */
package me.MelteNex.BaZi;

public class BaZiDefine {
}
