package com.selnera.ejemplo;

/**
 * An entry of the navigation drawer; the code only names the type.
 */
public class NavigationItem {
}
