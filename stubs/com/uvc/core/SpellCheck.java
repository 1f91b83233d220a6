/* Stand-in for the client's spell checker: the host has none; editors get this placeholder. */
package com.uvc.core;

public class SpellCheck {
}
