/*
 * An empty final class with no fields or methods.
 */
package com.evtaro.desktoppet.util;

public final class Holder {
}
