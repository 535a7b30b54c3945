/*
 * Declares an empty abstract class with no fields, constructors or methods of its own.
 */
package com.a.a.render;

public abstract class AspectBase {
}
