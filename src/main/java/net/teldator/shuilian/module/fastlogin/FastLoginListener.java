/*
 * Declares an empty class with no fields or methods.
 */
package net.teldator.shuilian.module.fastlogin;

public class FastLoginListener {
}
