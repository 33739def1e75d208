/*
 * Holds one mutable static API URL string, which starts empty.
 */
package net.teldator.shuilian;

public class DebugVar {
    public static String debugAPIUrl = "";
}
